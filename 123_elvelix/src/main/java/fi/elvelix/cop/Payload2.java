package fi.elvelix.cop;

/**
 * Raw byte payload; getLength reports its size independently of getData.
 */
public interface Payload2{
	void setData(byte[] data);
	byte[] getData();
	int getLength();
}
