/*
 * Converts definition settings to and from JSON with a default Gson instance; null or blank input
 * yields null settings.
 */
package cs.b2b.beluga.common.datahandle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cs.b2b.beluga.common.edi.BelugaDefinitionJsonSettings;

public class JsonUtil {
	public static BelugaDefinitionJsonSettings loadDefinitionConfigs(String json) throws JsonSyntaxException {
		if(json==null||json.trim().length()==0) {
			return null;
		}
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(json, BelugaDefinitionJsonSettings.class);
	}
	/**
	 * A null settings object yields an empty string rather than the JSON text "null".
	 */
	public static String  DefinitionConfigsToString(BelugaDefinitionJsonSettings cfg) throws JsonSyntaxException {
		if(cfg == null)
		{
			return "";
		}
	    Gson gson = new GsonBuilder().create();
	    return gson.toJson(cfg);
	}	
}
