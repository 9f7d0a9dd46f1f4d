/*
 * Runs a regression check of XML-to-EDI generation over a folder tree. Type folders sit under the
 * root, case subfolders hold "in_" and "expected_" files, and a "definition" config sits in the
 * type folder. callTest generates EDI for each case, optionally applying a
 * transform_settings_json.txt from the case folder. It breaks single-line output into one record
 * per line, saves it as a "paserout_" file, and compares it with the expected file exactly, line
 * by line. The static counters, the summed parse time and the failure list accumulate across
 * callTest calls and are printed by main after all folders.
 */
package cs.b2b.beluga.common.tools;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.api.BelugaApiUtil;
import cs.b2b.beluga.api.EDIProcessResult;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.FileUtil;
import cs.b2b.beluga.common.fileparser.UIFFileParser;
import cs.b2b.beluga.common.filereader.StructureXML;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Outgoing message auto test, used for check if parser's changing will impact existing testing messages.
 *
 */
public class AutoTestOutgoingMsg {
	
	/**
	 * Incremented on every callTest call, including calls for missing or empty folders.
	 */
	private static int testingCount = 0;
	private static int testPassedCount = 0;
	/**
	 * Relative to the JVM's working directory.
	 */
	private static String autoTestRootFolder = "../TestCases/XML_To_EDI/";
	
	public static void main(String[] args) {
		try {
			File rootFile = new File(autoTestRootFolder);
			File[] testFolders = rootFile.listFiles();
			List<String> listLimitTestPMT = new ArrayList<String>();
			for(File tf: testFolders) {
				// An empty filter list runs every folder; adding names limits the run to those
				// types.
				if(listLimitTestPMT.size() == 0 || (listLimitTestPMT.size() > 0 && listLimitTestPMT.contains(tf.getName()))) {
					// Type folders starting with "__", and plain files, are skipped whole and not
					// counted.
					if(tf.isDirectory() && !tf.getName().startsWith("__")) {
						callTest(tf.getName());
					}	
				}
			}
			print("Total parser ts: " + totalParserTs);
			print("Summary, total: " + testingCount + ", passed: " + testPassedCount);
			if(failList.size() > 0) {
				print("Failure list: ");
				for(String s: failList) {
					print(s);
				}
			} else {
				print("all passed.");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Milliseconds summed over cases, measured from just before xml2edi through the line splitting
	 * and the prefixing of validation info.
	 */
	static long totalParserTs = 0;
	/**
	 * Type names with at least one failed case; the contains check keeps each name once.
	 */
	static List<String> failList = new ArrayList<String>();
	/**
	 * Returns true only when at least one case subfolder exists and every case matches exactly.
	 */
	public static boolean callTest(String tpIdMsgType) throws Exception {
		print("Testing ....." + (++testingCount) + "\r\n" + "[" + tpIdMsgType + "] ...");
		print("--------------");
		final String testCaseFolder = autoTestRootFolder + tpIdMsgType;
		final File testFolder = new File(testCaseFolder);
		if(!testFolder.exists() || testFolder.listFiles().length == 0) {
			//no test files, reported below.
		} else {
			boolean finalResult = true;
			boolean hascompareDone = false;
			for(File subFolder: testFolder.listFiles()) {
				if(!subFolder.isDirectory()) {
					continue;
				} else {
					if(subFolder.getName().startsWith("__")) {
						continue;
					}
				}
				hascompareDone = true;
				String printInfo = "\tcase " + subFolder.getName();
				
				String testInFileName = getFilePath(subFolder, "in_");//file name starts with "in_"
				String testExpectedFileName = getFilePath(subFolder, "expected_");
				String testConfigFileFullName = getFilePathByContains(testFolder, "definition");//file name contains "definition"
				UIFFileParser parser = new UIFFileParser();
				String output = "";
				String result = "";
				String saveSuccessOutputXmlFileName = "";
				
				try {
					if(DataUtil.isEmpty(testInFileName) || DataUtil.isEmpty(testExpectedFileName)) {
						throw new Exception("In or Expected file can't found.");
					} else {
						File inFile = new File(testInFileName);
						File expFile = new File(testExpectedFileName);
						if( (!inFile.exists()) || (!expFile.exists()) ) {
							throw new Exception("In or Expected file is not exists.");
						}
					}
					
					if(DataUtil.isEmpty(testConfigFileFullName) || DataUtil.isEmpty(testConfigFileFullName)) {
						throw new Exception("no config file found: <config file need contains keyword 'definition'>" + testConfigFileFullName);
					} else {
						File cfgfile = new File(testConfigFileFullName);
						if( (!cfgfile.exists())) {
							throw new Exception("no config file found: <config file need contains keyword 'definition'>"
							 + testConfigFileFullName);
						}
					}
					// The input is read without an explicit encoding, unlike the expected file,
					// which is read as UTF-8.
					String inFileBody = FileUtil.readBigFileContent(testInFileName);
					String expectedBody = FileUtil.readBigFileContentDirectlyWithEncoding(testExpectedFileName, "UTF-8");
					String configLine = FileUtil.readBigFileContentDirectly(testConfigFileFullName);
					
					//check if exist transform setting?
					String transformSettingStr = null;
					// The settings file is looked up per case folder; when it is absent, null is
					// passed to xml2edi.
					File transSettingFile = new File(subFolder.getAbsolutePath() + "/transform_settings_json.txt");
					if(transSettingFile.exists()) {
						transformSettingStr = FileUtil.readBigFileContent(transSettingFile.getAbsolutePath());
					}
					
					long lstart = System.currentTimeMillis();
					String formatOutput = null;
					try {
						if(DataUtil.isNotEmpty(transformSettingStr)) {
							print("\tUsing transformSetting: " + transformSettingStr.replace("\r\n", ""));
						}
						
						EDIProcessResult resultInfo = parser.xml2edi(inFileBody, configLine, transformSettingStr);
						BelugaApiUtil apiUtil = new BelugaApiUtil();
						String invalidInfo = apiUtil.getInvalidInfoToSingleString(resultInfo);
						
						output = resultInfo.outputString.toString();
					
						formatOutput = output;//not care compare formatted values....
						//append \r\n after each record delimiter if no \r\n or \n exists
						if((!formatOutput.contains("\r\n")) && (!formatOutput.contains("\n")))   {
							StructureXML xml = new StructureXML();
							xml.loadConfig(configLine, null);
							//protect escaped escapeChar and escaped record delimiter, so delimiters inside field values are not split
							formatOutput = output;
							if(DataUtil.isNotEmpty(xml.escapeChar)) {
								formatOutput = formatOutput.replace(xml.escapeChar + "" + xml.escapeChar, 
										"%ESCAPE_ENCODE%");
								formatOutput = formatOutput.replace(xml.escapeChar + xml.recordDelimiter, 
										"%DELIMETER_ENCODE%");
							}
							
							formatOutput = formatOutput.replace(xml.recordDelimiter+"", xml.recordDelimiter + "\r\n");
							if(DataUtil.isNotEmpty(xml.escapeChar)) {
								formatOutput = formatOutput.replace(
										"%ESCAPE_ENCODE%", xml.escapeChar + "" + xml.escapeChar);
								formatOutput = formatOutput.replace(
										"%DELIMETER_ENCODE%", xml.escapeChar + xml.recordDelimiter );
							}
						}
						
						// compareStr splits only on CRLF, so LF-only output is converted when the
						// expected file uses CRLF.
						if(formatOutput.contains("\n") && (!formatOutput.contains("\r\n")))  {
							//\n case
							if(expectedBody.contains("\r\n")) {
								formatOutput = formatOutput.replace("\n", "\r\n");
							}
						}
						
						// Validation info goes above the output with a separator line, so expected
						// files for such cases must contain those lines too.
						if(invalidInfo != null && invalidInfo.trim().length() > 0) {
							formatOutput = invalidInfo + "\r\n-------------------------------------------\r\n" + formatOutput;
						}
					} catch(ValidationException e) {
						// toString gives the class name plus message; that text becomes the output
						// to compare.
						output = e.toString();
						formatOutput = output;
					}
					
					long lend = System.currentTimeMillis();
					totalParserTs += (lend - lstart);
					
					if(output != null && output.length() > 0 ) {
						// String.replace changes every "expected_" in the absolute path, directory
						// names included.
						saveSuccessOutputXmlFileName = testExpectedFileName.replace("expected_","paserout_");
						FileUtil.writeToFileWithEncoding(saveSuccessOutputXmlFileName,formatOutput,"UTF-8");
					}
					
					result = compareStr(expectedBody, formatOutput);
					if(result.length() > 0) {
						if(output.length() < (200 * 1024) ) {//print only < 200KB...
							// The preview is the first 200 characters plus ".....", or "<<Empty
							// result>>" when the output is blank.
							print("\txml: " + (output != null && output.trim().length() != 0 ? (((output.length() > 200) ? output.substring(0, 200) : output) + ".....") : "<<Empty result>>"));
						} else {
							print("\txml: " + "<big XML file, no print>");
						}
					}
				} catch(Exception e) { 
					
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					
					//full stack trace instead of the short message
					result = e.getMessage() == null ? "[Exception] "  + sw.toString() : "[Error] " + sw.toString();
					sw.close();
					
					// Unlike the other failure paths, this one saves no "paserout_" file.
					printErr("output String: " + output);
					printErr("expected file: " + testExpectedFileName);
				}
				
				if(result.length() > 0) {
					printInfo += " - <<failure>>, " + result;
					finalResult = false;
					if(!failList.contains(tpIdMsgType)) {
						failList.add(tpIdMsgType);//add to fail list
					}
				} else {
					printInfo += " - ok.";
				}
				
				// printInfo is cut to 200 characters, so a long stack trace shows only its head.
				print((printInfo.length() > 200 ? (printInfo.substring(0, 200) + ".... ...") : printInfo) + ";; " + (saveSuccessOutputXmlFileName.length() > 0 ? "\t" +saveSuccessOutputXmlFileName: ""));
				print("--------------");
			}
			// This path fails the type without adding it to failList, so main can print "all
			// passed." while passed is below the total.
			if(!hascompareDone) {
				print("\t\tNo testing folder found.");
				finalResult = false;
			}
			
			print("\tResult: " + finalResult + (finalResult ? " -- V" : "  -- XXXXX #_# hi, pls check" ) + "\r\n");
			if(finalResult) {
				testPassedCount++;
			}
			print("===================");
			return finalResult;
			
		}
		print("\tResult: no test file found for folder: " + testCaseFolder + "\r\n");
		return false;
	}
	
	
	/**
	 * Returns the absolute path of the first entry whose name starts with prefix, or null;
	 * listFiles gives no guaranteed order.
	 */
	private static String getFilePath(File ff,String prefix) {
		for(File _f: ff.listFiles()) {
			if(_f.getName().startsWith(prefix)) {
				return _f.getAbsolutePath();
			}
		}
		
		//not found...
		return null;
	}
	
	/**
	 * Case-insensitive substring match; the first hit in listFiles order wins.
	 */
	private static String getFilePathByContains(File ff, String containsStr) {
		for(File _f: ff.listFiles()) {
			if(_f.getName().toLowerCase().contains(containsStr.toLowerCase()) ) {
				return _f.getAbsolutePath();
			}
		}
		//not found...
		return null;
	}
	
	/**
	 * @param s1 expected
	 * @param s2 output
	 * @return if same, then return "", if not same, then return why.
	 */
	private static String compareStr(String s1, String s2) {
		// Exact compare with no trimming, so whitespace differences fail. Splitting is on CRLF
		// only, and trailing empty strings are dropped, so trailing line breaks do not change the
		// count.
		String[] s1s = s1.split("\r\n");
		String[] s2s = s2.split("\r\n");
		if(s1s.length != s2s.length) {
			return "Line count is not same. lines: " + s1s.length + " - " + s2s.length;
		}
		
		for(int i=0; i<s1s.length; i++) {
			if(!s1s[i].equals(s2s[i])) {
				return "Line " + (i + 1) + " is not same: " + s1s[i] + " ==> " + s2s[i];
			}
		}
		
		return "";
	}
	
	private static void print(String str) {
		System.out.println(str);
	}
	/**
	 * Writes to standard output like print.
	 */
	private static void printErr(String str) {
		System.out.println(str);
	}
	
	/**
	 * Prints the prompt and blocks until a line is read from standard input.
	 */
	private static void pause(String str) throws Exception {
		print(str + "... <enter> for start ...");
		BufferedReader buf = new BufferedReader(new InputStreamReader(System.in));
		buf.readLine();
	}

}
