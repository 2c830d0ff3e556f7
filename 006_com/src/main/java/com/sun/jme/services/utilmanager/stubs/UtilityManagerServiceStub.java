/*
 * Client-side proxy that turns each UtilityManagerService call into a command on the inherited
 * command stream and reads back a matching response. Each method follows the same order. It begins
 * a command addressed to this stub's objectId, sends a fixed method index from 0 to 6, writes the
 * arguments, ends the command, then opens the response with the same tag. It then checks for a
 * remote exception, decodes the result and closes the response. Observers going out are registered
 * as local skeletons and sent by object id, and instance ids coming back are turned into
 * UtilityInstanceStub objects through the stub registry. The classes needed for decoding are
 * loaded by name on first use and cached in static fields.
 */
package com.sun.jme.services.utilmanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.ObjectSkeleton;
import com.sun.jme.services.utilmanager.UtilityDescription;
import com.sun.jme.services.utilmanager.UtilityException;
import com.sun.jme.services.utilmanager.UtilityInstance;
import com.sun.jme.services.utilmanager.UtilityManagerService;
import com.sun.jme.services.utilmanager.UtilityStateObserver;

/** Client-side stub for UtilityManagerService. */

public final class UtilityManagerServiceStub
        extends BasicObjectStub
        implements UtilityManagerService {
    public UtilityManagerServiceStub() {
    }

    /** Invokes the server-side implementation of this method. */

    static Class utilityStateObserverSkeletonClass;

    public void addUtilityStateObserver(UtilityStateObserver observer)
            throws CommException {
        // The returned tag ties this command to its response; the same value must reach
        // endSendCommand, beginRecvResponse and endRecvResponse, or the reply cannot be matched to
        // this call.
        int tag = commandOutputStream.beginSendCommand(objectId);

        // Index 0 selects this method; every method in this stub sends its own fixed index before
        // any arguments.
        commandOutputStream.sendInt(0);

        // The observer itself is not written to the stream; the skeleton registry wraps it and
        // only the skeleton's id is sent. The ternary assigns the field on first use, so
        // Class.forName runs once and later calls reuse the cached class.
        ObjectSkeleton skeleton = skeletonRegistry.getOrRegisterObjectSkeleton(
                observer,
                utilityStateObserverSkeletonClass != null
                ? utilityStateObserverSkeletonClass
                : (utilityStateObserverSkeletonClass = loadClass("com.sun.jme.services.utilmanager.skeletons.UtilityStateObserverSkeleton")));

        // Because removeUtilityStateObserver looks the observer up through the same registry, it
        // sends this same id for the same observer object.
        commandOutputStream.sendInt(skeleton.getObjectId());

        commandOutputStream.endSendCommand(tag);

        responseInputStream.beginRecvResponse(tag);
        // A null result means the call succeeded and any payload follows on the stream; a non-null
        // value is the exception reported for this call.
        Exception rex = recvExceptionResponse();

        try {
            if (rex != null) {
                // The response frame is closed before rethrowing, so the tag is finished on the
                // failure path as well as on success.
                responseInputStream.endRecvResponse(tag);
                throw rex;
            }

            responseInputStream.endRecvResponse(tag);

        } catch (CommException ex) {
            throw ex;

        } catch (RuntimeException ex) {
            throw ex;

        } catch (Exception ex) {
            // The catch order matters: CommException and RuntimeException are rethrown unchanged,
            // and any other checked exception, which this method does not declare, becomes an
            // IllegalStateException carrying neither the cause nor its message.
            throw new IllegalStateException();
        }
    }

    /** Invokes the server-side implementation of this method. */

    static Class utilityDescriptionClass;

    /**
     * Sends index 1 and the name, and decodes one UtilityDescription object from the reply.
     */
    public UtilityDescription getUtilityDescription(String name)
            throws CommException {
        int tag = commandOutputStream.beginSendCommand(objectId);

        commandOutputStream.sendInt(1);

        commandOutputStream.sendString(name);

        commandOutputStream.endSendCommand(tag);

        responseInputStream.beginRecvResponse(tag);
        Exception rex = recvExceptionResponse();
        UtilityDescription result;

        try {
            if (rex != null) {
                responseInputStream.endRecvResponse(tag);
                throw rex;
            }

            // recvObject is given the UtilityDescription class to decode against; the class is
            // loaded and cached the same way as the skeleton class above.
            result = (UtilityDescription)responseInputStream.recvObject(
                    utilityDescriptionClass != null
                    ? utilityDescriptionClass
                    : (utilityDescriptionClass = loadClass("com.sun.jme.services.utilmanager.UtilityDescription")));

            responseInputStream.endRecvResponse(tag);

        } catch (CommException ex) {
            throw ex;

        } catch (RuntimeException ex) {
            throw ex;

        } catch (Exception ex) {
            throw new IllegalStateException();
        }

        // result is assigned only inside the try, and every other path there throws, so it is
        // always set when this line runs.
        return(result);
    }

    /** Invokes the server-side implementation of this method. */

    public UtilityDescription[] getUtilityDescriptions()
            throws CommException {
        // Sends index 2 with no arguments; the reply carries a length-prefixed array.
        int tag = commandOutputStream.beginSendCommand(objectId);

        commandOutputStream.sendInt(2);

        commandOutputStream.endSendCommand(tag);

        responseInputStream.beginRecvResponse(tag);
        Exception rex = recvExceptionResponse();
        UtilityDescription[] result;

        try {
            if (rex != null) {
                responseInputStream.endRecvResponse(tag);
                throw rex;
            }

            // The length prefix encodes the array: -1 means null, 0 gives an empty array, and 3
            // means three objects follow and are read in order.
            int len1 = responseInputStream.recvInt();

            if (len1 == -1) {
                result = null;
            } else {
                result = new UtilityDescription[len1];

                for (int i0 = 0; i0 < len1; i0++) {
                    result[i0] = (UtilityDescription)responseInputStream.recvObject(
                            utilityDescriptionClass != null
                            ? utilityDescriptionClass
                            : (utilityDescriptionClass = loadClass("com.sun.jme.services.utilmanager.UtilityDescription")));
                }

            }

            responseInputStream.endRecvResponse(tag);

        } catch (CommException ex) {
            throw ex;

        } catch (RuntimeException ex) {
            throw ex;

        } catch (Exception ex) {
            throw new IllegalStateException();
        }

        return(result);
    }

    /** Invokes the server-side implementation of this method. */

    static Class utilityInstanceStubClass;

    public UtilityInstance getUtilityInstance(int instanceId)
            throws CommException {
        // Sends index 3 with the id; the reply is an object id rather than serialized instance
        // data.
        int tag = commandOutputStream.beginSendCommand(objectId);

        commandOutputStream.sendInt(3);

        commandOutputStream.sendInt(instanceId);

        commandOutputStream.endSendCommand(tag);

        responseInputStream.beginRecvResponse(tag);
        Exception rex = recvExceptionResponse();
        UtilityInstance result;

        try {
            if (rex != null) {
                responseInputStream.endRecvResponse(tag);
                throw rex;
            }

            // getOrRegisterObjectStub maps the received id to a local UtilityInstanceStub, so
            // calls on the result go back to the server. A wrong type from the registry would fail
            // the cast with a ClassCastException, which passes through the RuntimeException branch
            // unchanged.
            result = (UtilityInstanceStub)stubRegistry.getOrRegisterObjectStub(
                    responseInputStream.recvInt(),
                    utilityInstanceStubClass != null
                    ? utilityInstanceStubClass
                    : (utilityInstanceStubClass = loadClass("com.sun.jme.services.utilmanager.stubs.UtilityInstanceStub")));

            responseInputStream.endRecvResponse(tag);

        } catch (CommException ex) {
            throw ex;

        } catch (RuntimeException ex) {
            throw ex;

        } catch (Exception ex) {
            throw new IllegalStateException();
        }

        return(result);
    }

    /** Invokes the server-side implementation of this method. */

    public UtilityInstance[] getUtilityInstances()
            throws CommException {
        // Sends index 4; the reply uses the same -1 or length prefix as getUtilityDescriptions.
        int tag = commandOutputStream.beginSendCommand(objectId);

        commandOutputStream.sendInt(4);

        commandOutputStream.endSendCommand(tag);

        responseInputStream.beginRecvResponse(tag);
        Exception rex = recvExceptionResponse();
        UtilityInstance[] result;

        try {
            if (rex != null) {
                responseInputStream.endRecvResponse(tag);
                throw rex;
            }

            int len1 = responseInputStream.recvInt();

            if (len1 == -1) {
                result = null;
            } else {
                result = new UtilityInstance[len1];

                for (int i0 = 0; i0 < len1; i0++) {
                    // Each element is an instance id read from the stream and turned into a stub,
                    // so an array of length 2 reads two ints.
                    result[i0] = (UtilityInstanceStub)stubRegistry.getOrRegisterObjectStub(
                            responseInputStream.recvInt(),
                            utilityInstanceStubClass != null
                            ? utilityInstanceStubClass
                            : (utilityInstanceStubClass = loadClass("com.sun.jme.services.utilmanager.stubs.UtilityInstanceStub")));
                }

            }

            responseInputStream.endRecvResponse(tag);

        } catch (CommException ex) {
            throw ex;

        } catch (RuntimeException ex) {
            throw ex;

        } catch (Exception ex) {
            throw new IllegalStateException();
        }

        return(result);
    }

    /** Invokes the server-side implementation of this method. */

    public void removeUtilityStateObserver(UtilityStateObserver observer)
            throws CommException {
        // Sends index 5 and resolves the observer through the skeleton registry exactly as the add
        // method does, so the server receives the id it saw at registration.
        int tag = commandOutputStream.beginSendCommand(objectId);

        commandOutputStream.sendInt(5);

        ObjectSkeleton skeleton = skeletonRegistry.getOrRegisterObjectSkeleton(
                observer,
                utilityStateObserverSkeletonClass != null
                ? utilityStateObserverSkeletonClass
                : (utilityStateObserverSkeletonClass = loadClass("com.sun.jme.services.utilmanager.skeletons.UtilityStateObserverSkeleton")));

        commandOutputStream.sendInt(skeleton.getObjectId());

        commandOutputStream.endSendCommand(tag);

        responseInputStream.beginRecvResponse(tag);
        Exception rex = recvExceptionResponse();

        try {
            if (rex != null) {
                responseInputStream.endRecvResponse(tag);
                throw rex;
            }

            responseInputStream.endRecvResponse(tag);

        } catch (CommException ex) {
            throw ex;

        } catch (RuntimeException ex) {
            throw ex;

        } catch (Exception ex) {
            throw new IllegalStateException();
        }
    }

    /** Invokes the server-side implementation of this method. */

    public UtilityInstance startUtility(String name, String[] args)
            throws CommException, UtilityException {
        int tag = commandOutputStream.beginSendCommand(objectId);

        // Index 6; the name is written first, then the argument array.
        commandOutputStream.sendInt(6);

        commandOutputStream.sendString(name);

        // Arguments use the same array encoding as the responses. A null array sends -1, and {"a",
        // "b"} sends 2, then "a", then "b".
        if (args == null) {
            commandOutputStream.sendInt(-1);
        } else {
            commandOutputStream.sendInt(args.length);

            for (int i0 = 0; i0 < args.length; i0++) {
                commandOutputStream.sendString(args[i0]);
            }

        }

        commandOutputStream.endSendCommand(tag);

        responseInputStream.beginRecvResponse(tag);
        Exception rex = recvExceptionResponse();
        UtilityInstance result;

        try {
            if (rex != null) {
                responseInputStream.endRecvResponse(tag);
                throw rex;
            }

            result = (UtilityInstanceStub)stubRegistry.getOrRegisterObjectStub(
                    responseInputStream.recvInt(),
                    utilityInstanceStubClass != null
                    ? utilityInstanceStubClass
                    : (utilityInstanceStubClass = loadClass("com.sun.jme.services.utilmanager.stubs.UtilityInstanceStub")));

            responseInputStream.endRecvResponse(tag);

        } catch (CommException ex) {
            throw ex;

        } catch (UtilityException ex) {
            throw ex;

        } catch (RuntimeException ex) {
            throw ex;

        } catch (Exception ex) {
            throw new IllegalStateException();
        }

        return(result);
    }

    /** Load class with the given name. */

    static Class loadClass(String className) {
        try {
            // Class.forName's checked ClassNotFoundException is rethrown as NoClassDefFoundError,
            // an Error. That Error is not caught by any catch (Exception) block above, so a
            // missing class leaves the calling method directly.
            return(Class.forName(className));

        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
