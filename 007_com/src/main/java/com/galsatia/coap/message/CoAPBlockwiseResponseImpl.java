package com.galsatia.coap.message;

import com.galsatia.coap.message.core.Code;
import com.galsatia.coap.message.core.Token;

/**
 * CoAP response carrying its own block (Block2) and the request block it confirms (Block1).
 */
public class CoAPBlockwiseResponseImpl extends CoAPResponseImpl implements CoAPBlockwiseResponse
{
	public CoAPBlockwiseResponseImpl( Token token , Code code )
	{
		super( token , code );
	}

	public CoAPBlockwiseResponseImpl( Token token , Code code , int type )
	{
		super( token , code , type );
	}

	public void setBlockOption( int blockNum , boolean more , int blockSize )
	{
		// A response's own block is Block2, hence false.
		setBlock( false , blockNum , more , blockSize );
	}

	public void removeBlockOption()
	{
		opts().removeBlock2();
	}

	public int getBlockNum()
	{
		return num( getBlock( false ) );
	}

	public int getBlockSize()
	{
		return size( getBlock( false ) );
	}

	public boolean hasMoreBlock()
	{
		// The check stops getBlock's null from being dereferenced when Block2 is absent.
		return opts().hasBlock2() && getBlock( false ).isM();
	}

	public void setConfirmedBlock( int blockNum , int blockSize )
	{
		// Block1 echoes the request block being confirmed; more is always false here.
		setBlock( true , blockNum , false , blockSize );
	}

	public int getConfirmedBlock()
	{
		// -1 when the response has no Block1 option.
		return num( getBlock( true ) );
	}

	public int getConfirmedBlockSize()
	{
		return size( getBlock( true ) );
	}
}
