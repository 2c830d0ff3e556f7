/*
 * A coprocessor command whose outgoing byte buffer can be replaced.
 */
package fi.elvelix.cop;

public interface Frame extends CopCommand{
	
	void setBuffer(byte[] cpduBuffer);
}
