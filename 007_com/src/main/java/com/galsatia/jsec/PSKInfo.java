package com.galsatia.jsec;

import com.galsatia.coap.utils.StringUtils;

/**
 * It represent the PSK info. from PSK storage. It includes PSK hint, identity and password 
 * (key) information.
 */
public final class PSKInfo {

    /**
     * Name for DEFAULT key.
     */
    public static final String DEFAULT_NAME = "DEFAULT";

    /**
     * A PSKInfo built with the default constructor starts with every field null, is treated as a
     * client PSK, and is not marked as default.
     */
    private String hint_ = null;
    private String identity_ = null;
    private byte[] key_ = null;
    private boolean isDefault_ = false;
    private boolean isClientPSK_ = true;

    /**
     * Constructor with fields
     * @param hint
     * @param identity
     * @param key hex string
     */
    public PSKInfo(String hint, String identity, String key){
        hint_ = hint;
        identity_ = identity;
        // The key text is read as hex, so "0A1B" gives two bytes.
        key_ = StringUtils.toHexArray(key);
        // Both flags are worked out from the hint once at construction; a later setHint does not
        // update them.
        isClientPSK_ = PSKInfo.isClientPSK(hint);
        // The DEFAULT match ignores letter case, the same rule that PSK.removePSK uses.
        isDefault_ = PSKInfo.DEFAULT_NAME.equalsIgnoreCase(hint);
    }
    /**
     * Constructor without fields
     */
    public PSKInfo() {
        super();
    }
    /**
     * Get hint
     *
     * @return String
     */
    public String getHint() {
        return hint_;
    }
    /**
     * Set hint
     *
     * @param hint
     */
    public void setHint(String hint) {
        this.hint_ = hint;
    }
    /**
     * get identity
     *
     * @return String
     */
    public String getIdentity() {
        return identity_;
    }
    /**
     * Set identity
     *
     * @param identity
     */
    public void setIdentity(String identity) {
        this.identity_ = identity;
    }
    /**
     * Get key
     * 
     * @return key as byte array
     */
    public byte[] getKey() {
        return key_;
    }
    /**
     * Set key
     * 
     * @param key byte array
     */
    public void setKey(byte[] key) {
        this.key_ = key;
    }
    /**
     * Returns TRUE if here is element of type DEFAULT
     */
    public boolean isDefault() {
        return isDefault_;
    }
    /**
     * Set flag if that is DEFAULT key
     */    
    public void setDefault(boolean isDefault) {
        this.isDefault_ = isDefault;
    }
    
    /**
     * A hint is a client hint if it contains ':' after its first character.
     */
    public static boolean isClientPSK(final String hint) {
        // A null or blank hint never counts as a client hint.
        if (hint == null || hint.trim().length() == 0) {
            return false;
        }
        
        // The index must be greater than 0, so a ':' in the first position does not count; "a:b"
        // is a client hint but ":b" is not.
        return hint.indexOf(':', 0) > 0;
    }
    /**
     * Returns TRUE if the hint is URI and not only a plain name.
     * 
     * 
     * @return TRUE if element is client psk
     */
    public boolean isClientPSK() {
        return isClientPSK_;
    }
    /**
     * Set flag if element is client PSK 
     */
    public void seClientPSK(boolean isClientPSK) {
        isClientPSK_ = isClientPSK;
    }
}
