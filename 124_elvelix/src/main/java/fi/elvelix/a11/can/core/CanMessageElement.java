/*
 * One ID block of a protocol; getLength gives its byte count.
 */
package fi.elvelix.a11.can.core;

public interface CanMessageElement
{
	void setIds(int firstId, int secondId);
	
	byte[] getData();
	
	int getLength();
}
