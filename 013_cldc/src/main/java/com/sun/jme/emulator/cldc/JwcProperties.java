/*
 * Reads an INI-style preferences file into named sections of key/value pairs, overlays selected
 * runtime properties onto those sections, and writes the result back in the same format. load
 * builds a fresh section map and swaps it in only after the whole reader is consumed, so a failed
 * read leaves the earlier contents in place. mergeProperties edits that map in place and save
 * serializes it, so the expected order is load, merge, save. Values are unescaped on load and
 * escaped on save by matching rules, so backslashes, newlines and carriage returns survive a round
 * trip.
 */
package com.sun.jme.emulator.cldc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

final class JwcProperties{

    private static final Logger logger =
            Logger.getLogger(JwcProperties.class);

    /**
     * Keyed by section name. The empty name holds the properties that come before any header, and
     * save writes that section first without a header.
     */
    private Map<String, Section> sections = new HashMap<String, Section>();

    /**
     * The system proxy lookup writes these keys. The host key is also the one whose SYSTEM and
     * DIRECT values mergeProperties handles specially.
     */
    private static String HTTP_PROXY_HOST_PROPERTY =
            "com.sun.midp.io.http.proxy.host";

    private static String HTTP_PROXY_PORT_PROPERTY =
            "com.sun.midp.io.http.proxy.port";

    private static final String NO_PREFIX_SECTION = "";

    public JwcProperties() {
    }
    
    /**
     * Each line is trimmed, then skipped, read as a "[name]" header, or parsed as key = value into
     * the current section. A line without '=' is logged at debug level and dropped, so it never
     * fails the load.
     */
    public void load(BufferedReader reader) throws IOException{
        Map<String, Section> newSections = new HashMap<String, Section>();

        String currentSectionPrefix = NO_PREFIX_SECTION;
        Section currentSection = new Section();

        String line;

        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Check for empty,  "%", ";" or "#" comment line
            if (skipLine(line)) {
                // skip
            } else {
                String sectionName = getSectionName(line);

                if (sectionName != null) {
                    String newSectionPrefix = sectionName;
                    Section newSection;
                    // A header naming the current section does nothing. Otherwise the finished
                    // section is stored and any stored section of the new name is reopened, so
                    // "[a] x=1 [b] [a] y=2" leaves section a holding both x and y.
                    if (!newSectionPrefix.equals(currentSectionPrefix)) {

                        newSections.put(currentSectionPrefix,
                                currentSection);

                        currentSectionPrefix = newSectionPrefix;
                        newSection = newSections.get(currentSectionPrefix);

                        if (newSection == null) {
                            newSection = new Section();
                        }

                        currentSection = newSection;
                    }
                } else {
                    try {
                        addPropertyFromString(currentSection, line);
                    } catch (IllegalArgumentException iae) {
                        logger.debug(iae.getMessage());
                    }
                }
            }
        }
        // The last open section is stored only here, so the main section is always in the map
        // after a load, even when it is empty.
        newSections.put(currentSectionPrefix, currentSection);
        this.sections = newSections;
    }

    /**
     * The other sections follow in HashMap iteration order, which is unspecified. Each is preceded
     * by its "[name]" header and followed by a blank line, and the keys inside a section are
     * unordered too.
     */
    public void save(PrintWriter writer)
            throws IOException {

        Section mainSection = sections.get(NO_PREFIX_SECTION);
        if (mainSection != null) {
            saveSection(writer, mainSection);
            writer.println();
        }

        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            String sectionName = entry.getKey();
            if (sectionName.length() == 0) {
                continue;
            }
            writer.println("[" + sectionName + "]");
            Section section = entry.getValue();
            saveSection(writer, section);
            writer.println();
        }
    }

    /**
     * The split is at the first '=', so "a = b=c" gives key "a" and value "b=c". Both sides are
     * trimmed before the value is unescaped, so spaces around a value are not kept.
     */
    private static void addPropertyFromString(Section section,
                                              String string)
        throws IllegalArgumentException {

        // Make sure current line has delimiter, that is a char 0x3d or "="
        int pos = string.indexOf('=');
        if (pos == -1) {
            throw new IllegalArgumentException("The \"" + string +
                    "\"" + " is an invalid \"<key> = <value>\" pair!");
        }
        section.setProperty(string.substring(0, pos).trim(),
                unescapeString(string.substring(pos + 1).trim()));
    }

    /**
     * Only the first proxy the default ProxySelector returns for a fixed http URI is used. A
     * DIRECT entry or a non-InetSocketAddress address leaves the section unchanged; otherwise the
     * host is set, and the port is set only when it is positive.
     */
    private static void addSystemProxyProperties(Section section) {

        final ProxySelector selector = ProxySelector.getDefault();

        List<Proxy> listProxy = null;
        try {
            listProxy = selector.select(new URI("http://probe.example"));
        } catch (URISyntaxException uriSyntEx) {
            return;
        }

        Proxy proxy = listProxy.get(0);

        if (Proxy.Type.DIRECT == proxy.type()) {
            //No proxies found
            return;
        }

        InetSocketAddress addr = null;

        try {
            addr = (InetSocketAddress) proxy.address();
        } catch (ClassCastException cce) {
            return;
        }

        if (null != addr) {
            section.setProperty(HTTP_PROXY_HOST_PROPERTY,
                    addr.getHostName());
            int port = addr.getPort();
            if (0 < port) {
                section.setProperty(HTTP_PROXY_PORT_PROPERTY,
                        Integer.toString(port));
            }
        }

    }

    /**
     * "[net]" gives "net" and "[]" gives the main-section name. Any other line gives null and is
     * then treated as a property line.
     */
    private static String getSectionName(String line) {

        if (line.startsWith("[") && line.endsWith("]")) {
            return line.substring(1, line.length() - 1);
        }

        return null;
    }

    private static boolean skipLine(String string) {

        if (string.length() == 0) {
            return true;
        }

        switch (string.charAt(0)) {
            case '#':
            case ';':
            case '%':
                return true;
        }
        return false;
    }

    /**
     * Each backslash is dropped and the character after it is kept, with n and r becoming newline
     * and carriage return. A doubled backslash yields one backslash, and a backslash at the very
     * end is dropped.
     */
    private static String unescapeString(String s) {
        StringBuffer newString = new StringBuffer(s.length());
        char[] arrayOfChars = s.toCharArray();
        boolean doUnescape = false;

        for (int i = 0; i < arrayOfChars.length; i++) {
            if (doUnescape) {
                newString.append(unescapeCharacter(arrayOfChars[i]));
                doUnescape = false;
            } else if (arrayOfChars[i] == '\\') {
                doUnescape = true;
            } else {
                newString.append(arrayOfChars[i]);
            }
        }

        return newString.toString();

    }

    private static char unescapeCharacter(char ch) {
        switch (ch) {
            case 'n':
                ch = '\n';
                break;
            case 'r':
                ch = '\r';
                break;
        }

        return ch;
    }

    private static void saveSection(PrintWriter writer,
                                    Section section) throws IOException {
        for (Iterator<Map.Entry<String, String>> i = section.iterator();
                i.hasNext();) {

            Map.Entry<String, String> entry = i.next();

            String value = escapeString(entry.getValue());
            writer.print(entry.getKey());
            writer.print(" = ");
            writer.println(value);
        }
    }

    /**
     * This is the inverse of unescapeString: backslash, newline and carriage return become
     * two-character escapes, so each value stays on one line and reads back unchanged.
     */
    private static String escapeString(String string) {
        StringBuffer newString = new StringBuffer(string.length());
        char[] arrayOfChars = string.toCharArray();

        for (int i = 0; i < arrayOfChars.length; i++) {
            switch (arrayOfChars[i]) {
                case '\\':
                    newString.append("\\\\");
                    break;
                case '\n':
                    newString.append("\\n");
                    break;
                case '\r':
                    newString.append("\\r");
                    break;
                default:
                    newString.append(arrayOfChars[i]);
                    break;
            }
        }

        return newString.toString();
    }


    /**
     * ("jwc", "net") gives "jwc.net", ("jwc", "") gives "jwc", and ("", "net") gives "net".
     */
    private static String prependPrefix(String prefix, String subSection) {
        if (subSection.length() == 0) {
            return prefix;
        }

        if (prefix.length() == 0) {
            return subSection;
        }

        return prefix + "." + subSection;
    }

    private static void updateProperties(Section section,
                                         Properties properties,
                                         String prefix) {

        for (Iterator<Map.Entry<String, String>> i = section.iterator();
                i.hasNext();) {
            Map.Entry<String, String> entry = i.next();

            // handle NULL values
            String key = prependPrefix(prefix, entry.getKey());
            String value = properties.getProperty(key);

            if (value != null) {
                if (value.equalsIgnoreCase("NULL")) {
                    i.remove();
                    logger.trace("Removed property \"" + entry.getKey() + "\"");
                } else {
                    entry.setValue(value);
                }
                properties.remove(key);
            }
        }
    }

    /**
     * A key starting with prefix is routed to the section named by the segment after the prefix
     * and one separator. With prefix "jwc", "jwc.net.timeout" goes to section net as "timeout". If
     * net was never loaded, it goes to the main section, created if absent, as "net.timeout". A
     * value of NULL in any letter case removes the property instead of setting it. Keys without
     * the prefix are ignored.
     */
    public void mergeProperties(Properties properties, String prefix) {

        Section section;
        String sectionName;
        Iterator<Map.Entry<Object, Object>> iterator =
                properties.entrySet().iterator();

        Map.Entry<Object, Object> entry = null;
        String key = null;
        String value = null;

        while (iterator.hasNext()) {
            entry = iterator.next();
            key = (String) entry.getKey();
            value = (String) entry.getValue();
            if (key.startsWith(prefix)) {
                //The property is prefixed
                sectionName = getSectionName(key, prefix);
                section = sections.get(sectionName);
                if (section == null) {
                    sectionName = NO_PREFIX_SECTION;
                    section = sections.get(NO_PREFIX_SECTION);
                    if (section == null) {
                        section = new Section();
                        sections.put(sectionName, section);
                    }
                }
                String cleanPropertyName =
                        getCleanPropertyName(key, prefix, sectionName);
                // The bare prefix, such as "jwc" alone, yields a null name and is skipped.
                if (cleanPropertyName != null) {
                    if (value.equalsIgnoreCase("NULL")) {
                        if (null == section.removeProperty(cleanPropertyName)) {
                            logger.trace("No such property: " +
                                    cleanPropertyName);
                        }
                    } else {
                        if (section == null) {
                            section = new Section();
                            sections.put(sectionName, section);
                        }

                        // Under prefix "jwc" this matches the key
                        // "jwc.com.sun.midp.io.http.proxy.host", which lands in the main section
                        // unless a "com" section exists. SYSTEM copies host and port from the
                        // system proxy settings instead of storing the word. DIRECT stores nothing
                        // and leaves any loaded value in place.
                        if (HTTP_PROXY_HOST_PROPERTY.equals(cleanPropertyName)) {
                            if ("SYSTEM".equals(value)) {
                                addSystemProxyProperties(section);
                                continue;
                            } else if ("DIRECT".equals(value)) {
                                continue;
                            }
                        }
                        section.setProperty(cleanPropertyName, value);
                    }
                }
            }
        }
    }

    private String getCleanPropertyName(String propertyName,
                                                   String prefix,
                                                   String sectionName) {

        String fullPrefix = this.prependPrefix(prefix, sectionName) + ".";

        if (propertyName.startsWith(fullPrefix)) {
            return propertyName.substring(fullPrefix.length());
        }

        return null;
    }

    /**
     * One separator character is assumed after prefix. A key with no further dot maps to the main
     * section, so "jwc.timeout" gives "".
     */
    private String getSectionName(String propertyName,
                                             String prefix) {

        if (propertyName.startsWith(prefix)) {
            int i = propertyName.indexOf(".", prefix.length() + 1);
            if (i > 0) {
                return propertyName.substring(prefix.length() + 1, i);
            }
        }

        return NO_PREFIX_SECTION;
    }

    /**
     * A later setProperty with the same key replaces the earlier value, so a key repeated within
     * one section of the file keeps its last value.
     */
    private static final class Section {

        private final Map<String, String> properties =
                new HashMap<String, String>();

        public Section() {
        }

        public void setProperty(String key, String value) {
            properties.put(key, value);
        }

        public String getProperty(String key) {

            return properties.get(key);
        }

        public String removeProperty(String key) {

            return properties.remove(key);
        }

        public Iterator<Map.Entry<String, String>> iterator() {

            return properties.entrySet().iterator();
        }
    }
}
