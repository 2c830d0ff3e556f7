package com.galsatia.coap.message;

import com.galsatia.coap.message.core.Code;
import com.galsatia.coap.message.core.Option;
import com.galsatia.coap.message.core.OptionSet;
import com.galsatia.coap.message.core.Token;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * CoAP message interface.
 */
public interface Message
{

	/**
	 * Get the CoAP version. Notice that CoAP version should only be set by the
	 * CoAP engine. Therefore, this method provides a value constant and no more
	 * operation.
	 * 
	 * @see CoAPConstants
	 * @return CoAP version
	 */
	public byte getVersion();

	/**
	 * Set the CoAP version.
	 * 
	 * @param version CoAP version 
	 */
	public void setVersion( byte version );

	/**
	 * Get the CoAP type.
	 * 
	 * @see CoAPConstants
	 * @return CoAP type
	 */
	public int getType();

	/**
	 * Set CoAP type.
	 * 
	 * @param type CoAP type
	 */
	public void setType( int type );

	/**
	 * Get the length of CoAP message <b>Token</b>.
	 * 
	 * @return the length of <b>Token</b>
	 */
	public int getTokenLength();

	/**
	 * Get the CoAP badge, of which the length is between 0 and 8 bytes. Every
	 * request and response includes a <b>Token</b> which is provided in the
	 * message allowing a client to determine matching of the response to the
	 * original request. A Token length shorter than 4 will cause the
	 * possibility to confuse different Tokens on the CoAP client side.
	 *  
	 * @return the CoAP badge instance
	 */
	public Token getToken();

	/**
	 * Get the CoAP <b>Token</b> bytes as array. This is equivalent to
	 * {@link Token#toByteArray()}.
	 * 
	 * @return the bytes array of <b>Token</b>
	 */
	public byte[] getTokenByteArray();

	/**
	 * Get the CoAP <b>Token</b> bytes as string. This is equivalent to
	 * {@link Token#toString()}.
	 * 
	 * @return the bytes string of <b>Token</b>
	 */
	public String getTokenString();

	/**
	 * Set the CoAP <b>Token</b>, of which the length is between 0 and 8
	 * bytes. Every request and response includes a <b>Token</b> which is
	 * provided in the message allowing a client to determine matching of the
	 * response to the original request. A Token length shorter than 4 will
	 * cause the possibility to confuse different Tokens on the CoAP client
	 * side.
	 * 
	 * @param token CoAP <b>Token</b>
	 */
	public void setToken( Token token );

	/**
	 * Set the CoAP <b>Token</b> by bytes array, of which the length is between
	 * 0 and 8 bytes. Every request and response includes a <b>Token</b> which
	 * is provided in the message allowing a client to determine matching of the
	 * response to the original request. A Token length shorter than 4 will
	 * cause the possibility to confuse different Tokens on the CoAP client side.
	 * 
	 * @param token	the <b>Token</b> binary array
	 */
	public void setToken( byte[] token );

	/**
	 * Set the CoAP <b>Token</b> by string, of which the length is between 0
	 * and 8 bytes. Every request and response includes a <b>Token</b> which is
	 * provided in the message allowing a client to determine matching of the
	 * response to the original request. A Token length shorter than 4 will
	 * cause the possibility to confuse different Tokens on the CoAP client
	 * side. The string will be encoded with UTF-8 charset.
	 * 
	 * @param token	the <b>Token</b> string
	 */
	public void setToken( String token );

	/**
	 * Set the CoAP <b>Token</b> by string, of which the length is between 0
	 * and 8 bytes. Every request and response includes a <b>Token</b> which is
	 * provided in the message allowing a client to determine matching of the
	 * response to the original request. A Token length shorter than 4 will
	 * cause the possibility to confuse different Tokens on the CoAP client
	 * side.
	 * 
	 * @param token	the <b>Token</b> string
	 * @param charset name of the charset to be used to encode the string
	 */
	public void setToken( String token, String charset );

	/**
	 * Get the CoAP <b>Code</b> with form of an object.
	 * 
	 * @see CoAPMethodCode
	 * @see CoAPResponseCode
	 * @return CoAP <b>Code</b> object
	 */
	public Code getCode();

	/**
	 * Get the CoAP <b>Code</b> with form of short integer.
	 * 
	 * @see CoAPMethodCode
	 * @see CoAPResponseCode
	 * @return CoAP <b>Code</b> integer
	 */
	public int getCodeInteger();

	/**
	 * Set the CoAP <b>Code</b> with object.
	 * 
	 * @see CoAPMethodCode
	 * @see CoAPResponseCode
	 * @param code CoAP <b>Code</b> object
	 */
	public void setCode( Code code );

	/**
	 * Set the CoAP <b>Code</b> with short integer.
	 * 
	 * @see CoAPMethodCode
	 * @see CoAPResponseCode
	 * @param code CoAP <b>Code</b> integer
	 */
	public void setCode( int code );

	/**
	 * Set the CoAP <b>Code</b> with string.
	 * 
	 * @see CoAPMethodCode
	 * @see CoAPResponseCode
	 * @param code CoAP <b>Code</b> string
	 */
	public void setCode( String code );

	/**
	 * Get the CoAP <b>Message ID</b> of the message.
	 * 
	 * @return CoAP <b>Message ID</b>
	 */
	public int getMessageId();

	/**
	 * Set CoAP <b>Message ID</b>.
	 * 
	 * @param messageId CoAP <b>Message ID</b>
	 */
	public void setMessageId( int messageId );

	/**
	 * Get CoAP <b>Options</b>.
	 *
	 * @return <b>Options</b> set
	 */
	public OptionSet getOptions();

	/**
	 * Set CoAP <b>Options</b>. It will override existing <b>Options</b>.
	 *
	 * @param options CoAP <b>Options</b>
	 */
	public void setOptions( OptionSet options );

	/**
	 * Set new <b>Option</b> instance for the message.
	 * 
	 * @param option new <b>Option</b> to be set
	 */
	public void addOption( Option option );

	/**
	 * Get length of current payload.
	 * 
	 * @return the length of payload's bytes array
	 */
	public int getPayloadLength();

	/**
	 * Get payload data as array of 8-bit unsigned integers.
	 * 
	 * @return payload data
	 */
	public byte[] getPayloadByteArray();

	/**
	 * Get payload data as string with UTF-8 charset encoding.
	 * 
	 * @return payload data
	 */
	public String getPayloadString();

	/**
	 * Set payload data with array of 8-bit unsigned integers.
	 * 
	 * @param payload new byte array of payload data
	 */
	public void setPayload( byte[] payload );

	/**
	 * Set payload data with array of 8-bit unsigned integers and content format.
	 * 
	 * @param payload new byte array of payload data
	 * @param contentFormat the <b>Content-Format</b> code
	 */
	public void setPayload( byte[] payload, int contentFormat );

	/**
	 * Set payload data with string of 8-bit unsigned integers.
	 * 
	 * @param payload new string of payload data
	 */
	public void setPayload( String payload );

	/**
	 * Set payload data with string of 8-bit unsigned integers and content format.
	 * 
	 * @param payload new string of payload data
	 * @param contentFormat the <b>Content-Format</b> code
	 */
	public void setPayload( String payload, int contentFormat );

	/**
	 * Set payload data with string of 8-bit unsigned integers by charset.
	 * 
	 * @param payload new string of payload data
	 */
	public void setPayload( String payload, String charset );

	/**
	 * Set payload data with string of 8-bit unsigned integers by charset and
	 * content format.
	 * 
	 * @param payload new string of payload data
	 * @param charset name of the charset to be used to encode the string
	 * @param contentFormat the <b>Content-Format</b> code
	 */
	public void setPayload( String payload, String charset, int contentFormat );

	/**
	 * Get payload data as stream of 8-bit unsigned integers.
	 * 
	 * @return the data stream
	 */
	public InputStream getPayloadStream();

	/**
	 * Set payload data as stream of 8-bit unsigned integers.
	 * Stream must be closed future CoAP engine.
	 * 
	 * @param payload payload data stream
	 */
	public void setPayloadStream( OutputStream payload );

	/**
	 * Make a copy of the message to current dialogue.
	 * 
	 * @param message CoAP message to be coped
	 */
	public void copyOf( Message message );

	/**
	 * Whether this message is request.
	 */
	public boolean isRequest();

	/**
	 * Whether this message is response.
	 */
	public boolean isResponse();

	/**
	 * Whether this message is empty message.
	 * 
	 * @see CoAPEmptyCode
	 * @return true if this message is empty message
	 */
	public boolean isEmptyMessage();

	/**
	 * Get the format of CoAP payload. This method only detects the
	 * <b>Content-Format</b> option in the message, which does not consider the
	 * Accept option in request. Refer CoAP draft section 5.5.1 for detail about
	 * CoAP <b>Content-Format</b> and <b>Accept</b>.
	 * 
	 * @return the code of <b>Content-Format</b> option
	 */
	public int getContentFormat();

	/**
	 * Get the format name of CoAP payload. This method only detects the
	 * <b>Content-Format</b> option in the message, which does not consider the
	 * Accept option in request. Refer CoAP draft section 5.5.1 for detail about
	 * CoAP <b>Content-Format</b> and <b>Accept</b>.
	 * 
	 * @return the name of <b>Content-Format</b> option
	 */
	public String getContentFormatName();

	/**
	 * Set the CoAP <b>Content-Format</b> code, which should be a legal value.
	 * Refer CoAP draft section 5.5.1 for detail about CoAP <b>Content-Format</b>
	 * and <b>Accept</b>.
	 * 
	 * @param contentFormat the <b>Content-Format</b> code
	 */
	public void setContentFormat( int contentFormat );

	/**
	 * Check <b>Content-Format</b> option of the CoAP message. Refer
	 * CoAP draft section 5.5.1 for detail about CoAP <b>Content-Format</b> and
	 * <b>Accept</b>.
	 * 
	 * @return true if has <b>Content-Format</b> option
	 */
	public boolean hasContentFormat();

	/**
	 * Remove <b>Content-Format</b> option of the CoAP message. Refer
	 * CoAP draft section 5.5.1 for detail about CoAP <b>Content-Format</b> and
	 * <b>Accept</b>.
	 */
	public void removeContentFormat();

	/**
	 * Get <b>Observe</b> code of current CoAP response, only taking effect while
	 * the message is response.
	 * 
	 * @return <b>Observe</b> code of RESPONSE message
	 */
	public int getObserve();

	/**
	 * Check <b>Observe</b> option of current CoAP response, only taking effect
	 * while the message is response.
	 * 
	 * @return true if RESPONSE message has <b>Observe</b> option
	 */
	public boolean hasObserve();

	/**
	 * Set <b>Observe</b> option for current CoAP response, only taking effect
	 * while the message is response.
	 * 
	 * @param observe <b>Observe</b> code of current CoAP response
	 */
	public void setObserve( int observe );

	/**
	 * Remove <b>Observe</b> option of current CoAP response, only taking effect
	 * while the message is response.
	 */
	public void removeObserve();
	
}
