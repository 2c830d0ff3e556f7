package com.galsatia.lwm2m.client.object;

import com.galsatia.lwm2m.client.exception.ResourceValueTypeMismatchException;

import java.util.Hashtable;

/**
 * the generic containers for resource data value.
 */
public interface IResourceValue {
	
	/**
	 * set a boolean value to this container.
	 */
	public void setValue(boolean value);
	
	/**
	 * set a double value to this container.
	 */
	public void setValue(double value);
	
	/**
	 * set a hashtable value to this container.
	 */
	public void setValue(Hashtable value);
	
	/**
	 * set an int value to this container.
	 */
	public void setValue(int value);
	
	/**
	 * set a long value to this container.
	 */
	public void setValue(long value);
	
	/**
	 * set a String value to this container.
	 */
	public void setValue(String value);
	
	/**
	 * stores a byte array value; read it back with getBytes, since the other typed getters are
	 * declared to throw on a type mismatch.
	 */
	public void setValue(byte[] value);
	
	/**
	 * retrieve the int value set in this container.
	 */
	public int getInt() throws ResourceValueTypeMismatchException;
	
	/**
	 * retrieve the boolean value set in this container.
	 */	
	public boolean getBoolean() throws ResourceValueTypeMismatchException;
	
	/**
	 * retrieve the long value set in this container.
	 */
	public long getLong() throws ResourceValueTypeMismatchException;
	
	/**
	 * retrieve the String value set in this container.
	 */
	public String getString() throws ResourceValueTypeMismatchException;
	
	/**
	 * retrieves the byte array set in this container. It is declared to throw
	 * ResourceValueTypeMismatchException when the stored value is not a byte array, as the other
	 * getters are for their own types.
	 */
	public byte[] getBytes() throws ResourceValueTypeMismatchException;
	
	/**
	 * retrieve the double value set in this container.
	 */
	public double getDouble() throws ResourceValueTypeMismatchException;
	
	/**
	 * retrieve the hashtable value set in this container.
	 */
	public Hashtable getHashtable() throws ResourceValueTypeMismatchException;
}
