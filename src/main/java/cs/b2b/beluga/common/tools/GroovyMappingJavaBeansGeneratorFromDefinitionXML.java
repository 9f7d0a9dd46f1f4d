/*
 * Reads a definition XML with StructureFlatFile and writes a Groovy source file holding a root
 * class whose fields mirror the top-level children of the definition, then one numbered class per
 * nested component or composite element, plus a MultiElementList set naming the repeating
 * components. The entry method resets the root text and calls generateJavaBeans. That method first
 * fills allNonRepeatComponents over the whole tree and then recurses through addSubClass. Instance
 * state is shared across those steps: sbout holds the root class, subclassDefinitionClasses
 * collects nested class texts, multipleElements collects repeating names, and subClassSeq numbers
 * every generated class.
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

public class GroovyMappingJavaBeansGeneratorFromDefinitionXML {
	
	/**
	 * Text of the root class only; nested classes are kept apart in subclassDefinitionClasses and
	 * appended after the root's closing brace.
	 */
	StringBuilder sbout = new StringBuilder();
	/**
	 * Entries are complete class texts. addSubClass adds its own class after recursing into its
	 * children, so inner classes appear before the classes that contain them.
	 */
	List<String> subclassDefinitionClasses = new ArrayList<String>();
	/**
	 * Plain names for top-level repeating components, possibly parent- or grandparent-qualified
	 * names for nested ones; rendered into the MultiElementList literal.
	 */
	List<String> multipleElements = new ArrayList<String>();
	
	public static void main( String[] args ){
		String definitionXmlFile = "D:\\_1_b2b_poc\\_DSGOODS\\CS-SYSINT-CUS-STD-IG-CT.315.4010.V7.9.3_20130115KC.xsd-lightbc-definition.xml";
		definitionXmlFile = "D:\\_1_b2b_poc\\_CAR_BL\\IFTMCS_D99B_CAR_IFTMCS_20140813.XSD-lightbc-definition.xml";
		String outputJavaFolder = "";
		
		GroovyMappingJavaBeansGeneratorFromDefinitionXML helper = new GroovyMappingJavaBeansGeneratorFromDefinitionXML();
		helper.generateJavaBeansForMappingSrouce("cs.b2b.mapping.scripts", null, definitionXmlFile, outputJavaFolder);
		print("");
		print("done.");
	}
	
	/**
	 * Returns the written file path, or "N/A" when any step throws. An empty outputJavaFolder
	 * means the definition file's own folder. The file is named after the root tag, for example
	 * tag "X" gives "X_JavaBeans.groovy".
	 */
	public String generateJavaBeansForMappingSrouce( final String packageName
			, final String specialCustomerCode,final String definitionXmlFile, String outputJavaFolder ){
		String outputFile = "N/A";
		try{
			String defBody = FileUtil.readFileToString( definitionXmlFile, "utf-8" );
			
			StructureFlatFile spf = new StructureFlatFile();
			spf.loadConfig( defBody, null );
			
			print( "starting to generate groovy mapping source JavaBeans ..." );
			
			sbout = new StringBuilder();
			sbout.append("package " + packageName + "." + spf.getDefinitionComponent().tagXMLNodeName + "\r\n\r\n");
			
			// Example: customer code " ab" is non-blank and becomes "EDI_ AB_X" for tag "X",
			// because only the blank check trims; null or blank gives "EDI_X".
			rootName = "EDI_" 
					+ (specialCustomerCode != null && specialCustomerCode.trim().length() > 0
					? (specialCustomerCode.toUpperCase() + "_") : "")
					+ spf.getDefinitionComponent().tagXMLNodeName;
			sbout.append("public class " + rootName + " {\r\n");
			// placeholder, replaced below by the list of repeating element names
			sbout.append("\r\n\t<MULTIPLE_FIELDS>\r\n\r\n");
			
			// Must run before the placeholder is replaced, since it is the step that fills
			// multipleElements.
			generateJavaBeans( spf.getDefinitionComponent() );
			
			sbout.append( "}\r\n" );
			for( String str : this.subclassDefinitionClasses ){
				sbout.append( str );
			}
			
			String outstr = sbout.toString();
			
			// Builds a Groovy list literal. Example: ["N1","LOOP.N1"] gives MultiElementList =
			// ["N1","LOOP.N1"]; an empty list gives [].
			StringBuilder sbMultipleFeilds = new StringBuilder( "public static final Set<String> MultiElementList = [" );
			int mulCount = 0;
			for( String str : multipleElements ){
				if( mulCount > 0 ){
					sbMultipleFeilds.append( "," );
				}
				sbMultipleFeilds.append( "\"" ).append( str ).append( "\"" );
				mulCount ++;
				
			}
			sbMultipleFeilds.append( "];" );
			
			outstr = outstr.replace( "<MULTIPLE_FIELDS>", sbMultipleFeilds.toString());
			
			print("");
			print("Output groovy mapping Java Beans: \r\n-------------------\r\n" );
			
			// The existence check guards getParentFile on a path that does not point to a real
			// file.
			if( outputJavaFolder.length() == 0){
				File ff = new File( definitionXmlFile );
				if( ! ff.exists() ){
					throw new Exception("Cannot find definition file '" + definitionXmlFile + "' for generateJavaBeansForMappingSrouce, please check. ");
				}
				outputJavaFolder = ff.getParentFile().getAbsolutePath() + "/";
			}
			// Paths are joined by plain concatenation, so a trailing slash is required before the
			// file name is added.
			if( ! outputJavaFolder.endsWith("/") ){
				outputJavaFolder += "/";
			}
			
			outputFile = outputJavaFolder + spf.getDefinitionComponent().tagXMLNodeName + "_JavaBeans.groovy";
			FileUtil.writeToFile( outputFile, outstr );
			
			print("");
			print("Output Groovy mapping JavaBeans to file: " + outputFile );
			return outputFile;
		}catch(Exception e ){
			outputFile = "N/A";
			print( "Exception: " + e.getMessage() );
			try{Thread.sleep(500);}catch(Exception e1){}
			e.printStackTrace();
		}
		return outputFile;
		
	}
			
	/**
	 * Suffix that makes every generated class name unique; it is never reset, so numbering
	 * continues across calls on the same instance.
	 */
	int subClassSeq = 1;
	String rootName = "";
	/**
	 * Names of components with maxOccurs of at most 1, both plain and as "parent.child";
	 * addSubClass uses it to tell when a repeating name is ambiguous.
	 */
	List<String> allNonRepeatComponents = new ArrayList<String>();
	
	
	/**
	 * Pre-order walk over the whole subtree. It descends into repeating components too, so their
	 * non-repeating descendants are also recorded. Elements are ignored.
	 */
	private void scanAllNonRepeatComponents( ComponentUIF cc ) throws Exception{
		
		for( DataBase db : cc.subLineElements ){
			 if( db instanceof ComponentUIF ){
				ComponentUIF _com = (ComponentUIF)db;
				if( _com.maxOccurs <= 1 ){
					if( _com.tagXMLNodeName != null && _com.tagXMLNodeName.trim().length() > 0 ){
						
						// List lookups keep each name once; the search is linear in the list size.
						if( ! allNonRepeatComponents.contains( _com.tagXMLNodeName ) ){
							allNonRepeatComponents.add( _com.tagXMLNodeName );
						}
						
						// The parent-qualified name is recorded for every parent, also when the
						// plain name was seen under another one.
						ComponentUIF _faIns = (ComponentUIF)_com.fatherInstance;
						if( _faIns != null && _faIns.tagXMLNodeName != null ){
							String _name = _faIns.tagXMLNodeName + "." + _com.tagXMLNodeName;
							if( ! allNonRepeatComponents.contains( _name ) ){
								allNonRepeatComponents.add( _name );
							}
							
						}
					}
				}
				scanAllNonRepeatComponents( _com  );
			 }
		}
	}
	
	/**
	 * Emits the root class fields for the direct children of cc. A component with maxOccurs above
	 * 1 becomes a List field and its plain name goes to multipleElements. Example: a repeating
	 * "N1" taken with counter 1 gives "public List<N11> N1;".
	 */
	private void generateJavaBeans( ComponentUIF cc ) throws Exception{
		// The scan must finish first, because addSubClass looks up names from anywhere in the
		// tree.
		scanAllNonRepeatComponents( cc );
		
		for( DataBase db : cc.subLineElements ){
			if( db instanceof ComponentUIF ){
				ComponentUIF _com = (ComponentUIF)db;
				// The counter is taken before recursing, so a parent's class number is lower than
				// its children's.
				String subClassName = _com.tagXMLNodeName + ( subClassSeq ++ );
				
				
				if( _com.maxOccurs > 1 ){
					sbout.append( "\tpublic List<" ).append( subClassName ).append( "> " ).append( _com.tagXMLNodeName ).append( "; \r\n" );
					multipleElements.add( _com.tagXMLNodeName );
				}else{
					sbout.append( "\tpublic " ).append( subClassName ).append( " " ).append( _com.tagXMLNodeName ).append( "; \r\n" );
				}
				addSubClass( _com, subClassName );
				continue;
			}
			
			if( db instanceof Element ){
				Element _ele = (Element)db;
				// A null or empty sub-element list makes the element a plain String field.
				if( _ele.subElementList != null && _ele.subElementList.size() != 0 ){
					String subClassName = _ele.name + ( subClassSeq ++ );
					
					addSubClass( db, subClassName );
					sbout.append( "\tpublic " ).append( subClassName ).append( " " ).append( _ele.name ).append( ";\r\n" );
					continue;
				}
				
				sbout.append( "\tpublic String " ).append( _ele.name ).append( ";\r\n" );
			}
		}
	}
	
	/**
	 * Builds one class named subClassName. For a component it walks subLineElements the same way
	 * as generateJavaBeans. For an Element it emits only String fields for subElementList. Callers
	 * pass only Elements whose list is non-empty.
	 */
	private void addSubClass( DataBase db , String subClassName ){
		List<DataBase> subList = new ArrayList<DataBase>();
		List<Element> subElements = new ArrayList<Element>();
		
		if( db instanceof ComponentUIF ){
			ComponentUIF com = (ComponentUIF)db;
			subList = com.subLineElements;
		}else{
			Element ele = (Element)db;
			subElements = ele.subElementList;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append( "class " ).append( subClassName ).append( " {\r\n" );
		for( DataBase subdb : subList ){
			if( subdb instanceof ComponentUIF ){
				ComponentUIF _com = (ComponentUIF)subdb;
				String _subCls = _com.tagXMLNodeName + ( subClassSeq ++ );
				
				if( _com.maxOccurs > 1 ){
					sb.append( "\tpublic List<" ).append( _subCls ).append( "> " ).append( _com.tagXMLNodeName ).append( "; \r\n" );

					// qualify the name with parent / grandparent when it clashes with a non-repeating component
					ComponentUIF fatherIns = (ComponentUIF)_com.fatherInstance;
					// Example: repeating "N1" under "LOOP" under "ROOT". If "N1" also occurs as
					// non-repeating, the name becomes "LOOP.N1". If that is listed too, it becomes
					// "ROOT.LOOP.N1". Without a named parent, nothing is recorded.
					if( fatherIns != null && fatherIns.tagXMLNodeName != null ){
						String _comName = _com.tagXMLNodeName;
						if( allNonRepeatComponents.contains( _comName ) ){
							_comName = fatherIns.tagXMLNodeName + "." + _comName;
						}
						
						if( allNonRepeatComponents.contains( _comName ) ){
							ComponentUIF grandfatherIns = (ComponentUIF)fatherIns.fatherInstance;
							if( grandfatherIns != null && grandfatherIns.tagXMLNodeName != null ){
								_comName = grandfatherIns.tagXMLNodeName + "." + _comName ;
							}
						}
						
						if( ! multipleElements.contains( _comName ) ){
							multipleElements.add( _comName );
						}
					}
					
					
				}else{
					sb.append( "\tpublic " ).append( _subCls ).append( " " ).append( _com.tagXMLNodeName ).append( "; \r\n" );
				}
				addSubClass( subdb, _subCls );
				continue;
			}
			
			// Any child that is not a component is treated as an Element here, with no instanceof
			// test.
			Element _ele = (Element)subdb;
			if( _ele.subElementList != null && _ele.subElementList.size() != 0 ){
				String _subCls = _ele.name + ( subClassSeq ++ );
				addSubClass( subdb, _subCls );
				
				sb.append( "\tpublic " ).append( _subCls ).append( " " ).append( _ele.name ).append( ";\r\n" );
				continue;
			}
			
			sb.append( "\tpublic String " ).append( _ele.name ).append( ";\r\n" );
		}
		
		// Non-empty only when db is an Element, because subElements stays an empty list for
		// components.
		for( Element sube : subElements ){
			sb.append( "\tpublic String " ).append( sube.name ).append( ";\r\n" );
		}
		
		sb.append( "}\r\n" );
		// Added after all recursive calls above, which keeps inner classes ahead of this one in
		// the output.
		subclassDefinitionClasses.add( sb.toString() );
	}
	
		

	/**
	 * Reads the whole file with the platform default charset.
	 */
	public String readBigFileContentDirectly( String fileFullName )
			throws Exception {
		return FileUtil.readBigFileContentDirectly(fileFullName);
	}
	
	public static void print( String str ){
		System.out.println( str );
	}
	
}
