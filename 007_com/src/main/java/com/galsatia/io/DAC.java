package com.galsatia.io;

import java.io.IOException;

/**
 * The class DAC represents a pulse width modulated output, which can
 * be used for example to generate an analogue signal.
 * 
 * Note:<p> 
 * This is not the correct naming of the interface, because
 * it is actually a PWM.
 * 
 */
public class DAC  {
		
	/**
	 * Only the three public constructors set these fields. The private no-argument constructor
	 * leaves channel at -1, the value release() also uses to mark a closed instance.
	 */
	private int pwmFreq   = 0;
	private int dutyCycle = 50;
	private int channel   = -1;
	
	private DAC () {}
	
	/**
	 * Initializes a new pulse train.
	 * @param channel DAC channel 
	 * @param pwmFreq Frequency in Hz <b> if the current DAC is already open the value is not used </b>
	 * @param dutyCycle Duty cycle of the pulse train in the range 0..100%.
	 * @exception IOException Failed to initialize the pulse train.
	 * Note: Not all channels may be available
	 */
  public DAC(int channel, int pwmFreq, int dutyCycle) throws IOException {
    // Fields are assigned before the native open. If nativeOpen throws, no instance is returned,
    // so the values are never seen.
    this.pwmFreq = pwmFreq;
    this.dutyCycle = dutyCycle;
    this.channel = channel;
    nativeOpen(this.channel, this.pwmFreq, this.dutyCycle);
  }
	
	/**
	 * Sets up a new PWM on the default channel (0)
	 * Note: This constructor is for backward compatibility and not advised to be used for correct naming of the interface.
	 * @param pwmFreq Frequency in Hz
	 * @param dutyCycle Duty cycle of the pulse train in the range 0..100%.
	 * @exception IOException Failed to initialize the pulse train.
	 * Note: Not all channels may be available
	 */
  public DAC(int pwmFreq, int dutyCycle) throws IOException {
    this.pwmFreq = pwmFreq;
    this.dutyCycle = dutyCycle;
    // The two-argument form always uses channel 0. It behaves the same as new DAC(0, pwmFreq,
    // dutyCycle).
    this.channel = 0;
    nativeOpen(this.channel, this.pwmFreq, this.dutyCycle);
  }

	
	/**
	 * Initializes a new DAC on target the channel <b>using a existing stream. New PWM arguments are not used </b>
	 * 
	 * @param channel DAC channel
	 * @exception IOException if stream for target channel does not exists
	 */
  public DAC(int channel) throws IOException {
    // This form opens nothing. It reads the frequency and duty cycle of a stream already running
    // on the channel. The native getters throw if no such stream exists.
    this.channel = channel;
    this.pwmFreq = nativeGetFrequency(this.channel);
    this.dutyCycle = nativeGetDutyCycle(this.channel);
  }

	/**
	 * Modifies the duty cycle while the signal is running.
	 * @param dutyCycle Duty cycle of the pulse train in the range 0..100%.
	 * @exception IOException Failed to modify the pulse train.
	 */
	public void setDutyCycle(int dutyCycle) throws IOException {	
		// The native call comes first, so a failed change leaves the cached dutyCycle at its
		// previous value.
		nativeSetDutyCycle(channel, dutyCycle);
		this.dutyCycle = dutyCycle;
	}
	
	/**
	 * Get actual configured duty cycle
	 * @return dutyCycle in the range 0..100%.
	 */
	public int getDutyCycle(){
		// This returns the cached value, not a native read. It reflects the last constructor call
		// or successful setDutyCycle.
		return dutyCycle;
	}
	
	/**
	 * Get actual configured frequency
	 * @return pwmFreq in Hz
	 */
	public int getPwmFreq(){
		return pwmFreq;
	}	

	/**
	 * Releases the pwm for further use. This means the stream is closed and unavailable for any kind of use.
	 * <p>
	 * If you acquire such a resource, always use this method to release it when
	 * you have finished using it. It is in the calling application's interest to
	 * do so, otherwise the operating system has to do the clean-up work. It
	 * might not do that the way you would expect (to judge by experience).
	 * 
	 * @exception IOException
	 *                if an error occurs during the release of the pwm
	 */
	public void release() throws IOException {
		nativeClose(channel);
		// After release the channel is -1. Later calls pass -1 to the native layer instead of the
		// released channel.
		channel = -1;
	}
	
  private static native void nativeOpen(int channel, int frequency,
                                        int dutyCycle) throws IOException;
	private static native void nativeClose(int channel) throws IOException;
	
  private static native void nativeSetDutyCycle(int channel, int dutyCycle)
      throws IOException;
  private static native int nativeGetDutyCycle(int channel) throws IOException;
  private static native int nativeGetFrequency(int channel) throws IOException;
	
	private native void finalize_2();
	
}
