/*
 * Holds settings injected through setters. In create, it runs the subclass's processArguments over
 * the argument list, then loads the properties of the device named by the 'device' system
 * property. Those properties go into both the JVM system properties and KVEM's Device.
 */
package com.sun.jme.emulator.generic;

import com.sun.kvem.Device;
import com.sun.kvem.environment.DevicePropertyManager;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

/**
 * Abstract implementation that parses command line arguments, applying
 * them to some device simulator.
 */
public abstract class AbstractArgumentParser implements ArgumentsParser {
  
  protected String syntax;
  protected List<String> arguments;
  protected XdeviceidArgumentProcessor xdeviceidArgumentProcessor;
  protected XminimizedArgumentProcessor xminimizedArgumentProcessor;
  
  public void setArguments (List<String> arguments) {
    this.arguments=arguments;
  }
  
  public void setSyntax (String syntax) {
    this.syntax=syntax;
  }
  
  public void setXdeviceidArgumentProcessor (XdeviceidArgumentProcessor xdeviceidArgumentProcessor) {
    this.xdeviceidArgumentProcessor=xdeviceidArgumentProcessor;
  }
  
  public void setXminimizedArgumentProcessor (XminimizedArgumentProcessor xminimizedArgumentProcessor) {
    this.xminimizedArgumentProcessor=xminimizedArgumentProcessor;
  }
  
  @Override
  public String emulatorSyntax() {
    return syntax;
  }
  
  /**
   * setArguments must be called first, since a null list fails here. Arguments are handled before
   * device properties are loaded, so any change the argument handling makes to the 'device' system
   * property is seen by the load.
   */
  public void create() throws Exception {
    // Process program argument
    String argArray[] = new String[arguments.size()];
    processArguments(arguments.toArray(argArray));
    
    processDeviceProperties();
    
  }
  
  @Override
  public void processDeviceProperties () throws IOException {
    Properties props = new Properties();
    props.putAll(new DevicePropertyManager().getDeviceProperties(device()));
    // Any keys already among the system properties are replaced by the device's values.
    System.getProperties().putAll(props);
    // Pass the device properties to KVEM
    Device.setProperties(props);
  }
  
  private static String device () {
    String deviceName = System.getProperty("device");
    // A missing property stops the load here rather than letting the lookup run with a null device
    // name.
    if (deviceName==null) throw new IllegalArgumentException("Required system property 'device' was not set!");
    return deviceName;
  }
  
}
