/*
 * Carries one message exchange: write settings and data, read settings, and parsed received
 * records.
 */
package fi.elvelix.a11.system.can;

public interface ICanProtocolData {
  byte[] getWriteSettings();
  byte[] getWriteData();
  byte[] getReadSettings();
  ICanDataParser getDataParser();
  void setParsedData(ICanDataRecord []records);
  int getProtocol();
  ICanDataRecord[] getParsedData();
}
