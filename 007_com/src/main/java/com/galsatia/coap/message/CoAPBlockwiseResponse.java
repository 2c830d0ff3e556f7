package com.galsatia.coap.message;

/**
 * CoAP blockwise response interface.
 * <p><b>Notes:</b> This interface helps CoAP engine to deal with blockwise
 * CoAP badges. However, this interface should only be used in the CoAP engine.</p>
 */
public interface CoAPBlockwiseResponse extends CoAPResponse
{
	
	/**
	 * Set CoAP blockwise option information including current block number,
	 * whether there are remaining blocks and current block size. Refer CoAP
	 * draft section 5.3 for detail about CoAP blockwise transfer.
	 * 
	 * @param blockNum block number to be set
	 * @param more whether there are remaining blocks
	 * @param blockSize bytes in each block
	 */
	public void setBlockOption( int blockNum, boolean more, int blockSize );

	/**
	 * Remove CoAP blockwise option information. Refer CoAP draft
	 * section 5.3 for detail about CoAP blockwise transfer.
	 */
	public void removeBlockOption();

	/**
	 * Get current block number. Refer CoAP draft section 5.3 for
	 * detail about CoAP blockwise transfer.
	 * 
	 * @return current block number
	 */
	public int getBlockNum();
	
	/**
	 * Get current block size. Refer CoAP draft section 5.3 for
	 * detail about CoAP blockwise transfer.
	 * 
	 * @return current block size
	 */
	public int getBlockSize();
	
	/**
	 * Check whether or not there are remaining blocks. Refer CoAP draft
	 * section 5.3 for detail about CoAP blockwise transfer.
	 * 
	 * @return whether there are remaining blocks
	 */
	public boolean hasMoreBlock();

	/**
	 * Set confirmed CoAP blockwise option information including block number
	 * to be confirmed and block size. Refer CoAP draft section 5.3 for
	 * detail about CoAP blockwise transfer.
	 * 
	 * @param blockNum block number to be confirmed
	 * @param blockSize bytes in each block
	 */
	public void setConfirmedBlock( int blockNum, int blockSize );

	/**
	 * Get confirmed block number. Refer CoAP draft section 5.3 for
	 * detail about CoAP blockwise transfer.
	 * 
	 * @return confirmed block number
	 */
	public int getConfirmedBlock();
	
	/**
	 * Get confirmed block size. Refer CoAP draft section 5.3 for
	 * detail about CoAP blockwise transfer.
	 * 
	 * @return confirmed block size
	 */
	public int getConfirmedBlockSize();

}
