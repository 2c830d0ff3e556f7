/*
 * Client-side proxy for AppManagerService. Each method opens a command addressed to objectId and
 * writes a method number from 0 to 18, then its arguments, then ends the command. It then reads
 * the response under the same command id: first an optional exception, then the return value if
 * the method has one. Observer arguments are not serialized; a skeleton is obtained for them from
 * skeletonRegistry and only its object id is sent. Method numbers and argument order must stay in
 * step with the server-side dispatcher, which decodes purely by position.
 */
package com.sun.jme.services.appmanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.ObjectSkeleton;
import com.sun.jme.services.appmanager.AppManagerService;
import com.sun.jme.services.appmanager.AppManagerServiceException;
import com.sun.jme.services.appmanager.AppStateObserver;
import com.sun.jme.services.appmanager.skeletons.AppStateObserverSkeleton;

/**
 * Stub class for interface {@link
 * com.sun.jme.services.appmanager.AppManagerService}.
 */
public final class AppManagerServiceStub extends BasicObjectStub
    implements AppManagerService {

    public AppManagerServiceStub() {
    }

    /**
     * Method number 0; the observer is passed by reference through a skeleton id rather than by
     * value.
     */
    public void addAppStateObserver(AppStateObserver observer)
        throws CommException {

        // The command id returned here pairs this request with its response; the same value goes
        // to every begin/end call below, for both the command and the response.
        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(0);


        /* arguments */

        ObjectSkeleton observerSkeleton =
            skeletonRegistry.getOrRegisterObjectSkeleton(
                observer,
                AppStateObserverSkeleton.class);

        // Only the skeleton's object id crosses the wire, giving the remote side a handle it can
        // use to address calls back to the skeleton that wraps observer.
        commandOutputStream.sendInt(observerSkeleton.getObjectId());


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            // The exception slot is read before any return value; a null result means the remote
            // call completed normally.
            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    // The response is ended before the throw so that begin and end calls stay
                    // paired on the error path as well as on the normal path.
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                // Communication failures pass through unchanged.
                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                // This method declares no AppManagerServiceException, so any checked exception
                // other than CommException, including a service exception sent by the remote side,
                // is replaced by a bare IllegalStateException and the original is dropped.
                throw new IllegalStateException();
            }
    }

    /**
     * Method number 1; the five arguments are written in declaration order, and a single int comes
     * back on success.
     */
    public int executeMIDletSuite(String descrUrl, boolean useAutotester, String suiteName, boolean async, int flags)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(1);


        /* arguments */

        commandOutputStream.sendString(descrUrl);

        // Booleans, strings and ints each use their own send call, so changing a parameter's type
        // changes the wire layout as well as the signature.
        commandOutputStream.sendBoolean(useAutotester);

        commandOutputStream.sendString(suiteName);

        commandOutputStream.sendBoolean(async);

        commandOutputStream.sendInt(flags);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                // The result is read only after the exception check; a successful response for
                // this method carries exactly one int after the empty exception slot.
                final int result;

                /* non-void return value */

                result = responseInputStream.recvInt();


                responseInputStream.endRecvResponse(commandId);

                return result;

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                // AppManagerServiceException is declared by this method, so a service error from
                // the remote side reaches the caller as it was received instead of being wrapped.
                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                // Any other checked exception is not declared, so it is replaced by
                // IllegalStateException with no cause attached.
                throw new IllegalStateException();
            }
    }

    /**
     * Method number 2 with one int argument; the int result is decoded exactly as in
     * executeMIDletSuite.
     */
    public int getAppState(int suiteId)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(2);


        /* arguments */

        commandOutputStream.sendInt(suiteId);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                final int result;

                /* non-void return value */

                result = responseInputStream.recvInt();


                responseInputStream.endRecvResponse(commandId);

                return result;

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * Method number 3 takes no arguments, so the command holds only the method number.
     */
    public String[] getInstalledAppList()
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(3);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                final String[] result;

                /* non-void return value */

                int length;
                // The array arrives as a length followed by its elements, with -1 meaning null:
                // for example 2, "a", "b" decodes to a two-element array, and 0 decodes to an
                // empty array rather than null.
                if ((length = responseInputStream.recvInt()) == -1) {
                    result = null;
                } else {
                    result = new String[length];
                    for (int index = 0; index < length; index++) {

                        // Strings are read one per element in order, so element positions are
                        // preserved.
                        result[index] = responseInputStream.recvString();
                    }
                }


                responseInputStream.endRecvResponse(commandId);

                return result;

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * Method number 4; only CommException is declared, so a remote AppManagerServiceException ends
     * up as IllegalStateException in the last catch.
     */
    public byte[] getMIDletSuitesDescrs()
        throws CommException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(4);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                final byte[] result;

                /* non-void return value */

                int length;
                // Same -1-means-null length prefix as the string lists, but each element is a
                // single byte read one call at a time.
                if ((length = responseInputStream.recvInt()) == -1) {
                    result = null;
                } else {
                    result = new byte[length];
                    for (int index = 0; index < length; index++) {

                        result[index] = responseInputStream.recvByte();
                    }
                }


                responseInputStream.endRecvResponse(commandId);

                return result;

            } catch (CommException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                // Every checked exception except CommException lands here, because this method
                // declares nothing else.
                throw new IllegalStateException();
            }
    }

    /**
     * Method number 5 with no arguments; the result is an int array.
     */
    public int[] getStorageIds()
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(5);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                final int[] result;

                /* non-void return value */

                int length;
                // A length of -1 gives null; otherwise that many ints follow, e.g. 3, 10, 20, 30
                // decodes to a three-element array.
                if ((length = responseInputStream.recvInt()) == -1) {
                    result = null;
                } else {
                    result = new int[length];
                    for (int index = 0; index < length; index++) {

                        result[index] = responseInputStream.recvInt();
                    }
                }


                responseInputStream.endRecvResponse(commandId);

                return result;

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * Method number 6; decoding is identical to getInstalledAppList, and the two methods differ
     * only in the method number sent.
     */
    public String[] getStorageNames()
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(6);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                final String[] result;

                /* non-void return value */

                int length;
                if ((length = responseInputStream.recvInt()) == -1) {
                    result = null;
                } else {
                    result = new String[length];
                    for (int index = 0; index < length; index++) {

                        result[index] = responseInputStream.recvString();
                    }
                }


                responseInputStream.endRecvResponse(commandId);

                return result;

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * First installMIDletSuite overload, method number 7. The remote side tells the two overloads
     * apart only by this number, so swapping 7 and 8 would make it decode the wrong argument list.
     */
    public int installMIDletSuite(String descrUrl, boolean useAutotester)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(7);


        /* arguments */

        commandOutputStream.sendString(descrUrl);

        // Two arguments only; unlike method 8 there is no suite name, and the call returns an int.
        commandOutputStream.sendBoolean(useAutotester);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                // The int result follows the empty exception slot, as in getAppState.
                final int result;

                /* non-void return value */

                result = responseInputStream.recvInt();


                responseInputStream.endRecvResponse(commandId);

                return result;

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * Second installMIDletSuite overload, method number 8: urlJad, then forceUpdate, then
     * suiteName, with no return value.
     */
    public void installMIDletSuite(String urlJad, boolean forceUpdate, String suiteName)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(8);


        /* arguments */

        commandOutputStream.sendString(urlJad);

        commandOutputStream.sendBoolean(forceUpdate);

        commandOutputStream.sendString(suiteName);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * Method number 9: two strings, script then storageName; their order on the wire is fixed by
     * the write order below.
     */
    public void launchAutotester(String script, String storageName)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(9);


        /* arguments */

        commandOutputStream.sendString(script);

        commandOutputStream.sendString(storageName);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * Method number 10: three strings in the order midletName, className, storageName, the same
     * layout resumeMIDletSuite and the string form of stopMIDletSuite use under their own numbers.
     */
    public void pauseMIDletSuite(String midletName, String className, String storageName)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(10);


        /* arguments */

        commandOutputStream.sendString(midletName);

        commandOutputStream.sendString(className);

        commandOutputStream.sendString(storageName);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * Method number 11. It uses the same registry lookup as addAppStateObserver, so it matches the
     * earlier registration only if the registry returns the same skeleton, and hence the same id,
     * for the same observer.
     */
    public void removeAppStateObserver(AppStateObserver observer)
        throws CommException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(11);


        /* arguments */

        ObjectSkeleton observerSkeleton =
            skeletonRegistry.getOrRegisterObjectSkeleton(
                observer,
                AppStateObserverSkeleton.class);

        // As in addAppStateObserver, only the skeleton's id is sent, never the observer itself.
        commandOutputStream.sendInt(observerSkeleton.getObjectId());


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                // Only CommException is declared here as well, so a remote service exception
                // becomes IllegalStateException.
                throw new IllegalStateException();
            }
    }

    /**
     * First removeMIDletSuite overload, method number 12, identifying the suite by a single int.
     */
    public void removeMIDletSuite(int suiteId)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(12);


        /* arguments */

        commandOutputStream.sendInt(suiteId);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * Second removeMIDletSuite overload, method number 13, identifying the suite by name and
     * storage instead of by int id.
     */
    public void removeMIDletSuite(String midletName, String storageName)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(13);


        /* arguments */

        commandOutputStream.sendString(midletName);

        commandOutputStream.sendString(storageName);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * Method number 14; its arguments match pauseMIDletSuite, and only the method number
     * distinguishes the two requests on the wire.
     */
    public void resumeMIDletSuite(String midletName, String className, String storageName)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(14);


        /* arguments */

        commandOutputStream.sendString(midletName);

        commandOutputStream.sendString(className);

        commandOutputStream.sendString(storageName);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * First runMIDletSuite overload, method number 15: midletName, storageName, then flags.
     */
    public void runMIDletSuite(String midletName, String storageName, int flags)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(15);


        /* arguments */

        commandOutputStream.sendString(midletName);

        commandOutputStream.sendString(storageName);

        commandOutputStream.sendInt(flags);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * Second runMIDletSuite overload, method number 16. argv is sent as one string, not as an
     * array, so any splitting of it happens on the receiving side.
     */
    public void runMIDletSuite(String suiteName, String class_name, String argv, int flags)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(16);


        /* arguments */

        commandOutputStream.sendString(suiteName);

        commandOutputStream.sendString(class_name);

        commandOutputStream.sendString(argv);

        // flags is the last field, so the receiver reads three strings before this int.
        commandOutputStream.sendInt(flags);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * First stopMIDletSuite overload, method number 17: an int suite id followed by a class name.
     */
    public void stopMIDletSuite(int suiteId, String className)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(17);


        /* arguments */

        commandOutputStream.sendInt(suiteId);

        commandOutputStream.sendString(className);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

    /**
     * Second stopMIDletSuite overload, method number 18, the highest number in this stub; its
     * three strings follow the same order as pauseMIDletSuite.
     */
    public void stopMIDletSuite(String midletName, String className, String storageName)
        throws CommException, AppManagerServiceException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(18);


        /* arguments */

        commandOutputStream.sendString(midletName);

        commandOutputStream.sendString(className);

        commandOutputStream.sendString(storageName);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (AppManagerServiceException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                // As in every method here, an undeclared checked exception becomes an
                // IllegalStateException with no cause.
                throw new IllegalStateException();
            }
    }

}
