/*
 * Exchanges COP frames over a connection held in a static field, passes other command types to the
 * base driver, and runs a polling loop that reads a tagged general status and turns its event bits
 * into dispatched events and I/O calls. A connection must be registered before init, which
 * configures it and starts the interrupt pin monitor. Frame exchanges, two-phase reads and
 * shutdown all lock logTag. Status processing is also serialized on the driver instance because
 * both run and poll reach it.
 */
package fi.elvelix.cop.cache;

import fi.elvelix.cop.cache.message.SignalStatus;
import fi.elvelix.sysw.IntConstants;
import fi.elvelix.a.a.io.ProviderConfig;
import fi.elvelix.a.a.error.Filter;
import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.cop.ICopV1TwoPhaseReadCommand;
import fi.elvelix.a1.system.cop.commands.CopTaggedGeneralStatus;
import fi.elvelix.a1.system.cop.commands.CopSysErrorRead;
import fi.elvelix.a1.system.cop.commands.ICopPosStatus;
import fi.elvelix.cop.Packet;
import fi.elvelix.cop2.Constants;
import fi.elvelix.dispatch.Event;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;

public final class CopDriver extends fi.elvelix.cop.CopDriver {

    /**
     * Throws if no connection is registered, while setConnection errors are only logged. The pin
     * monitor is created once and kept on later calls.
     */
    public final void init() throws IOException {
        if( connection == null ) throw new IllegalArgumentException( "CopDriver needs Connection interface!" );
        try {
            setConnection( connection );
        }
        catch( Exception e ) {
            log.error( "COP init error:" + e );
        }
        if( poller == null ) {
            poller = device.createPin( ProviderConfig.pinEventInt, 0, 0 );
            poller.setListener( this, ProviderConfig.pinEventInt );
            poller.startMonitoring();
        }
    }

    public final void setConnection( final Filter con ) {
        con.setLogger( log );
        // a previous, different connection is reset before it is replaced
        if( connection != con && connection != null ) {
            // The old link is reset and the thread pauses 200 ms before the new one is stored; an
            // interrupt only prints a trace and the swap still happens.
            connection.reset();
            try {
                Thread.sleep( 200L );
            }
            catch( InterruptedException e ) {
                e.printStackTrace();
            }
        }
        connection = con;
        maxSpi = 2048;
    }

    /**
     * Sends a command. COP messages are transferred directly over the connection,
     * other commands are handled by the base driver.
     *
     * @see                 CopMessageHeader
     * @see                 CopMessageHeader#getBuffer
     *
     * @param   cmd         Command object to be executed
     */
    public final void send( final ICopCommand cmd ) throws IOException {
        try {
            // Only CopMessage subclasses return type -2. A failed cast of the command or of the
            // connection to Constants ends up as an IOException below.
            if( cmd.getType() != -2 ) {
                super.send( cmd );
                return;
            }
            try {
                final CopMessageHeader packet = (CopMessageHeader)cmd;
                final int group = packet.getGroup();
                final int code = packet.getCode();
                final int flags = packet.getFlags();
                final byte[] data = packet.getBuffer();
                if( data != null ) {
                    synchronized( logTag ) {
                        byte[] response = null;
                        // Up to three exchanges are made. With flag bit 0, the first non-null
                        // response is parsed and ends the loop; if all three are null, send
                        // returns without parsing. With neither bit 0 nor bit 7, one exchange is
                        // made. DEFAULT_BYTES is compared by reference, so only that array
                        // instance ends a bit 7 repetition.
                        int retries = 3;
                        do {
                            response = ((Constants)connection).exchangeFrame( data, false, group, code, flags );
                            final boolean wait = (flags & 1) > 0;
                            // acknowledged transfers are repeated until the empty response arrives
                            final boolean ack = (flags & 0x80) > 0 && response != Constants.DEFAULT_BYTES;
                            if( wait ) {
                                if( response != null ) {
                                    packet.parseResponse( response );
                                    break;
                                }
                                else retries--;
                            }
                            else if( !ack ) break;
                            else retries--;
                        }
                        while( retries > 0 );
                    }
                }
                else {
                    log.error( "[COP] NULL data for " + group + "," + code );
                }
            }
            catch( IOException e ) {
                throw e;
            }
            catch( Exception e ) {
                // Any exception other than IOException, including a failed cast, is logged and
                // rethrown as an IOException that carries only its message.
                log.error( "COPV2 Exception " + e );
                e.printStackTrace();
                throw new IOException( e.getMessage() );
            }
        }
        catch( Throwable e ) {
            // Whatever escapes, including the IOExceptions above, is rethrown as the same object.
            throw sneakyThrow( e );
        }
    }

    /**
     * Holds logTag across both phases so no other COP exchange falls between the request and its
     * read command; send reacquires the reentrant lock.
     */
    public final ICopV1Command execute( final ICopV1TwoPhaseReadCommand cmd ) throws IOException {
        final ICopV1Command response;
        synchronized( logTag ) {
            send( cmd );
            response = cmd.getReadCommand();
            send( response );
        }
        return response;
    }

    /**
     * Stops the driver and releases the connection.
     */
    public final void shutdown() {
        closed = true;
        stop();
        flush();
        if( connection != null ) {
            // The reset waits for any exchange in progress. With the static connection cleared,
            // init on any instance throws until registerConnection runs again.
            synchronized( logTag ) {
                connection.reset();
                connection = null;
            }
        }
        device = null;
        state = null;
        log = null;
        worker = null;
        listener = null;
    }

    public final void run() {
        running = true;
        long nextLoop = System.currentTimeMillis() + timeout;
        CopTaggedGeneralStatus msg = new CopTaggedGeneralStatus();
        Thread.currentThread().setPriority( Thread.NORM_PRIORITY + 1 );
        while( running ) {
            try {
                // The thread waits only when busy is clear and the poller reads 1; otherwise the
                // status is read at once. A notify on lock or the deadline ends the wait.
                if( !busy && poller.read() == 1 ) {
                    synchronized( lock ) {
                        final long wait = ( nextLoop - System.currentTimeMillis() );
                        if( wait > 0 ) lock.wait( wait );
                    }
                    if( !running ) return;
                }
                processStatus( msg );
            }
            catch( InterruptedException e ) {}
            catch( Throwable e ) {
                e.printStackTrace();
                log.error( "[COP] " + e );
                msg = new CopTaggedGeneralStatus();
            }
            // The deadline moves only after it has passed. Example: timeout 1000 from t=0 gives a
            // deadline of 1000; if the thread is woken at 300, the next wait lasts about 700 ms.
            if( System.currentTimeMillis() >= nextLoop ) {
                nextLoop = System.currentTimeMillis() + timeout;
            }
        }
    }

    public final CopTaggedGeneralStatus poll() throws IOException {
        CopTaggedGeneralStatus myMsg = new CopTaggedGeneralStatus();
        processStatus( myMsg );
        return myMsg;
    }

    synchronized private void processStatus( final CopTaggedGeneralStatus msg ) throws IOException {
        // busy is cleared first, so run may wait on its next cycle even if this call fails.
        busy = false;
        if( Packet.protocolVersion < 0 ) return;
        send( msg );
        final long stateLong = msg.getStatus();
        // Only status bits 0x4000, 0x80 and 0x40 count as a change. Example: lastStatus 0x00C0 and
        // status 0x40C5 mask to 0x40C0, which differs, so the full path runs.
        final boolean dirty = msg.hasActiveEvents() || !state.ignitionValid || lastStatus != ( stateLong & 0x40C0 );
        if( !dirty && state.ignitionValid ) {
            onResponse( msg );
            return;
        }
        if( log.isTraceEnabled() ) logEvents( msg.getEvents() );
        // Bits 64 and 32 are tested with isEventActive and passed to clearEvent separately after
        // their handlers. An iButton check failure is only printed.
        if( msg.clearEvent( 4L ) ) {
            try {
                checkIButton( false );
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }
        // While ignition is invalid, this branch runs on every call. In the case below,
        // setActive(true) is followed 10 ms later by setActive with the low isDinHigh(7) level,
        // giving a short true pulse.
        if( msg.isEventActive( 64 ) || !state.ignitionValid ) {
            if( !state.ignitionValid && !msg.isDinHigh( 7 ) && msg.getWakeUpReason() == 2048 && msg.getResetReason() == 0 ) {
                io.setActive( null, true );
                try {
                    Thread.sleep( 10 );
                }
                catch( InterruptedException e ) {}
            }
            io.setActive( null, msg.isDinHigh( 7 ) );
            msg.clearEvent( 64L );
        }
        // clearEvent(128) runs even when the masked status also changed. Event 16 carries the new
        // masked value, such as 0x40C0.
        if( msg.clearEvent( 128L ) || lastStatus != ( stateLong & 0x40C0 ) ) {
            lastStatus = (int)( stateLong & 0x40C0 );
            if( ( lastStatus & 0x4000 ) != 0 && device != null ) {
                device.setLedMode( msg.isStatusSet( 64 ) );
            }
            final Event event = new Event( 16 );
            event.setPayload( new Integer( lastStatus ) );
            dispatch( event );
        }
        if( msg.isEventActive( 32 ) ) {
            final Event event = new Event( 6 );
            if( ( stateLong & 0x1000 ) == 0 ) event.setPayload( IntConstants.OFF );
            else {
                log.error( logTag + "SYS ERR:" + HexUtils.convert( previousCmd ) );
                // The post-increment admits counts 0 to 9, so there are at most ten record reads.
                // Failures are printed, and event 6 is still dispatched as ON.
                try {
                    // the error records are read only for the first system errors
                    if( sysErrCount++ < 10 ) {
                        final CopSysErrorRead recErr = new CopSysErrorRead();
                        send( recErr );
                        final int cnt = recErr.getErrorCount();
                        final StringBuffer dbg = new StringBuffer( "COP SYS error count: " ).append( cnt );
                        try {
                            for( int i = 0; i < cnt; i++ ) {
                                dbg.append( '\n' );
                                dbg.append( "error:" );
                                dbg.append( HexUtils.convert( recErr.getErrorAtIndex( i ) ) );
                            }
                        }
                        catch( Exception e ) {
                            e.printStackTrace();
                        }
                        log.error( dbg );
                    }
                }
                catch( Exception e ) {
                    e.printStackTrace();
                }
                event.setPayload( IntConstants.ON );
            }
            dispatch( event );
            msg.clearEvent( 32L );
        }
        if( msg.clearEvent( 2L ) ) sendResult( msg );
        if( msg.clearEvent( 1L ) ) io.takeFrame();
        if( msg.clearEvent( 4194304L ) ) {
            final Event event = new Event( 61 );
            event.setPayload( msg.getPosition() );
            dispatch( event );
        }

        // Each clearEvent is an argument, so every one of these calls runs whether or not
        // sendIfEnabled acts on it.
        sendIfEnabled( evUsart0, msg.clearEvent( 8L ) );
        sendIfEnabled( evUsart1, msg.clearEvent( 16L ) );
        sendIfEnabled( evUsart2, msg.clearEvent( 8192L ) );
        sendIfEnabled( evUsart3, msg.clearEvent( 2147483648L ) );
        sendIfEnabled( evUsart4, msg.clearEvent( 536870912L ) );
        sendIfEnabled( evTacho, msg.clearEvent( 512L ) );
        // The non-short-circuit & runs clearEvent(256) even when status bit 0x8000 is clear.
        sendIfEnabled( new Event( 24 ), msg.clearEvent( 256L ) & ( stateLong & 0x8000 ) != 0 );
        if( msg.clearEvent( 1024L ) ) {
            final Event event = new Event( 25 );
            event.setPayload( ( stateLong & 0x10000 ) == 0 ? IntConstants.OFF : IntConstants.ON );
            dispatch( event );
        }
        if( msg.clearEvent( 2048L ) ) {
            final Event event = new Event( 26 );
            event.setPayload( ( stateLong & 0x20000 ) == 0 ? IntConstants.OFF : IntConstants.ON );
            dispatch( event );
        }
        sendIfEnabled( evDlkp, msg.clearEvent( 4096L ) );
        // signal level bits of the signal status response
        if( msg.clearEvent( 274877906944L ) ) {
            // Both 65 and 66 fire when the level has 0x02 and 0x04 set.
            final SignalStatus sig = new SignalStatus();
            send( sig );
            if( ( sig.getLevel() & 0x02 ) > 0 ) dispatch( new Event( 65 ) );
            if( ( sig.getLevel() & 0x04 ) > 0 ) dispatch( new Event( 66 ) );
        }
        if( msg.clearEvent( 549755813888L ) ) dispatch( new Event( 67 ) );
        // The events are captured before mask 255787008 (bits 16 to 21 and 24 to 27) is passed to
        // clearEvent, so reportFlags still sees those bits.
        final long lastGroup = msg.getEvents();
        if( msg.clearEvent( 255787008L ) ) io.reportFlags( lastGroup );
        onResponse( msg );
    }

    public final void onResponse( final ICopPosStatus msg ) {
        // Runs on every status read, fast path included, so event 32 repeats while info bit 8
        // stays active.
        if( msg.getPosition().isInfoBitActive( 8 ) ) {
            dispatch( new Event( 32 ) );
        }
    }

    public static void registerConnection( final Constants con ) {
        connection = con;
    }

    /**
     * Rethrows the throwable unchanged; the unchecked cast to T is erased, so checked exceptions
     * need no throws clause. It never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow( final Throwable thrown ) throws T {
        throw (T) thrown;
    }
}
