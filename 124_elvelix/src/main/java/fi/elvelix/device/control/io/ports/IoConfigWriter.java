package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.system.cop.ICopCommand;

/**
 * Bus message that collects I/O settings; reset() is called before the values are set and sent.
 */
public interface IoConfigWriter extends ICopCommand {

    void setInputSetting(int idx, int setting);

    void setDinReferenceLevel(int level);

    void setDinHysteresis(int val);

    void setOutputSetting(int idx, int setting);

    void setPowBoost(boolean pow);

    void reset();
}
