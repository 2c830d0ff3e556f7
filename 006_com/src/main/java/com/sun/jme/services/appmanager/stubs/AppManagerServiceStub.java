/*
 * Client-side proxy for the application manager service: each interface method turns its call into
 * one remote command and blocks until the matching response arrives. Every method follows the same
 * sequence: open a command with the inherited object id, send an operation code, write the
 * arguments in a fixed order, close the command, then read the response for the same rpcId. A
 * response carries either an exception, which is rethrown, or the return value. Observer arguments
 * go out as the object id of a locally registered skeleton. That skeleton's class is loaded once
 * and cached in a static field shared by the two observer methods.
 */
package com.sun.jme.services.appmanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.ObjectSkeleton;
import com.sun.jme.services.appmanager.AppManagerService;
import com.sun.jme.services.appmanager.AppManagerServiceException;
import com.sun.jme.services.appmanager.AppStateObserver;

/**
 * Every member is a generated-style marshaller. The operation codes 0 to 18 run in alphabetical
 * order of method name, with overloads numbered in declaration order. Adding, removing or renaming
 * a method therefore shifts the codes of the methods after it. The far end decodes by the same
 * code, so both sides must agree.
 */
public final class AppManagerServiceStub extends BasicObjectStub
                                         implements AppManagerService
{
  /**
   * The observer is not sent itself. It is exposed through a skeleton, and only that skeleton's
   * object id crosses the link. The remote side can then call back into this process through
   * AppStateObserverStub-style calls on that id.
   */
  public void addAppStateObserver(AppStateObserver appStateObserver)
      throws CommException
  {
    // The rpcId returned here pairs this command with its response. The same value must be passed
    // to endSendCommand, beginRecvResponse and endRecvResponse.
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    // Operation code 0 selects the remote method. Arguments follow immediately, and the receiver
    // reads them in exactly this order.
    commandOutputStream.sendInt(0);

    // The skeleton class is resolved lazily on first use and cached in
    // appStateObserverSkeletonClass. Later calls reuse the cached Class instead of calling
    // Class.forName again. The same expression appears in removeAppStateObserver, so either method
    // may be the one that loads it.
    ObjectSkeleton param0Skeleton = skeletonRegistry.getOrRegisterObjectSkeleton(appStateObserver,
      appStateObserverSkeletonClass==null
        ? (appStateObserverSkeletonClass = loadClass("com.sun.jme.services.appmanager.skeletons.AppStateObserverSkeleton"))
        : appStateObserverSkeletonClass
    );
    // Only the integer id is written. The observer's identity on the wire is whatever id the
    // registry assigned to its skeleton.
    commandOutputStream.sendInt(param0Skeleton.getObjectId());

    commandOutputStream.endSendCommand(rpcId);

    // Sending and receiving are strictly sequential. The call blocks here until the response
    // tagged with this rpcId is available.
    responseInputStream.beginRecvResponse(rpcId);
    // A null result means the remote call completed normally. A non-null result is the exception
    // the remote side reported, and the response body then holds no return value.
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        // The response is closed before the exception is thrown, so the stream is left positioned
        // after this rpcId on both the error and success paths.
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // The local variable is typed Exception, so this catch-all is what lets the method compile
      // with its narrower throws clause. Anything that is not a CommException or RuntimeException
      // ends up here. It is replaced by an IllegalStateException that carries no message and no
      // cause, so the remote exception's details are not passed to the caller.
      throw new IllegalStateException();
    }
  }

  /**
   * Operation code 1. The wire order is name, test flag, class name, foreground flag, then authId,
   * and the receiver must read these five values in the same sequence. The int read from the
   * response is returned as-is.
   */
  public int executeMIDletSuite(
      String midletSuiteName,
      boolean listAsTest,
      String className,
      boolean startInForeground,
      int authId)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(1);

    commandOutputStream.sendString(midletSuiteName);

    commandOutputStream.sendBoolean(listAsTest);

    commandOutputStream.sendString(className);

    commandOutputStream.sendBoolean(startInForeground);

    commandOutputStream.sendInt(authId);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    // The compiler accepts returning retVal after the try, because every path that skips the
    // assignment throws.
    int retVal;
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      else
      {
        retVal = responseInputStream.recvInt();
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }

    // Reached only when the response held no exception and its int was read successfully.
    return retVal;
  }

  /**
   * Operation code 2. The isolate id is sent as a single int, and the state comes back as a single
   * int.
   */
  public int getAppState(int isolateId)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(2);

    commandOutputStream.sendInt(isolateId);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    int retVal;
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      else
      {
        retVal = responseInputStream.recvInt();
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }

    return retVal;
  }

  /**
   * Operation code 3. The array is decoded from a length prefix followed by that many strings.
   */
  public java.lang.String[] getInstalledAppList()
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(3);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    java.lang.String[] retVal;
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      else
      {
        int retVal$length;
        // A length of -1 encodes a null array. For example, the sequence 2, "a", "b" gives
        // {"a","b"}, and 0 gives an empty array. Any other negative length makes the allocation
        // below throw NegativeArraySizeException, which the RuntimeException catch rethrows
        // unchanged.
        retVal$length = responseInputStream.recvInt();
        if (retVal$length == -1)
        {
          retVal = null;
        }
        else
        {
          retVal = new java.lang.String[retVal$length];
          // The loop reads exactly retVal$length strings. The endRecvResponse call after the loop
          // assumes nothing else remains in this response.
          for (int i = 0; i < retVal.length; i++)
          {
            retVal[i] = responseInputStream.recvString();
          }
        }
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }

    return retVal;
  }

  /**
   * Operation code 4. The throws clause omits AppManagerServiceException. Any checked exception
   * the remote side reports therefore reaches the caller only as an IllegalStateException.
   */
  public java.lang.String getMIDletSuitesDescrs()
      throws CommException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(4);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    java.lang.String retVal;
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      else
      {
        retVal = responseInputStream.recvString();
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }

    return retVal;
  }

  /**
   * Operation code 5. This method uses the same -1-means-null length prefix as
   * getInstalledAppList, but the elements are ints.
   */
  public int[] getStorageIds()
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(5);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    int[] retVal;
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      else
      {
        int retVal$length;
        retVal$length = responseInputStream.recvInt();
        // For example, the sequence 3, 10, 11, 12 decodes to {10,11,12}, and -1 decodes to null.
        if (retVal$length == -1)
        {
          retVal = null;
        }
        else
        {
          retVal = new int[retVal$length];
          for (int i = 0; i < retVal.length; i++)
          {
            retVal[i] = responseInputStream.recvInt();
          }
        }
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }

    return retVal;
  }

  /**
   * Operation code 6. The decoding is identical to getInstalledAppList: a length prefix, with -1
   * meaning null, followed by that many strings.
   */
  public java.lang.String[] getStorageNames()
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(6);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    java.lang.String[] retVal;
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      else
      {
        int retVal$length;
        retVal$length = responseInputStream.recvInt();
        if (retVal$length == -1)
        {
          retVal = null;
        }
        else
        {
          retVal = new java.lang.String[retVal$length];
          for (int i = 0; i < retVal.length; i++)
          {
            retVal[i] = responseInputStream.recvString();
          }
        }
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }

    return retVal;
  }

  /**
   * Operation code 7. This overload returns the int from the response. The three-argument overload
   * uses code 8 and reads no value.
   */
  public int installMIDletSuite(java.lang.String jarUrl, boolean force)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(7);

    commandOutputStream.sendString(jarUrl);

    commandOutputStream.sendBoolean(force);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    int retVal;
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      else
      {
        retVal = responseInputStream.recvInt();
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }

    return retVal;
  }

  /**
   * Operation code 8. The wire order is jarUrl, force, jadUrl. The response carries only a
   * possible exception, so a successful call just closes it.
   */
  public void installMIDletSuite(
      java.lang.String jarUrl,
      boolean force,
      java.lang.String jadUrl)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(8);

    commandOutputStream.sendString(jarUrl);

    commandOutputStream.sendBoolean(force);

    commandOutputStream.sendString(jadUrl);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Operation code 9. The two strings are sent in parameter order, and no value is read back.
   */
  public void launchAutotester(java.lang.String midletSuiteName, java.lang.String isolateName)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(9);

    commandOutputStream.sendString(midletSuiteName);

    commandOutputStream.sendString(isolateName);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Operation code 10. Vendor, name and version are sent in that order. resumeMIDletSuite and the
   * string overload of stopMIDletSuite use the same order.
   */
  public void pauseMIDletSuite(java.lang.String suiteVendor, java.lang.String suiteName, java.lang.String suiteVersion)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(10);

    commandOutputStream.sendString(suiteVendor);

    commandOutputStream.sendString(suiteName);

    commandOutputStream.sendString(suiteVersion);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Operation code 11. The observer is identified by its skeleton's object id, as in
   * addAppStateObserver. Removal works only if this call yields the same id that was sent when the
   * observer was added.
   */
  public void removeAppStateObserver(AppStateObserver appStateObserver)
      throws CommException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(11);

    // The same registry lookup and lazily cached skeleton class used in addAppStateObserver.
    ObjectSkeleton param0Skeleton = skeletonRegistry.getOrRegisterObjectSkeleton(appStateObserver,
      appStateObserverSkeletonClass==null
        ? (appStateObserverSkeletonClass = loadClass("com.sun.jme.services.appmanager.skeletons.AppStateObserverSkeleton"))
        : appStateObserverSkeletonClass
    );
    commandOutputStream.sendInt(param0Skeleton.getObjectId());

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Operation code 12. The suite is selected by its numeric id. The string overload below uses
   * code 13 and sends vendor and name.
   */
  public void removeMIDletSuite(int midletSuiteId)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(12);

    commandOutputStream.sendInt(midletSuiteId);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Operation code 13. No version is sent, unlike pause, resume, run and stop, which identify a
   * suite by three strings.
   */
  public void removeMIDletSuite(java.lang.String suiteVendor, java.lang.String suiteName)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(13);

    commandOutputStream.sendString(suiteVendor);

    commandOutputStream.sendString(suiteName);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Operation code 14. Arguments are sent in the same vendor, name, version order as
   * pauseMIDletSuite.
   */
  public void resumeMIDletSuite(java.lang.String suiteVendor, java.lang.String suiteName, java.lang.String suiteVersion)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(14);

    commandOutputStream.sendString(suiteVendor);

    commandOutputStream.sendString(suiteName);

    commandOutputStream.sendString(suiteVersion);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Operation code 15. The wire order is suite id, class name, authId. The string-identified
   * overload below uses code 16.
   */
  public void runMIDletSuite(int midletSuiteId, java.lang.String className, int authId)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(15);

    commandOutputStream.sendInt(midletSuiteId);

    commandOutputStream.sendString(className);

    commandOutputStream.sendInt(authId);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Operation code 16. Vendor, name and version precede authId, so authId is the last value on the
   * wire.
   */
  public void runMIDletSuite(java.lang.String midletSuiteVendor, java.lang.String midletSuiteName, java.lang.String midletSuiteVersion, int authId)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(16);

    commandOutputStream.sendString(midletSuiteVendor);

    commandOutputStream.sendString(midletSuiteName);

    commandOutputStream.sendString(midletSuiteVersion);

    commandOutputStream.sendInt(authId);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Operation code 17. The suite id is sent followed by the class name. The string overload uses
   * code 18.
   */
  public void stopMIDletSuite(int midletSuiteId, java.lang.String className)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(17);

    commandOutputStream.sendInt(midletSuiteId);

    commandOutputStream.sendString(className);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Operation code 18. Vendor, name and version are sent in that order, and no value is read back.
   */
  public void stopMIDletSuite(java.lang.String midletSuiteVendor, java.lang.String midletSuiteName, java.lang.String midletSuiteVersion)
      throws CommException, AppManagerServiceException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(18);

    commandOutputStream.sendString(midletSuiteVendor);

    commandOutputStream.sendString(midletSuiteName);

    commandOutputStream.sendString(midletSuiteVersion);

    commandOutputStream.endSendCommand(rpcId);

    responseInputStream.beginRecvResponse(rpcId);
    Exception exception = recvExceptionResponse();
    try
    {
      if (exception != null)
      {
        responseInputStream.endRecvResponse(rpcId);
        throw exception;
      }
      responseInputStream.endRecvResponse(rpcId);
    }
    catch (CommException e)
    {
      throw e;
    }
    catch (AppManagerServiceException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Shared cache of the observer skeleton class. It is null until the first observer call, then
   * set once and reused. The check-then-assign is not synchronized, so concurrent first calls may
   * each run loadClass.
   */
  static java.lang.Class appStateObserverSkeletonClass;

  /**
   * Resolves a class by name through Class.forName and returns it for use as a skeleton type.
   */
  static java.lang.Class loadClass(java.lang.String className)
  {
    try
    {
      return java.lang.Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The checked ClassNotFoundException is turned into a NoClassDefFoundError. Callers need not
      // declare it, and a missing class surfaces as an Error carrying only the original message.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
