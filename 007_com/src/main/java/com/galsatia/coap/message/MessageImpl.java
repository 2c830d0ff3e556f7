package com.galsatia.coap.message;

import com.galsatia.coap.message.core.Code;
import com.galsatia.coap.message.core.Option;
import com.galsatia.coap.message.core.OptionSet;
import com.galsatia.coap.message.core.Token;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import org.eclipse.californium.core.coap.BlockOption;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.MediaTypeRegistry;

/**
 * CoAP message held by the library: header fields, <b>Options</b> and payload.
 */
abstract class MessageImpl implements Message
{
	private static final String UTF8 = "UTF-8";

	/**
	 * CoAP version field; 1 is the version the standard defines.
	 */
	private byte version = 1;
	/**
	 * Wire values 0 to 3: Confirmable, Non-confirmable, Acknowledgement, Reset; not checked here.
	 */
	private int type;
	/**
	 * null while none is set; the length then reads 0 and the byte and string forms null.
	 */
	private Token token;
	private Code code;
	/** -1 until the CoAP engine assigns the <b>Message ID</b> */
	private int messageId = -1;
	private OptionSet options = new OptionSet();
	/**
	 * Never null: setPayload turns null into an empty array.
	 */
	private byte[] payload = new byte[0];

	MessageImpl( Token token , Code code , int type )
	{
		this.token = token;
		this.code = code;
		this.type = type;
	}

	public byte getVersion()
	{
		return version;
	}

	public void setVersion( byte version )
	{
		this.version = version;
	}

	public int getType()
	{
		return type;
	}

	public void setType( int type )
	{
		this.type = type;
	}

	public int getTokenLength()
	{
		return token == null ? 0 : token.length();
	}

	public Token getToken()
	{
		return token;
	}

	public byte[] getTokenByteArray()
	{
		return token == null ? null : token.toByteArray();
	}

	public String getTokenString()
	{
		return token == null ? null : token.toString();
	}

	public void setToken( Token token )
	{
		this.token = token;
	}

	public void setToken( byte[] token )
	{
		this.token = new Token( token );
	}

	public void setToken( String token )
	{
		// Token strings default to UTF-8.
		setToken( token , UTF8 );
	}

	public void setToken( String token , String charset )
	{
		setToken( bytes( token , charset ) );
	}

	public Code getCode()
	{
		return code;
	}

	public int getCodeInteger()
	{
		return code.getValue();
	}

	public void setCode( Code code )
	{
		this.code = code;
	}

	public void setCode( int code )
	{
		this.code = Code.parseCode( code );
	}

	public void setCode( String code )
	{
		this.code = Code.parseCode( code );
	}

	public int getMessageId()
	{
		return messageId;
	}

	public void setMessageId( int messageId )
	{
		this.messageId = messageId;
	}

	public OptionSet getOptions()
	{
		return options;
	}

	public void setOptions( OptionSet options )
	{
		// The set is taken as is, not copied; later changes to it show in this message.
		this.options = options;
	}

	/**
	 * @return the options in the form of the CoAP engine
	 */
	org.eclipse.californium.core.coap.OptionSet opts()
	{
		// Every option accessor goes through here, so the wrapper and engine views are one set.
		return options.getOptions();
	}

	public void addOption( Option option )
	{
		opts().addOption( option );
	}

	public int getPayloadLength()
	{
		return payload.length;
	}

	public byte[] getPayloadByteArray()
	{
		// The stored array itself; a caller changing it changes the payload.
		return payload;
	}

	public String getPayloadString()
	{
		try
		{
			// Every Java platform must support UTF-8, so the catch is not reached.
			return new String( payload , UTF8 );
		}
		catch ( UnsupportedEncodingException e )
		{
			throw new IllegalArgumentException( e.getMessage() );
		}
	}

	public void setPayload( byte[] payload )
	{
		// Keeps payload non-null for getPayloadLength, getPayloadStream and getPayloadString.
		this.payload = payload == null ? new byte[0] : payload;
	}

	public void setPayload( byte[] payload , int contentFormat )
	{
		setPayload( payload );
		setContentFormat( contentFormat );
	}

	public void setPayload( String payload )
	{
		setPayload( payload , UTF8 );
	}

	public void setPayload( String payload , int contentFormat )
	{
		setPayload( payload , UTF8 , contentFormat );
	}

	public void setPayload( String payload , String charset )
	{
		setPayload( bytes( payload , charset ) );
	}

	public void setPayload( String payload , String charset , int contentFormat )
	{
		setPayload( bytes( payload , charset ) , contentFormat );
	}

	public InputStream getPayloadStream()
	{
		return new ByteArrayInputStream( payload );
	}

	/**
	 * Takes the bytes written to a <code>ByteArrayOutputStream</code> as payload and closes it.
	 */
	public void setPayloadStream( OutputStream payload )
	{
		// Only a ByteArrayOutputStream exposes its bytes; any other stream is refused before
		// anything changes.
		if ( !( payload instanceof ByteArrayOutputStream ) )
		{
			throw new IllegalArgumentException( "payload stream holds no readable data" );
		}
		// The bytes are taken out before the stream is closed.
		setPayload( ( (ByteArrayOutputStream) payload ).toByteArray() );
		try
		{
			payload.close();
		}
		catch ( IOException e )
		{
			// a byte array stream does not fail to close
		}
	}

	public void copyOf( Message message )
	{
		version = message.getVersion();
		type = message.getType();
		token = message.getToken();
		code = message.getCode();
		messageId = message.getMessageId();
		// Options go into a new set; token, code and payload array are shared with the source.
		options = new OptionSet( message.getOptions() );
		payload = message.getPayloadByteArray();
	}

	public boolean isRequest()
	{
		return CoAP.isRequest( getCodeInteger() );
	}

	public boolean isResponse()
	{
		return CoAP.isResponse( getCodeInteger() );
	}

	public boolean isEmptyMessage()
	{
		// Code 0 (0.00) is the CoAP empty message.
		return getCodeInteger() == 0;
	}

	public int getContentFormat()
	{
		return opts().getContentFormat();
	}

	public String getContentFormatName()
	{
		return MediaTypeRegistry.toString( opts().getContentFormat() );
	}

	public void setContentFormat( int contentFormat )
	{
		opts().setContentFormat( contentFormat );
	}

	public boolean hasContentFormat()
	{
		return opts().hasContentFormat();
	}

	public void removeContentFormat()
	{
		opts().removeContentFormat();
	}

	public int getObserve()
	{
		// -1 marks an absent Observe option, as present values are unsigned.
		return opts().hasObserve() ? opts().getObserve().intValue() : -1;
	}

	public boolean hasObserve()
	{
		return opts().hasObserve();
	}

	public void setObserve( int observe )
	{
		opts().setObserve( observe );
	}

	public void removeObserve()
	{
		opts().removeObserve();
	}

	/**
	 * Sets the Block1 (<code>block1</code> true) or Block2 option.
	 */
	void setBlock( boolean block1 , int blockNum , boolean more , int blockSize )
	{
		// Sizes are 2^(SZX+4): 16 gives SZX 0, 64 gives 2, 1024 gives 6.
		BlockOption block = new BlockOption( BlockOption.size2Szx( blockSize ) , more , blockNum );
		if ( block1 )
		{
			opts().setBlock1( block );
		}
		else
		{
			opts().setBlock2( block );
		}
	}

	/**
	 * @return the Block1 (<code>block1</code> true) or Block2 option, null if absent
	 */
	BlockOption getBlock( boolean block1 )
	{
		return block1 ? opts().getBlock1() : opts().getBlock2();
	}

	static int num( BlockOption block )
	{
		// Block numbers start at 0, so -1 cannot be mistaken for a real block.
		return block == null ? -1 : block.getNum();
	}

	static int size( BlockOption block )
	{
		// The size back from the exponent, e.g. SZX 2 gives 64; -1 when absent.
		return block == null ? -1 : block.getSize();
	}

	/**
	 * Splits "path?query" into the two parts.
	 */
	static String[] splitUri( String uri )
	{
		// Only the first '?' splits: "a?b?c" gives "a" and "b?c".
		int q = uri.indexOf( '?' );
		return q < 0 ? new String[] { uri , "" } : new String[] { uri.substring( 0 , q ) , uri.substring( q + 1 ) };
	}

	private static byte[] bytes( String text , String charset )
	{
		try
		{
			// An unknown charset name becomes IllegalArgumentException, keeping the setters free
			// of checked exceptions.
			return text.getBytes( charset );
		}
		catch ( UnsupportedEncodingException e )
		{
			throw new IllegalArgumentException( "unsupported charset " + charset );
		}
	}
}
