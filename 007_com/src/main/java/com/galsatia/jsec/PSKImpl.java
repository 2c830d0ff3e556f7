/*
 * Implements the PSK store by forwarding each operation to a native method, always passing the
 * storage type fixed at construction as the first argument, so every read, write and removal
 * through one instance targets the same store. Each public method first checks through
 * Debug.assertTrue that the storage type is one of the two constants and that hint, identity and
 * key are non-empty. The hex-string setters convert the key to bytes and delegate to the
 * byte-array overloads. The getters build a PSKInfo only when the native call supplies every
 * needed field, and return null otherwise.
 */
package com.galsatia.jsec;

import com.galsatia.coap.debug.Debug;
import com.galsatia.coap.utils.StringUtils;

/*
 *  PSK implementation backed by the native PSK storage.
 */
public class PSKImpl extends PSK
{
    public final static int SECURITY_STORAGE_TYPE_GEMALTO  = 0x01;
    public final static int SECURITY_STORAGE_TYPE_CUSTOMER = 0x02;
    
    /**
     * Protected, so subclasses can read the storage type that selects the native store.
     */
    protected int sst_ = SECURITY_STORAGE_TYPE_GEMALTO;

    /**
     * The given storage type is kept and reused unchanged as the first argument of every native
     * call made by this instance.
     */
    public PSKImpl(int securityStorageType) {
        // Check valid value
        Debug.assertTrue(securityStorageType == SECURITY_STORAGE_TYPE_GEMALTO ||
                        securityStorageType ==  SECURITY_STORAGE_TYPE_CUSTOMER);

        sst_ = securityStorageType;
    }
    
    public boolean save() {
        Debug.assertTrue(sst_ == PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO ||
                sst_ ==  SECURITY_STORAGE_TYPE_CUSTOMER);
        
        return native_save(sst_);
    }
    
    public PSKInfo getClientPSK(final String hint) {
        Debug.assertTrue(sst_ == PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO ||
                sst_ ==  SECURITY_STORAGE_TYPE_CUSTOMER);
                
        Debug.assertTrue(hint != null && !hint.equals(""));
        
        // The native call fills slot 0 with the identity String and slot 1 with the key bytes; a
        // false return is treated as no entry and gives null.
        Object[] inout = new Object[2];
        if(!native_get_client_key(sst_, hint, inout)) {
            return null;
        }
        
        String id = (String)inout[0];
        byte[] key = (byte[])inout[1];
        
        // An empty identity or key counts as no usable entry, so callers never get a PSKInfo with
        // a blank field.
        if(id == null || id.equals("")) {
            return null;
        }
        
        if(key == null || key.length == 0) {
            return null;
        }
        
        // The no-argument constructor is used, so the client flag keeps its default of true and
        // the default flag stays false; neither is derived from the hint here.
        PSKInfo pskInfo = new PSKInfo();
        pskInfo.setHint(hint);
        pskInfo.setIdentity(id);
        pskInfo.setKey(key);
        return pskInfo;
    }

    public PSKInfo getPSKbyIndex(final int index) {
        Debug.assertTrue(sst_ == PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO ||
                sst_ ==  SECURITY_STORAGE_TYPE_CUSTOMER);
                
        // Only indexes 0 through 20 inclusive reach native code; for example, index 21 or -1
        // returns null without a native call.
        if(index < 0 || index > 20){
            return null;
        }

        // Three slots are filled in order: hint, identity, key. Each must be non-empty or the
        // result is null.
        Object[] inout = new Object[3];
        if(!native_get_psk_by_index(sst_, index, inout)) {
            return null;
        }
        
        String hint = (String)inout[0];
        String id   = (String)inout[1];
        byte[] key  = (byte[])inout[2];
        
        if(hint == null || hint.equals("")) {
            return null;
        }
        
        if(id == null || id.equals("")) {
            return null;
        }
        
        if(key == null || key.length == 0) {
            return null;
        }

        PSKInfo pskInfo = new PSKInfo();
        pskInfo.setHint(hint);
        pskInfo.setIdentity(id);
        pskInfo.setKey(key);
        return pskInfo;
    }

    public int getPSKListNum(){
        Debug.assertTrue(sst_ == PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO ||
                sst_ ==  SECURITY_STORAGE_TYPE_CUSTOMER);

        int result = 0;
        // The native count is returned as is; no range check is done here, although getPSKbyIndex
        // accepts at most 21 indexes.
        result = native_get_psk_num(sst_);

        return result;
    }
    
    public boolean setClientPSK(final String hint, final String identity, final String key) {
        Debug.assertTrue(sst_ == PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO ||
                sst_ ==  SECURITY_STORAGE_TYPE_CUSTOMER);
        
        Debug.assertTrue(hint != null && !hint.equals(""));
        Debug.assertTrue(identity != null && !identity.equals(""));
        Debug.assertTrue(key != null && !key.equals(""));
        
        // The key is given as a hex string; convert it to a byte array and store it as binary
        return setClientPSK(hint, identity, StringUtils.toHexArray(key));
    }
    
    public boolean setClientPSK(final String hint, final String identity, final byte[] key) {
        Debug.assertTrue(sst_ == PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO ||
                sst_ ==  SECURITY_STORAGE_TYPE_CUSTOMER);
        
        Debug.assertTrue(hint != null && !hint.equals(""));
        Debug.assertTrue(identity != null && !identity.equals(""));
        Debug.assertTrue(key != null && key.length != 0);

        return native_set_client_key(sst_, hint, identity, key);
    }
    
    public boolean removeClientPSK(final String hint) {
        Debug.assertTrue(sst_ == PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO ||
                sst_ ==  SECURITY_STORAGE_TYPE_CUSTOMER);
        
        Debug.assertTrue(hint != null && !hint.equals(""));
        return native_remove_client_key(sst_, hint);
    }
    
    public PSKInfo getServerPSK(final String hint, final String identity) {
        Debug.assertTrue(sst_ == PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO ||
                sst_ ==  SECURITY_STORAGE_TYPE_CUSTOMER);
        
        Debug.assertTrue(hint != null && !hint.equals(""));
        Debug.assertTrue(identity != null && !identity.equals(""));

        // Unlike the client lookup, the native call returns the key directly; identity and hint
        // come from the arguments, and a null or empty key means no entry.
        byte[] key = native_get_server_key(sst_, hint, identity);
        
        if(key == null || key.length == 0) return null;
        
        PSKInfo pskInfo = new PSKInfo();
        pskInfo.setHint(hint);
        pskInfo.setIdentity(identity);
        pskInfo.setKey(key);
        return pskInfo;
    }

    public boolean setServerPSK(final String hint, final String identity, final String key) {
        Debug.assertTrue(sst_ == PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO ||
                sst_ ==  SECURITY_STORAGE_TYPE_CUSTOMER);
        
        Debug.assertTrue(hint != null && !hint.equals(""));
        Debug.assertTrue(identity != null && !identity.equals(""));
        Debug.assertTrue(key != null && !key.equals(""));

        // Same hex-string to byte conversion as the client setter, then delegation to the
        // byte-array overload that calls native code.
        return setServerPSK(hint, identity, StringUtils.toHexArray(key));
    }
    
    public boolean setServerPSK(final String hint, final String identity, final byte[] key) {
        Debug.assertTrue(sst_ == PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO ||
                sst_ ==  SECURITY_STORAGE_TYPE_CUSTOMER);
        
        Debug.assertTrue(hint != null && !hint.equals(""));
        Debug.assertTrue(identity != null && !identity.equals(""));
        Debug.assertTrue(key != null && key.length != 0);

        return native_set_server_key(sst_, hint, identity, key);
    }
    
    public boolean removeServerPSK(final String hint, final String identity) {
        Debug.assertTrue(sst_ == PSKImpl.SECURITY_STORAGE_TYPE_GEMALTO ||
                sst_ ==  SECURITY_STORAGE_TYPE_CUSTOMER);
        
        Debug.assertTrue(hint != null && !hint.equals(""));
        Debug.assertTrue(identity != null && !identity.equals(""));

        return native_remove_server_key(sst_, hint, identity);
    }
    
    /**
     * Every native method takes the storage type first; the lookups with an Object array argument
     * return their data by filling that array.
     */
    private native boolean native_save(int securityStorageType);
    private native boolean native_get_client_key(int securityStorageType, String hint, Object[] out_identity_key);
    private native boolean native_set_client_key(int securityStorageType, String hint, String identity, byte[] key);
    private native boolean native_remove_client_key(int securityStorageType, String hint);
    private native byte[] native_get_server_key(int securityStorageType, String hint, String identity);
    private native boolean native_set_server_key(int securityStorageType, String hint, String identity, byte[] key);
    private native boolean native_remove_server_key(int securityStorageType, String hint, String identity);
    private native boolean native_get_psk_by_index(int securityStorageType, int index, Object[] out_hint_identity_key);
    private native int native_get_psk_num(int securityStorageType);
}
