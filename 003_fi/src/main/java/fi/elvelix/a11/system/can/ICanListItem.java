/*
 * Declares a CAN list item that converts to and from binary. Callers of parseConfigurationBytes
 * pass an offset and use the result as the next offset, with a nonpositive result meaning failure.
 */
package fi.elvelix.a11.system.can;

public interface ICanListItem {
  public void setListItem(int list[]);
  public void setListItem(int index, int val);
  public int  parseConfigurationBytes(int byteCount, byte []list);
  public int  getType();
  public int[] getList();
  public byte[] getListItemAsBinary();
  public int getBinaryLength();
  public void setListSpecificSettings(boolean useExt, boolean usePgn, boolean buffered, boolean useUnique);
}
