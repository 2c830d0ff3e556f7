package com.sun.jme.toolkit.jsr257;

/**
 * Represents a NDEF recordType.
 * 
 */
public class NDEFRecordType {

    /**
     * NDEF record's recordType.
     */
    private String name;

    /**
     * NDEF record's format.
     */
    private final int format;

    /**
     * One of the possible values of a NDEF record type format.
     * This format type is only available for the NDEF recordType that has three cases:
     * <ul>
     * <li> An empty NDEF record, whose NDEF recordType has its recordType <CODE>null</CODE>.
     * <li> A NDEF record that is part of a chunked payload. The format
     * of the first record of chunked payload could not be combined with this value.
     * <li> A NDEF record to extend the payload of a previous record. The format
     * of the NDEF record could not be combined with this value.
     * </ul>
     */
    public static final int EMPTY = 0;

    /**
     * One of the possible values of a NDEF record recordType format.
     * This format type is only available for the NDEF recordType that has
     * the following possible form:
     * <ul>
     * <li> A NFC Forum well-known type name prefixed by "urn:nfc:wkt:".
     * </ul>
     */
    public static final int NFC_FORUM_RTD = 1;
    
    /**
     * One of the possible values of a NDEF record type format.
     * This format type is only available for the NDEF recordType that has
     * the following possible form:
     * <ul>
     * <li> MIME type according to RFC 2046
     * </ul>
     */
    public static final int MIME = 2;

    /**
     * One of the possible values of a NDEF record type format.
     * This format type is only available for the NDEF recordType that has
     * the following possible forms:
     * <ul>
     * <li> An absolute URI.
     * <li> A URN according to RFC 2141
     * </ul>
     */
    public static final int URI = 3;

    /**
     * One of the possible values of a NDEF record recordType format.
     * This format type is only available for the NDEF recordType that has the following
     * possible forms:
     * <ul>
     * <li> A NFC external type name prefixed by "urn:nfc:ext:", consisting of
     * a domain name and a type name separated by a colon.
     * </ul>
     */
    public static final int EXTERNAL_RTD = 4;

    /**
     * One of the possible values of a NDEF record recordType format.
     * This format type is only available for the NDEF recordType that has
     * the following possible form:
     * <ul>
     * <li> Empty recordType value.
     * </ul>
     */
    public static final int UNKNOWN = 5;

    private static final String[] fomatName = {
      "EMPTY",
      "NFC_FORUM_RTD",
      "MIME",
      "URI",
      "EXTERNAL_RTD",
      "UNKNOWN" };

    /**
     * These are the punctuation characters accepted in well-known type names and in the type part
     * of external names, in addition to letters and digits.
     */
    private static final String otherValidWktSymbols = new String("()+,-:=@;$_!*'.");
    private static final String otherValidDnsSymbols = new String(".-");

    /**
     * Constructs a <code>NDEFRecordType</code> object with the specified format and recordType name.
     * @param format the format defined by <code>NDEFRecordType</code> constants.
     * @param name the name associated with the specified format.
     *             Must be <CODE>null</CODE> if <CODE>format</CODE>
     *             is <CODE>EMPTY</CODE> or <CODE>UNKNOWN</CODE>.
     * @exception IllegalArgumentException if the name or the format is invalid.
     */
    public NDEFRecordType(int format, String name) {
        // EMPTY and UNKNOWN types take no name. A null name for another format passes here, but a
        // null well-known or external name is rejected by its own check.
        if( (format == EMPTY || format == UNKNOWN) && (name != null) ) {
            throw new IllegalArgumentException("Invalid NDEFRecordType name");
        }
        if (name != null)
            CheckUsAsciiName(name);
        this.format = format;
        switch (format) {
            case EMPTY:
            case MIME:
            case URI:
            case UNKNOWN:
                this.name = name;
                break;
            // The stored name drops the prefix, so getName and getNameAsBytes return only the bare
            // type, such as "T" for "urn:nfc:wkt:T".
            case NFC_FORUM_RTD:
                CheckWktRtdName(name);
                this.name = name.substring(NDEFRecordTypeName.wktPrefix.length());
                break;
            case EXTERNAL_RTD:
                CheckExternalRtdName(name);
                this.name = name.substring(NDEFRecordTypeName.extPrefix.length());
                break;
            default:
                throw new IllegalArgumentException(
                  "NDEFRecordType format doesn't exist");
        }
    }

    /**
     * Tests this <code>NDEFRecordType</code> for equality with the given object. If obj object
     * is <code>null</code>, or the two are not of the same format value, this method returns
     * false. If both names are <code>null</code> they are equal, if only one is
     * <code>null</code> they are not. Otherwise, the two are compared case by case as below:
     * <ul>
     *   <li> <code>EMPTY</code> and <code>UNKNOWN</code>: the two recordTypes are equal.
     *   <li> <code>MIME</code>: the two recordTypes are equal if either of their
     *        names starts with a wildcard(*); if either name contains a wildcard,
     *        the parts preceding the first '/' are compared; otherwise the names
     *        up to the first ';' are compared case insensitively.
     *   <li> <code>URI</code>: the two recordTypes are equal if their names contain the same
     *        protocol and host, case insensitively, and the rest of the names following
     *        the host are equal case sensitively to each other.
     *   <li> <code>NFC_FORUM_RTD</code>: the two recordTypes are equal if their names are equal.
     *   <li> <code>EXTERNAL_RTD</code>: the two recordTypes are equal
     *        if their names are equal case insensitively to each other.
     * </ul>
     * @param   obj   the object to compare this <code>NDEFRecordType</code> against.
     * @return  <code>true</code> if equal as above, <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        if ((obj instanceof NDEFRecordType) == false) {
            return false;
        }
        if (getFormat() != ((NDEFRecordType)obj).getFormat()) {
            return false;
        }
        String objName = ((NDEFRecordType)obj).getName();
        if (name == null && objName == null) {
            return true;
        }
        if (name == null || objName == null) {
            return false;
        }
        int sep, sep2;
        int pos, pos2;
        switch(getFormat()) {
            case EMPTY:
            case UNKNOWN:
                return true;
            case MIME:
                // A leading '*' on either MIME name matches anything. The names are non-null here,
                // but an empty name would throw at charAt(0).
                if (name.charAt(0) == '*' || objName.charAt(0) == '*') {
                    return true;
                }
                if (name.indexOf('*') != -1 || objName.indexOf('*') != -1) {
                    pos = name.indexOf('/');
                    if (pos < 1) {
                        return false;
                    }
                    pos2 = objName.indexOf('/');
                    if (pos2 < 1) {
                        return false;
                    }
                    // The substring ends at pos-1, so the character just before '/' is left out of
                    // the comparison.
                    return name.substring(0, pos-1).equals(
                               objName.substring(0, pos2-1));
                } else {
                    // Only the part before any ';' parameters is compared, and both parts must
                    // have the same length before the case-insensitive region match.
                    sep = objName.indexOf(';');
                    sep = sep == -1 ? objName.length() : sep;
                    sep2 = name.indexOf(';');
                    sep2 = sep2 == -1 ? name.length() : sep2;
                    if (sep2 != sep) {
                        return false;
                    }
                    return name.regionMatches(true, 0, objName, 0, sep2);
                }
            case URI:
                pos = name.indexOf("://");
                pos2 = objName.indexOf("://");
                // Without "://", the host search starts at position 0. The compared prefix
                // includes the scheme, so both scheme and host are compared case-insensitively.
                pos = pos == -1 ? 0 : pos + 3;
                pos2 = pos2 == -1 ? 0 : pos2 + 3;
                sep = name.indexOf('/', pos);
                String host = sep == -1 ? name : name.substring(0, sep);
                sep2 = objName.indexOf('/', pos2);
                if (!host.equalsIgnoreCase(
                        sep2 == -1 ? objName : objName.substring(0, sep2))) {
                    return false;
                }
                if (sep == -1 && sep2 == -1) {
                    return true;
                } else if (sep == -1 || sep2 == -1) {
                    return false;
                } else {
                    return name.substring(sep).equals(objName.substring(sep2));
                }
            case NFC_FORUM_RTD:
                return name.equals(objName);
            case EXTERNAL_RTD:
                return name.equalsIgnoreCase(objName);
            default:
                return false;
        }
    }
    
    /**
     * Returns the format of payload data.
     * @return the constant format of payload data.
     */
    public int getFormat() {
        return format;
    }

    /**
     * Returns the recordType name of NDEF record.
     * @return the URI of the recordType field of the NDEF record.
     */
    public String getName() {
        return name;
    }

    /**
     * Return the recordType name of NDEF record as bytes in the platform's
     * default encoding.
     * @return the bytes of the recordType name, or <CODE>null</CODE> if there is no name.
     */
    public byte[] getNameAsBytes() {
        // This uses the platform default encoding. The constructor allows only printable US-ASCII,
        // so the byte count equals the character count.
        return name == null ? null : name.getBytes();
    }
    
    /**
     * Returns a hashcode for this <CODE>NDEFRecordType</CODE>.
     * @return a hashcode for this <CODE>NDEFRecordType</CODE>.
     */
    public int hashCode() {
        // This is consistent with equals where equal types have identical names, and for
        // external names, which are hashed without regard to letter case.
        // Case-insensitive MIME and URI matches, and wildcard MIME matches, can give
        // different hash codes.
        if (name != null && format == EXTERNAL_RTD) {
            int h = 0;
            for (int i = 0; i < name.length(); i++) {
                h = 31 * h + Character.toLowerCase(name.charAt(i));
            }
            return h ^ format;
        }
        return name == null ? format : (name.hashCode() ^ format);
    }

    /**
     * Check wheater the name consist of US-ASCII characters or not.
     * @param name the range of US-ACSII code is from 0x20 to 0x7E.
     * @exception IllegalArgumentException if name contains non US-ASCII code.
     */
    private void CheckUsAsciiName(String name) throws IllegalArgumentException {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Only 0x20 to 0x7E pass, so control characters and DEL are rejected along with
            // non-ASCII characters.
            if (c <= 0x1f || c >= 0x7f) {
                throw new IllegalArgumentException(
                  "NDEFRecordType name contains a non US_ASCII character");
            }
        }
    }

    /**
     * Check wheater NDEF record type is WellKnown Types Record Type Definition or not.
     * The recordType should start with <code>NDEFRecordTypeName.wktPrefix</code> that is "urn:nfc:wkt:",
     * and the rest should consist of valid well-known type symbols.
     * @exception IllegalArgumentException if name is not WellKnown Type Record Type Definition.
     */
    private void CheckWktRtdName(String name) throws IllegalArgumentException {
        boolean error = true;
        int i;
        if (name != null && name.startsWith(NDEFRecordTypeName.wktPrefix) &&
                name.length() > NDEFRecordTypeName.wktPrefix.length()) {
            String strScheme = name.substring(NDEFRecordTypeName.wktPrefix.length());
            for (i = 0; i < strScheme.length(); i++) {
                if (!isValidWktSymbol(strScheme.charAt(i))) {
                    break;
                }
            }
            if (i == strScheme.length()) {
                error = false;
            }
        }
        if (error) {
            throw new IllegalArgumentException(
                "Invalid NDEFRecordType name for NFC_FORUM_RTD");
        }
    }

    /**
     * Check wheater NDEF record type is External Types Record Type Definition or not.
     * The recordType should start with <code>NDEFRecordTypeName.extPrefix</code> that is "urn:nfc:ext:".
     * and next string should have DNS domain string and type string and a colon between them.
     * @exception IllegalArgumentException if name is not External Type Record Type Definition.
     */
    private static void CheckExternalRtdName(String name) throws IllegalArgumentException {
        boolean error = true;
        int i;
        if (name != null && name.startsWith(NDEFRecordTypeName.extPrefix) &&
                name.length() > NDEFRecordTypeName.extPrefix.length()) {
            String strNid = name.substring(NDEFRecordTypeName.extPrefix.length());
            int colon = strNid.indexOf(':');
            // The colon must separate a non-empty domain from a non-empty type.
            if (colon > 0 && colon < strNid.length()-1) {
                String strDomain = strNid.substring(0, colon);
                for (i = 0; i < strDomain.length(); i++) {
                    char c = strDomain.charAt(i);
                    if (!isDigitOrLatinLetter(c)) {
                        if (otherValidDnsSymbols.indexOf(c) == -1) {
                            break;
                        }
                    }
                }
                if (i == strDomain.length()) {
                    String strType = strNid.substring(colon + 1);
                    for (i = 0; i < strType.length(); i++) {
                        if (!isValidWktSymbol(strType.charAt(i))) {
                            break;
                        }
                    }
                    if (i == strType.length()) {
                        error = false;
                    }
                }
            }
        }
        if (error) {
            throw new IllegalArgumentException(
                "Invalid NDEFRecordType name for EXTERNAL_RTD");
        }
    }

    private static boolean isDigitOrLatinLetter(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    private static boolean isValidWktSymbol(char c) {
        return isDigitOrLatinLetter(c) || otherValidWktSymbols.indexOf(c) != -1;
    }

    String getFormatName() {
        // getFormat() indexes the name table directly. The constructor accepts only 0 to 5, which
        // matches the table's six entries.
        return fomatName[getFormat()];
    }
}
