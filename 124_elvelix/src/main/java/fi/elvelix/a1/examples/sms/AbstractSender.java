package fi.elvelix.a1.examples.sms;

import org.apache.commons.logging.Log;
import fi.calnovan.collect.IntObjectMap;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;

/**
 * Sender.
 */
public abstract class AbstractSender implements Sender {

	/**
	 * The logger is static and shared by every sender, so setLogger must run before deliver logs
	 * anything.
	 */
	protected static Log log;

	private IEventDispatcher sink;
   
	private String source = "";
	
  
	/**
	 * Need to identify the source of payload.
	 * @param src
	 */
	public AbstractSender( String src ) {
		source = src;
	}

   /**
    * Set log.
    * @param log
    */
   public static void setLogger(Log log) {
      AbstractSender.log = log;
   }

	public final void setSink(IEventDispatcher sink) {
		this.sink = sink;
	}

	protected final void deliver(String sender, byte[] data) {
		// With no sink attached, the payload is dropped without notice.
		if (sink != null) {

			// Add params for event
			IntObjectMap params = new IntObjectMap(3, 1);
			params.put("source", source);
			params.put("sender", sender);

			// Create event with payload
			SimpleEvent event = new SimpleEvent(101);
			// Each event is type 101 and carries the source label and the sender address as
			// params.
			event.setParameters( params );
			event.setDataObject(data);
			if (log.isDebugEnabled()) {
				log.debug(event);
				log.debug(new String(data));
			}
			sink.dispatchEvent(event);
		}
	}


}
