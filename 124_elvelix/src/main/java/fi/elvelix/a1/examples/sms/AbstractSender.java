package fi.elvelix.a1.examples.sms;

import common.util.log.api.Log;
import fi.elvelix.a1.core.event.Event;
import fi.elvelix.a1.core.event.EventSink;
import fi.calnovan.data.ParamTable;

/**
 * Sender.
 */
public abstract class AbstractSender implements Sender {

	/**
	 * The logger is static and shared by every sender, so setLogger must run before deliver logs
	 * anything.
	 */
	protected static Log log;

	private EventSink sink;
   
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

	public final void setSink(EventSink sink) {
		this.sink = sink;
	}

	protected final void deliver(String sender, byte[] data) {
		// With no sink attached, the payload is dropped without notice.
		if (sink != null) {

			// Add params for event
			ParamTable params = new ParamTable(3, 1);
			params.put("source", source);
			params.put("sender", sender);

			// Create event with payload
			Event event = new Event(101);
			// Each event is type 101 and carries the source label and the sender address as
			// params.
			event.setParams( params );
			event.setPayload(data);
			if (log.isEnabled()) {
				log.debug(event);
				log.debug(new String(data));
			}
			sink.accept(event);
		}
	}


}
