package fi.elvelix.a11.example;

/**
 * A Runnable that can be asked to finish; stop only requests it, and run decides when to exit.
 */
public interface StoppableTask extends Runnable {

    /** Request the task to stop */
    void stop();
}
