/*
 * Timer task that drives a repeating four-LED sweep. Each run builds one LedCommand in which one
 * of LEDs 0 to 3 gets a highlight mode and the other three get mode 1, then sends it over the
 * imlet's device bus. The step field picks the frame and advances by one per run, wrapping from 17
 * to 0, so the 18 frames repeat for as long as the task keeps running.
 */
package fi.elvelix.sysw.examples;

import fi.elvelix.a11.commands.LedCommand;

import java.io.IOException;
import java.util.TimerTask;

final class LedPatternTask extends TimerTask {
    private final SyswExampleImlet imlet;
    /**
     * Frame index, 0 to 17 between runs; it lives only in this instance, so a new task starts the
     * pattern at frame 0.
     */
    private int step;

    private LedPatternTask(SyswExampleImlet imlet) {
        this.imlet = imlet;
        this.step = 0;
    }

    public final void run() {
        try {
			final LedCommand cmd = new LedCommand();

            // Frames come in three groups of six: 0-5 use mode 5, 6-11 mode 6 and 12-17 mode 7 for
            // the highlighted LED, and within each group the highlight moves 3, 0, 1, 2, 1, 0, out
            // and back. For example, frame 7 sets LED 0 to mode 6 and LEDs 3, 1 and 2 to mode 1.
            switch(this.step) {
                case 0:
                    cmd.setLedMode(3, 5);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 1);
                    break;
                case 1:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 5);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 1);
                    break;
                case 2:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 5);
                    cmd.setLedMode(2, 1);
                    break;
                case 3:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 5);
                    break;
                case 4:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 5);
                    cmd.setLedMode(2, 1);
                    break;
                case 5:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 5);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 1);
                    break;
                case 6:
                    cmd.setLedMode(3, 6);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 1);
                    break;
                case 7:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 6);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 1);
                    break;
                case 8:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 6);
                    cmd.setLedMode(2, 1);
                    break;
                case 9:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 6);
                    break;
                case 10:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 6);
                    cmd.setLedMode(2, 1);
                    break;
                case 11:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 6);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 1);
                    break;
                case 12:
                    cmd.setLedMode(3, 7);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 1);
                    break;
                case 13:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 7);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 1);
                    break;
                case 14:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 7);
                    cmd.setLedMode(2, 1);
                    break;
                case 15:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 7);
                    break;
                case 16:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 1);
                    cmd.setLedMode(1, 7);
                    cmd.setLedMode(2, 1);
                    break;
                case 17:
                    cmd.setLedMode(3, 1);
                    cmd.setLedMode(0, 7);
                    cmd.setLedMode(1, 1);
                    cmd.setLedMode(2, 1);
            }

            // The step advances before the command is sent, so a failed send still moves on to the
            // next frame; after frame 17, step becomes 18 and is reset to 0.
            ++this.step;
            if(this.step > 17) {
                this.step = 0;
            }

            // Every frame sets all four LEDs, so no LED keeps a mode from an earlier frame.
            SyswExampleImlet.getDeviceBus(this.imlet).execute(cmd);
        } catch (IOException e) {
            SyswExampleImlet.getLogger(this.imlet).warn("Failed to change LED state.", e);
        }

    }

    /**
     * Package-visible constructor; the byte argument is ignored and it only delegates to the
     * private one.
     */
    LedPatternTask(SyswExampleImlet imlet, byte unused) {
        this(imlet);
    }
}
