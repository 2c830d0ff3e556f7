package fi.elvelix.a1.examples.sms;

import org.apache.commons.logging.Log;
import fi.elvelix.atcommand.session.AtCommandApi;

/**
 * Service for checking the sms storage and do handling.
 */
public final class SmsStorageChecker  implements StorageListener, Runnable {
   
   /**
    * busy and pendingFlags are plain fields that are not synchronized, so request and run can race
    * between threads.
    */
   private boolean busy = false;
   private int pendingFlags;
   
   private final AtCommandApi modem;
   
   private static Log log;
   
   private AbstractSender sender = null;
   
   
   /**
    * Construct this checker.
    * @param modem to use
    */
   public SmsStorageChecker( AtCommandApi modem, AbstractSender sender ) {
      this.modem = modem;
      this.sender = sender;
   }
   

   /**
    * Check for parameter buffer type, know which one to use.
    * @param flag descriptor
    */
   private void checkStorage(int flag) {

      String lst;
      int totalSpace = 0;
      int msgCount = 0;
      try {
         int cur = -1;
         // The storage listing is read before switching memories, and its text positions are used
         // to find the counts.
         lst=modem.sendCommand( "+CPMS?" );
         if((flag&1)>0) {
            // Selecting SM as first memory makes the following +CMGR and +CMGD calls work on the
            // SIM.
            modem.sendCommand("+CPMS=\"SM\",\"ME\",\"ME\"");
            cur = lst.indexOf("SM");
            readStorage("SM", cur, lst);
         }
         if((flag&2)>0) {
            cur = lst.indexOf("ME");
            modem.sendCommand("+CPMS=\"ME\",\"SM\",\"ME\"");
            readStorage("ME", cur, lst);
         }
      } catch(Exception e) {
         log.error("SMS chk:"+e);
      }
   }


   private void readStorage(String type, int cur, String lst) {
      int totalSpace = 0;
      int msgCount = 0;
      // An index of 0 or less counts as not found, so a name at the very start of the reply is
      // skipped too.
      if( cur > 0 ) {
         int sIdx = lst.indexOf(",", cur) + 1;
         int eIdx = lst.indexOf(",", sIdx);
         // The counts are the two numbers after the memory name: used, then total.
         msgCount = Integer.parseInt(lst.substring(sIdx, eIdx));
         totalSpace = Integer.parseInt(lst.substring(eIdx + 1, lst.indexOf(",", eIdx + 1)));
      }
      if( cur > 0 ) {
         // Show always
         log.warn( "[SMS] "+type+" : msg/tot:"+msgCount+"/"+totalSpace );
         
         // Slots are read in order until as many messages have been found as the count reported;
         // empty slots do not count.
         for( int j = 1; j <= totalSpace && msgCount > 0; j++ ) {
            if(readMessage(""+j))
            	msgCount--;
         }
      }
   }
   
   
   private boolean readMessage( String in ) {
	   boolean messageReceived = false;
      String lst;
      try {
         lst = modem.sendCommand("+CMGR=" + in);
         int cmdEnd;
         
         // Execute and checkforerrors
         if (lst.indexOf("OK") >= 0) {
            try {
            	messageReceived = true;
               int endPNum = -1;
               // Only unread messages are delivered; a reply of "CMGR: 0,,0" marks an empty slot.
               if ((cmdEnd = lst.indexOf("REC UNRE")) > 0) {
                  int pNumStart = lst.indexOf(",") + 2;
                  endPNum = lst.indexOf(",", pNumStart) - 1;
                  String pNumStr = modem.sendQuery(lst.substring(pNumStart, endPNum));
                  int payloadStart = lst.indexOf("\r\n", endPNum) + 2;
                  int payloadEnd = lst.indexOf("\r\n", payloadStart);
                  String payload = modem.sendQuery(lst.substring(payloadStart, payloadEnd));
                  
                  // Decode and deliver		                      
                  sender.deliver(pNumStr, payload.getBytes());
               } else if( (cmdEnd=lst.indexOf("CMGR: 0,,0"))>=0 ){
            	   messageReceived=false;
               }
            } catch (Exception ex) {
               log.error("SMS err." + ex);
            }
         }
         
         // The pause comes before the delete, and the slot is deleted whatever the read found.
         try { Thread.sleep(500); } catch( InterruptedException e ) {}
         
         // Must remember reception needs to be first before this delete
         modem.sendCommand("+CMGD=" + in);
      } catch (Exception ex) {
         log.error("SMS del:" + ex);
      }
	return messageReceived;
   }
   

   public final void setLogger(Log log) {
      this.log = log;
   }
   
   public final void request(int flags) {
      // Only bits 1 (SM) and 2 (ME) are kept; repeated requests merge into the pending set.
      this.pendingFlags |= flags&3;
      if(!busy) {
         busy=true;
         new Thread(this).start();
      }
   }
   
   public final void run() {
	   // Flags are cleared before each check, so a request arriving during a check is picked up on
	   // the next pass.
	   while(this.pendingFlags!=0) {
		      if((this.pendingFlags & 1)>0) {
		         this.pendingFlags&=~1;
		         checkStorage( 1 );
		      }
		      if((this.pendingFlags & 2)>0) {
		         this.pendingFlags&=~2;
		         checkStorage( 2 );
		      }
	   }
      busy=false;
   }

   
}
