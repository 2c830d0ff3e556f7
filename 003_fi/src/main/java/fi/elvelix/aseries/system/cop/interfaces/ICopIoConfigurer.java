/*
 * Configures I/O through get/set pairs: pulse counter and Din reference and hysteresis levels,
 * Din1 as ignition, power-out boost, per-output and per-input settings chosen by setting type, and
 * enable flags for Ad channels and pulse counters by id. Unlike the command interfaces beside it,
 * it does not extend ICopCommand.
 */
package fi.elvelix.aseries.system.cop.interfaces;

public interface ICopIoConfigurer{

    /**
     * OUTPUT_SETTING_TYPE_OUTPUT_MODE and INPUT_SETTING_TYPE_NOTIFICATION_MODE are both 1, so a
     * setting-type int means something only alongside the output or input method it is passed to.
     */
    public final static int OUTPUT_SETTING_TYPE_OUTPUT_MODE = 1;

    public final static int OUTPUT_SETTING_MODE_OPENCOLLECTOR = 0;
    public final static int OUTPUT_SETTING_MODE_DOUT = 1;

    public final static int INPUT_SETTING_TYPE_NOTIFICATION_MODE = 1;

    public final static int NOTIFICATION_MODE_OFF = 0;
    public final static int NOTIFICATION_MODE_LOW_TO_HIGH = 1;
    public final static int NOTIFICATION_MODE_HIGH_TO_LOW = 2;
    /**
     * BOTH_EDGES is 3, which equals LOW_TO_HIGH | HIGH_TO_LOW (1 | 2), so the two single-edge
     * modes combine as bits.
     */
    public final static int NOTIFICATION_MODE_BOTH_EDGES = 3;

    /**
     * This finalize takes and returns a boolean, so it overloads rather than overrides
     * Object.finalize(), and the garbage collector never calls it.
     */
    public boolean finalize(boolean checkError);

    public void readCurrentSettings();

    public void setPulseCounterHysteresisLevel(int level);

    public int getPulseCounterHysteresisLevel();

    public void setPulseCounterReferenceLevel(int level);

    public int getPulseCounterReferenceLevel();

    public void setDinReferenceLevel(int level);

    public int getDinReferenceLevel();

    public void setDinHysteresis(int level);

    public int getDinHysteresis();

    public void setDin1AsIgn(boolean enable);

    public boolean isDin1Ign();

    public void setPowerOutBoost(boolean active);

    public boolean getPoweroutBoost();

    public void setOutputSettings(int output, int setting, int value);

    public int getOutputSettings(int output, int setting);

    public void setOutputSettingType(int settingType, boolean active);

    public boolean getOutputSettingType(int settingType);

    public void setInputSettings(int input, int setting, int value);

    public int getInputSettings(int input, int setting);

    public void setInputSettingType(int settingType, boolean active, boolean toggle);

    public void enableAd(int id, boolean enable);

    public boolean isAdEnabled(int id);

    public void enablePulseCounter(int id, boolean enable);

    public boolean isPulseCounterEnabled(int id);
}
