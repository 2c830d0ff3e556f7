package com.galsatia.jsec;

/**
 * This class represent the PSK(pre-shared key). There are two available PSK stores, selected by
 * storage type. Application wishes to handle the PSK, has to specify the PSK storage location and
 * acquire the PSK accordingly. Once a PSK handle, setting/reading/removing PSK can be performed and
 * everything will be stored to the same PSK storage location as specified before.
 */
public abstract class PSK
{
    /**
     * Each storage type gets one lazily created instance, so every caller of the same getter
     * shares one handle and one set of unsaved changes.
     */
    private static PSK gemaltoPSK_ = null;
    private static PSK customerPSK_ = null;
    /**
     * Get the PSK handle for storage type SECURITY_STORAGE_TYPE_GEMALTO.
     * 
     * @return An PSK instance corresponding to that storage location
     */
    public static PSK getGemaltoPSK() {
        // The null check and assignment are not synchronized, so two threads arriving at once can
        // each build a separate PSKImpl for the same storage type.
        if (gemaltoPSK_ == null)
            gemaltoPSK_ = new PSKImpl(PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO);
        return gemaltoPSK_;
    }
    /**
     * Get Customer PSK.
     * 
     * @return An PSK instance corresponding to the Customer PSK storage location
     */
    public static PSK getCustomerPSK() {
        // This has the same lazy, unsynchronized creation as the other getter, but keeps its own
        // field, so the two storage types never share an instance.
        if (customerPSK_ == null)
            customerPSK_ = new PSKImpl(PSKImpl.SECURITY_STORAGE_TYPE_CUSTOMER);
        return customerPSK_;
    }
    /**
     * Store the PSK changes to persistent storage location.
     * 
     * @return true on success, otherwise false
     */
    public abstract boolean save();
    /**
     * Get the client PSK info for *hint*.
     * 
     * @param   hint string
     * @return  PSKInfo object containing identity and key for the hint or null on error
     */
    public abstract PSKInfo getClientPSK(String hint);
    /**
     * Set the identity and key for a hint in client PSK. Key is specified as a hex values string.
     * 
     * @param  hint        string
     * @param  identity     string
     * @param  key          hex string
     * @return              true on success, otherwise false
     */
    public abstract boolean setClientPSK(String hint, String identity, String key);
    /**
     * Set the identity and key for a hint in client PSK. Key is specified as a hex values array.
     * 
     * @param  hint        string
     * @param  identity     string
     * @param  key          hex values array
     * @return              true on success, otherwise false
     */
    public abstract boolean setClientPSK(String hint, String identity, byte[] key);
    /**
     * Remove client PSKInfo specified by the hint.
     * 
     * @param  hint         string
     * @return              true on success, otherwise false
     */
    public abstract boolean removeClientPSK(String hint);
    /**
     * Get the server PSK info for *hint* and *identity*.
     * 
     * @param  hint        string
     * @param  identity     string
     * @return              PSKInfo object containing key for hint and identity or null on error
     */
    public abstract PSKInfo getServerPSK(String hint, String identity);
    /**
     * Set the server key for a hint and identity in server PSK. Key is specified as a hex 
     * values string.
     * 
     * @param  hint       string
     * @param  identity     string
     * @param  key          hex string
     * @return              true on success, otherwise false
     */
    public abstract boolean setServerPSK(String hint, String identity, String key);
    /**
     * Set the server key for a hint and identity in server PSK. Key is specified as a hex
     * values array.
     * 
     * @param  hint       string
     * @param  identity     string
     * @param  key          hex values array
     * @return              true on success, otherwise false
     */
    public abstract boolean setServerPSK(String hint, String identity, byte[] key);
    /**
     * Remove server PSKInfo specified by hint and identity
     * 
     * @param   hint       string
     * @param   identity    string
     * @return              true on success, otherwise false
     */
    public abstract boolean removeServerPSK(String hint, String identity);
        /**
     * Get client or server PSKInfo specified by index.
     *  
     * @param index     index of the PSKInfo
     * @return         PSKInfo object containing identity and key for specified id or null on error
     */
    public abstract PSKInfo getPSKbyIndex(int index);

    /**
     * Get number of client and server key tuples, stored in the partition
     * 
     * @return number of tuples
     */

    public abstract int getPSKListNum();

    /**
     * Set an individual client or server PSKInfo, key is specified as a hex values array.
     * 
     * @param     psk PSK info to set  
     * @return              true on success, otherwise false
     */
    public boolean setPSK(PSKInfo psk){
        // A null PSKInfo is reported as failure instead of being passed on to the abstract
        // setters.
        if(psk == null){
            return false;
        }
        String hint = psk.getHint(); 
        // The stored flag is used, not a fresh look at the hint, so a flag changed by seClientPSK
        // after construction decides which store is written.
        boolean isClient = psk.isClientPSK();
        if(isClient){
            // Only the byte-array overloads are reached here, because PSKInfo always holds its key
            // as bytes.
            return setClientPSK(psk.getHint(),psk.getIdentity(),psk.getKey());
        } else {
            return setServerPSK(psk.getHint(),psk.getIdentity(),psk.getKey());
        }
    }
    
    /**
     * Remove client or server PSKInfo specified by *hint* and *identity*
     * 
     * @param  hint     string
     * @param  identity  string
     * @return           true on success, otherwise false
     */
    public boolean removePSK(String hint,String identity){
        // Client or server is decided from the hint alone, so the identity argument is ignored
        // whenever the hint counts as a client hint.
        boolean isClient = false;
        
        isClient = PSKInfo.isClientPSK(hint);
        
        // A hint equal to DEFAULT in any letter case goes to the client store even though it has
        // no ':' and would otherwise count as a server hint.
        if(!isClient && ( !PSKInfo.DEFAULT_NAME.equalsIgnoreCase(hint))){
            return removeServerPSK(hint, identity);
        } else {
            // The identity is dropped here, because client entries are keyed by hint alone.
            return removeClientPSK(hint);
        }
    }


}
