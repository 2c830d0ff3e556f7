/*
 * Serves incoming remote calls on a ProfilerObserver, where method number 0, the only one handled,
 * invokes processProfileData. The int, String and int handle arguments are read in that order from
 * commandInputStream, and the handle becomes a ProfilerRecordStreamStub through stubRegistry. Only
 * then is the command closed and the delegate called. The response under the same command ID
 * carries either a no-exception marker or an exception id with the exception.
 */
package com.sun.jme.services.profiler.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.ProfilerObserver;
import com.sun.jme.services.profiler.stubs.ProfilerRecordStreamStub;

public final class ProfilerObserverSkeleton extends BasicObjectSkeleton
 {
  // Methods
  protected ProfilerObserver getDelegateObject()
  {
    return (ProfilerObserver)localObject;
  }

  public void processNextCommand(int cmdID) throws CommException
  {
    int numExceptions;
    int methodID;
    commandInputStream.beginRecvCommand(cmdID);
    methodID = commandInputStream.recvInt();
    switch (methodID)
    {
      
      // void processProfileData(int, String, ProfilerRecordStream)
      case 0:
        // Arguments are read in the order the sender writes them: int, String, then the stream
        // handle; reordering these reads would misparse the command.
        int m0 = commandInputStream.recvInt();
        String m1 = commandInputStream.recvString();
        int a2 = commandInputStream.recvInt();
        // profilerRecordStreamStubClass is filled by classForName on first use and reused
        // afterwards.
        ProfilerRecordStreamStub m2 = (ProfilerRecordStreamStub) stubRegistry.getOrRegisterObjectStub(a2, (profilerRecordStreamStubClass == null) ? (profilerRecordStreamStubClass = classForName("com.sun.jme.services.profiler.stubs.ProfilerRecordStreamStub")) : profilerRecordStreamStubClass);
        commandInputStream.endRecvCommand(cmdID);
        try {
          getDelegateObject().processProfileData(m0, m1, m2);
          responseOutputStream.beginSendResponse(cmdID);
          sendNoExceptionResponse();
          // end void processProfileData()
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x) {
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end void processProfileData()
      
    }
  }
  
  // helper methods
  
  static Class classForName(String className)
  {
    try
    {
      return (Class.forName(className));
    }
    catch (ClassNotFoundException x)
    {
      throw (new NoClassDefFoundError(x.getMessage()));
    }
  }
  
  // state for helpers
  
  static Class profilerRecordStreamStubClass;
  
}
