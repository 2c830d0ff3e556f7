/*
 * Wraps one Galsatia ATCommand and forwards cancel, send, hangUp, isConnected and release to it,
 * so open must be called before any of them. The CONN, DCD, DSR and RING callbacks each turn the
 * new line state into a short text and pass it through ATEvent, which hands the text to every
 * AtEventSink held in listeners.
 */
package fi.elvelix.at;

import com.galsatia.io.ATCommand;
import com.galsatia.io.ATCommandListener;

import java.util.Vector;

/**
 * Adapter from the Galsatia AT command API: holds one ATCommand and turns its listener callbacks
 * into text events for AtEventSink listeners.
 */
public class AtSession implements ATCommandListener, AtListener {
    private Vector listeners;
	private ATCommand command;

    public AtSession() {
        this.listeners = null;
        this.command = null;
    }

    public final void open(boolean echo, boolean lineMode, boolean ignoreRts, boolean ignoreCts) {
        this.command = new ATCommand(echo, lineMode, ignoreRts, ignoreRts, ignoreRts, ignoreCts);
    }

    /**
     * Any exception from the cancel is swallowed, so cancel never throws to its caller.
     */
    public final void cancel() {
        try {
            this.command.cancelCommand();
            return;
        } catch (Exception ignore) {
            return;
        }
    }

    /**
     * Any failure from the modem call is rethrown unchecked as IllegalArgumentException, with "AT
     * " followed by the original exception's text as the message.
     */
    public final String send(String cmd) {
        try {
            return this.command.send(cmd);
        } catch (Exception ex) {
            throw new IllegalArgumentException(new StringBuffer("AT ").append(ex).toString());
        }
    }

    public final String hangUp() {
        return this.command.breakConnection();
    }

    public final boolean isConnected() {
        return this.command.getCONN();
    }

    public final void release() {
        this.command.release();
    }

    /**
     * A null listener list drops the message. Otherwise listeners are called in list order, and
     * each element must be an AtEventSink for the cast to succeed.
     */
    public void ATEvent(String msg) {
    	if (this.listeners==null)
            return;
        for (int i = 0; i < this.listeners.size(); ++i)
            ((AtEventSink) this.listeners.elementAt(i)).onEvent(msg);
    }

    /**
     * Example: a CONN change to false produces the message "CONN: false".
     */
    public void CONNChanged(boolean state) {
        ATEvent(new StringBuffer("CONN: ").append(state).toString());
    }

    public void DCDChanged(boolean state) {
        ATEvent(new StringBuffer("DCD: ").append(state).toString());
    }

    public void DSRChanged(boolean state) {
        ATEvent(new StringBuffer("DSR: ").append(state).toString());
    }

    public void RINGChanged(boolean state) {
        ATEvent(new StringBuffer("RING: ").append(state).toString());
    }
}
