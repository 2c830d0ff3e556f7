/*
 * Serves incoming remote calls on a ProfilerService: method numbers 0 to 6 select
 * addProfilerObserver, freeSnapshotData, isProfileDataAvailable, removeAllObservers,
 * removeProfilerObserver, setLoggingObserver and setNetworkMonitorObserver. For each command,
 * processNextCommand reads the method number and any object handle, closes the command, calls the
 * delegate, and writes a response under the same cmdID. Object arguments arrive as int handles and
 * are mapped to stubs through stubRegistry. Each stub class is resolved once by name and cached in
 * a static field shared by all instances. Delegate exceptions are sent back as an exception id
 * plus the exception, while CommException is rethrown.
 */
package com.sun.jme.services.profiler.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.ProfilerService;
import com.sun.jme.services.profiler.stubs.LoggingObserverStub;
import com.sun.jme.services.profiler.stubs.NetworkMonitorObserverStub;
import com.sun.jme.services.profiler.stubs.ProfilerObserverStub;

public final class ProfilerServiceSkeleton extends BasicObjectSkeleton
 {
  // Methods
  protected ProfilerService getDelegateObject()
  {
    // Casts the inherited localObject; the call sits inside each try block, so a
    // ClassCastException here is reported through the exception branch.
    return (ProfilerService)localObject;
  }

  public void processNextCommand(int cmdID) throws CommException
  {
    int numExceptions;
    int methodID;
    // Begin and end calls on both streams use the same cmdID, which pairs the response with the
    // request.
    commandInputStream.beginRecvCommand(cmdID);
    methodID = commandInputStream.recvInt();
    switch (methodID)
    {
      
      // void addProfilerObserver(ProfilerObserver)
      case 0:
        // The observer arrives as an int handle and is turned into a stub before the command is
        // closed, so the delegate receives a ProfilerObserverStub rather than the caller's own
        // object.
        int a0 = commandInputStream.recvInt();
        // profilerObserverStubClass is also used by case 4, so whichever of add or remove runs
        // first resolves the class and the other reuses it.
        ProfilerObserverStub m0 = (ProfilerObserverStub) stubRegistry.getOrRegisterObjectStub(a0, (profilerObserverStubClass == null) ? (profilerObserverStubClass = classForName("com.sun.jme.services.profiler.stubs.ProfilerObserverStub")) : profilerObserverStubClass);
        commandInputStream.endRecvCommand(cmdID);
        try {
          getDelegateObject().addProfilerObserver(m0);
          responseOutputStream.beginSendResponse(cmdID);
          sendNoExceptionResponse();
          // end void addProfilerObserver()
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x) {
          // Exceptions other than CommException are answered with an id from getRemoteExceptionId
          // and the exception itself, so the fault is reported in the response rather than thrown
          // out of processNextCommand.
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end void addProfilerObserver()
      
      // void freeSnapshotData()
      case 1:
        // Commands with no arguments are closed right after the method number is read.
        commandInputStream.endRecvCommand(cmdID);
        try {
          getDelegateObject().freeSnapshotData();
          responseOutputStream.beginSendResponse(cmdID);
          sendNoExceptionResponse();
          // end void freeSnapshotData();
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x) {
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end void freeSnapshotData();
      
      // boolean isProfileDataAvailable()
      case 2:
        commandInputStream.endRecvCommand(cmdID);
        boolean rm0;
        try {
          // rm0 is assigned and used only inside try, since the exception branch sends no return
          // value.
          rm0 = getDelegateObject().isProfileDataAvailable();
          responseOutputStream.beginSendResponse(cmdID);
          // The boolean return value follows the no-exception marker inside the same response.
          sendNoExceptionResponse();
          // send return value: boolean isProfileDataAvailable()
          responseOutputStream.sendBoolean(rm0);
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x) {
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end boolean isProfileDataAvailable()
      
      // void removeAllObservers()
      case 3:
        commandInputStream.endRecvCommand(cmdID);
        try {
          getDelegateObject().removeAllObservers();
          responseOutputStream.beginSendResponse(cmdID);
          sendNoExceptionResponse();
          // end void removeAllObservers();
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x) {
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end void removeAllObservers();
      
      // void removeProfilerObserver(ProfilerObserver)
      case 4:
        int a4 = commandInputStream.recvInt();
        // Uses the same handle-to-stub lookup and cached class as addProfilerObserver, so the
        // delegate again receives a ProfilerObserverStub for the handle.
        ProfilerObserverStub m4 = (ProfilerObserverStub) stubRegistry.getOrRegisterObjectStub(a4, (profilerObserverStubClass == null) ? (profilerObserverStubClass = classForName("com.sun.jme.services.profiler.stubs.ProfilerObserverStub")) : profilerObserverStubClass);
        commandInputStream.endRecvCommand(cmdID);
        try {
          getDelegateObject().removeProfilerObserver(m4);
          responseOutputStream.beginSendResponse(cmdID);
          sendNoExceptionResponse();
          // end void removeProfilerObserver()
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x) {
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end void removeProfilerObserver()
      
      // void setLoggingObserver(LoggingObserver)
      case 5:
        int a5 = commandInputStream.recvInt();
        // loggingObserverStubClass is resolved only by this case and is cached for later
        // setLoggingObserver commands.
        LoggingObserverStub m5 = (LoggingObserverStub) stubRegistry.getOrRegisterObjectStub(a5, (loggingObserverStubClass == null) ? (loggingObserverStubClass = classForName("com.sun.jme.services.profiler.stubs.LoggingObserverStub")) : loggingObserverStubClass);
        commandInputStream.endRecvCommand(cmdID);
        try {
          getDelegateObject().setLoggingObserver(m5);
          responseOutputStream.beginSendResponse(cmdID);
          sendNoExceptionResponse();
          // end void setLoggingObserver()
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x) {
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end void setLoggingObserver()
      
      // void setNetworkMonitorObserver(NetworkMonitorObserver)
      case 6:
        int a6 = commandInputStream.recvInt();
        // networkMonitorObserverStubClass is resolved only by this case and is cached for later
        // setNetworkMonitorObserver commands.
        NetworkMonitorObserverStub m6 = (NetworkMonitorObserverStub) stubRegistry.getOrRegisterObjectStub(a6, (networkMonitorObserverStubClass == null) ? (networkMonitorObserverStubClass = classForName("com.sun.jme.services.profiler.stubs.NetworkMonitorObserverStub")) : networkMonitorObserverStubClass);
        commandInputStream.endRecvCommand(cmdID);
        try {
          getDelegateObject().setNetworkMonitorObserver(m6);
          responseOutputStream.beginSendResponse(cmdID);
          sendNoExceptionResponse();
          // end void setNetworkMonitorObserver()
          responseOutputStream.endSendResponse(cmdID);
        }
        catch (CommException x) { throw x; } // don't catch I/O errors again
        catch (Exception x) {
          numExceptions = getRemoteExceptionId(x);
          responseOutputStream.beginSendResponse(cmdID);
          sendExceptionResponse(numExceptions, x);
          responseOutputStream.endSendResponse(cmdID);
        }
        break; // end void setNetworkMonitorObserver()
      
    }
  }
  
  // helper methods
  
  static Class classForName(String className)
  {
    try
    {
      // Class.forName resolves the stub class by its fully qualified name, as given in each case
      // above.
      return (Class.forName(className));
    }
    catch (ClassNotFoundException x)
    {
      // The Error is raised from lookups made outside the try blocks, so it leaves
      // processNextCommand before the command is closed and without any response being sent.
      throw (new NoClassDefFoundError(x.getMessage()));
    }
  }
  
  // state for helpers
  
  static Class profilerObserverStubClass;
  /**
   * Cached LoggingObserverStub class, null until the first setLoggingObserver command.
   */
  static Class loggingObserverStubClass;
  /**
   * Cached NetworkMonitorObserverStub class, null until the first setNetworkMonitorObserver
   * command.
   */
  static Class networkMonitorObserverStubClass;
  
}
