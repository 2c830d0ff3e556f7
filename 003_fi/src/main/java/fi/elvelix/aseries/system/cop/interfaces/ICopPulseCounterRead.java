package fi.elvelix.aseries.system.cop.interfaces;

/**
 * Counter data comes back as parallel arrays, where one index refers to the same counter in each
 * array.
 */
public interface ICopPulseCounterRead{

    public long[] getValues();

    public long[] getElapsedTimes();

    public long[] getMaxValues();

    public void setCounter(int mode);

    /**
     * @param restart If true, the counter
     * will be restarted.
     */
    public void setRestart(int counter, boolean restart);
    
}
