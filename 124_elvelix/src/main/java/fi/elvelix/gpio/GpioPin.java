package fi.elvelix.gpio;

import com.galsatia.io.InPortListener;

import fi.elvelix.a1.system.io.IGpio;
import fi.elvelix.a1.system.utils.IExecuteInt;

import java.io.IOException;

/**
 * GPIO Pin. <br>
 * Usage (input):
 * The input port needs to be set with setInput and the state
 * can be retrieved by calling read(). If there is a change
 * the listener set with setListener will be informed.
 * 
 * Usage (output):
 * The output port needs to be set with setOutput, the pin
 * is then set with write().
 * 
 * @see PortFactory
 * 
 */
public final class GpioPin implements InPortListener, Pin, IGpio, Runnable {
  
  private final int direction;
  
  private int portMask;
  
  private OutputPort output;
  
  private InputPort input;
  
  private int state;
  
  private Object lock = new Object();
  
  private IExecuteInt listener;
  
  private String name;
  
  private int listenerArg;
  
  /**
   * 
   * @param pin int (0<=n<=24) 24 Max
   * @param newDirection 0 = input, 1 = output, other values = both
   * @param pinBitMask bit mask of the pin in the port (1, 2, 4, 8 ...)
   */
  public GpioPin (int pin, int newDirection, int pinBitMask) {
    if (pin<0 || pin> 24) {
      throw new IllegalArgumentException("Pin nr 0<=n<=24.");
    }
    // Rejects zero, negative and odd masks other than 1.
    if (pinBitMask<=0 || (pinBitMask !=1 && pinBitMask % 2 == 1)) {
      throw new IllegalArgumentException("invalid portMask");
    }

    portMask = pinBitMask;
    direction = newDirection;
    // Names count from 1, so pin 0 is GPIO1.
    name = "GPIO" + (pin +1);
  }
  
  /**
   * Allowed for output and bidirectional pins only.
   */
  public void setOutput(OutputPort out) throws IOException {
    if (direction == 0) {
      throw new IllegalArgumentException("invalid pin direction");
    }
    output = out;
    // Takes the current level so the first read reports no change.
    updateState();
  }
  
  /**
   * Set the port as input
   * @param in input port
   */
  public void setInput(InputPort in) throws IOException {
    if (direction == 1) {
      throw new IllegalArgumentException("invalid pin direction");
    }
    input = in;
    updateState();
    // The state is taken before registering, so the first callback compares against a real level.
    input.addListener(this);
  }
  
  /**
   * Input wins over output when both are set; state keeps only this pin's bit.
   */
  private void updateState() throws IOException {
    int localVal = 0;
    if (input!=null) {
      localVal = input.getValue();
    }
    else if (output!=null) {
      localVal = output.getValue();
    }
    state = localVal & portMask;
  }
  
  /**
   * return the state of pin
   * @return int (0) False , (1) True
   */
  public int read() throws IOException {
    if (input != null) {
      // Shares the lock with portValueChanged so a change is reported once, not by both paths.
      synchronized (lock) {
        int val = input.getValue();
        if ((val & portMask) != state) {
          state = (val & portMask);
          if (listener != null) {
            // Here the listener runs on the caller's thread, while port callbacks use a new
            // thread.
            listener.execute(listenerArg);
          }
        }
      }
    }
    // state holds the masked bit, e.g. 8 for mask 8, so it is folded to 0 or 1.
    if (state == 0) {
      return 0;
    } else {
      return 1;
    }
  }
  
  public void write(int val) throws IOException {
    if (direction == 0 || output==null) {
      return;
    }
    // Any value other than 1 drives the pin low.
    if (val == 1) {
      state = portMask;
    } else {
      state = 0;
    }
    // Locking on the shared OutputPort keeps pins on one port from overwriting each other's bits.
    synchronized (output) {
      int portValue = output.getValue();
      portValue = portValue & (~portMask);
      output.setValue(portValue | state);
    }
  }
  
  public void startMonitoring() {
    if (input !=null)
      input.addListener(this);
    // The listener is registered before this check, so the exception comes after monitoring has
    // begun.
    if (listener==null)
      throw new IllegalArgumentException("Need to use setListener to monitor PIN!"); 
  }

  public void stopMonitoring() {
    if (input !=null) {
      this.input.removeListener(this);
      // Clearing input stops read from polling; setInput must be called again to resume.
      this.input = null;
    }
  }
  
  public int getPinState() throws IOException {
    return read();
  }

  public void setPinState(int value) throws IOException {
    write(value);
  }

  public int invertPinState() throws IOException {
    int value = 1 - read();
    write(value);
    return value;
  }

  public void activatePolling() {
    startMonitoring();
  }

  public void suppressPolling() {
    stopMonitoring();
  }

  public void closePin() {
    stopMonitoring();
  }

  public int getPinNr() {
    return Integer.parseInt(name.substring(4)) - 1;
  }

  public int getDirection() {
    return direction;
  }
  
  public void setListener(IExecuteInt listener, int arg) {
    this.listener = listener;
    this.listenerArg = arg;
  }
  
  /**
   * Callback from the port; one new thread is started per detected change so the port callback is
   * not blocked.
   */
  public void portValueChanged(int val) {
    synchronized (lock) {
      if ((val & portMask) != state) {
        state = (val & portMask);
        if (listener != null) {
          new Thread(this).start();
        }
      }
    }
  }

  public String getName() {
    return name;
  }
  
  public void run() {
    listener.execute(listenerArg);
  }
  
}
