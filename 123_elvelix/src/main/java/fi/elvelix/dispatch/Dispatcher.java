package fi.elvelix.dispatch;

/**
 * Delivers messages to registered listeners; while suspended, messages are held back.
 */
public interface Dispatcher {

    /**
     * Registers event listener. The same dispatch
     * method may be used to register different listeners.
     * (Then, all listener methods receives same events.).
     * @throws IllegalArgumentException on invalid parameters.
     */
    public void addListener(Object id, Listener l);

    /**
     * May return before the listeners have run.
     */
    public void dispatch(Message m);

    public void removeListener(Object ref);

    public void setSuspended(boolean shouldSuspend);

}
