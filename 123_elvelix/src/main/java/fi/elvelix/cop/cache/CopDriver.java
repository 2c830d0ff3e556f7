package fi.elvelix.cop.cache;

import fi.elvelix.cop.cache.message.SignalStatus;
import fi.elvelix.sysw.IntConstants;
import fi.elvelix.a.a.io.ProviderConfig;
import fi.elvelix.core.runtime.cop.Command;
import fi.elvelix.core.runtime.cop.CopStatus;
import fi.elvelix.cop.Frame;
import fi.elvelix.cop.FrameSource;
import fi.elvelix.core.runtime.cop.protocol.ErrorRecord;
import fi.elvelix.core.runtime.cop.protocol.ModemStatus;
import fi.elvelix.core.runtime.cop.protocol.StatusMessage;
import fi.elvelix.core.runtime.cop.protocol.StatusRequest;
import fi.elvelix.dispatch.Event;
import fi.elvelix.core.runtime.io.Connection;
import fi.elvelix.core.runtime.util.Utils;
import fi.elvelix.modem.api.link.CopConnection;

import java.io.IOException;

public final class CopDriver extends fi.elvelix.core.runtime.cop.CopDriver {

    public final void init() {
        if( connection == null ) throw new IllegalArgumentException( "CopDriver needs Connection interface!" );
        try {
            setConnection( connection );
        }
        catch( Exception e ) {
            log.error( "COP init error:" + e );
        }
        if( poller == null ) {
            poller = device.createPoller( ProviderConfig.fillCode, 0, 0 );
            poller.attach( this, ProviderConfig.fillCode );
            poller.start();
        }
    }

    public final void setConnection( final Connection con ) {
        con.setLog( log );
        // a previous, different connection is reset before it is replaced
        if( connection != con && connection != null ) {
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
     * @see                 Frame
     * @see                 Frame#getPayload
     *
     * @param   cmd         Command object to be executed
     */
    public final void sendCommand( final Command cmd ) {
        try {
            if( cmd.getStatus() != -2 ) {
                super.sendCommand( cmd );
                return;
            }
            try {
                final CopMessageHeader packet = (CopMessageHeader)cmd;
                final int group = packet.getGroup();
                final int code = packet.getCode();
                final int flags = packet.getFlags();
                final byte[] data = packet.getPayload();
                if( data != null ) {
                    synchronized( logTag ) {
                        byte[] response = null;
                        int retries = 3;
                        do {
                            response = ((CopConnection)connection).transfer( data, false, group, code, flags );
                            final boolean wait = (flags & 1) > 0;
                            // acknowledged transfers are repeated until the empty response arrives
                            final boolean ack = (flags & 0x80) > 0 && response != CopConnection.EMPTY_RESPONSE;
                            if( wait ) {
                                if( response != null ) {
                                    packet.parseData( response );
                                    break;
                                }
                                else retries--;
                            }
                            else if( !ack ) break;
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
                log.error( "COPV2 Exception " + e );
                e.printStackTrace();
                throw new IOException( e.getMessage() );
            }
        }
        catch( Throwable e ) {
            throw sneakyThrow( e );
        }
    }

    public final Frame execute( final FrameSource cmd ) {
        final Frame response;
        synchronized( logTag ) {
            sendCommand( (Command)cmd );
            response = cmd.getResponse();
            sendCommand( response );
        }
        return response;
    }

    /**
     * Stops the driver and releases the connection.
     */
    public final void shutdown() {
        closed = true;
        stop();
        stopWorker();
        if( connection != null ) {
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
        StatusMessage msg = new StatusRequest();
        Thread.currentThread().setPriority( Thread.NORM_PRIORITY + 1 );
        while( running ) {
            try {
                if( !busy && poller.getMode() == 1 ) {
                    synchronized( lock2 ) {
                        final long wait = ( nextLoop - System.currentTimeMillis() );
                        if( wait > 0 ) lock2.wait( wait );
                    }
                    if( !running ) return;
                }
                dispatch( msg );
            }
            catch( InterruptedException e ) {}
            catch( Throwable e ) {
                e.printStackTrace();
                log.error( "[COP] " + e );
                msg = new StatusRequest();
            }
            if( System.currentTimeMillis() >= nextLoop ) {
                nextLoop = System.currentTimeMillis() + timeout;
            }
        }
    }

    public final StatusMessage poll() {
        StatusMessage myMsg = new StatusRequest();
        dispatch( myMsg );
        return myMsg;
    }

    synchronized private void dispatch( final StatusMessage msg ) {
        busy = false;
        if( CopStatus.code < 0 ) return;
        sendCommand( (Command)(StatusRequest)msg );
        final long stateLong = msg.getState();
        final boolean dirty = msg.isDirty() || !state.dirty || lastStatus != ( stateLong & 0x40C0 );
        if( !dirty && state.dirty ) {
            onResponse( msg );
            return;
        }
        if( log.isTraceEnabled() ) tick( msg.getEvents() );
        if( msg.consume( 4L ) ) {
            try {
                checkIButton( false );
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }
        if( msg.isSet( 64 ) || !state.dirty ) {
            if( !state.dirty && !msg.hasOption( 7 ) && msg.getMode() == 2048 && msg.getSubMode() == 0 ) {
                io.setState( null, true );
                try {
                    Thread.sleep( 10 );
                }
                catch( InterruptedException e ) {}
            }
            io.setState( null, msg.hasOption( 7 ) );
            msg.consume( 64L );
        }
        if( msg.consume( 128L ) || lastStatus != ( stateLong & 0x40C0 ) ) {
            lastStatus = (int)( stateLong & 0x40C0 );
            if( ( lastStatus & 0x4000 ) != 0 && device != null ) {
                device.setActive( msg.getValue( 64 ) );
            }
            final Event evn = new Event( 16 );
            evn.setPayload( new Integer( lastStatus ) );
            fireEvent( evn );
        }
        if( msg.isSet( 32 ) ) {
            final Event event = new Event( 6 );
            if( ( stateLong & 0x1000 ) == 0 ) event.setPayload( IntConstants.OFF );
            else {
                log.error( logTag + "SYS ERR:" + Utils.toHex( previousCmd ) );
                try {
                    // the error records are read only for the first system errors
                    if( sysErrCount++ < 10 ) {
                        final ErrorRecord recErr = new ErrorRecord();
                        sendCommand( recErr );
                        final int cnt = recErr.getCount();
                        final StringBuffer dbg = new StringBuffer( "COP SYS error count: " ).append( cnt );
                        try {
                            for( int i = 0; i < cnt; i++ ) {
                                dbg.append( '\n' );
                                dbg.append( "error:" );
                                dbg.append( Utils.toHex( recErr.getError( i ) ) );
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
            fireEvent( event );
            msg.consume( 32L );
        }
        if( msg.consume( 2L ) ) handleModemStatus( (ModemStatus)msg );
        if( msg.consume( 1L ) ) io.refresh();
        if( msg.consume( 4194304L ) ) {
            final Event textEvent = new Event( 61 );
            textEvent.setPayload( msg.getDetails() );
            fireEvent( textEvent );
        }

        sendIfEnabled( evUsart0, msg.consume( 8L ) );
        sendIfEnabled( evUsart1, msg.consume( 16L ) );
        sendIfEnabled( evUsart2, msg.consume( 8192L ) );
        sendIfEnabled( evUsart3, msg.consume( 2147483648L ) );
        sendIfEnabled( evOther29, msg.consume( 536870912L ) );
        sendIfEnabled( evTacho, msg.consume( 512L ) );
        sendIfEnabled( new Event( 24 ), msg.consume( 256L ) & ( stateLong & 0x8000 ) != 0 );
        if( msg.consume( 1024L ) ) {
            final Event event = new Event( 25 );
            event.setPayload( ( stateLong & 0x10000 ) == 0 ? IntConstants.OFF : IntConstants.ON );
            fireEvent( event );
        }
        if( msg.consume( 2048L ) ) {
            final Event event = new Event( 26 );
            event.setPayload( ( stateLong & 0x20000 ) == 0 ? IntConstants.OFF : IntConstants.ON );
            fireEvent( event );
        }
        sendIfEnabled( evDlkp, msg.consume( 4096L ) );
        // signal level bits of the signal status response
        if( msg.consume( 274877906944L ) ) {
            final SignalStatus sig = new SignalStatus();
            sendCommand( sig );
            if( ( sig.getLevel() & 0x02 ) > 0 ) fireEvent( new Event( 65 ) );
            if( ( sig.getLevel() & 0x04 ) > 0 ) fireEvent( new Event( 66 ) );
        }
        if( msg.consume( 549755813888L ) ) fireEvent( new Event( 67 ) );
        final long lastGroup = msg.getEvents();
        if( msg.consume( 255787008L ) ) io.updateConfig( lastGroup );
        onResponse( msg );
    }

    public final void onResponse( final StatusMessage msg ) {
        if( msg.getDetails().has( 8 ) ) {
            fireEvent( new Event( 32 ) );
        }
    }

    public static void registerConnection( final CopConnection con ) {
        connection = con;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow( final Throwable thrown ) throws T {
        throw (T) thrown;
    }
}
