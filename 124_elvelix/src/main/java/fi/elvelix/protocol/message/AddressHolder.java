package fi.elvelix.protocol.message;

/**
 * A message that carries the address of an attached device.
 */
public interface AddressHolder {

	byte[] getAddress();

	boolean isPresent();
}
