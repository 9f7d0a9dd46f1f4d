/*
 * Runs a regression check of EDI-to-XML parsing over a folder tree. Each directory under the root
 * is a message type, and each subfolder inside it not starting with "__" is a case holding an
 * "in_" input and an "expected_" result. The config whose name contains "definition" sits in the
 * type folder and is shared by its cases. main walks the type folders and calls callTest, which
 * parses each case, saves the produced text as a "paserout_" file beside the expected one, and
 * compares the two line by line. The static counters and the failure list accumulate across
 * callTest calls and are read by main only after the loop.
 */
package cs.b2b.beluga.common.tools;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.api.BelugaApiUtil;
import cs.b2b.beluga.api.EDIProcessResult;
import cs.b2b.beluga.api.FunctionalAckUtil;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.FileUtil;
import cs.b2b.beluga.common.datahandle.XMLUtil;
import cs.b2b.beluga.common.fileparser.UIFFileParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Incoming message auto test, used for check if parser's changing will impact existing testing messages.
 *
 */
public class AutoTestIncomingMsg {
	
	/**
	 * Incremented at the start of every callTest call, before the folder is checked, so a missing
	 * or empty type folder counts toward the total but never toward passed.
	 */
	private static int testingCount = 0;
	private static int testPassedCount = 0;
	/**
	 * Relative to the JVM's working directory; if the root is missing, listFiles returns null, the
	 * for-each in main throws, and the catch there prints the trace.
	 */
	private static String autoTestRootFolder = "../TestCases/EDI_To_XML/";
	/**
	 * Names of type folders that had cases and failed, in visiting order; main prints them as
	 * "Failed (n/total)".
	 */
	private static  List<String> listFailFolder = new ArrayList<String>();
	
	public static void main(String[] args) {
		
		try {
			
			File rootFile = new File(autoTestRootFolder);
			File[] testFolders = rootFile.listFiles();
			List<String> listLimitTestPMT = new ArrayList<String>();
			long lstart = System.currentTimeMillis();
			for(File tf: testFolders) {
				// An empty filter list runs every folder; adding folder names limits the run to
				// those message types only. Plain files beside the folders are no message types.
				if(tf.isDirectory() && (listLimitTestPMT.size() == 0 || (listLimitTestPMT.size() > 0 && listLimitTestPMT.contains(tf.getName())))) {
					callTest(tf.getName());
				}
			}
			long lend = System.currentTimeMillis();
			print("Summary, total: " + testingCount + ", passed: " + testPassedCount);
			if(listFailFolder.size() > 0) {
				print("---------");
				int fcc=0;
				for(String pmtInfo: listFailFolder) {
					fcc++;
					print("Failed (" + fcc + "/" + listFailFolder.size() + ") - " + pmtInfo);
				}
				print("---------");
				print("Summary, total: " + testingCount + ", passed: " + testPassedCount);
			}
			
			print("Test cost: " + (lend - lstart) + " ms.");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the folder has at least one case subfolder and every case compares
	 * equal. A missing or empty type folder returns false without entering listFailFolder.
	 */
	public static boolean callTest(String tpIdMsgType) throws Exception {
		print("Testing ....." + (++testingCount) + "\r\n" + "[" + tpIdMsgType + "] ...");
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
					// Subfolders prefixed "__" are skipped and do not set hascompareDone.
					if(subFolder.getName().startsWith("__")) {
						continue;
					}
				}
				hascompareDone = true;
				String printInfo = "\tcase " + subFolder.getName();
				String testInFileName = getFilePath(subFolder, "in_");//file name starts with "in_"
				String testExpectedFileName = getFilePath(subFolder, "expected_");
				// The config is searched in the type folder, not the case folder, so all cases of
				// one type share it.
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
					
					String configLine = FileUtil.readBigFileContentDirectly(testConfigFileFullName);
					//read the codepage from config, default UTF-8
					String coding = "UTF-8"; 
					// Example: for Codepage="936" the text after the key is 936"..., which is cut
					// at the next quote to 936 and selects GBK; any other value keeps UTF-8.
					if(configLine.contains("Codepage=\"")) {
						String _code = configLine.substring(configLine.indexOf("Codepage=\"") + "Codepage=\"".length());
						_code = _code.substring(0,_code.indexOf("\""));
						if(_code.equals("936")) {//936 means GBK
							coding = "GBK";
						}
					}
					String inFileBody = FileUtil.readBigFileContentDirectlyWithEncoding(testInFileName, coding);
					String expectedBody = FileUtil.readBigFileContentDirectlyWithEncoding(testExpectedFileName, "UTF-8");
					
					//check if the expected body is empty?
					if(expectedBody == null || expectedBody.trim().length() == 0) {
						throw new Exception("Empty expected body at file: " + testExpectedFileName);
					}
					
					String formatOutput = null;
					String warnStartKey = "*******Parser Warning Info********";
					
					try {
						// edi2xml receives the config's text, not its path.
						EDIProcessResult parseResult = parser.edi2xml(inFileBody, configLine);
						BelugaApiUtil apiUtil = new BelugaApiUtil();
						output = apiUtil.getEDIProcessingToSingleString(parseResult);
						
						//if an expected functional ack exists, write the generated functional ack next to it
						String expectedAckXmlFileName = subFolder + "/" + "functionalack_expected.xml";
						File expAckFile = new File(expectedAckXmlFileName);
						if(expAckFile.exists()) {
							String outputAckXmlFileName = subFolder + "/" + "functionalack_output.xml";
							FunctionalAckUtil ackutil = new FunctionalAckUtil();
							String faxml = ackutil.generateFAXml(parseResult);
							if(faxml != null && faxml.length() > 0) {
								faxml = formatXml(faxml);
								FileUtil.writeToFileWithEncoding(outputAckXmlFileName, faxml, "UTF-8");
							}
						}
						
						//check if warning info exists ?
						if(output.contains(warnStartKey)) {
							formatOutput = output;//not care compare formatted values....
						} else {
							if(!output.startsWith("<?xml version")) {
								output = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + output;
							}
							formatOutput = formatXml(output);
							expectedBody = formatXml(expectedBody);
						}
					} catch(ValidationException ve) {
						output = ve.getMessage();
						formatOutput = output;
					}
					
					if(output != null && output.length() > 0 ) {
						// Example: expected_a.xml becomes paserout_a.xml; String.replace changes
						// every "expected_" in the absolute path, directory names included. The
						// formatted text is saved, not the raw output.
						saveSuccessOutputXmlFileName = testExpectedFileName.replace("expected_","paserout_");
						FileUtil.writeToFileWithEncoding(saveSuccessOutputXmlFileName,formatOutput,"UTF-8");
					}
					
					result = compareStr(expectedBody, formatOutput);
					if(result.length() > 0) {
						// The limit counts characters, not bytes: 200 * 1024 = 204800.
						if(output.length() < (200 * 1024) ) {//print only < 200KB...
							print("\txml: " + output);
						} else {
							print("\txml: " + "<big XML file, no print>");
						}
					}
				} catch(Exception e) { 
					e.printStackTrace();
					result = e.getMessage() == null ? "[Exception] " + e.toString() : "[Error] " + e.getMessage();
					printErr(result);
					// output may still be "" when the failure happened before parsing; at most
					// 2500 characters are printed.
					int plen = output.length() > 2500 ? 2500 : output.length();
					String pstr = output.substring(0, plen);
					printErr("output: " + pstr);
					printErr("expected file: " + testExpectedFileName);
					//save whatever output was produced, beside the expected file when there is one
					if(testExpectedFileName != null) {
						saveSuccessOutputXmlFileName = testExpectedFileName.replace("expected_", "paserout_");
						FileUtil.writeToFileWithEncoding(saveSuccessOutputXmlFileName, output, "UTF-8");
					}
				}
				
				if(result.length() > 0) {
					printInfo += " - <<failure>>, " + result;
					finalResult = false;
				} else {
					printInfo += " - ok.";
				}
				print(printInfo + (saveSuccessOutputXmlFileName.length() > 0 ? "\t" +saveSuccessOutputXmlFileName: ""));
				
			}
			// A type folder holding only files or "__" subfolders fails here.
			if(!hascompareDone) {
				print("\t\tNo testing folder found.");
				finalResult = false;
			}
			
			print("\tResult: " + finalResult + (finalResult ? " -- V" : "  -- XXXXX #_# hi, pls check" ) + "\r\n");
			if(finalResult) {
				testPassedCount++;
			} else {
				listFailFolder.add(tpIdMsgType);
			}
			return finalResult;
			
		}
		print("\tResult: no test file found for folder: " + testCaseFolder + "\r\n");
		return false;
	}
	
	
	/**
	 * Returns the absolute path of the first entry, file or directory, whose name starts with
	 * prefix, or null if there is none; listFiles gives no guaranteed order, so with several
	 * matches the pick may vary.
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
	 * Same as getFilePath, but it matches a substring and ignores case on both sides.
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
		String[] s1s = s1.split("\r\n");
		String[] s2s = s2.split("\r\n");
		if(s1s.length != s2s.length) {
			return "Line count is not same. lines: " + s1s.length + " - " + s2s.length;
		}
		
		for(int i=0; i<s1s.length; i++) {
			
			String s1line = s1s[i].trim();
			String s2line = s2s[i].trim();
			if(!s1line.equals(s2line)) {
				String s1linePrint = (s1line != null && s1line.length() > 100) ? s1line.substring(0,100) + "......": s1line;
				String s2linePrint = (s2line != null && s2line.length() > 100) ? s2line.substring(0,100) + "......": s2line;
				return "Line " + (i + 1) + " is not same: " + s1linePrint + " ==> " + s2linePrint;
			}
		}
		
		return "";
	}
	
	private static void print(String str) {
		System.out.println(str);
	}
	/**
	 * Writes to standard output like print, so error lines stay in order with the rest of the log.
	 */
	private static void printErr(String str) {
		System.out.println(str);
	}
	
	/**
	 * Parses the string with XMLUtil and writes it back formatted, so expected and produced XML
	 * are laid out alike before the line compare.
	 */
	private static String formatXml(String s) {
		Document doc = XMLUtil.parseXmlFile(s);//s is xml string
		return XMLUtil.format(doc, true);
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
