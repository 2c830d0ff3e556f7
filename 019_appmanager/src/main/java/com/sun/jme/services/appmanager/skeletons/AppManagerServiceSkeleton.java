/*
 * Server-side dispatcher that decodes one remote call, runs it on the local AppManagerService and
 * encodes the outcome. For a known method id, processNextCommand opens the command and reads the
 * id. It then reads that method's arguments in parameter order, closes the command, and only then
 * calls the delegate. A normal return gets a no-exception marker followed by any result. Any
 * exception other than CommException is turned into an exception id and sent back instead, while
 * CommException escapes to the caller of processNextCommand. Array results travel as an int length
 * (-1 for null) followed by their elements.
 */
package com.sun.jme.services.appmanager.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.appmanager.AppManagerService;
import com.sun.jme.services.appmanager.stubs.AppStateObserverStub;

public final class AppManagerServiceSkeleton extends BasicObjectSkeleton
{
    /**
     * Every case calls this inside its try block. If localObject is not an AppManagerService, the
     * ClassCastException is caught by the general clause and answered as a remote exception.
     */
    protected AppManagerService getDelegateObject()
    {
        return (AppManagerService)localObject;
    }

    /**
     * Handles exactly one call per invocation, and the same cmd value brackets both the request
     * read and the response write.
     */
    public void processNextCommand(int cmd)
        throws CommException
    {
        // Each request starts with the method id as an int, read right after beginRecvCommand.
        commandInputStream.beginRecvCommand(cmd);
        int methodId = commandInputStream.recvInt();

        // Ids 0 to 18 follow the alphabetical order of method names, with the overload that has
        // fewer parameters first. The ids are part of the wire format, so renumbering a case
        // changes which method a received id reaches.
        switch ( methodId )
        {
            // Request: the descrUrl string, then the useAutotester boolean. A successful reply
            // carries the marker, then the int result.
            case 7: // installMIDletSuite
            {
                String descrUrl = commandInputStream.recvString();
                boolean useAutotester = commandInputStream.recvBoolean();
                // All arguments are read and the command is closed before the delegate runs, so
                // the request is fully consumed whether the call returns or throws.
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    int _result = getDelegateObject().installMIDletSuite(descrUrl, useAutotester);
                    // The response begins only after the delegate returns. If the delegate throws,
                    // nothing of this response has been written, and the catch block starts its
                    // own.
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    // The int result comes after the marker, so the first item of a reply tells
                    // whether a result or an exception follows.
                    responseOutputStream.sendInt(_result);
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    // A communication failure ends processNextCommand instead of being answered.
                    // This clause must stay ahead of the general Exception clause, or such
                    // failures would be sent back as remote exceptions.
                    throw e;
                }
                catch ( Exception e )
                {
                    // Any other exception, including InstallServiceException or a runtime error
                    // from the delegate, is mapped to an id by the base class.
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    // The exception takes the place of the marker and result, so a failed call's
                    // reply carries no int even when the method returns one.
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Three-argument install reads urlJad, forceUpdate and suiteName in that order. Its
            // void result means success is answered with the marker alone.
            case 8: // installMIDletSuite
            {
                String urlJad = commandInputStream.recvString();
                boolean forceUpdate = commandInputStream.recvBoolean();
                String suiteName = commandInputStream.recvString();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().installMIDletSuite(urlJad, forceUpdate, suiteName);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // There are no arguments, so the command is closed straight after the method id.
            case 4: // getMIDletSuitesDescrs
            {
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    byte[] _result = getDelegateObject().getMIDletSuitesDescrs();
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();

                    // Null is sent as length -1 with no bytes after it, while an empty array is
                    // sent as length 0, so the two cases stay apart.
                    if ( _result == null )
                    {
                        responseOutputStream.sendInt(-1);
                    }
                    else
                    {
                        responseOutputStream.sendInt(_result.length);

                        // Each byte is written by its own sendByte call, so a 3-byte array becomes
                        // int 3 followed by three bytes.
                        for ( int $i = 0; $i < _result.length; $i++ )
                        {
                            responseOutputStream.sendByte(_result[$i]);
                        }
                    }

                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Four-argument run reads the suiteName, class_name and argv strings, then the flags
            // int, which is passed through unchanged.
            case 16: // runMIDletSuite
            {
                String suiteName = commandInputStream.recvString();
                String class_name = commandInputStream.recvString();
                String argv = commandInputStream.recvString();
                int flags = commandInputStream.recvInt();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().runMIDletSuite(suiteName, class_name, argv
                    , flags);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Three-argument run reads midletName and storageName, then flags. It shares its
            // method name with case 16, but the argument layout is chosen by the id alone.
            case 15: // runMIDletSuite
            {
                String midletName = commandInputStream.recvString();
                String storageName = commandInputStream.recvString();
                int flags = commandInputStream.recvInt();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().runMIDletSuite(midletName, storageName, flags);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // suiteId is read as an int before className, matching the parameter order of
            // stopMIDletSuite(int, String).
            case 17: // stopMIDletSuite
            {
                int suiteId = commandInputStream.recvInt();
                String className = commandInputStream.recvString();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().stopMIDletSuite(suiteId, className);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Stop by names reads midletName, className and storageName. Pause (10) and resume
            // (14) use the same three-string layout.
            case 18: // stopMIDletSuite
            {
                String midletName = commandInputStream.recvString();
                String className = commandInputStream.recvString();
                String storageName = commandInputStream.recvString();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().stopMIDletSuite(midletName, className, storageName);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Same three-string request as case 18, dispatched to pauseMIDletSuite, with a
            // marker-only success reply.
            case 10: // pauseMIDletSuite
            {
                String midletName = commandInputStream.recvString();
                String className = commandInputStream.recvString();
                String storageName = commandInputStream.recvString();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().pauseMIDletSuite(midletName, className, storageName);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Resume mirrors pause: the same argument order and a void result.
            case 14: // resumeMIDletSuite
            {
                String midletName = commandInputStream.recvString();
                String className = commandInputStream.recvString();
                String storageName = commandInputStream.recvString();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().resumeMIDletSuite(midletName, className, storageName);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Remove by name reads midletName, then storageName.
            case 13: // removeMIDletSuite
            {
                String midletName = commandInputStream.recvString();
                String storageName = commandInputStream.recvString();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().removeMIDletSuite(midletName, storageName);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Remove by id reads only the suite id int.
            case 12: // removeMIDletSuite
            {
                int suiteId = commandInputStream.recvInt();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().removeMIDletSuite(suiteId);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Reads five arguments in order: descrUrl, useAutotester, suiteName, async and flags.
            // flags is passed through as received, for example 3 for FLAG_RUN_DEBUG |
            // FLAG_RUN_SUSPENDED.
            case 1: // executeMIDletSuite
            {
                String descrUrl = commandInputStream.recvString();
                boolean useAutotester = commandInputStream.recvBoolean();
                String suiteName = commandInputStream.recvString();
                boolean async = commandInputStream.recvBoolean();
                int flags = commandInputStream.recvInt();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    int _result = getDelegateObject().executeMIDletSuite(descrUrl, useAutotester
                    , suiteName, async, flags);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    // As in case 7, the int result follows the marker and is written only on
                    // success.
                    responseOutputStream.sendInt(_result);
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Uses the same length-prefixed encoding as case 4, but with string elements, so
            // {"a","b"} goes out as 2, "a", "b".
            case 3: // getInstalledAppList
            {
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    String[] _result = getDelegateObject().getInstalledAppList();
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();

                    if ( _result == null )
                    {
                        responseOutputStream.sendInt(-1);
                    }
                    else
                    {
                        responseOutputStream.sendInt(_result.length);

                        for ( int $i = 0; $i < _result.length; $i++ )
                        {
                            // A null element is handed to sendString as it is, and only a null
                            // array gets the -1 length.
                            responseOutputStream.sendString(_result[$i]);
                        }
                    }

                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Storage names use the string-array encoding of case 3.
            case 6: // getStorageNames
            {
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    String[] _result = getDelegateObject().getStorageNames();
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();

                    if ( _result == null )
                    {
                        responseOutputStream.sendInt(-1);
                    }
                    else
                    {
                        responseOutputStream.sendInt(_result.length);

                        for ( int $i = 0; $i < _result.length; $i++ )
                        {
                            responseOutputStream.sendString(_result[$i]);
                        }
                    }

                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Storage ids use the same length prefix with int elements, so {4, 9} becomes 2, 4, 9.
            case 5: // getStorageIds
            {
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    int[] _result = getDelegateObject().getStorageIds();
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();

                    if ( _result == null )
                    {
                        responseOutputStream.sendInt(-1);
                    }
                    else
                    {
                        responseOutputStream.sendInt(_result.length);

                        for ( int $i = 0; $i < _result.length; $i++ )
                        {
                            responseOutputStream.sendInt(_result[$i]);
                        }
                    }

                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // The autotester launch reads script, then storageName, and success carries only the
            // marker.
            case 9: // launchAutotester
            {
                String script = commandInputStream.recvString();
                String storageName = commandInputStream.recvString();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().launchAutotester(script, storageName);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Reads suiteId and answers with the int state returned by the delegate, after the
            // marker.
            case 2: // getAppState
            {
                int suiteId = commandInputStream.recvInt();
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    int _result = getDelegateObject().getAppState(suiteId);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.sendInt(_result);
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // The observer arrives as an int id, not an object. The stub registry turns that id
            // into an AppStateObserverStub, and the delegate receives this stub in place of the
            // caller's observer.
            case 0: // addAppStateObserver
            {
                int _stubId_observer = commandInputStream.recvInt();
                // The stub lookup happens before endRecvCommand, so it counts as part of reading
                // the request.
                AppStateObserverStub _stub_observer = (AppStateObserverStub)stubRegistry
                            .getOrRegisterObjectStub(_stubId_observer, AppStateObserverStub.class);
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().addAppStateObserver(_stub_observer);
                    responseOutputStream.beginSendResponse(cmd);
                    // Registration returns nothing, so success is the marker alone.
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // Removal resolves the id through the same registry call. The delegate can match it to
            // the observer added earlier only if the registry yields an equivalent stub for the
            // same id.
            case 11: // removeAppStateObserver
            {
                int _stubId_observer = commandInputStream.recvInt();
                AppStateObserverStub _stub_observer = (AppStateObserverStub)stubRegistry
                            .getOrRegisterObjectStub(_stubId_observer, AppStateObserverStub.class);
                commandInputStream.endRecvCommand(cmd);

                try
                {
                    getDelegateObject().removeAppStateObserver(_stub_observer);
                    responseOutputStream.beginSendResponse(cmd);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(cmd);
                }
                catch ( CommException e )
                {
                    throw e;
                }
                catch ( Exception e )
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(cmd);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(cmd);
                }
            }
            break;

            // An unknown id reads no arguments, does not call endRecvCommand, and sends no
            // response.
            default:
            break;
        }
    }
}
