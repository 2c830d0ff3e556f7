package fi.elvelix.a11.device.cop;

import fi.elvelix.a11.system.cop.ICopV2Command;

public interface BlockHeader extends ICopV2Command {

	/**
	 * @return size and flag bits passed with the block
	 */
	public int getSize();

	public int getSubtype();

	public int getLowByte();
}
