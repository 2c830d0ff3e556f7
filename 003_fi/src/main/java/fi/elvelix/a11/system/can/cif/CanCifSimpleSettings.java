/*
 * Holds the CIF protocol's basic flags and converts them to and from a two-byte block. Byte 0 bit
 * 0 is the list-specific flag. Byte 1 holds unique, buffered, PGN, extended and active as bits 4
 * down to 0. getSetting and setSetting reach the same flags by the SETTING_ index constants, using
 * 1 for true. CanCifManager uses them to load and store the flags as configuration properties.
 */
package fi.elvelix.a11.system.can.cif;

import fi.elvelix.a11.system.can.ICanProtocolSimpleSetting;

public class CanCifSimpleSettings implements ICanProtocolSimpleSetting {
  /**
   * These are indexes for getSetting and setSetting, not bit positions in the byte block.
   */
  public final static int SETTING_BUFFERED = 0x04;
  public final static int SETTING_USE_EXTENDED = 0x03;
  public final static int SETTING_USE_PGN = 0x02;
  public final static int SETTING_REQUIRE_UNIQUE = 0x01;
  public final static int SETTING_ACTIVE = 0x00;

  private final static int SETTINGS_LENGTH = 2;

  private boolean m_useListSpecificSettings;
  private boolean m_requireUnique;
  /**
   * Buffering starts on, so a new instance sets bit 3 of byte 1 until configuration or parsing
   * clears it.
   */
  private boolean m_buffered = true;
  private boolean m_extended;
  private boolean m_pgn;
  private boolean m_active;

  public CanCifSimpleSettings() {
  }

  public CanCifSimpleSettings(byte []settings) {
    parseConfigurationBytes(0, settings);
  }

  public void setProtocolActiveSetting(boolean active) {
    m_active = active;
  }

  public void setExtendedCanIdSetting(boolean extended) {
    m_extended = extended;
  }

  public void setPgnMaskSetting(boolean pgn) {
    m_pgn = pgn;
  }

  public void setBufferingSetting(boolean buffering) {
    m_buffered = buffering;
  }

  public void setUseListSpecificSettings(boolean useListSpecific) {
    m_useListSpecificSettings = useListSpecific;
  }

  public boolean getUseListSpecificSettings() {
    return m_useListSpecificSettings;
  }

  public void setUniqueMsgOnlySetting(boolean unique) {
    m_requireUnique = unique;
  }

  public boolean getRequireUnique() {
    return m_requireUnique;
  }

  public boolean getActivationStatus() {
    return m_active;
  }

  public boolean getBufferingStatus() {
    return m_buffered;
  }

  public boolean getPgnUse() {
    return m_pgn;
  }

  public boolean getExtendedId() {
    return m_extended;
  }

  public int getSettingsBinaryLength() {
    return SETTINGS_LENGTH;
  }

  public byte[] getSettingsAsBytes() {
    byte data[] = new byte[SETTINGS_LENGTH];
    // With buffering and active set and all else off, the block is 00 09.
    data[0] |= m_useListSpecificSettings ? 0x01 : 0x00;
    data[1] |= m_requireUnique ? 0x10 : 0x00;
    data[1] |= m_buffered      ? 0x08 : 0x00;
    data[1] |= m_pgn           ? 0x04 : 0x00;
    data[1] |= m_extended      ? 0x02 : 0x00;
    data[1] |= m_active        ? 0x01 : 0x00;
    return data;
  }

  public void parseConfigurationBytes(int offset, byte[] settings) {
    // Byte 0 is ignored, so m_useListSpecificSettings keeps its current value; offset + 1 must lie
    // inside the array.
    int data = settings[offset+1];//Here only the settings byte (second one) is interesting
    m_requireUnique = (data & 0x10) != 0;
    m_buffered      = (data & 0x08) != 0;
    m_pgn           = (data & 0x04) != 0;
    m_extended      = (data & 0x02) != 0;
    m_active        = (data & 0x01) != 0;
  }

  public int getSetting(int index) {
    switch(index) {
    case SETTING_ACTIVE:
      return m_active ? 1 : 0;
    case SETTING_REQUIRE_UNIQUE:
      return m_requireUnique ? 1 : 0;
    case SETTING_USE_PGN:
      return m_pgn ? 1 : 0;
    case SETTING_USE_EXTENDED:
      return m_extended ? 1 : 0;
    case SETTING_BUFFERED:
      return m_buffered ? 1 : 0;
    }
    // An unknown index returns -1, and setSetting ignores it.
    return -1;
  }

  public void setSetting(int index, int set) {
    switch(index) {
    case SETTING_ACTIVE:
      // Any value other than 1, such as 2 or -1, clears the flag.
      m_active = set == 1;
      break;
    case SETTING_REQUIRE_UNIQUE:
      m_requireUnique = set == 1;
      break;
    case SETTING_USE_PGN:
      m_pgn = set == 1;
      break;
    case SETTING_USE_EXTENDED:
      m_extended = set == 1;
      break;
    case SETTING_BUFFERED:
      m_buffered = set == 1;
      break;
    }
  }
}
