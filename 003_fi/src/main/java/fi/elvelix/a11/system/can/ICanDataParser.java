package fi.elvelix.a11.system.can;

/**
 * <br/>
 * <p>Title: ICanDataParser.java </p>
 * <p>Description: <ins>ICanDataParser</ins> </p>
 */
public interface ICanDataParser {
  
  /**
   * Method parse
   * @param data byte[]
   * @return ICanDataRecord[]
   */
  public ICanDataRecord[] parse(byte[] data);
  
}
