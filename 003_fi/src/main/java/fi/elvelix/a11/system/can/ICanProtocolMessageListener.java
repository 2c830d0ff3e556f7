/*
 * Callback that receives a batch of received CAN records in one call.
 */
package fi.elvelix.a11.system.can;

public interface ICanProtocolMessageListener {
  void notifyMessages(ICanDataRecord[] records);
}
