/*
 * Loads a parser class out of a jar supplied as Base64 text and calls its conversion methods by
 * reflection, returning either the result's toString or a formatted error report. Each public
 * transform method asks getClassDef for the UIFFileParser class, looks up a method with String
 * parameters, creates an instance with the no-argument constructor and invokes the method.
 * getClassDef decodes the jar only when the class is not cached or a new timestamp arrives. It
 * copies the bytes of each .class entry into a static map and then loads the class through a fresh
 * instance of this loader. The static maps and the timestamp are shared by all callers.
 */
package cs.b2b.beluga.common.classloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import java.util.Base64;

public class BelugaSericeClassLoader extends ClassLoader {

        /**
         * Timestamp of the jar last decoded; a non-blank timestamp that differs from this one
         * forces a reload even when the class is already cached.
         */
        private static String jarLastUpdatedTs = "";
        /**
         * Class bytes keyed by dotted name, filled by readEntries and read by loadClass; entries
         * from a later jar overwrite those with the same name.
         */
        private static Hashtable<String, byte[]> hashEntriesStream = new Hashtable<String, byte[]>();
        /**
         * Defined classes keyed by the requested class name; getClassDef answers from here.
         */
        private static Hashtable<String, Class> hashClass = new Hashtable<String, Class>();

        /**
         * Calls parseEDI2XML(String, String). Any exception, including the parser's own one
         * wrapped by invoke, comes back as report text instead of being thrown.
         */
        public static String transformUIF2XML(String _originalUif, String _configLine,String jarUpdatedTs, String jarBase64String) {
            try {
                Class parserClass = getClassDef("cs.b2b.beluga.common.fileparser.UIFFileParser", jarUpdatedTs, jarBase64String);
                Class[] paramTypes = {String.class, String.class};
                Method method = parserClass.getDeclaredMethod("parseEDI2XML", paramTypes);
                Object[] args = {_originalUif, _configLine};
                // getDeclaredMethod finds only methods declared on the class itself, and
                // newInstance needs an accessible no-argument constructor.
                return method.invoke(parserClass.newInstance(), args).toString();
            } catch (Exception e) {
                return getErrorInfoFromException(e);
            }
        }


        public static String transformXML2UIF(String _originalXml, String _configLine, String jarUpdatedTs, String jarBase64String) {
            try {
                Class parserClass = getClassDef("cs.b2b.beluga.common.fileparser.UIFFileParser", jarUpdatedTs, jarBase64String);
                Class[] paramTypes = {String.class, String.class};
                Method method = parserClass.getDeclaredMethod("parseXML2EDI", paramTypes);
                Object[] args = {_originalXml, _configLine};
                return method.invoke(parserClass.newInstance(), args).toString();
            } catch (Exception e) {
                return getErrorInfoFromException(e);
            }
        }

        /**
         * Uses the three-argument parseXML2EDIWithConfig, which also receives the JSON settings
         * text.
         */
        public static String transformXML2UIFWithJsonConfig(String _originalXml, String _configLine, String jarUpdatedTs, String jarBase64String, String specialJsonSettingStr) {
            try {
                Class parserClass = getClassDef("cs.b2b.beluga.common.fileparser.UIFFileParser", jarUpdatedTs, jarBase64String);
                Class[] paramTypes = {String.class, String.class, String.class};
                Method method = parserClass.getDeclaredMethod("parseXML2EDIWithConfig", paramTypes);
                Object[] args = {_originalXml, _configLine, specialJsonSettingStr };
                return method.invoke(parserClass.newInstance(), args).toString();
            } catch (Exception e) {
                return getErrorInfoFromException(e);
            }
        }

        /**
         * When a cause exists, as with the InvocationTargetException thrown by invoke, the report
         * describes the cause rather than the wrapper. The report is a header line, then the
         * message if it is not null, then the full stack trace.
         */
        private static String getErrorInfoFromException(Exception e) {
            String errorMessage = null;
            if (e.getCause() != null) {
                StringBuilder sberror = new StringBuilder().append("*** EDIParser Exception *** \r\n");
                StringWriter sw = new StringWriter();
                try {
                    if (e.getCause().getMessage() != null)
                        sberror.append(e.getCause().getMessage()).append("\r\n");
                    e.getCause().printStackTrace(new PrintWriter(sw));
                    sberror.append(sw.toString());
                    sw.close();
                } catch (Exception ex1) {
                    sberror.append("\r\n").append(e.getCause().getMessage());
                }
                errorMessage = sberror.toString();
            } else {
                StringBuilder sberror = new StringBuilder().append("*** EDIParser Exception *** \r\n");
                StringWriter sw = new StringWriter();
                try {
                    if (e.getMessage() != null)
                        sberror.append(e.getMessage()).append("\r\n");
                    e.printStackTrace(new PrintWriter(sw));
                    sberror.append(sw.toString());
                    sw.close();
                } catch (Exception ex1) {
                    sberror.append("\r\n").append(e.getMessage());
                }
                errorMessage = sberror.toString();
            }
            return errorMessage;
        }


        /**
         * Each .class name is converted to a binary name, e.g. "a/b/C.class" becomes "a.b.C" once
         * slashes are replaced and the last 6 characters are dropped. Other entries are skipped.
         */
        private static void readEntries(JarInputStream jarInput) throws IOException {
            JarEntry entry = jarInput.getNextJarEntry();
            while (entry != null) {
                if (entry.getName().endsWith(".class")) {
                    String ename = entry.getName();
                    ename = ename.replaceAll("\\/", ".");
                    ename = ename.substring(0, ename.length() - 6);
                    ByteArrayOutputStream _copy = new ByteArrayOutputStream();
                    int chunk = 0;
                    byte[] data = new byte[53248];
                    // read returns -1 at the end of the current entry, so each entry is copied
                    // whole in 53248-byte chunks.
                    while (-1 != (chunk = jarInput.read(data))) {
                        _copy.write(data, 0, chunk);
                    }
                    hashEntriesStream.put(ename, _copy.toByteArray());
                }
                entry = jarInput.getNextJarEntry();
            }
        }

        private static boolean isEmpty(String str) {
            if (str == null || str.trim().length() == 0)
                return true;
            return false;
        }

        private static boolean isNotEmpty(String str) {
            if (str == null || str.trim().length() == 0)
                return false;
            return true;
        }

        /**
         * A blank name or blank jar text is rejected. Suppose the class is cached under "T1". A
         * call with "T2" reloads it, while a call with a blank timestamp returns the cached class.
         */
        private static Class getClassDef(String className, String jarUpdatedTs, String jarBase64String) throws Exception {
            if (isEmpty(className) || isEmpty(jarBase64String)) {
                throw new Exception("ClassName or Jar is empty.");
            }
            if (!hashClass.containsKey(className) || (isNotEmpty(jarUpdatedTs) && !jarLastUpdatedTs.equals(jarUpdatedTs))) {
                // The MIME decoder accepts Base64 text that contains line breaks.
                InputStream inbyte = new ByteArrayInputStream(Base64.getMimeDecoder().decode(jarBase64String));
                JarInputStream jarInput = new JarInputStream(inbyte);
                readEntries(jarInput);
                jarLastUpdatedTs = jarUpdatedTs;
                jarInput.close();
                inbyte.close();
                // A loader can define a given name only once, so each reload uses a new instance
                // whose parent is the loader of this class.
                BelugaSericeClassLoader classLoader = new BelugaSericeClassLoader(BelugaSericeClassLoader.class.getClassLoader());
                // Only the requested class is cached here; other jar classes it refers to are
                // resolved through this same loader's loadClass.
                hashClass.put(className, classLoader.loadClass(className));
            }
            return hashClass.get(className);
        }

        public BelugaSericeClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        public Class loadClass(String className) throws ClassNotFoundException {
            // Names found in the map are defined from their stored bytes without asking the parent
            // first, so jar classes take precedence; all other names go to the parent.
            if (hashEntriesStream.containsKey(className)) {
                try {
                    byte[] classData = hashEntriesStream.get(className);
                    if (classData != null && classData.length > 0) {
                        return defineClass(className, classData, 0, classData.length);
                    } else {
                        throw new Exception("ClassData is invalid.");
                    }
                } catch (Exception e) {
                    // Failures of type Exception, including empty bytes, are reported as
                    // ClassNotFoundException that names the class.
                    throw new ClassNotFoundException("Exception in BelugaClassLoader.loadClass: " + className + ", e: " + e.getMessage());
                }
            } else {
                return super.loadClass(className);
            }
        }
    }
