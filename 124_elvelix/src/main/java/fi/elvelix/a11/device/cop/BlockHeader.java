package fi.elvelix.a11.device.cop;

import fi.elvelix.atcommand.frame.Header;

public interface BlockHeader extends Header {

	/**
	 * @return size and flag bits passed with the block
	 */
	public int getSize();

	public int getSubtype();

	public int getLowByte();
}
