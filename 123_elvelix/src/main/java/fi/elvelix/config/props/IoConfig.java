/*
 * Keeps the io hardware settings (reference level, hysteresis, per-pin input and output settings,
 * boost flags, mode) and moves them between properties, the stored config block and the device.
 * attach registers with a PropertyOwner and calls load, which loads the two flag listeners, syncs
 * with the device and then fills the fields from stored blocks and io.* keys. write sends changed
 * values through the ControlSink over the channel, saves the flags, then syncs again and checks
 * that nothing is still pending. hasChanges compares against the StatusReader that sync sends over
 * the channel, so its answer counts only while readFailed is false.
 */
package fi.elvelix.config.props;

import fi.bluepoint.utils.HexUtils;
import fi.elvelix.a1.system.cop.commands.CopIoConfigRead;
import fi.elvelix.app.core.settings.ConfigListener;
import fi.elvelix.modem.command.ControlSink;
import fi.elvelix.modem.command.FlagChecker;
import fi.elvelix.modem.command.StatusReader;
import fi.elvelix.cop.Channel;

/**
 * A helper class for the update of io hardware configuration values.
 */
public class IoConfig implements FlagChecker {
    public PropertyOwner owner;
    /**
     * Holds the device-side values that hasChanges compares against; sync sends it over the
     * channel before each comparison in write.
     */
    public StatusReader device;
    public ControlSink control;
    public Channel channel;

    /**
     * Used by the constructor to size inputSettings and outputSettings, and as the bound of every
     * loop over those arrays.
     */
    public int inputCount = 10;
    public int outputCount = 2;

    //
    // Configuration
    public int dinReferenceLevel, dinHysteresis;
    /**
     * Entry i holds setting 1 of pin i+1; entries start at 0, and write skips any entry equal to
     * -1.
     */
    public int[] inputSettings, outputSettings;    
    public boolean powBoost;
    public boolean doutBoost;

    public int mode; // <-- updated to 10th byte of control message
    //
    // State
    public ConfigListener inputFlags;
    public int inputFlagCount = 5;

    public int outputFlagCount = 2;
    public ConfigListener outputFlags;

    // purpose here is allowing inital reset of flags one time
    public boolean needsInit = true;
    /**
     * Set by sync when the channel send throws and cleared when it succeeds; write returns false
     * while it is set.
     */
    private boolean readFailed;

    /**
     * client is required to provide
     *  channel for communication with the hw-device
     *  status for sync
     *  control sink for the settings to be sent
     *  input and output flags
     */
    public IoConfig(Channel c, StatusReader s, ControlSink cc, ConfigListener i, ConfigListener o) {
        // Both listeners must be non-null, since setPinCount is called on each of them right away.
        channel = c;
        device = s;
        control = cc;

        inputSettings = new int[inputCount];
        outputSettings = new int[outputCount];

        // Flags
        inputFlags = i;
        outputFlags = o;

        inputFlags.setPinCount(inputFlagCount);
        outputFlags.setPinCount(outputFlagCount);
    }

    /**
     * Registers this config with the owner, then loads; load catches and prints its own
     * exceptions, so attach does not throw from loading.
     */
    public void attach(PropertyOwner o) {
        owner = o;
        owner.addListener(this);
        load(o);
    }

    public void load(PropertyOwner o) {
        try {
            inputFlags.load(o);
            outputFlags.load(o);
            sync();
            // The flags are loaded and the device synced even when o is null; only the property
            // values are skipped.
            if (o != null)
                readSettings(o);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Ioconfig failed:" + e);
        }
    }

    public void readSettings(PropertyOwner o) {
        // read basic config from props
        for (int i = 0; i < 20; i++) {
            String s = o.get(Integer.toString(i));
            if (s != null && s.startsWith("28"))
                readBlock(s);
        }

        // The io.* keys read below override any block value; a missing or non-numeric key keeps
        // the current value.
        dinReferenceLevel = parseIntOr(o.get("io.setDinReferenceLevel"), dinReferenceLevel);
        dinHysteresis = parseIntOr(o.get("io.setDinHysteresis"), dinHysteresis);

        for (int i = 0; i < inputCount; i++) {
            inputSettings[i] = parseIntOr(
                o.get("io.in"+(i+1)+".setting.1"), inputSettings[i]
                );
        }

        for (int i = 0; i < outputCount; i++) {
            outputSettings[i] = parseIntOr(
                o.get("io.out"+(i+1)+".setting.1"), outputSettings[i]
                );
        }

        // Boosts are stored as integers: 1 gives true, any other number false, and a missing or
        // bad key keeps the current flag through prev.
        int prev = doutBoost ? 1 : 0;
        doutBoost = 1 == parseIntOr(
                o.get("io.doutBoost"), prev
                );

        prev = powBoost ? 1 : 0;
        powBoost = 1 == parseIntOr(
                o.get("io.powBoost"), prev
                );

    }

    /**
     * Returns v parsed as an int, or v_ when v is null or not a number; for example ("12", 0)
     * gives 12 and ("x", 5) gives 5.
     */
    public static int parseIntOr(String v, int v_) {
        int c = v_;
        if (v != null) try {
            c = Integer.parseInt(v);
        } catch (Exception ex){}
        return c;
    }

    /**
     * assings initial state and defaults from given block
     */
    public void readBlock(String s) {
        // Input pins 1 to 6 get their notification config at indices 0 to 5; output ids 1 to 3 are
        // offered, but setOutputSetting keeps only ids up to outputCount, so with 2 outputs id 3
        // is dropped.
        CopIoConfigRead codec = new CopIoConfigRead();
        // The hex text gets a "00" prefix, so the codec buffer starts with one extra zero byte.
        byte[] array = HexUtils.convert("00"+s);
        codec.setBuffer(array);
        this.dinReferenceLevel = codec.getAdDinReferenceLevel();
        this.dinHysteresis = codec.getDinHysteresis();
        this.doutBoost = codec.getDoutBoostStatus();
        this.powBoost = codec.getPowerBoostStatus();

        // inputs
        for (int i = 1; i < 7; i++)
            setInputSetting(i, 1, codec.getDinNotificationConfig(i));

        // outputs
        for (int i = 1; i < 4; i++)
            setOutputSetting(i, 1, codec.getOutputConfig(i));
        inputFlags.setParameter(1, codec.getAdConfig());

        // Kept for write, which copies it into the control buffer whenever it is non-zero.
        this.mode = codec.getExtraSettings();
        int mode_ = mode;

        int modeFlags =codec.getPcntConfig();

        // The per-pin values set on the next two lines are applied last, so they decide the final
        // state of pins 1 and 2.
        outputFlags.setPin(1,  0 != (3 & modeFlags));
        outputFlags.setPin(2,  0 != (0xc & modeFlags));

        outputFlags.setPin(1, codec.getPcntConfig(1) != 0);
        outputFlags.setPin(2, codec.getPcntConfig(2) != 0);        
    }

    public synchronized boolean write(boolean needsBlock) {
        boolean ok = true;
        try {
            control.beginWrite();
            // A failed read leaves nothing to compare against, so no settings are sent.
            sync();
            if (readFailed) return false;
            boolean settingsChanged = hasChanges(false);
            if (settingsChanged) {
                try {
                    byte[] data;
                    // A mode of 0 leaves the buffer byte untouched, a buffer shorter than 10 bytes
                    // is skipped, and any error here is printed without stopping the write.
                    if (mode != 0 && (data = control.getBuffer()).length >= 10)
                        data[9] = (byte) mode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                control.setDinReferenceLevel(dinReferenceLevel);
                control.setDinHysteresis(dinHysteresis);

                // Entries of -1 are not sent, so the device keeps its own value for that pin.
                for (int i = 0; i < inputCount; i++) {
                    if (inputSettings[i] != -1)
                        control.setInputSetting(i+1, inputSettings[i]);
                }

                for (int i = 0; i < outputCount; i++) {
                    if (outputSettings[i] != -1)
                        control.setOutputSetting(i+1, outputSettings[i]);
                }
                control.setPowBoost(powBoost);
                channel.send(control);
            }

            // The flags are saved whether or not settings were sent; a failed save makes the
            // result false but does not stop the check below.
            if (!inputFlags.save(false)) {
                ok = false;
            }
            if (!outputFlags.save(false)) {
                ok = false;
            }

            // Reads the device again; any value still differing makes the result false.
            // hasChanges(true) also copies the reference level, hysteresis and power boost from
            // the device, so those fields end up matching the hardware.
            sync();
            if (readFailed) return false;
            boolean sanityCheck = hasChanges(true);
            if (sanityCheck) {
                ok = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * checks current status for pending io-changes
     */
    public void sync() {
        // The flags are reset once, after the first successful send; a failed send leaves
        // needsInit set, so the reset is retried on the next sync.
        try {
            channel.send(device);
            readFailed = false;
            if (needsInit) {
                inputFlags.reset();
                outputFlags.reset();
                needsInit = false;
            }
        } catch (Exception ex) {
            readFailed = true;
        }
    }


    /**
     * Checks internal values against current ones hw device 
     * @param sync if true, the reference level, hysteresis and power boost values are taken from the hw device
     * @return true if there are pending values
     */
    public boolean hasChanges(boolean sync) {

        // A reference level or hysteresis of 0 is not compared, so 0 never counts as pending. Pin
        // settings only report a difference and are never copied back, even with sync true.
        boolean mbChanged = false;
        if (dinReferenceLevel != 0) {
            if (dinReferenceLevel != device.getDinReferenceLevel()) { 
                mbChanged = true;
                dinReferenceLevel = sync ? device.getDinReferenceLevel() : dinReferenceLevel;
            }
        }

        if (dinHysteresis != 0) {
            if (dinHysteresis != device.getDinHysteresis()) { 
                mbChanged = true;
                dinHysteresis = sync ? device.getDinHysteresis() : dinHysteresis;
            }
        }
        if (powBoost != device.isPowBoost()) { 
            mbChanged = true;
            powBoost = sync ? device.isPowBoost() : powBoost;
        }

        for (int i = 0; i < inputCount; i++) {
            if (inputSettings[i] != device.getInputSetting(i +1)) mbChanged = true;
        }
        for (int i = 0; i < outputCount; i++) {
            if (outputSettings[i] != device.getOutputSetting(i+1)) mbChanged = true;
        }
        // Both flag listeners are called even after a difference is found, so each receives the
        // sync argument.
        if (inputFlags.update(sync)) mbChanged = true;
        if (outputFlags.update(sync)) mbChanged = true;
        return mbChanged;
    }

    /**
     * Ids above outputCount are ignored; for example, id 3 with 2 outputs changes nothing.
     */
    public void setOutputSetting(int id, int settingNumber, int value) {
        if (id <= outputCount)
            outputSettings[id -1] = value;
    }

    /**
     * Expects id from 1 to inputCount; any other id makes the array access throw.
     */
    public void setInputSetting(int id, int settingNumber, int value) {
        inputSettings[id - 1] = value;
    }
}
