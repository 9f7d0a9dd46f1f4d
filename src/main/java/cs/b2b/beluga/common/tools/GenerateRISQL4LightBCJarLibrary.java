/*
 * Builds an SQL script that stores a jar file as Base64 text in a table, then writes the script to
 * disk. The jar is read whole, encoded on one line, and cut into 2000-character chunks. The first
 * chunk is inserted under a temporary version and each later chunk is appended with concat. A
 * final update promotes the row to the build version only if the stored length matches the full
 * encoded length. A commit and a verification select close the script.
 */
package cs.b2b.beluga.common.tools;

import cs.b2b.beluga.common.datahandle.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import java.util.Base64;

public class GenerateRISQL4LightBCJarLibrary {
	
	/**
	 * yyMMddHH yields eight digits, at most 99123123, so the formatted hour always fits in an int.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHH");
	
	public static void main(String[] args) {
		
		String outputFolder = "C:/1_GIT/beluga/ProjectResource/ProductionRelease/";
		
		String jarLibraryFileFullName = outputFolder + "b2b-beluga-ediparser-1.8.9.jar";	//update	
		
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
		int version = Integer.parseInt(sdf.format(new Date()));
		// Row key used while chunks are appended, before promotion to the real version.
		int tempVersion = 10010101;
		String outputFileFullName = outputFolder + "b2b_owner_beluga_ocean_upgrade_"+version+".sql";	//update	
				
		String developerName = "jdoe";	//update	
		
		
		FileInputStream fis = null;
		
		
		int lengthInLine = 2000;
		try {
			File jarfile = new File(jarLibraryFileFullName);
			fis = new FileInputStream(jarfile);
			
			// The file is sized with available() and read in a single call.
			byte[] bs = new byte[fis.available()];
			fis.read(bs);
			// The MIME encoder inserts CRLF line breaks, which are stripped so the chunks hold
			// only Base64 characters.
			String base64Str = Base64.getMimeEncoder().encodeToString(bs);
			if(base64Str.contains("\r\n")){
				base64Str = base64Str.replaceAll("\r\n", "");
			}
			if(base64Str.contains("\n")){
				base64Str = base64Str.replaceAll("\n", "");
			}
			
			int count = 0;
			// Captured before the loop consumes base64Str; the final CASE compares it with the
			// length of the concatenated column.
			int verifyTotalLength = base64Str.length();
			
			StringBuilder sbout = new StringBuilder("-- light-bc jar library update sql, run by B2B_OWNER; version: ");
			sbout.append(version).append(", dev: ").append(developerName).append("\r\n\r\n");
			// Example: 4500 characters give chunks of 2000, 2000 and 500, written as one insert
			// (count 0) and two concat updates. An empty file produces no insert.
			while(true) {
				if(base64Str.length()<=0){
					break;
				}
				
				// cut the base64 data into chunks of lengthInLine characters
				int cutlen = base64Str.length() > lengthInLine ? lengthInLine : base64Str.length();
				String tempdata = base64Str.substring(0, cutlen);				
				base64Str = base64Str.substring(cutlen);
				
				StringBuilder sql = new StringBuilder();
				// Rows with the build version, the temporary version and version 0 are deleted
				// first, so a rerun starts from a clean state before the insert.
				if (count == 0) {
					sql.append("delete from B2B_EDI_CLASSES_REF where name = 'b2b-lightbc-ediparser-1.0' and version = ")
					.append(version).append(";\r\n\r\n");
					
					sql.append("delete from B2B_EDI_CLASSES_REF where name = 'b2b-lightbc-ediparser-1.0' and version = ")
					.append(tempVersion).append(";\r\n\r\n");
					
					sql.append("delete from B2B_EDI_CLASSES_REF where name = 'b2b-lightbc-ediparser-1.0' and version = 0;\r\n\r\n");
					
					sql.append("insert into B2B_EDI_CLASSES_REF values ('b2b-lightbc-ediparser-1.0', ")
					.append(tempVersion)
					.append(", 'library', 'light-bc jar library', sysdate, '")
					.append(developerName).append("', '")
					.append(tempdata)
					.append("');\r\n\r\n");
				} else {
					sql.append("update B2B_EDI_CLASSES_REF set CLASS_FILE_BASE64=concat(CLASS_FILE_BASE64,'")
					.append(tempdata)
					.append("') where name='b2b-lightbc-ediparser-1.0' and version=")
					.append(tempVersion)
					.append(";\r\n\r\n");
				}
				
				sbout.append(sql.toString());
				
				
				count++;
			}
			
			// If the stored length equals verifyTotalLength, the update targets the temporary row
			// and sets the build version. Otherwise the condition selects version 0, whose rows
			// were deleted earlier in the script.
			sbout.append("update B2B_EDI_CLASSES_REF set version = ").append(version)
			.append(" where name='b2b-lightbc-ediparser-1.0' and version = ")
			.append("( case (select length(class_file_base64) from B2B_EDI_CLASSES_REF where name='b2b-lightbc-ediparser-1.0' and version=")
			.append(tempVersion).append(") when (")
			.append(verifyTotalLength)
			.append(") then ")
			.append(tempVersion)
			.append(" else 0 end );");
			
			sbout.append("\r\n\r\ncommit;\r\n\r\n-- verification sql, the newly version should be: ").append(version).append("\r\n\r\n");
			// Reports 'Success' only when the highest version for the library equals this build's
			// version.
			sbout.append("select decode(max(version),").append(version).append(",'Success','Fail') as result, max(version) current_version from B2B_EDI_CLASSES_REF where name = 'b2b-lightbc-ediparser-1.0';\r\n\r\n");
				
			FileUtil.writeToFile(outputFileFullName, sbout.toString());
			
			System.out.println("done. file: " + outputFileFullName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed even after a failure, and errors from close are ignored.
			try {
				if(fis!=null){
					fis.close();
				}
				
			} catch (Exception e2) {
			}
		}
	}
}
