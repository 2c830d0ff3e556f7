package com.galsatia.jrc;

/**
 * listens to I/O devices.
 */
public interface JRC_IoDeviceListener
{
  /** Disconnect
  * @param context device context
  */
  public void handleDisconnect(JRC_IoDevice context);

  /** Handle DTR status changed
  * @param status DTR sate
  */
  public void handleDtrStatusChanged(boolean status);

  /** Handle RTS status changed
  * @param status RTS state
  */
  public void handleRtsStatusChanged(boolean status);

  /** Rx data available to read
  */
  public void handleRxDataAvail();

  /** Tx data HW FIFO empty
  */
  public void handleTxDataEmpty();

  /**
  * Tx data complete
  */
  public void handleTxDataComplete();

  /** Handle DTR changed state
  * @param state DTR state
  */
  public void handleDtrChanged(boolean state);

  /** Handles escape detection
  */
  public void handleEscapeDetected();

  /**
  * @brief Handle changes from dataMode -> commandMode or vice versa
  * @param dataMode data mode from handler (true/false) -> true for switch to dataMode
  * @param transOk state of transition, true = transition success, false = transition failed or cancelled
  * */
  public void handleDataModeChanged(boolean dataMode, boolean transOk);

  /**
   * a command line starts on the device
   * @param device device
   */
  public void handleCommandLineStart(JRC_IoDevice device);

  /**
   * a command line ends on the device
   * @param device device
   */
  public void handleCommandLineEnd(JRC_IoDevice device);

  /**
  * a command line has been received
  */
  public void handleCommandLineAvail(JRC_IoDevice device, byte[] commandLine);

  /**
  * the full command line has been processed
  */
  public void handleCommandLineComplete(JRC_IoDevice device, byte[] new_commandLine, boolean first);

  /**
  * a command has been received
  */
  public void handleCommandAvail(JRC_IoDevice device, int commandPos);

  /**
  * the command has been processed
  */
  public void handleCommandComplete(JRC_IoDevice device, byte[] new_command, boolean stringParameter, boolean first);

  /**
  * URC output is enabled on the device
  */
  public void handleUrcOutputEnable(JRC_IoDevice device);

  /**
  * handles a user break to terminate a running command
  */
  public void handleUserBreak(JRC_IoDevice device);

  /**
  * the full command line has been processed
  */
  public void handlePatchedCommandLineComplete(JRC_IoDevice_UTA device, byte[] new_commandLine, boolean withTerminator);

  /**
  * the command has been processed
  */
  public void handlePatchedCommandComplete(JRC_IoDevice_UTA device, byte[] new_command, boolean withTerminator);

  /**
  * a patched response is available
  */
  public void handlePatchedResponseAvail(JRC_IoDevice_UTA device, byte[] resp);
}
