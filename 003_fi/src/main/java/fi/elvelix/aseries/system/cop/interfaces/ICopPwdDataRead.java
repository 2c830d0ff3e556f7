/*
 * Holds a Din chosen through setDin and reports its measurement time, cumulative high and low
 * times, pulse count, start and end states, and events indexed by occurrence.
 */
package fi.elvelix.aseries.system.cop.interfaces;

/**
 * PWD = Pulse width duration.
 */
public interface ICopPwdDataRead{

    public void setDin(int din);

    public int getDin();

    public long getMeasurementTime();

    public long getCumulativeHigh();

    public long getCumulativeLow();

    public int getPulseCount();

    public boolean getDinEndStatus();

    public boolean getDinStartStatus();

    public int getOccurrenceCount();

    public int getEventType(int occurrence);

    public long getEventTime(int occurrence);

    public byte[] getAllEventInfos();

}
