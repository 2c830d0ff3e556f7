package fi.elvelix.a11.system.can;

import fi.bluepoint.utils.HexUtils;

/**
 * <br/>
 * <p>Title: CanProtocolListItem.java </p>
 * <p>Description: <ins>CanProtocolListItem</ins> </p>
 */
public class CanProtocolListItem implements ICanListItem {
  
  
  /**
   * Field LIST_DEFINITION_SETTING_EXTENDED_ID_LEN
   */
    // static field these are used to access the field area in a list
    // definition record;
    private final static int LIST_DEFINITION_SETTING_EXTENDED_ID_LEN=0x10;
    /**
       * Field LIST_DEFINITION_SETTING_PGN_MASK
       */
      private final static int LIST_DEFINITION_SETTING_PGN_MASK=0x20;
      /**
         * Field LIST_DEFINITION_SETTING_BUFFERING
         */
        private final static int LIST_DEFINITION_SETTING_BUFFERING=0x40;
  /**
   * The setting flags occupy the high bits of the tag byte, list[0]; the low bits hold the type
   * tag.
   */
  private final static int LIST_DEFINITION_SETTING_UNIQUE=0x80;
  /**
   * Field m_list
   */
  private byte[] m_list; // it has to include tag, count and items
  private int m_hash;
  /**
   * Field 'extended'
   */
  private boolean m_extended = false;
  /**
   * Field 'pgnMask'
   */
  private boolean m_pgnMask = false;
  /**
   * Field 'buffering'
   */
  private boolean m_buffering = false;
  /**
   * Field 'unique'
   */
  private boolean m_unique = false;
  /**
   * An id array longer than 8 is truncated to its first 8 entries.
   */
  private static final int MAX_ID = 8;
  
  /**
   * Method setListItem
   * @param id int[]
   */
  public void setListItem(int[] id)
  {
     int len = id.length;
     if(len > MAX_ID) len = MAX_ID;
     createList(len, 0, id);
  }

  /**
   * Method setListItem
   * @param id int
   * @param log int
   */
  public void setListItem(int id, int log) {
    createList(2, 1,new int[]{id,log});
  }

  private void createList(int len, int tag, int[] id)
  {
    // The layout is the tag, then the count, then 4 bytes per id in big-endian order. For example,
    // 2 ids give 2 + 8 = 10 bytes.
    byte[] list = new byte[2 + len * 4];
    // origin definition set type
    list[0] = (byte)tag;
    list[1] = (byte)len;
    int off = 2;
    int hash = (tag << 31) + (len << 30);

    // append list definition values
    for (int i = 0; i < len; i++) {
      hash += id[i]<<i;
      list[off++] = (byte)((((long)id[i]) & 0xffffffffL) >> 24 & 0xff);
      list[off++] = (byte)((id[i] >> 16) & 0xff);
      list[off++] = (byte)((id[i] >> 8) & 0xff);
      list[off++] = (byte)(id[i] & 0xff);
    }
    m_list = list;
    // The hash is taken from the hex form of the bytes, so the arithmetic hash computed above is
    // discarded.
    m_hash = HexUtils.convert(m_list).hashCode();
    updateListSpecificSettings();
  }
  
  private void updateListSpecificSettings() {
    // The flag bits are cleared first, so clearing a setting removes a bit that was already set in
    // the list.
    m_list[0] &= ~(LIST_DEFINITION_SETTING_EXTENDED_ID_LEN|LIST_DEFINITION_SETTING_PGN_MASK|LIST_DEFINITION_SETTING_BUFFERING|LIST_DEFINITION_SETTING_UNIQUE);
    m_list[0] |= m_extended?LIST_DEFINITION_SETTING_EXTENDED_ID_LEN:0;
    m_list[0] |= m_pgnMask?LIST_DEFINITION_SETTING_PGN_MASK:0;
    m_list[0] |= m_buffering?LIST_DEFINITION_SETTING_BUFFERING:0;
    m_list[0] |= m_unique?LIST_DEFINITION_SETTING_UNIQUE:0;
    m_hash = HexUtils.convert(m_list).hashCode();
  }
  /**
   * @see fi.elvelix.a11.system.can.ICanListItem#parseConfigurationBytes(int, byte[])
   * Method parseConfigurationBytes
   * @param pointer int
   * @param buf byte[]
   * @return int
   */
  public int parseConfigurationBytes(int pointer, byte[] buf)
  {
    // The count is read as a signed byte; a negative count is rejected.
    int count = (int)buf[pointer + 1];
    int cur = pointer + 2 + 4 * count;

    if (count < 0 || cur > buf.length || cur<3) {
      return -1;
    }

    byte[] list = new byte[2 + 4 * count];
    System.arraycopy(buf, pointer, list, 0, list.length);
    m_list = list;
    m_hash = HexUtils.convert(m_list).hashCode();
    return cur;
  }

  public int getType() {
    // The low bits of the tag byte hold the type tag; the setting flags above them are masked out.
    return m_list[0] & 0x0F;
  }

  /**
   * Method getList
   * @return int[]
   */
  public int[] getList(){
    int count = (int)m_list[1];
    int curr = 2;
    int[] ret = new int[count];

    for(int n = 0; n<count;n++)
    {
      // The four bytes are assembled big-endian, e.g. 01 02 03 04 gives 0x01020304.
      ret[n] = (int)(getLong(curr,m_list)&0xffffffff);
      curr+=4;
    }
    return ret;
  }
  private static long getLong(int pointer, byte[] buff) {
    long value = 0;

    for (int i = pointer; i < pointer + 3; i++) {
      value = (value + (buff[i] & 0xff)) << 8;
    }

    value = value + (buff[pointer + 3] & 0xff);

    return value;
  }

  /**
   * @see fi.elvelix.a11.system.can.ICanListItem#getListItemAsBinary()
   * Method getListItemAsBinary
   * @return byte[]
   */
  public byte[] getListItemAsBinary()
  {
    return m_list;
  }

  /**
   * Method getBinaryLength
   * @return int
   */
  public int getBinaryLength()
  {
    if(m_list == null)
    {
      return 0;
    }
    return m_list.length;
  }

  /**
   * Method hashCode
   * @return int
   */
  public int hashCode()
  {
     return m_hash;
  }

  public boolean equals(Object lhs) {
     // Equality compares hashes only, so two different lists whose hashes collide count as equal.
     // A null argument throws a NullPointerException.
     int check = lhs.hashCode();
     return check==m_hash;
   }

    /**
     * @see fi.elvelix.a11.system.can.ICanListItem#setListSpecificSettings(boolean, boolean, boolean, boolean)
     * Method setListSpecificSettings
     * @param extendedAddress boolean
     * @param maskPgnInAddress boolean
     * @param messageBuffering boolean
     * @param uniqueInBootBank boolean
     */
    public void setListSpecificSettings(boolean extendedAddress, boolean maskPgnInAddress, boolean messageBuffering, boolean uniqueInBootBank) {
        m_extended = extendedAddress;
        m_pgnMask = maskPgnInAddress;
        m_buffering = messageBuffering;
        m_unique = uniqueInBootBank;
        updateListSpecificSettings();
    }
}
