/*
 * Connects to a WMA server through a client bridge and converts incoming SMS, CBS and MMS
 * transfers into message objects, which it passes to the receivers registered for that kind.
 * Outgoing messages are announced to the client and then sent in segments no longer than the
 * message's maximum segment length. The bridge must be set before any other call, and start must
 * run before messages can arrive. The three receiver lists are locked on the list itself during
 * registration, removal and delivery. Tool users are notified when the phone number changes or the
 * device connection is lost.
 */
package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.jsr120.shared.WmaServerListener;
import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.CBSReceiver;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MMSReceiver;
import com.sun.jme.toolkit.wmatool.api.MaximumSizeExceededException;
import com.sun.jme.toolkit.wmatool.api.Message;
import com.sun.jme.toolkit.wmatool.api.MessagePart;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SMSReceiver;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage;
import com.sun.jme.toolkit.wmatool.api.WMATool;
import com.sun.jme.toolkit.wmatool.api.WMAToolUser;
import com.sun.kvem.midp.io.j2se.wma.client.WMAClientBridge;
import com.sun.kvem.midp.io.j2se.wma.client.WmaClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Implementation of a WMATool.
 */
public class WMAToolImpl implements WMATool
{
	private static final Logger LOGGER = Logger.getLogger(WMAToolImpl.class);
	
	/** Handles the connection to the WMA server. */
	private WMAClientBridge wmaClientBridge;
	/** Tool users. */
	private Set<WMAToolUser> users = new HashSet<WMAToolUser>();
	/** Registered SMS receivers. */
	private final List<SMSReceiver> smsReceivers = new ArrayList<SMSReceiver>();
	/** Registered CBS receivers. */
	private final List<CBSReceiver> cbsReceivers = new ArrayList<CBSReceiver>();
	/** Registered MMS receivers. */
	private final List<MMSReceiver> mmsReceivers = new ArrayList<MMSReceiver>();
	
	/**
	 * Every other public method dereferences this bridge, so it must be set first.
	 */
	public void setWmaClientBridge(WMAClientBridge wmaClientBridge)
	{
	    this.wmaClientBridge = wmaClientBridge;
	}
	
	public String getPhoneNumber()
	{
		return wmaClientBridge.getPhoneNumber();
	}

	public String getRequestedPhoneNumber()
	{
		return wmaClientBridge.getRequestedPhoneNumber();
	}

	public boolean isAllocatedRequestedPhoneNumber()
	{
		return wmaClientBridge.isAllocatedRequestedPhoneNumber();
	}

	public String[] getPossibleDestinationNumbers()
	{
		return wmaClientBridge.getPossibleDestinationNumbers();
	}
	
	public void addWmaServerListener(WmaServerListener listener)
	{
		wmaClientBridge.addWmaServerListener(listener);
	}
	
	public void removeWmaServerListener(WmaServerListener listener)
	{
	    wmaClientBridge.removeWmaServerListener(listener);
	}
	
	/**
	 * Users are told of the new number only when the bridge reports success; otherwise nothing is
	 * notified and false is returned.
	 */
	public boolean changePhoneNumber(String phoneNumber)
	{
		if (wmaClientBridge.changePhoneNumber(phoneNumber))
		{
			for (WMAToolUser user : users)
			{
				user.phoneNumberChanged(phoneNumber);
			}
			
			return true;
		}
		
		return false;		
	}
	
	/**
	 * The listener is attached only after connect, and only if the bridge then supplies a client;
	 * with a null client no incoming messages are handled.
	 */
	public void start() throws Exception
	{
		wmaClientBridge.connect();
		final WmaClient client = wmaClientBridge.getClient();
		
		if (client != null)
		{
			client.setListener(new WmaClient.MessageListener()
			{
				// Returns ACCEPTED only when the transfer is SMS, CBS or MMS and at least one
				// receiver of that kind is registered; any other case, including unknown transfer
				// types, is REJECTED.
				public WmaClient.IncomingMessageAction acceptIncomingMessage(WmaClient.MessageTransfer transfer)
				{
					if ((transfer instanceof WmaClient.SMSMessageTransfer) && !smsReceivers.isEmpty())
					{	
						// initial settings
						final SMS sms = new SMSImpl();
	
						WmaClient.SMSMessageTransfer smsTransfer = (WmaClient.SMSMessageTransfer)transfer;							
					
						// set sent properties
						sms.setDestinationPhoneNumber(client.getPhoneNumber());
						sms.setDestinationPort(smsTransfer.getDestPort());
						sms.setSourcePhoneNumber(smsTransfer.getSourceAddress());
						sms.setSourcePort(smsTransfer.getSourcePort());
						sms.setTimeStamp(smsTransfer.getTimestamp());
					
						// text encoding
						final String encoding = smsTransfer.getEncoding();
						// Any encoding other than gsm7bit or ucs2 leaves the text encoding null,
						// so startMessageReceiving stores the payload as binary data.
						if ("gsm7bit".equals(encoding))
						{
							sms.setTextEncoding(SinglePartMessage.EncodingType.GSM7BIT);
						}
						else if ("ucs2".equals(encoding))
						{
							sms.setTextEncoding(SinglePartMessage.EncodingType.UCS2);
						}
											
						// The payload is fetched on a separate thread, so this callback returns
						// ACCEPTED without waiting for the bytes.
						startMessageReceiving(sms, smsTransfer);
						
						return WmaClient.IncomingMessageAction.ACCEPTED;
					}
					else if ((transfer instanceof WmaClient.CBSMessageTransfer) && !cbsReceivers.isEmpty())
					{
						// initial settings
						final CBS cbs = new CBSImpl();
	
						WmaClient.CBSMessageTransfer cbsTransfer = (WmaClient.CBSMessageTransfer)transfer;
						// A CBS message carries only a destination port and an encoding, with no
						// phone numbers or timestamp.
						cbs.setDestinationPort(cbsTransfer.getDestPort());
	
						// text encoding
						final String encoding = cbsTransfer.getEncoding();
						if ("gsm7bit".equals(encoding))
						{
							cbs.setTextEncoding(SinglePartMessage.EncodingType.GSM7BIT);
						}
						else if ("ucs2".equals(encoding))
						{
							cbs.setTextEncoding(SinglePartMessage.EncodingType.UCS2);
						}
						
						startMessageReceiving(cbs, cbsTransfer);
						
						return WmaClient.IncomingMessageAction.ACCEPTED;
					}
					else if ((transfer instanceof WmaClient.MMSMessageTransfer) && !mmsReceivers.isEmpty())
					{
						// initial settings
						final MMSImpl mms = new MMSImpl();
	
						WmaClient.MMSMessageTransfer mmsTransfer = (WmaClient.MMSMessageTransfer)transfer;	
						mms.setApplicationId(mmsTransfer.getDestAppID());
						mms.setReplyToAppId(mmsTransfer.getReplyToAppID());
						// An MMS gets no text encoding; its bytes are handed to parseData instead.
						mms.setSourcePhoneNumber(mmsTransfer.getSourceAddress());
						
						startMessageReceiving(mms, mmsTransfer);
						
						return WmaClient.IncomingMessageAction.ACCEPTED;						
					}

					return WmaClient.IncomingMessageAction.REJECTED;
				}
			});		
		}
	}
	
	/**
	 * Runs one new thread per incoming message, which fills the message with received data and
	 * then delivers it. Failures are only logged, and receivers are not called for that message.
	 */
	private void startMessageReceiving(final Message msg, final WmaClient.MessageTransfer messageTransfer)
	{
		new Thread(
			new Runnable()
			{
				public void run()
				{
					final byte[] bytes = messageTransfer.receiveMessage();
					// A null payload ends the thread before any receiver is notified.
					if (bytes == null)
					{
						LOGGER.error("Cannot receive message");
						return;
					}
					
					try
					{
						if (msg instanceof SinglePartMessage)
						{
							final SinglePartMessage message = (SinglePartMessage)msg;
							
							final SinglePartMessage.EncodingType textEncoding = message.getTextEncoding();
							// Null here means the transfer had no gsm7bit or ucs2 encoding, so the
							// raw bytes are kept unchanged.
							if (textEncoding == null)
							{
								message.setBinaryData(bytes);
							}
							else
							{
								message.setTextData(SimpleMessage.binaryToText(bytes, textEncoding));
							}
						}
						else if (msg instanceof MMS)
						{
							final MMS mms = (MMS)msg;
							mms.parseData(bytes);
						}
					
						// Reached only if decoding or parsing did not throw.
						notifyReceivers(msg);								
					}
					catch (MaximumSizeExceededException e)
					{
						LOGGER.error("Cannot receive message, message is too big");	
					}
					catch (IOException e)
					{
						LOGGER.error("Cannot parse received message", e);
					}																									
				}			
			},
			"WMA Message receiving Thread").start();		
	}
	
	/**
	 * Delivers to receivers in registration order while holding the list's lock. A register or
	 * unregister call from another thread waits until every receiver of that kind has returned.
	 */
	private void notifyReceivers(Message message)
	{
		switch (message.getMessageType())
		{
			case SMS:
			{
				synchronized (smsReceivers)
				{
					// The cast relies on getMessageType matching the interface the message
					// implements.
					SMS sms = (SMS)message;
					for (SMSReceiver receiver : smsReceivers)
					{
						receiver.receiveSMS(sms);
					}
				}
				break;
			}
			
			case CBS:
			{
				synchronized (cbsReceivers)
				{
					CBS cbs = (CBS)message;
					for (CBSReceiver receiver : cbsReceivers)
					{
						receiver.receiveCBS(cbs);
					}	
				}			
				break;
			}
			
			case MMS:
			{
				synchronized (mmsReceivers)
				{
					MMS mms = (MMS)message;
					for (MMSReceiver receiver : mmsReceivers)
					{
						receiver.receiveMMS(mms);
					}	
				}			
				break;				
			}
		}
	}

	/**
	 * Called by WMAToolStopper when the device manager connection drops; it only notifies users
	 * and does not disconnect the bridge.
	 */
	void connectionLost()
	{
		// notify users
		for (WMAToolUser user : users)
		{
			user.connectionLost();
		}		
	}

	public void stop() throws Exception
	{
		wmaClientBridge.disconnect();
	}
	
	public SMS createSMS()
	{
		return new SMSImpl();
	}
	
	public CBS createCBS()
	{
		return new CBSImpl();
	}

	public MMS createMMS()
	{
		return new MMSImpl();
	}
	
	public MessagePart createMessagePart()
	{
		return new MessagePartImpl();
	}
	
	/**
	 * Maps a message to the encoding name sent to the client: BINARY data gives "binary", and
	 * GSM7BIT gives "gsm7bit". Anything else, including a null text encoding, gives "ucs2".
	 */
	private String getEncoding(SinglePartMessage message)
	{
		return (message.getDataType() == SinglePartMessage.DataType.BINARY)
			? "binary"
			: ((message.getTextEncoding() == SinglePartMessage.EncodingType.GSM7BIT) ? "gsm7bit" : "ucs2");		
	}
	
	/**
	 * Silently does nothing without a client or data. Sending has two steps: a start call that
	 * returns a message id, then fragment calls that each return the id for the next one.
	 */
	public void sendMessage(Message message)
	{
		final WmaClient client = wmaClientBridge.getClient();
		final byte[] data = message.getData();
		
		if (client == null || data == null)
		{
			return;
		}
		
		// start message sending
		long messageId = -1;
		// A message that is not SMS, CBS or MMS leaves messageId at -1, so it is logged and
		// dropped below.
		if (message instanceof SMS)
		{
			SMS sms = (SMS)message;
			// The timestamp is the local time at the moment sending starts.
			messageId = client.startSendSMS(getEncoding(sms), sms.getSourcePort(), sms.getDestinationPhoneNumber(), sms.getDestinationPort(), data.length,
				new Date().getTime());
		}
		else if (message instanceof CBS)
		{
			CBS cbs = (CBS)message;
			messageId = client.startSendCBS(getEncoding(cbs), cbs.getDestinationPort(), data.length);
		}
		else if (message instanceof MMS)
		{
			MMS mms = (MMS)message;
			messageId = client.startSendMMS(mms.getApplicationId(), mms.getHeader(), data.length, new Date().getTime());
		}
		
		if (messageId < 0)
		{
			LOGGER.error("Cannot start message sending");
			return;
		}
	
		// send message fragments
		int maxSegmentLength = message.getMaxSegmentLength();		
		int length = data.length;
		// A negative id from any fragment call ends the loop, so no later fragments are sent. For
		// example, 350 bytes with a maximum of 160 go as 160, 160 and 30 bytes.
		while ((messageId >= 0) && (length > 0))
		{
			final int segmentLength;
			if (length > maxSegmentLength)
			{
				segmentLength = maxSegmentLength;
			}
			else
			{
				segmentLength = length;
			}
			
			final byte[] segment = new byte[segmentLength];
			// The offset is the number of bytes already sent: with 350 bytes and 190 remaining,
			// copying starts at index 160.
			System.arraycopy(data, data.length - length, segment, 0, segmentLength);
			
			// send message fragment or part
			messageId = client.sendMessageFragment(messageId, segment);
		
			// Decreasing the remaining count is what moves the copy offset forward and ends the
			// loop at zero.
			length -= segmentLength;
			
			if (messageId < 0)
			{
				LOGGER.error("Cannot send message fragment");
			}
		}		
	}
	
	public void registerSMSReceiver(SMSReceiver receiver)
	{
		LOGGER.debug("Registering SMS Receiver");
		synchronized (smsReceivers)
		{
			smsReceivers.add(receiver);
		}
	}

	public void registerCBSReceiver(CBSReceiver receiver)
	{	
		LOGGER.debug("Registering CBS Receiver");
		synchronized (cbsReceivers)
		{
			cbsReceivers.add(receiver);
		}
	}

	public void registerMMSReceiver(MMSReceiver receiver)
	{	
		LOGGER.debug("Registering MMS Receiver");
		synchronized (mmsReceivers)
		{
			mmsReceivers.add(receiver);
		}
	}
	
	public void unregisterSMSReceiver(SMSReceiver receiver)
	{	
		LOGGER.debug("Unregistering SMS Receiver");
		synchronized (smsReceivers)
		{
			smsReceivers.remove(receiver);
		}
	}

	public void unregisterCBSReceiver(CBSReceiver receiver)
	{	
		LOGGER.debug("Unregistering CBS Receiver");
		synchronized (cbsReceivers)
		{
			cbsReceivers.remove(receiver);
		}
	}

	public void unregisterMMSReceiver(MMSReceiver receiver)
	{	
		LOGGER.debug("Unregistering MMS Receiver");
		synchronized (mmsReceivers)
		{
			mmsReceivers.remove(receiver);
		}
	}
	
	/**
	 * No lock is taken, unlike the receiver registration methods.
	 */
	public void addUser(WMAToolUser user)
	{
		users.add(user);
	}
	
	public void removeUser(WMAToolUser user)
	{
		users.remove(user);		
	}
}
