/*
 * Read-only view of time fields, stratum and flag bits, implemented by NtpPacket.
 */
package fi.elvelix.ntp;

public interface Timestamp{
	double getSeconds();
	double getFraction();
	byte getStratum();
	boolean hasFlag(int f);
}
