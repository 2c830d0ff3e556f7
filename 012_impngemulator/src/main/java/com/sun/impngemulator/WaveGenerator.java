/*
 * Drives a GPIO pin with a square wave from a small dialog. The first call to actionPerformed
 * builds the dialog with frequency and duration fields, start and stop buttons and a progress bar,
 * and later calls only show it again. Start validates the two fields, turns the frequency into a
 * period in milliseconds and passes it to generateWaves. generateWaves runs a Swing Timer that
 * toggles the pin every half period and reports each change to GpioBridge. The stop button and the
 * timer share the counter and stopGenerate fields, and both run on the event dispatch thread.
 */
package com.sun.impngemulator;

import com.sun.kvem.util.ToolkitResources;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Keeps the dialog widgets as fields because generateWaves and the timer callback enable, disable
 * and update them after the dialog has been built.
 */
class WaveGenerator {
    private Pin pin;
    private JFrame parent;
    private JDialog waveGenDialog;
    private ImageIcon startIcon;
    private ImageIcon stopIcon;
    private JButton startButton;
    private JButton stopButton;
    private JTextField freqField;
    private JTextField durationField;
    private JProgressBar progressBar;
    /**
     * Ticks fired in the current run. Its parity picks the pin level, and it also serves as the
     * progress bar value.
     */
    private int counter;
    /**
     * Set by the stop button and read on the next timer tick, so generation ends one toggle after
     * stop is pressed.
     */
    private boolean stopGenerate;
    /**
     * Timer of the latest run, replaced on every start. A new start can only happen while no run
     * is active, because start stays disabled until the timer stops.
     */
    private Timer timer;

    WaveGenerator(Pin pin, JFrame parent) {
        this.pin = pin;
        this.parent = parent;
        // Icons are loaded from the classpath root at construction, before any dialog exists.
        startIcon = new ImageIcon(getClass().getResource("/start.gif"));
        stopIcon = new ImageIcon(getClass().getResource("/stop.gif"));
    }

    public void actionPerformed() {
        // The dialog and all widget fields are created only once. generateWaves relies on them
        // existing, and it is reached only through the start button built here.
        if (waveGenDialog == null) {
            waveGenDialog = new JDialog(parent,
                    ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.TITLE") + " " +
                            ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.PIN_TITLE") + " " + pin.getId());

            Container pane = waveGenDialog.getContentPane();
            pane.setLayout(new GridBagLayout());

            JLabel label = new JLabel(ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.FREQ"));
            label.setToolTipText(ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.FREQ_TIP"));
            // Labels sit in column 0 and the text fields span columns 1 to 4, which gives the
            // fields four times the horizontal weight.
            pane.add(label, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 5, 5), 0, 0));
            freqField = new JTextField();
            pane.add(freqField, new GridBagConstraints(1, 0, 4, 1, 4, 1, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            JLabel durationLabel = new JLabel(ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.DURATION"));
            durationLabel.setToolTipText(ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.DURATION_TIP"));
            pane.add(durationLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 5, 5), 0, 0));
            durationField = new JTextField();
            pane.add(durationField, new GridBagConstraints(1, 1, 4, 1, 4, 1, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            JPanel panel = new JPanel();
            progressBar = new JProgressBar();
            panel.setLayout(new GridBagLayout());
            startButton = new JButton(startIcon);
            startButton.addActionListener(new java.awt.event.ActionListener() {
                // Accepted frequency range, inclusive. The upper bound of 10 gives the shortest
                // period, 100 ms, and so a half period of 50, which keeps the timer delay above
                // zero.
                private final double FREQ_MIN = 0.00167;
                private final double FREQ_MAX = 10.0;
                // Accepted duration range in the same millisecond unit as the period, inclusive: 5
                // up to 3,600,000, which is one hour.
                private final long DUR_MIN = 5 * 1;
                private final long DUR_MAX = 1000 * 60 * 60;

                public void actionPerformed(ActionEvent e) {
                    String freqStr = freqField.getText().trim();
                    String durStr = durationField.getText().trim();
                    // Both fields must be non-blank after trimming, or only the missing-parameters
                    // message is shown. The frequency is checked fully before the duration is
                    // parsed, so a bad frequency is reported first.
                    if (!freqStr.isEmpty() && !durStr.isEmpty()) {
                        double freq = 0;
                        try {
                            freq = Double.parseDouble(freqStr);
                        } catch (NumberFormatException nfex) {
                            JOptionPane.showMessageDialog(pane,
                                    ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.PARAMS.FREQ.WRONG_FORMAT"),
                                    ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.PARAMS.TITLE"),
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        if (freq < FREQ_MIN || freq > FREQ_MAX) {
                            JOptionPane.showMessageDialog(pane,
                                    ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.PARAMS.FREQ.WRONG_VALUE"),
                                    ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.PARAMS.TITLE"),
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // Period in milliseconds, truncated: 2 Hz gives 500, 3 Hz gives 333, and
                        // the lowest allowed 0.00167 Hz gives 598,802.
                        long duration = (long) (1.0 / freq * 1000);
                        // The progress bar is reset here even if the duration then fails
                        // validation.
                        progressBar.setMaximum(0);
                        progressBar.setValue(0);
                        progressBar.repaint();
                        long dur = 0;
                        try {
                            // Parses whole numbers only. A value such as 1.5 raises
                            // NumberFormatException and shows the format error.
                            dur = new Long(durStr);
                        } catch (NumberFormatException nfex) {
                            JOptionPane.showMessageDialog(pane,
                                    ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.PARAMS.DURATION.WRONG_FORMAT"),
                                    ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.PARAMS.TITLE"),
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        if (dur < DUR_MIN || dur > DUR_MAX) {
                            JOptionPane.showMessageDialog(pane,
                                    ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.PARAMS.DURATION.WRONG_VALUE"),
                                    ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.PARAMS.TITLE"),
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        generateWaves(duration, dur);
                    } else {
                        JOptionPane.showMessageDialog(pane,
                                ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.PARAMS.MISSING"),
                                ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PIN.WAVE_GENERATOR.PARAMS.TITLE"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            panel.add(startButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.PAGE_START,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            stopButton = new JButton(stopIcon);
            stopButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    stopGenerate = true;
                }
            });
            stopButton.setEnabled(false);
            panel.add(stopButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.PAGE_START,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(progressBar, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_START,
                    GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            pane.add(panel, new GridBagConstraints(0, 2, 5, 1, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 0, 5, 0), 0, 0));
            waveGenDialog.setLocationRelativeTo(parent);
            waveGenDialog.setResizable(false);
            waveGenDialog.pack();
        }
        waveGenDialog.setVisible(true);
    }

    /**
     * Runs one wave. It locks the inputs, enables stop, and schedules toggles every half period
     * until the requested duration is covered or stop is pressed.
     */
    private void generateWaves(long duration, long durSpec) {
        startButton.setEnabled(false);
        stopButton.setEnabled(true);
        freqField.setEnabled(false);
        durationField.setEnabled(false);
        // The timer fires on every level change, so its delay is half the period: 500 ms becomes
        // 250.
        duration >>= 1;
        // Number of level changes that fit in the duration, by integer division. 1000 ms at 250 ms
        // per change gives 4 ticks (high, low, high, low), and 900 gives 3. A duration shorter
        // than the half period gives 0, yet the first tick still toggles once before the stop
        // check ends the run.
        final int dur_spec = (int) (durSpec / ((int) duration));
        // Counter and flag are reset before the timer starts, so a previous run's count or stop
        // request cannot end this run early.
        counter = 0;
        stopGenerate = false;
        progressBar.setMaximum(dur_spec);
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // На каждом тике переключаем значение
                boolean value = (1 & counter++) == 0;
                // An even count before the increment gives true, so every run starts by driving
                // the pin high and then alternates. The pin state is set before GpioBridge is told
                // of the change.
                pin.setBoolValueFromEmulator(value);
                GpioBridge.notifyPinValueChanged(pin.getId(), value);
                // Progress is the count after the increment, so the bar reaches dur_spec on the
                // last tick.
                progressBar.setValue(counter);
                // Ends the run by restoring the controls and stopping the timer. The tick that
                // sees the stop flag has already toggled the pin.
                if (stopGenerate || counter >= dur_spec) {
                    startButton.setEnabled(true);
                    stopButton.setEnabled(false);
                    freqField.setEnabled(true);
                    durationField.setEnabled(true);
                    progressBar.setValue(0);
                    timer.stop();
                }
            }
        };
        // The half period fits in an int: the largest allowed period, 598,802 ms, halves to
        // 299,401.
        timer = new Timer((int) duration, taskPerformer);
        timer.start();
    }
}
