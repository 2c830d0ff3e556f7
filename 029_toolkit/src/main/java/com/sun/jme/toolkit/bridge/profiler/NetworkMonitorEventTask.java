/*
 * Turns one network monitor event into a call on the matching protocol receiver. The event's
 * connection type picks the receiver class and its command type picks the method. The constructor
 * stores the event, and call() reads all other inputs through the event's getters, so the task
 * keeps no other state. Opening commands return the receiver's int result boxed as an Integer.
 * Every other path, including connection or command codes that no branch handles, returns the
 * shared -1 DEFAULT_DESCRIPTOR. run() performs the same dispatch but throws the result away.
 */
package com.sun.jme.toolkit.bridge.profiler;

import com.sun.jme.services.profiler.NetworkMonitorEvent;
import com.sun.jme.toolkit.netmon.apdu.APDUMsgReceiver;
import com.sun.jme.toolkit.netmon.bluetooth.BluetoothMsgReceiver;
import com.sun.jme.toolkit.netmon.jcrmi.JCRMIMsgReceiver;
import com.sun.jme.toolkit.netmon.obex.ObexMsgReceiver;
import com.sun.kvem.netmon.comm.CommMsgReceiver;
import com.sun.kvem.netmon.datagram.DatagramMsgReceiver;
import com.sun.kvem.netmon.http.HttpMsgReceiver;
import com.sun.kvem.netmon.http.HttpsMsgReceiver;
import com.sun.kvem.netmon.mms.MMSMsgReceiver;
import com.sun.kvem.netmon.pipe.PipeMsgReceiver;
import com.sun.kvem.netmon.sip.SipMsgReceiver;
import com.sun.kvem.netmon.sms.SMSMsgReceiver;
import com.sun.kvem.netmon.socket.SocketMsgReceiver;
import com.sun.kvem.netmon.ssl.SSLMsgReceiver;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Implements both Callable and Runnable over the same dispatch, so a caller can run the task
 * either for its Integer result or for its side effects alone. Each instance handles the one event
 * given to its constructor.
 */
public class NetworkMonitorEventTask implements Callable<Integer>, Runnable {

    private final Logger logger = Logger.getLogger(NetworkMonitorEventTask.class);
    /**
     * Returned by call() whenever no receiver produces a result. This single instance is shared,
     * while each receiver result is boxed into a fresh Integer. A receiver that itself returns -1
     * therefore gives back an object equal to this one but not identical, so callers must compare
     * with equals() or intValue(), not ==.
     */
    private static final Integer DEFAULT_DESCRIPTOR = new Integer(-1);
    /**
     * Not tested in call(). An event whose connection type is -1 matches no branch, and it gets
     * DEFAULT_DESCRIPTOR back without any receiver being called.
     */
    public static final byte DEFAULT_CONNECTION = -1;
    /**
     * Connection type codes, compared against getConnectionType() in call(). Each value from 0 to
     * 13 selects one receiver class. The chain tests socket (4) before SSL (3), but because every
     * code is distinct, the order of the tests does not change which branch runs.
     */
    public static final byte HTTP_CONNECTION = 0;
    public static final byte HTTPS_CONNECTION = 1;
    public static final byte PIPE_CONNECTION = 2;
    public static final byte SSL_CONNECTION = 3;
    public static final byte SOCKET_CONNECTION = 4;
    public static final byte DATAGRAM_CONNECTION = 5;
    public static final byte COMM_CONNECTION = 6;
    public static final byte SMS_CONNECTION = 7;
    public static final byte MMS_CONNECTION = 8;
    public static final byte OBEX_CONNECTION = 9;
    public static final byte BLUETOOTH_CONNECTION = 10;
    public static final byte APDU_CONNECTION = 11;
    public static final byte JCRMI_CONNECTION = 12;
    public static final byte SIP_CONNECTION = 13;
    /**
     * Command codes, compared against getCommandType(). Each code only has meaning inside the
     * branch for a connection type.
     * Before adding or renumbering a code, check every branch that tests the values involved.
     */
    public static final byte NEW_STREAM_COMMAND = 0;
    /**
     * Besides plain writes, this code also selects datagram send(), APDU exchangeAPDU() and JCRMI
     * response().
     */
    public static final byte WRITE_BUFFER_COMMAND = 1;
    /**
     * Used only by the HTTP, HTTPS and pipe branches, where it shares one receiver call with
     * READ_BYTE_COMMAND.
     */
    public static final byte WRITE_BYTE_COMMAND = 2;
    /**
     * Maps to read() or received() in most branches. The APDU and JCRMI branches do not test it,
     * so for them it calls nothing and returns -1.
     */
    public static final byte READ_BUFFER_COMMAND = 3;
    public static final byte CLOSE_COMMAND = 4;
    public static final byte SET_OPTION_COMMAND = 5;
    /**
     * Tested only in the datagram branch, where it passes nothing but the descriptor.
     */
    public static final byte RECEIVE_COMMAND = 6;
    public static final byte CLIENT_SEND_COMMAND = 7;
    public static final byte SERVER_SEND_COMMAND = 8;
    public static final byte ACCEPT_OPEN_COMMAND = 9;
    public static final byte RESPONSE_RECEIVED_COMMAND = 10;
    /**
     * Tested in the OBEX and Bluetooth branches, where it returns the receiver's result. It is
     * also one of the codes isNewConnectionCommand() accepts.
     */
    public static final byte NOTIFIER_CONNECT_COMMAND = 11;
    public static final byte NOTIFIER_DISCONNECT_COMMAND = 12;
    /**
     * Handled only by the OBEX and Bluetooth branches, which pass the descriptor and the buffer.
     */
    public static final byte UPDATE_SERVICE_RECORD_COMMAND = 13;
    public static final byte EXCHANGE_COMMAND = 14;
    public static final byte RESPONSE_COMMAND = 15;
    public static final byte SET_BAUD_RATE_COMMAND = 16;
    /**
     * This code and RECEIVE_MMS_COMMAND are handled only in the MMS branch. Both return a receiver
     * result.
     */
    public static final byte SEND_MMS_COMMAND = 17;
    public static final byte RECEIVE_MMS_COMMAND = 18;
    /**
     * Tested only in the JCRMI branch.
     */
    public static final byte INVOKE_COMMAND = 19;
    public static final byte SEND_SIP_MESSAGE_COMMAND = 20;
    public static final byte SIP_RESPONSE_RECEIVED_COMMAND = 21;
    /**
     * This block is not in numeric order. It sits after 21, and the next three constants
     * continue the numbering from there.
     */
    public static final byte OPEN_CLIENT_CONNECTION_COMMAND = 23;
    public static final byte SDP_SEND_COMMAND = 24;
    /**
     * The SIP acceptAndOpen branch tests this code, 25. It does not test ACCEPT_OPEN_COMMAND,
     * which is 9.
     */
    public static final byte ACCEPT_AND_OPEN_COMMAND = 25;
    /**
     * The HTTP, HTTPS and pipe branches treat this code exactly like WRITE_BYTE_COMMAND.
     */
    public static final byte READ_BYTE_COMMAND = 22;
    /**
     * Assigned only in the constructor and read on every dispatch. A null event makes call() and
     * isNewConnectionCommand() throw NullPointerException at their first getter.
     */
    private NetworkMonitorEvent event;

    /**
     * Package-private, so only classes in this package can create tasks.
     */
    NetworkMonitorEventTask(NetworkMonitorEvent event) {
        this.event = event;
    }

   
    @Override
    public void run() {
        // The Integer from call() is dropped, so on this path a result from an opening command is
        // lost. Unchecked exceptions thrown by a receiver still propagate out of run().
        call();
    }

    /**
     * Looks only at the command code, not the connection type. It therefore answers true for an
     * HTTP event with NOTIFIER_CONNECT_COMMAND, even though call() returns -1 for that event. The
     * five codes listed are the same codes that guard every branch in call() that returns a
     * receiver result.
     */
    public boolean isNewConnectionCommand(){
        return (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND
                    || this.event.getCommandType() == NetworkMonitorEventTask.SEND_MMS_COMMAND
                    || this.event.getCommandType() == NetworkMonitorEventTask.RECEIVE_MMS_COMMAND
                    || this.event.getCommandType() == NetworkMonitorEventTask.NOTIFIER_CONNECT_COMMAND
                    ||this.event.getCommandType() == NetworkMonitorEventTask.OPEN_CLIENT_CONNECTION_COMMAND);
    }
    /**
     * Each connection branch has its own if-chain of command codes. A code that the branch does
     * not list calls nothing and falls through to the final return. Only opening branches return
     * early, so every other handled command also ends at DEFAULT_DESCRIPTOR. Receiver exceptions
     * are not caught here.
     */
    @Override
    public Integer call() {
        // Assigned only inside opening branches, and each of those returns it at once.
        int result;
        if (this.event.getConnectionType() == NetworkMonitorEventTask.HTTP_CONNECTION) {
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                // newStream receives stringParam1, intParam1 and longParam1. Its int result is
                // boxed and returned at once, so the default return is skipped.
                result = HttpMsgReceiver.newStream(this.event.getStringParam1(), 
                                            this.event.getIntParam1(),this.event.getLongParam1());
                return new Integer(result);
            } else if ((this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BYTE_COMMAND)
                    || (this.event.getCommandType() == NetworkMonitorEventTask.READ_BYTE_COMMAND)) {
                
                // A read and a write of one byte go to the same method, with the value in
                // intParam1. The command code is not forwarded, so the receiver cannot tell the
                // two directions apart.
                HttpMsgReceiver.updateMsgOneByte(this.event.getMessageDescriptor(), 
                                            this.event.getIntParam1());
            } else if ((this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND)
                    || (this.event.getCommandType() == NetworkMonitorEventTask.READ_BUFFER_COMMAND)) {
                // Buffer reads and writes likewise share updateMsgBuff. intParam1 and intParam2
                // follow the buffer unchanged, and the direction is again not forwarded.
                HttpMsgReceiver.updateMsgBuff(this.event.getMessageDescriptor(), 
                                            this.event.getBuffer(), this.event.getIntParam1(), 
                                            this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                HttpMsgReceiver.close(this.event.getMessageDescriptor());
            }
        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.HTTPS_CONNECTION) {
            // Same command routing as the HTTP branch, sent to HttpsMsgReceiver.
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                result = HttpsMsgReceiver.newStream(this.event.getStringParam1(), 
                                            this.event.getIntParam1(), this.event.getLongParam1());
                return new Integer(result);
            } else if ((this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BYTE_COMMAND)
                    || (this.event.getCommandType() == NetworkMonitorEventTask.READ_BYTE_COMMAND)) {
                HttpsMsgReceiver.updateMsgOneByte(this.event.getMessageDescriptor(), 
                                            this.event.getIntParam1());
            } else if ((this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND)
                    || (this.event.getCommandType() == NetworkMonitorEventTask.READ_BUFFER_COMMAND)) {
                HttpsMsgReceiver.updateMsgBuff(this.event.getMessageDescriptor(), 
                                            this.event.getBuffer(), this.event.getIntParam1(), 
                                            this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                HttpsMsgReceiver.close(this.event.getMessageDescriptor());
            }

        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.PIPE_CONNECTION) {
            // Same command routing as the HTTP branch, sent to PipeMsgReceiver.
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                result = PipeMsgReceiver.newStream(this.event.getStringParam1(), 
                                            this.event.getIntParam1(), this.event.getLongParam1());
                return new Integer(result);
            } else if ((this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BYTE_COMMAND)
                    || (this.event.getCommandType() == NetworkMonitorEventTask.READ_BYTE_COMMAND)) {
                PipeMsgReceiver.updateMsgOneByte(this.event.getMessageDescriptor(), this.event.getIntParam1());
            } else if ((this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND)
                    || (this.event.getCommandType() == NetworkMonitorEventTask.READ_BUFFER_COMMAND)) {
                PipeMsgReceiver.updateMsgBuff(this.event.getMessageDescriptor(), 
                                            this.event.getBuffer(), this.event.getIntParam1(), 
                                            this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                PipeMsgReceiver.close(this.event.getMessageDescriptor());
            }

        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.SOCKET_CONNECTION) {
            // Socket events use a separate receiver method for each direction: read() for
            // READ_BUFFER and write() for WRITE_BUFFER. The byte-level codes are not handled, so
            // WRITE_BYTE or READ_BYTE on a socket returns -1 with no call.
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                result = SocketMsgReceiver.connect(this.event.getStringParam1(), 
                            this.event.getIntParam1(), this.event.getLongParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.READ_BUFFER_COMMAND) {
                SocketMsgReceiver.read(this.event.getMessageDescriptor(), 
                                                    this.event.getBuffer(), 
                                                    this.event.getIntParam1(), this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND) {
                SocketMsgReceiver.write(this.event.getMessageDescriptor(), 
                                    this.event.getBuffer(), this.event.getIntParam1(), 
                                    this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.SET_OPTION_COMMAND) {
                // The option code is cut to its low eight bits before the byte cast. For example,
                // intParam1 of 260 (0x104) becomes 4, and 255 becomes byte -1. intParam2 is passed
                // unchanged.
                SocketMsgReceiver.setSocketOption(this.event.getMessageDescriptor(), 
                                            (byte)(0xFF & this.event.getIntParam1()),
                                                this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                SocketMsgReceiver.disconnect(this.event.getMessageDescriptor());
            }
        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.SSL_CONNECTION) {
            // Same command routing as the socket branch, including SET_OPTION, sent to
            // SSLMsgReceiver.
            if (this.event.getCommandType()== NetworkMonitorEventTask.NEW_STREAM_COMMAND){
                result = SSLMsgReceiver.connect(this.event.getStringParam1(), 
                            this.event.getIntParam1(), this.event.getLongParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.READ_BUFFER_COMMAND) {
                SSLMsgReceiver.read(this.event.getMessageDescriptor(), this.event.getBuffer(), 
                                    this.event.getIntParam1(), this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND) {
                SSLMsgReceiver.write(this.event.getMessageDescriptor(), 
                                this.event.getBuffer(), this.event.getIntParam1(), 
                                this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.SET_OPTION_COMMAND) {
                // Same eight-bit masking as the socket branch. For example, 0x1FF becomes byte -1.
                SSLMsgReceiver.setSocketOption(this.event.getMessageDescriptor(),
                                            (byte)(0xFF & this.event.getIntParam1()),
                                                this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                SSLMsgReceiver.disconnect(this.event.getMessageDescriptor());
            }
        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.DATAGRAM_CONNECTION) {
            // Datagram events split receiving into two codes. READ_BUFFER_COMMAND passes the data,
            // offset and length to received(), while RECEIVE_COMMAND passes only the descriptor to
            // receive(). WRITE_BUFFER_COMMAND maps to send().
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                result = DatagramMsgReceiver.open(this.event.getStringParam1(), 
                            this.event.getIntParam1(),this.event.getLongParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.READ_BUFFER_COMMAND) {
                DatagramMsgReceiver.received(this.event.getMessageDescriptor(), 
                                        this.event.getBuffer(), this.event.getIntParam1(), 
                                        this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND) {
                DatagramMsgReceiver.send(this.event.getMessageDescriptor(), this.event.getBuffer(), 
                                        this.event.getIntParam1(), this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.RECEIVE_COMMAND) {
                DatagramMsgReceiver.receive(this.event.getMessageDescriptor());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                DatagramMsgReceiver.close(this.event.getMessageDescriptor());
            }

        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.COMM_CONNECTION) {
            // Uses connect, read and write like the socket branch, but there is no option code.
            // SET_BAUD_RATE_COMMAND forwards intParam1 as its only value.
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                result = CommMsgReceiver.connect(this.event.getStringParam1(), this.event.getIntParam1(), 
                                                this.event.getLongParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.READ_BUFFER_COMMAND) {
                CommMsgReceiver.read(this.event.getMessageDescriptor(), this.event.getBuffer(), 
                                    this.event.getIntParam1(), this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND) {
                CommMsgReceiver.write(this.event.getMessageDescriptor(), this.event.getBuffer(), 
                                    this.event.getIntParam1(), this.event.getIntParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.SET_BAUD_RATE_COMMAND) {
                CommMsgReceiver.setBaudRate(this.event.getMessageDescriptor(), this.event.getIntParam1());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                CommMsgReceiver.disconnect(this.event.getMessageDescriptor());
            }
        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.SMS_CONNECTION) {
            // open() takes the same three parameters as the stream-based branches. The later
            // buffer calls pass only the descriptor and buffer, so intParam1 and intParam2 are
            // ignored.
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                result = SMSMsgReceiver.open(this.event.getStringParam1(), this.event.getIntParam1(), 
                                            this.event.getLongParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.READ_BUFFER_COMMAND) {
                SMSMsgReceiver.received(this.event.getMessageDescriptor(), this.event.getBuffer());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND) {
                SMSMsgReceiver.received(this.event.getMessageDescriptor(), this.event.getBuffer());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                SMSMsgReceiver.close(this.event.getMessageDescriptor());
            }
        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.MMS_CONNECTION) {
            // There is no NEW_STREAM test here, so a NEW_STREAM event on MMS returns -1. Sending
            // and receiving take stringParam1 and the buffer instead of a descriptor, and each
            // returns its result directly. Only CLOSE uses the descriptor.
            if (this.event.getCommandType() == NetworkMonitorEventTask.SEND_MMS_COMMAND) {
                result = MMSMsgReceiver.send(this.event.getStringParam1(), this.event.getBuffer());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.RECEIVE_MMS_COMMAND) {
                result = MMSMsgReceiver.received(this.event.getStringParam1(), this.event.getBuffer());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                MMSMsgReceiver.close(this.event.getMessageDescriptor());
            }
        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.OBEX_CONNECTION) {
            // connect and notifierConnect take only stringParam1 and longParam1, and intParam1 is
            // not read. Both return the receiver result.
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                result = ObexMsgReceiver.connect(this.event.getStringParam1(), this.event.getLongParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.NOTIFIER_CONNECT_COMMAND) {
                result = ObexMsgReceiver.notifierConnect(this.event.getStringParam1(), this.event.getLongParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.READ_BUFFER_COMMAND) {
                // OBEX buffer calls carry no offset or length, so the receiver gets the whole
                // buffer from the event.
                ObexMsgReceiver.read(this.event.getMessageDescriptor(), this.event.getBuffer());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND) {
                ObexMsgReceiver.write(this.event.getMessageDescriptor(), this.event.getBuffer());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                ObexMsgReceiver.close(this.event.getMessageDescriptor());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.NOTIFIER_DISCONNECT_COMMAND) {
                ObexMsgReceiver.notifierDisconnect(this.event.getMessageDescriptor());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.UPDATE_SERVICE_RECORD_COMMAND) {
                ObexMsgReceiver.updateServiceRecord(this.event.getMessageDescriptor(), 
                                                    this.event.getBuffer());
            }
        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.BLUETOOTH_CONNECTION) {
            // Same shape as the OBEX branch: two opening codes that return results, whole-buffer
            // reads and writes, and notifier and service-record commands that use the descriptor.
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                result = BluetoothMsgReceiver.connect(this.event.getStringParam1(), this.event.getLongParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.NOTIFIER_CONNECT_COMMAND) {
                result = BluetoothMsgReceiver.notifierConnect(this.event.getStringParam1(), this.event.getLongParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.READ_BUFFER_COMMAND) {
                BluetoothMsgReceiver.read(this.event.getMessageDescriptor(), this.event.getBuffer());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND) {
                BluetoothMsgReceiver.write(this.event.getMessageDescriptor(), this.event.getBuffer());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                BluetoothMsgReceiver.close(this.event.getMessageDescriptor());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.NOTIFIER_DISCONNECT_COMMAND) {
                BluetoothMsgReceiver.notifierDisconnect(this.event.getMessageDescriptor());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.UPDATE_SERVICE_RECORD_COMMAND) 
            {
                BluetoothMsgReceiver.updateServiceRecord(this.event.getMessageDescriptor(), this.event.getBuffer());
            }
        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.APDU_CONNECTION) {
            // Handles only three codes: NEW_STREAM opens the connection, WRITE_BUFFER goes to
            // exchangeAPDU and CLOSE goes to disconnect. A READ_BUFFER event returns -1 with no
            // call.
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                result = APDUMsgReceiver.open(this.event.getStringParam1(), this.event.getLongParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND) {
                APDUMsgReceiver.exchangeAPDU(this.event.getMessageDescriptor(), this.event.getBuffer());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                APDUMsgReceiver.disconnect(this.event.getMessageDescriptor());
            }
        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.JCRMI_CONNECTION) {
            // open takes stringParam1 and longParam1 only. After that, WRITE_BUFFER_COMMAND is
            // routed to response() rather than to a write method.
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                result = JCRMIMsgReceiver.open(this.event.getStringParam1(), this.event.getLongParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.INVOKE_COMMAND) {
                // invoke is the one non-opening call in this branch that also forwards
                // stringParam1.
                JCRMIMsgReceiver.invoke(this.event.getStringParam1(), this.event.getMessageDescriptor(), this.event.getBuffer());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.WRITE_BUFFER_COMMAND) {
                JCRMIMsgReceiver.response(this.event.getMessageDescriptor(), this.event.getBuffer());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                JCRMIMsgReceiver.disconnect(this.event.getMessageDescriptor());
            }
        } else if (this.event.getConnectionType() == NetworkMonitorEventTask.SIP_CONNECTION) {
            // SIP opens through two codes. NEW_STREAM calls openServerConn with stringParam1 and
            // intParam1 and no long parameter. OPEN_CLIENT_CONNECTION_COMMAND calls openClientConn
            // with both string parameters. Both return the receiver result.
            if (this.event.getCommandType() == NetworkMonitorEventTask.NEW_STREAM_COMMAND) {
                result = SipMsgReceiver.openServerConn(this.event.getStringParam1(), this.event.getIntParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.OPEN_CLIENT_CONNECTION_COMMAND) {
                result = SipMsgReceiver.openClientConn(this.event.getStringParam1(),
                                this.event.getStringParam2(), this.event.getIntParam1());
                return new Integer(result);
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.SEND_SIP_MESSAGE_COMMAND) {
                // The only call that reads stringParam3. The buffer sits between the second and
                // third string parameters.
                SipMsgReceiver.send(this.event.getMessageDescriptor(),
                        this.event.getStringParam1(), this.event.getStringParam2(),
                        this.event.getBuffer(), this.event.getStringParam3());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.SDP_SEND_COMMAND) {
                SipMsgReceiver.sdpSend(this.event.getMessageDescriptor(),
                                                this.event.getStringParam1(), this.event.getBuffer(), this.event.getStringParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.CLOSE_COMMAND) {
                SipMsgReceiver.closeConn(this.event.getMessageDescriptor());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.SIP_RESPONSE_RECEIVED_COMMAND) {
                // intParam1 is passed between the buffer and stringParam2. This is the one SIP
                // call after opening that forwards an int parameter.
                SipMsgReceiver.responseReceived(this.event.getMessageDescriptor(),
                        this.event.getStringParam1(), this.event.getBuffer(),
                        this.event.getIntParam1(), this.event.getStringParam2());
            } else if (this.event.getCommandType() == NetworkMonitorEventTask.ACCEPT_AND_OPEN_COMMAND) {
                // Triggered by code 25. An event carrying ACCEPT_OPEN_COMMAND (9) calls nothing in
                // this branch.
                SipMsgReceiver.acceptAndOpen(this.event.getMessageDescriptor(),
                                                    this.event.getStringParam1(),
                                                    this.event.getBuffer(), this.event.getStringParam2());
            }
        }
        // Reached by every non-opening command, by codes a branch does not test and by unknown
        // connection types. For example, an SMS event with SET_OPTION_COMMAND (5) calls no
        // receiver and ends here.
        return DEFAULT_DESCRIPTOR;
    }

}
