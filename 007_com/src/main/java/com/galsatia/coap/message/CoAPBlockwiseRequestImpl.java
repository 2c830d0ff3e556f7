package com.galsatia.coap.message;

import com.galsatia.coap.message.core.Code;

/**
 * CoAP request carrying its own block (Block1) and the block it asks for (Block2).
 */
public class CoAPBlockwiseRequestImpl extends CoAPRequestImpl implements CoAPBlockwiseRequest
{
	public CoAPBlockwiseRequestImpl( Code code )
	{
		super( code );
	}

	public CoAPBlockwiseRequestImpl( Code code , int type )
	{
		super( code , type );
	}

	public void setBlockOption( int blockNum , boolean more , int blockSize )
	{
		// A request's own block is Block1, hence true.
		setBlock( true , blockNum , more , blockSize );
	}

	public void removeBlockOption()
	{
		opts().removeBlock1();
	}

	public int getBlockNum()
	{
		// -1 when the request has no Block1 option.
		return num( getBlock( true ) );
	}

	public int getBlockSize()
	{
		return size( getBlock( true ) );
	}

	public boolean hasMoreBlock()
	{
		// The check stops getBlock's null from being dereferenced when Block1 is absent.
		return opts().hasBlock1() && getBlock( true ).isM();
	}

	public void setRequiredBlock( int blockNum , int blockSize )
	{
		// The block asked for goes in Block2, with the more flag always false.
		setBlock( false , blockNum , false , blockSize );
	}

	public int getRequiredBlock()
	{
		return num( getBlock( false ) );
	}

	/**
	 * -1 when the request has no Block2 option.
	 */
	public int getRequredBlockSize()
	{
		return size( getBlock( false ) );
	}
}
