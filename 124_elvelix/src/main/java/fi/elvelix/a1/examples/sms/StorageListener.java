package fi.elvelix.a1.examples.sms;

import org.apache.commons.logging.Log;

/**
 * Simple type definition for listener and it's log.
 */
public interface StorageListener {

   /**
    * Give shared log.
    * @param log
    */
   void setLogger( Log log );

   /**
    * Request storage to be checked
    */
   void request(int flags);
   
}
