package fi.elvelix.gpio;

/**
 * Holds one AD input reading: 16-bit values and 32-bit times read big-endian from a byte array.
 */
public final class FrameData {
   
  private int adChannel = 1;
  
  /**
   * Default frame buffer of 21 bytes; parse reads indexes 1 to 18, so index 0 and the tail
   * are not decoded.
   */
  private byte[] buffer = new byte[21];
  
  private int latestValue = 0;
  
  private int maxValue = 0;
  
  private int minValue = 0;
  
  private long latestTime = 0L;
  
  private long maxTime = 0L;
  
  private long minTime = 0L;
  
  private static float divisor = 1F;
  
  private int mode;
  
  /**
   * The copy shares the same buffer array, so later writes into that array show in both objects.
   */
  public FrameData copy() {
    FrameData d = new FrameData();
    d.buffer = buffer;
    d.latestValue = latestValue;
    d.maxValue = maxValue;
    d.minValue = minValue;
    d.latestTime = latestTime;
    d.maxTime = maxTime;
    d.minTime = minTime;
    d.buffer = buffer;
    d.latestValue = latestValue;
    // Goes through the setter, so a copy always carries a channel above zero.
    d.setAdChannel(adChannel);
    d.mode = mode;
    return d;
  }
  
  public int getLatestValue() {
    return latestValue;
  }
  
  public int getAdChannel() {
    return adChannel;
  }
  
  public void setAdChannel(int val) {
    // Channel numbers start at 1; zero or negative is rejected.
    if (val <= 0) throw new IllegalArgumentException("Invalid AD CH: " + val);
    this.adChannel = val;
  }
  
  public static float getAdMultiplier() {
    return divisor;
  }
  
  /**
   * source must hold at least 19 bytes; offset is not used here.
   */
  public void parse(byte[] source, int offset) {
    buffer = source;
    // Masking after the shift undoes sign extension of Java bytes, e.g. 0x01,0xFF gives 511 rather
    // than a negative value.
    latestValue = ((buffer[1] << 8) & 0xFF00) + (buffer[2] & 0xFF);
    maxValue = ((buffer[3] << 8) & 0xFF00) + (buffer[4] & 0xFF);
    minValue = ((buffer[5] << 8) & 0xFF00) + (buffer[6] & 0xFF);
    // Widening to long before the shift keeps values above 0x7FFFFFFF positive, e.g. 0xFF,0,0,0
    // gives 4278190080.
    latestTime = ((((long) buffer[7]) << 24) & 0xFF000000L)
        + ((((long) buffer[8]) << 16) & 0xFF0000L) + ((((long) buffer[9]) << 8) & 0xFF00L)
        + (((long) buffer[10]) & 0xFFL);
    maxTime = ((((long) buffer[11]) << 24) & 0xFF000000L)
        + ((((long) buffer[12]) << 16) & 0xFF0000L) + ((((long) buffer[13]) << 8) & 0xFF00L)
        + (((long) buffer[14]) & 0xFFL);
    minTime = ((((long) buffer[15]) << 24) & 0xFF000000L)
        + ((((long) buffer[16]) << 16) & 0xFF0000L) + ((((long) buffer[17]) << 8) & 0xFF00L)
        + (((long) buffer[18]) & 0xFFL);
  }
  
}
