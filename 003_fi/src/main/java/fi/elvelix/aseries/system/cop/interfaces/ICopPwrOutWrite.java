/*
 * Writes a power-out status: ON is 192 (128 | 64) and OFF is 128, so only ON sets bit 64.
 */
package fi.elvelix.aseries.system.cop.interfaces;

public interface ICopPwrOutWrite{

    public final static int IO_5V_POWER_OUT_UNCHANGED = 0;
    public final static int IO_5V_POWER_OUT_ON = 128 | 64;
    public final static int IO_5V_POWER_OUT_OFF = 128;

    public void setPwrOut(int status);
    
}
