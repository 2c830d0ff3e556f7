/*
 * Sends text SMS through an AT-command modem and reacts to modem notifications about stored
 * messages. The constructor opens the modem, creates an SmsStorageChecker and schedules execute
 * every 30 s. open() registers for notifications, sets text mode and requests a first storage
 * check. send() splits the payload into 160-character messages, and onUnsolicited() and execute()
 * turn events into checker.request flags.
 */
package fi.elvelix.a1.examples.sms;

import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.atcommand.session.UrcListener;
import fi.elvelix.a1.system.utils.CallBackIntTimerTask;
import fi.elvelix.a1.system.utils.IExecuteInt;
import fi.elvelix.sysw.SyswController;

import java.io.IOException;

/**
 * SMS service.
 */
public final class SmsService extends AbstractSender implements 
		UrcListener, IExecuteInt  {

	private AtCommandApi modem;

	private boolean opened = false;

	private String memory;

	private StorageListener checker = null;

	private boolean checkScheduled;

	/**
	 * Construct gateway.
	 * @param modem modem by which to send SMS
	 */
	public SmsService( AtCommandApi modem ) {
		super( "SMS" );
		this.modem = modem;
                if( !this.modem.isOpen() ) {
			try {
				this.modem.open();
			} catch (Exception ex) {
				// The cause of the open failure is replaced by this message.
				throw new IllegalArgumentException("ATMgr init err.");
			}
		}
		this.memory = "SMS";
		this.checker = new SmsStorageChecker( modem, this );
		this.checker.setLogger( log );
		
		// First run after 30 s, then every 30 s with tick value 1.
		SyswController.timer.schedule(new CallBackIntTimerTask( this, 1 ), 30000L, 30000L);
	}

	public final void open() throws IOException {

		// Registration happens on every call, before the opened check.
		modem.addListener( memory, this );
				
		if( opened )
			return;
		
       // +CMGF=1 selects text mode and +CNMI=1,1 enables new-message indications. Any error reply
       // throws an IOException before opened is set.
       checkErrors(modem.sendCommands(new String[] {
    		   "+CMGF=1",
    		   "+CNMI=1,1"}));
       
       if(!this.checkScheduled) {
           // Do this only once: periodically from elsewhere.
    	   this.checkScheduled=true; 
           checker.request(3);

       }
		opened = true;
	}


	public final void send(String addr, byte[] payload) throws IOException {

		if( !this.opened ) open();
		
		// Need to keep message format in hand
		String pay = new String(payload);
		
		// Resolve repeats, make string array for commands. 160 limit applies if payload is ascii.
		int packets = pay.length() / 160;
		if (pay.length() % 160 > 0) {
			packets++;
		}
		String[] commands = new String[packets << 1];
		int sIdx = 0;
		
		// Build header
		StringBuffer buf = new StringBuffer("+CMGS=");

		// Respect phone number format if alpha (+) used
		buf.append("\"");
		buf.append(modem.sendPlain(addr));
		buf.append('\"');
		// 145 is the address type for international numbers starting with +.
		if (addr != null && addr.startsWith("+")) {
			buf.append(",145"); // Global numbering
		}
		buf.append('\r'); // NOTE no matching CR (space) for headers
		
		String header = buf.toString();
		for (int i = 0; i < packets; i++) {

			// Clear buffer
			buf.delete(0, buf.length());
			
			commands[sIdx++] = header;

			try {
				buf.append(modem.sendPlain(pay.substring(i * 160, Math.min((i + 1) * 160, pay.length()))));
			} catch (Exception ex) {
				throw new IllegalArgumentException( "SMS:"+ex );
			}
			
			// End of SMS is indicated by ctrl+z
			buf.append((char) 26);
			commands[sIdx++] = buf.toString();
		}
		String[] resp;
		// All packets go out in one batch, and any reply containing ERROR, EXCEP or BREAK throws
		// an IOException.
		checkErrors(resp = modem.sendCommands(commands));
	}
	
	
	private static void checkErrors(String[] resp) throws IOException {
		for (int i = 0; i < resp.length; i++) {
			// ERROR, NO NETWORK etc.
		       if ((resp[i].indexOf("ERROR") >= 0 || resp[i].indexOf("EXCEP") >= 0 || resp[i].indexOf("BREAK") >= 0 )) {
					throw new IOException( "[SMS]AT e:"+resp[i] );
				}
		}
	}

	public final void onUnsolicited(String cmd) {
		// Only +CMTI or +PBREADY preceded by CRLF are handled; all other notifications are
		// ignored.
		if(cmd.indexOf("\r\n+CMTI")<0 && cmd.indexOf("\r\n+PBREADY")<0 ) {
			return; 
		}
			try {
				if(!this.opened) {
					this.open();
				}
		} catch( IOException e ) {
			log.error("SMS open err.");
		}
			log.debug(cmd);
			int sIdx;
			if(cmd.indexOf("\r\n+CMTI")>=0) {
			        // SM anywhere in the text gives request(1). Otherwise ME gives request(2), and
			        // text with neither does nothing.
			        if((sIdx=cmd.indexOf("SM"))<0 ) {
			        	if((sIdx=cmd.indexOf("ME"))>=0) {
			        		this.checker.request(2);
			        	}
			        	return;
			        }
			    this.checker.request( 1 );
			} else if(cmd.indexOf("\r\n+PBREADY")>=0 ) {
			       this.checker.request( 3 );
			}
	}

	 public final void execute( int ticks) {
	        log.debug("Running periodic SMS storage check...");
	        // Flag 3 is the same request open() and +PBREADY make.
	        this.checker.request( 3 );
	      }

	
}
