// Stand-in for the firmware bridge's context callbacks, implemented by the JRC.
package com.galsatia.jat;

public interface JRC_NativeContextListener {
    void createContext(int contextId, int logicalId, int uniqueIndex, byte[] deviceName);

    void destroyContext(int contextId);

    /** hasError: the line ended with an error result code. */
    void notifyCmdLineComplete(int contextId, byte[] resultCode, boolean hasError);

    void notifyCommandAvail(int contextId, int offset);

    /** hasError: the command failed; endOnly: no result follows. */
    void notifyCommandComplete(int contextId, byte[] resultCode, boolean hasError, boolean endOnly);

    void notifyTxDataEmpty(int contextId, boolean empty);

    void notifyRxDataAvail(int contextId);

    void notifyDataModeChanged(int contextId, boolean dataMode, boolean dataSuspended);

    void notifyDtrStateChanged(int contextId, boolean high);

    void notifyEscapeDetected(int contextId);

    void notifyCmdLineStart(int contextId);

    void notifyCmdLineEnd(int contextId);

    void notifyCmdLineAvail(int contextId, byte[] commandLine);

    void notifyNativeTerminate();

    void notifyUserBreak(int contextId);

    void notifyPatchedCmdLineComplete(int contextId, byte[] resultCode, boolean hasError);

    void notifyPatchedCommandComplete(int contextId, byte[] resultCode, boolean hasError);

    void notifyPatchedResponseAvail(int contextId, byte[] response);
}
