/*
 * Reads a definition XML file, loads it into a StructureFlatFile and turns its component tree into
 * an XML Schema string, which it writes next to the input. main writes the schema header and
 * footer into the shared static buffer sbout. Between them, getComponentDetails recursively
 * appends one xs:element per component and element. Components and elements with sub-elements
 * become complex types with a sequence, and every other element becomes an xs:string leaf.
 */
package cs.b2b.beluga.common.tools;

import cs.b2b.beluga.common.datahandle.ComponentUIF;
import cs.b2b.beluga.common.datahandle.DataBase;
import cs.b2b.beluga.common.datahandle.Element;
import cs.b2b.beluga.common.datahandle.FileUtil;
import cs.b2b.beluga.common.filereader.StructureFlatFile;

public class  XSDGeneratorFromDefinitionXML {
	
	/**
	 * Shared output buffer that getComponentDetails appends to, so main resets it before each walk
	 * and only one conversion can run at a time.
	 */
	static StringBuilder sbout = new StringBuilder();
	
	public static void main(String[] args) {
		String definitionXmlFile = "D:\\_1_b2b_poc\\_CAR_BL\\IFTMCS_D99B_CAR_IFTMCS_20140813.XSD-lightbc-definition.xml";
		definitionXmlFile = "D:\\_1_Beluga\\someuser\\definition.xml";
		definitionXmlFile = "C:\\1_GIT\\beluga\\ProjectResource\\IG\\ack\\edifact\\CUS_UN41ICS_FA_CS.xml";
		definitionXmlFile = "C:\\1_GIT\\beluga\\ProjectResource\\IG\\ack\\x12\\CUS_4010_997_CS.xml";
		
		try {
			String defBody = FileUtil.readFileToString(definitionXmlFile, "utf-8");
			
			StructureFlatFile spf = new StructureFlatFile();
			spf.loadConfig(defBody, null);
			
			print("Target NameSpace: "+spf.OutputXMLTargetNameSpace);
			
			// Reset so that nothing left from an earlier run ends up before the XML declaration.
			sbout = new StringBuilder();
			sbout.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			sbout.append("<xs:schema ");
			
			sbout.append("xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" ");
			sbout.append("elementFormDefault=\"qualified\" ");
			sbout.append("attributeFormDefault=\"unqualified\">");
			
			// The root component's call closes its own tags, so the schema holds exactly one
			// top-level element.
			getComponentDetails(spf.getDefinitionComponent());
			
			sbout.append("</xs:schema>");
			String outstr = sbout.toString();
			print("");
			print("Output XSD: "+outstr);
			
			// For example, input "CUS_4010_997_CS.xml" is written out as
			// "CUS_4010_997_CS.xml_xsd.xsd".
			String outputFile = definitionXmlFile+"_xsd.xsd";
			FileUtil.writeToFile(outputFile, outstr);
			print("");
			print("Output XSD to file: "+ outputFile);
			
		} catch (Exception e) {
        	print("Exception: "+e.getMessage());
        	try{
        		Thread.sleep(500);
        	}catch (Exception ee){
        		
        	}
			e.printStackTrace();
		}
		print("");
		print("done.");
	}
	
	/**
	 * Occurrence bounds equal to 1 are omitted because they are the XSD defaults; for example, min
	 * 0 and max 99999999 give minOccurs="0" maxOccurs="unbounded".
	 */
	public static void getComponentDetails(ComponentUIF cc){
		print("Component: "+ cc.tagXMLNodeName + " [" + cc.minOccurs + " / " + cc.maxOccurs + "]");
		
		sbout.append("<xs:element name=\"").append(cc.tagXMLNodeName).append("\"");
		if(cc.minOccurs==0){
			sbout.append(" minOccurs=\"0\"");
		}else if(cc.minOccurs!=1){
			sbout.append(" minOccurs=\"").append(cc.minOccurs).append("\"");
		}
		if (cc.maxOccurs!=1){
			if(cc.maxOccurs == 99999999){
				sbout.append(" maxOccurs=\"unbounded\"");
			}else{
				sbout.append(" maxOccurs=\"").append(cc.maxOccurs).append("\"");
			}
		}
		// Written even when there are no children, which yields an empty sequence.
		sbout.append("><xs:complexType><xs:sequence>");
		
		if(cc.subLineElements!=null && cc.subLineElements.size()>0){
			for(DataBase db : cc.subLineElements){
				// Children are emitted in list order, nested components recurse, and entries that
				// are neither ComponentUIF nor Element are skipped.
				if(db instanceof ComponentUIF){
					getComponentDetails((ComponentUIF)db);
				}else if(db instanceof Element){
					Element ele = (Element)db;
					print("  Element:" + ele.name + " [" + ele.minOccurs + " / " + ele.maxOccurs + "]");
					
					// An element with sub-elements is emitted as a group, not as a string leaf.
					boolean isComponent = (ele.subElementList!=null && ele.subElementList.size()>0);
					
					if(isComponent){
						print("father-element: "+ ele.tagXMLNodeName + " [" + ele.minOccurs + " / " + ele.maxOccurs + "]");
						
						sbout.append("<xs:element name=\"").append(ele.name).append("\"");
						if(ele.minOccurs==0){
							sbout.append(" minOccurs=\"0\"");
						}else if(ele.minOccurs!=1){
							sbout.append(" minOccurs=\"").append(ele.minOccurs).append("\"");
						}
						if (ele.maxOccurs!=1){
							if(ele.maxOccurs == 99999999){
								sbout.append(" maxOccurs=\"unbounded\"");
							}else{
								sbout.append(" maxOccurs=\"").append(ele.maxOccurs).append("\"");
							}
						}
						sbout.append("><xs:complexType><xs:sequence>");
					
						// Only one level is walked here; any sub-elements of ele2 are not
						// followed, and each ele2 is typed xs:string.
						for(Element ele2 : ele.subElementList){

							sbout.append("<xs:element name=\"").append(ele2.name).append("\" type=\"xs:string\"");
							if(ele2.minOccurs==0){
								sbout.append(" minOccurs=\"0\"");
							}else if(ele2.minOccurs!=1){
								sbout.append(" minOccurs=\"").append(ele2.minOccurs).append("\"");
							}
							if (ele2.maxOccurs!=1){
								if(ele2.maxOccurs == 99999999){
									sbout.append(" maxOccurs=\"unbounded\"");
								}else{
									sbout.append(" maxOccurs=\"").append(ele2.maxOccurs).append("\"");
								}
							}
							sbout.append(" />");
						}
						sbout.append("</xs:sequence></xs:complexType></xs:element>");
						
					}else{
						sbout.append("<xs:element name=\"").append(ele.name).append("\" type=\"xs:string\"");
						if(ele.minOccurs==0){
							sbout.append(" minOccurs=\"0\"");
						}else if(ele.minOccurs!=1){
							sbout.append(" minOccurs=\"").append(ele.minOccurs).append("\"");
						}
						if (ele.maxOccurs!=1){
							if(ele.maxOccurs == 99999999){
								sbout.append(" maxOccurs=\"unbounded\"");
							}else{
								sbout.append(" maxOccurs=\"").append(ele.maxOccurs).append("\"");
							}
						}
						sbout.append(" />");
					}
					
				}
			}

		}
		
		// Closes the element and complexType opened at the top of this call, so each call leaves
		// balanced markup in sbout.
		sbout.append("</xs:sequence></xs:complexType></xs:element>");
	}
	
	/**
	 * All progress and error text goes to standard output through this helper.
	 */
	public static void print(String message){
		System.out.println(message);
	}
}
