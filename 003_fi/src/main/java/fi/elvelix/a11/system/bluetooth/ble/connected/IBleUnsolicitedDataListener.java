package fi.elvelix.a11.system.bluetooth.ble.connected;

/**
 * Interface used to define data receiving methods
 */
public interface IBleUnsolicitedDataListener 
{
	 /**
	  * Receives each unsolicited data string that the dispatcher forwards.
	  */
	 public void handleData(String data);
}
