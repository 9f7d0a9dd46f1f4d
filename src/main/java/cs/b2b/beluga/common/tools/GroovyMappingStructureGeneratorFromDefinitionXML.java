/*
 * Reads a definition XML with StructureFlatFile and renders its component tree as nested Groovy
 * builder blocks rooted at outXml. Each component or composite element becomes a quoted name with
 * a brace block, and each leaf becomes a quoted name with an empty '' value. The rendered body
 * replaces the <<mapping-script-body>> marker in a template text file, and the result is written
 * beside the definition or into the given folder. The builder text lives in the static sbout,
 * shared by all instances and reset at the start of each call.
 */
package cs.b2b.beluga.common.tools;

import cs.b2b.beluga.common.datahandle.ComponentUIF;
import cs.b2b.beluga.common.datahandle.DataBase;
import cs.b2b.beluga.common.datahandle.Element;
import cs.b2b.beluga.common.datahandle.FileUtil;
import cs.b2b.beluga.common.filereader.StructureFlatFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroovyMappingStructureGeneratorFromDefinitionXML {
	
	static StringBuilder sbout = new StringBuilder();
	static List<String> subclassDefinitionClasses = new ArrayList<String>();
	
	
	public static void main( String[] args ){
		String definitionXmlFile = "D:\\_1_Beluga\\devuser\\test\\CSSTD_SO_D99B_IFTMBF.xsd-IG-Definition.xml";
		
		String outputJavaFolder = "";
		
		GroovyMappingStructureGeneratorFromDefinitionXML helper = new GroovyMappingStructureGeneratorFromDefinitionXML();
		helper.generateGroovyMappingStructure( definitionXmlFile, outputJavaFolder);
		print("");
		print("done.");
	}
	
	/**
	 * Returns the written "<root tag>_Mapping.groovy" path, or "N/A" if reading, the template,
	 * generation or writing throws.
	 */
	public String generateGroovyMappingStructure( final String definitionXmlFile, String outputJavaFolder ){
		String outputFile = "N/A";
		try{
			String defBody = FileUtil.readFileToString( definitionXmlFile, "utf-8" );
			
			StructureFlatFile spf = new StructureFlatFile();
			spf.loadConfig( defBody, null );
			
			print( "starting to generate groovy mapping structure..." );
			
			sbout = new StringBuilder();
			// The path is relative to the process working directory, so it resolves only when run
			// from the project root.
			String tempFilePath = "./src/main/java/cs/b2b/beluga/common/tools/GroovyMappingStructureTemplate.txt";
			String tempScript = readBigFileContentDirectly( tempFilePath );
			
			sbout.append("outXml.'" + spf.getDefinitionComponent().tagXMLNodeName + "' {\r\n");
			
			// Children start two tabs deep; the root line itself has no indent and its closing
			// brace has one tab.
			generateGroovyStructure( spf.getDefinitionComponent(), 2 );
			
			sbout.append( "\t}" );
			
			String outstr = tempScript.replace( "<<mapping-script-body>>", sbout.toString() );
			
			print("");
			print("Output groovy mapping structure: \r\n-------------------\r\n" + outstr );
			
			if( outputJavaFolder.length() == 0){
				File ff = new File( definitionXmlFile );
				if( ! ff.exists() ){
					throw new Exception("Cannot find definition file '" + definitionXmlFile + "' for generateGroovyMappingStructure, please check. ");
				}
				outputJavaFolder = ff.getParentFile().getAbsolutePath() + "/";
			}
			if( ! outputJavaFolder.endsWith("/") ){
				outputJavaFolder += "/";
			}
			
			outputFile = outputJavaFolder + spf.getDefinitionComponent().tagXMLNodeName + "_Mapping.groovy";
			FileUtil.writeToFile( outputFile, outstr );
			
			print("");
			print("Output Groovy mapping structure to file: " + outputFile );
			
		}catch(Exception e ){
			outputFile = "N/A";
			print( "Exception: " + e.getMessage() );
			try{Thread.sleep(500);}catch(Exception e1){}
			e.printStackTrace();
		}
		return outputFile;
		
	}
			
	/**
	 * Recurses only into components, each at idepth + 1. A composite element becomes one block
	 * whose sub-elements are written one level deeper as leaves, without recursion. Example: leaf
	 * "E" at depth 2 gives two tabs then 'E' ''.
	 */
	private static void generateGroovyStructure( ComponentUIF cc, int idepth ) throws Exception{
		
		for( DataBase db : cc.subLineElements ){
			if( db instanceof ComponentUIF ){
				
				for( int i = 0; i < idepth; i ++ ){
					sbout.append( "\t" );
				}
				sbout.append("'" + db.tagXMLNodeName + "' {\r\n");
				
				generateGroovyStructure( (ComponentUIF)db, idepth + 1 );
				
				for( int i = 0; i < idepth ; i ++ ){
					sbout.append( "\t" );
				}
				sbout.append("}\r\n");
				
				continue;
			}
			if( db instanceof Element ){
				Element ele = (Element)db;
				if( ele.subElementList != null && ele.subElementList.size() != 0 ){

					String preTabStr = "";
					for( int i = 0; i < idepth ; i ++ ){
						preTabStr += "\t";
					}
					
					sbout.append(preTabStr).append("'" + ele.name + "' {\r\n");
					for( Element subele : ele.subElementList ){
						sbout.append(preTabStr).append( "\t" ).append("'" + subele.name + "' ''\r\n");
					}
					
					sbout.append(preTabStr).append("}\r\n");
					continue;
				}
				
				for( int i = 0; i < idepth ; i ++ ){
					sbout.append( "\t" );
				}
				sbout.append("'" + ele.name + "' ''\r\n");
				
			}
		}
		
	}
	

	public static String readBigFileContentDirectly( String fileFullName )
			throws Exception {
		return FileUtil.readBigFileContentDirectly(fileFullName);
	}
	
	public static void print( String str ){
		System.out.println( str );
	}
	
}
