/*
 * Client-side proxy that forwards application and AMS events to a remote observer. Each call sends
 * an operation code and its arguments under one rpcId, then waits for a response that is either
 * empty or an exception. A remote CommException or RuntimeException is rethrown as-is. Any other
 * exception becomes an IllegalStateException with no message.
 */
package com.sun.jme.services.appmanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.appmanager.AppStateObserver;

public final class AppStateObserverStub extends BasicObjectStub
                                        implements AppStateObserver
{
  /**
   * Operation code 0. The string is sent before the int, matching the parameter order.
   */
  public void handleAmsEvent(java.lang.String arg0, int arg1)
      throws CommException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(0);

    commandOutputStream.sendString(arg0);

    commandOutputStream.sendInt(arg1);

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
   * Operation code 1. The wire order is int, string, int. No value is read back on success.
   */
  public void handleAppEvent(int arg0, java.lang.String arg1, int arg2)
      throws CommException
  {
    int rpcId = commandOutputStream.beginSendCommand(objectId);

    commandOutputStream.sendInt(1);

    commandOutputStream.sendInt(arg0);

    commandOutputStream.sendString(arg1);

    commandOutputStream.sendInt(arg2);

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
}
