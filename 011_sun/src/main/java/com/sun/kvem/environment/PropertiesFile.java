package com.sun.kvem.environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Represents a property file
 */
@Deprecated
public class PropertiesFile implements Externalizable, Cloneable {

    //
    // The default encoding used for properties files
    //
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * The line separator character
     */
    private static final char EOL_CHAR = '\n';

    private Properties properties = new Properties();

    /**
     * Create a new empty properties list; all properties can be set later.
     */
    public PropertiesFile() {
    }

    /**
     * Create a PropertiesFile-instance from a file
     *
     * @param file java.io.File
     * @throws IOException if the file could not read
     */
    public PropertiesFile(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);

        try {
            load(fis);
        } finally {
            fis.close();
        }
    }

    /**
     * Return the Value from the Propertytable-entry
     *
     * @param keyValue java.Lang.String
     * @return java.Lang.String
     */
    public String getProperty(String keyValue) {
        return (properties.getProperty(keyValue));
    }

    public void remove(String keyValue) {
        properties.remove(keyValue);
    }

    /**
     * Report an association of the specified key directly to the value in this
     * property list. If the key is already present in the table, the old value
     * is replaced.
     *
     * @param keyValue java.Lang.String
     * @param value java.Lang.String; value can be null, which removes the key
     */
    public void setProperty(String keyValue, String value) {
        if (value == null) {
            properties.remove(keyValue);
        } else {
            properties.put(keyValue, value);
        }
    }

    /**
     * Copies all entries of the given Properties into this property list
     */
    public void setPropertiesList(Properties prop) {
        for (Object o1 : prop.keySet()) {
            Object o2 = prop.get(o1);
            properties.put(o1, o2);
        }
    }

    /**
     * Returns a copy of this property list
     */
    public Properties getPropertiesList() {
        Properties prop = new Properties();
        for (Object o : properties.keySet()) {
            prop.put(o, properties.get(o));
        }
        return prop;
    }

    /**
     * Returns the live table, unlike getPropertiesList, so changes made through it affect this
     * object.
     */
    public Properties getProperties() {
        return properties;
    }

    public Enumeration getKeys() {
        return properties.keys();
    }

    public void readExternal(final ObjectInput in)
            throws IOException {
        // Adapts ObjectInput to an InputStream; readProperties consumes it up to end of input, and
        // a read error is thrown to the caller.
        InputStream stream = new InputStream() {
            public int read() throws IOException {
                return in.read();
            }

            public int read(byte[] byteArray, int start, int length)
                    throws IOException {
                return in.read(byteArray, start, length);
            }
        };

        readProperties(properties, stream);
    }

    /**
     * A trimmed line of 69 or more characters joins the following line when that line starts with
     * a space.
     */
    private static final int MAX_LINE_LEN = 69; // lines this long may continue on the next line

    /**
     * Reads UTF-8 text, not the escaped format of Properties.load; the first ':' or '=' splits key
     * from value, and both sides are trimmed.
     */
    private static void readProperties(Properties prop, InputStream stream) throws IOException {
        InputStreamReader inStream = new InputStreamReader(stream, DEFAULT_ENCODING);
        // The mark limit comes from available() at the start; if that is smaller than the next
        // line's length, reset() fails and the exception is thrown to the caller.
        int availableBytes = stream.available();
        String line = "";
        BufferedReader propsFile = null;
        try {
            String saveLine = "";
            propsFile = new BufferedReader(inStream);
            while (line != null) {
                line = propsFile.readLine();
                if (line == null) {
                    break;
                }
                line = line.trim();
                // A pending continuation is joined with one space before the comment check, so a
                // continued line that begins with '#' is still part of the value.
                if (saveLine.length() > 0) {
                    line = saveLine + " " + line;
                    saveLine = "";
                }
                if (line.length() == 0 || line.startsWith("#")) {
                    continue; // empty line or comment
                }
                if (line.endsWith("\\")) {
                    saveLine = line.substring(0, line.length() - 1).trim();
                    continue;
                }
                if (line.length() >= MAX_LINE_LEN) {
                    propsFile.mark(availableBytes);
                    String nextLine = propsFile.readLine();
                    if (nextLine != null && nextLine.startsWith(" ")) {
                        saveLine = line.trim();
                        // The peeked line is pushed back and read again on the next pass, where it
                        // is appended to saveLine.
                        propsFile.reset();
                        continue;
                    }
                    propsFile.reset();
                }
                int index = line.indexOf(':');
                int index2 = line.indexOf('=');
                // When both separators are present the earlier one wins; when only one is, max
                // picks it over the -1.
                if (index != -1 && index2 != -1) {
                    index = Math.min(index, index2);
                } else {
                    index = Math.max(index, index2);
                }
                if (index == -1) {
                    // line without property assignment => skip
                    System.err.println("Error reading property: " + line);
                    continue;
                }
                prop.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                // propsFile is set before anything that can throw inside the try, so it is not
                // null here.
                propsFile.close();
            } catch (IOException ignore) {
            }
        }
    }

    public void writeExternal(ObjectOutput out)
            throws IOException {
        ByteArrayOutputStream bios = new ByteArrayOutputStream();
        writeProperties(bios);

        // The raw UTF-8 bytes are written with no length prefix, so readExternal reads until the
        // input runs out.
        out.write(bios.toByteArray());
    }

    private void writeProperties(OutputStream stream) throws IOException {
        OutputStreamWriter outStream = new OutputStreamWriter(stream, DEFAULT_ENCODING);
        PrintWriter out = new PrintWriter(outStream);
        try {
            Object[] keys = properties.keySet().toArray();
            // Sorting gives stable output, but it needs all keys to be mutually comparable, and
            // the cast below needs them to be Strings.
            Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                String value = properties.getProperty(key);
                // Values are written as-is with ": ", so values containing newlines do not survive
                // a round trip.
                out.print(key + ": " + value + EOL_CHAR);
            }
            out.flush();
        } finally {
            // Closing the writer also closes the caller's stream passed to save.
            out.close();
        }
    }

    /**
     * @param os OutputStream
     * @throws IOException if the file could not saved
     */
    public void save(OutputStream os) throws IOException {
        writeProperties(os);
    }

    /**
     * Save the property table in a file
     *
     * @param file java.io.File
     * @throws IOException if the file could not saved
     */
    public void saveAs(File file) throws IOException {
        // Deleting first means a failed write leaves no old file behind.
        file.delete();
        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        try {
            writeProperties(bos);
            bos.close();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * @param is InputStream
     * @throws IOException if the file could not read
     */
    public void load(InputStream is) throws IOException {
        readProperties(properties, is);
    }

    /**
     * Overridden clone method
     */
    public Object clone() {
        try {
            PropertiesFile p = (PropertiesFile) super.clone();
            // The table is cloned so the copy and the original no longer share mutable entries;
            // keys and values themselves are shared.
            p.properties = (Properties) properties.clone();
            return p;
        } catch (CloneNotSupportedException E) {
            throw new Error(E.toString());
        }
    }
}
