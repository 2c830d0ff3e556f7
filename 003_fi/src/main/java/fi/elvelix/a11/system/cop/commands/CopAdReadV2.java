package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a1.system.io.AdInput;
import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopAdRead;

import java.io.IOException;

/**
 * Reads AD inputs; the request carries one reset byte per channel and the response is kept raw for
 * later lookups.
 */
public class CopAdReadV2 extends CopV2Command implements ICopAdRead
{

	// Reset flag per channel, sent with the read request.
	private int[]   m_resets;
	private int m_adCount;
	private byte[] m_response;
	private AdInput[] m_ads;

	public CopAdReadV2(int adCount)
	{
		super( 1029, 1 );
		m_adCount = 0;
		// Array sizes below follow this count, and createData sends exactly this many reset bytes.
		m_adCount = adCount;
		m_resets = new int[m_adCount];
		m_ads = new AdInput[m_adCount];
		for (int i=0; i<m_ads.length; i++) {
			m_ads[i] = new AdInput();
		}
	}

	@Override
	public AdInput[] getAdInputs()
	{
		int channels = (m_response[0]&0xff); // Number of returned channels, NOT guaranteed to be in order or complete!
		int recordLen = m_response[1];
		byte[] channelData = new byte[ recordLen ];
		// Records start at byte 2 and are recordLen bytes long; byte 0 of each is the channel
		// number.
		for( int i=2,chanIx=0;i<m_adCount*recordLen && chanIx < channels;i+=recordLen, chanIx++ ) {
			m_ads[chanIx] = new AdInput();
			System.arraycopy( m_response, i, channelData, 0, channelData.length );
			// Channel 10 is presented as channel 0.
			if( channelData[0]  == 0 )
				channelData[0] = 10;
			// Parsing starts at offset 1 so the channel byte is skipped.
			m_ads[chanIx].parse( channelData, 1 ); //  offset by 1 so byte 0 is channel number
			m_ads[chanIx].setChannelNumber(channelData[0]);
		}

		return m_ads;
	}

	@Override
	public void updateAdInput( AdInput[] ads )
	{
		for( int i = 0; i < ads.length; i++ )
		{
			byte[] value = getDataForChannel( ads[i].getChannelNumber(), true );
			ads[i].parse( value, 1 ); //  offset by 1 so byte 0 is channel number
		}
	}

	/**
	 * @param copChannel - COP channel for channel 10 is 0, but here it should be wanted to be asked as 10.
	 */
	@Override
	public void updateAdInput( int copChannel, AdInput ai )
	{
		byte[] value = getDataForChannel( copChannel, true );
		ai.parse( value, 1 ); //  offset by 1 so byte 0 is channel number
	}

	/**
	 * @param resets if ad sensors should be reseted NOTE: must be read in our own order!
	 */
	public void setResets( int[] resets )
	{
		// The array must hold at least m_adCount entries, or createData fails.
		m_resets = resets;
	}

	@Override
	protected byte[] createData()
	{
		byte[] b = new byte[ m_adCount ];
		for( int i=0;i<m_adCount;i++ )
		{
			b[i] = (byte)m_resets[i];
		}
		return b;
	}

	@Override
	public void parseResponse(byte[] response) throws IOException
	{
		m_response = response;
	}

	/**
	 * @param 	channelTenIsZero - channels as configured goes from one to ten but the response
	 * 			carries them as 0-9, channel 10 being 0.
	 */
	private byte[] getDataForChannel( int channelNo, boolean channelTenIsZero )
	{
		if( channelTenIsZero && channelNo == 10 )
		{
			channelNo = 0; // corresponding channel no 10 for caller, 0 for here
		}	
		int channels = (m_response[0]&0xff);
		int recordLen = m_response[1];
		byte[] data = new byte[ recordLen ];

		// When no record matches, the returned array stays all zero.
		for( int i=2,chanIx=0;i<m_adCount*recordLen && chanIx < channels;i+=recordLen, chanIx++ )
		{
			if(m_response[i] != channelNo)
			{
				continue;
			}
			System.arraycopy( m_response, i, data, 0, data.length );
			break;
		}
		return data;
	}
}
