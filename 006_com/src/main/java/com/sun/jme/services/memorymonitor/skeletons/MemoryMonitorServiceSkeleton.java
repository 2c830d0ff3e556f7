/*
 * Serves incoming remote calls on a MemoryMonitorService held as the local object, where a method
 * number selects one of read, setDataListener, startMonitor or stopMonitor. processNextCommand
 * reads the method number and any arguments from commandInputStream, closes the command, calls the
 * delegate, then writes a response to responseOutputStream under the same command ID. That
 * response holds either a no-exception marker plus any return value, or an exception id with the
 * exception. The listener argument arrives as an int and becomes a stub through stubRegistry, with
 * the stub class looked up once by name and kept in a static field.
 */
package com.sun.jme.services.memorymonitor.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.memorymonitor.MemoryMonitorService;
import com.sun.jme.services.memorymonitor.stubs.MemoryMonitorDataListenerStub;

public final class MemoryMonitorServiceSkeleton extends BasicObjectSkeleton
 {
  // Methods
  protected MemoryMonitorService getDelegateObject()
  {
    return (MemoryMonitorService)localObject;
  }

  public void processNextCommand(int cmdID) throws CommException
  {
    int numExceptions;
    int methodID;
    // The same cmdID brackets both the request read here and the response written later, so the
    // begin and end calls on both streams must use it.
    commandInputStream.beginRecvCommand(cmdID);
    // The first int selects the method: 0 to 3 map to read, setDataListener, startMonitor and
    // stopMonitor, and this numbering must match the sending side.
    methodID = commandInputStream.recvInt();
    switch (methodID)
    {
      // byte[] read()
      case 0:
        // read takes no arguments, so the command is closed at once, before the delegate runs.
        commandInputStream.endRecvCommand(cmdID);
        byte[] rm0 = null;
        try
        {
          rm0 = getDelegateObject().read();
          // The response is begun only after read returns, so an exception from read goes straight
          // to the exception branch with no response started.
          responseOutputStream.beginSendResponse(cmdID);
          sendNoExceptionResponse();
          // send return value: byte[] read()
          
          // a null array is sent as length -1
          if (rm0 == null)
              responseOutputStream.sendInt(-1);
          else
          {
              // An array is sent as its length followed by each byte, so {7, 9} goes out as 2, 7,
              // 9, and an empty array sends just 0.
              responseOutputStream.sendInt(rm0.length);
              for (int i = 0; i < rm0.length; i++)
                  responseOutputStream.sendByte(rm0[i]);
          }
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x)
        {
          // Any other exception from the delegate is reported to the caller as a numbered remote
          // exception instead of being thrown out of processNextCommand.
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end byte[] read()
      
      // void setDataListener(MemoryMonitorDataListener)
      case 1:
        // The listener arrives as an int handle and is read before endRecvCommand, so every
        // argument is consumed while the command is still open.
        int a0 = commandInputStream.recvInt();
        // The stub class is looked up by name on first use and cached in the static field; the
        // registry result is cast to MemoryMonitorDataListenerStub and passed to the delegate.
        MemoryMonitorDataListenerStub m0 = (MemoryMonitorDataListenerStub) stubRegistry.getOrRegisterObjectStub(a0, (memoryMonitorDataListenerStubClass == null) ? (memoryMonitorDataListenerStubClass = classForName("com.sun.jme.services.memorymonitor.stubs.MemoryMonitorDataListenerStub")) : memoryMonitorDataListenerStubClass);
        commandInputStream.endRecvCommand(cmdID);
        try {
          getDelegateObject().setDataListener(m0);
          responseOutputStream.beginSendResponse(cmdID);
          sendNoExceptionResponse();
          // end void setDataListener()
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x) {
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end void setDataListener()
      
      // void startMonitor()
      case 2:
        commandInputStream.endRecvCommand(cmdID);
        try {
          getDelegateObject().startMonitor();
          responseOutputStream.beginSendResponse(cmdID);
          sendNoExceptionResponse();
          // end void startMonitor();
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x) {
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end void startMonitor();
      
      // void stopMonitor()
      case 3:
        commandInputStream.endRecvCommand(cmdID);
        try {
          getDelegateObject().stopMonitor();
          responseOutputStream.beginSendResponse(cmdID);
          sendNoExceptionResponse();
          // end void stopMonitor();
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x) {
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end void stopMonitor();
      
    }
  }
  
  // helper methods
  
  static Class classForName(String className)
  {
    try
    {
      // Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
      // callers need no throws clause and the catch (Exception) blocks do not catch it.
      return (Class.forName(className));
    }
    catch (ClassNotFoundException x)
    {
      throw (new NoClassDefFoundError(x.getMessage()));
    }
  }
  
  // state for helpers
  
  static Class memoryMonitorDataListenerStubClass;
  
}
