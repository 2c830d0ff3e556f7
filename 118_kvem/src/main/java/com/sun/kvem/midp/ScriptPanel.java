/*
 * Builds a playback control for a LocationScript: a time label and a slider sit above one row of
 * five buttons (previous waypoint, stop, pause, start, next waypoint). Button clicks and slider
 * moves call into the script. Two observers, registered by setLocationScript, push the script's
 * location and state changes back into the label, the slider and the button enablement. The script
 * field is the shared state and may be null; while it is null the slider shows a disabled
 * ten-minute default and every button is disabled. Each button's spacing comes from a constraint
 * table, chosen by the button's place within its group.
 */
package com.sun.kvem.midp;

import com.sun.jme.toolkit.location.script.player.LocationScript;
import com.sun.jme.toolkit.location.script.player.ScriptLocation;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with a time slider and navigation buttons that control a
 * <code>LocationScript</code>.
 */
public class ScriptPanel extends JPanel {

    private JSlider timeSlider = new JSlider();
    private JButton prevWaypointButton = new JButton();
    private JButton stopButton = new JButton();
    private JButton pauseButton = new JButton();
    private JButton startButton = new JButton();
    private JButton nextWaypointButton = new JButton();
    /**
     * Localized prefix of the time label; setTimeLabel appends the formatted time to it and
     * resetTimeSlider restores it on its own.
     */
    private String timeString = ToolkitResources.getString("LAPI.SCRIPT_TIME");
    private JLabel timeLabel = new JLabel(timeString);

    /**
     * Pixel gaps used in insets: OUTER_GAP below the slider and above each button, INNER_GAP
     * between the time label and the slider.
     */
    private static final int OUTER_GAP = 4;
    private static final int INNER_GAP = 1;

    /**
     * Bit flags for a group's position in the button row; OR-ing them gives the first table index,
     * so 0 is a middle group, 1 the first, 2 the last and 3 a group that is both.
     */
    private static final int GRP_INNER = 0;
    private static final int GRP_FIRST = 1;
    private static final int GRP_LAST = 2;

    /**
     * The same flags for a button's position inside its group, giving the second table index.
     */
    private static final int CTL_INNER = 0;
    private static final int CTL_FIRST = 1;
    private static final int CTL_LAST = 2;

    /**
     * Each entry holds left inset, right inset, weightx, fill and anchor. In the weight slot
     * GridBagConstraints.NONE equals 0. With the constructor's groups, prev uses [1][3] (right 4,
     * weight 1, WEST), stop [0][1] (left 4, EAST), pause [0][0] (weight 0, CENTER), start [0][2]
     * (right 4, WEST) and next [2][3] (left 4, EAST). Spare width therefore pushes prev and next
     * outward and keeps stop, pause and start together.
     */
    private static final NavConstraints[][] NAV_CONSTRAINS_TABLE = {
        /* GRP_INNER */
        {
            /* CTL_INNER */
            new NavConstraints(1, 1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.NONE,
                               GridBagConstraints.CENTER),
            /* CTL_FIRST */
            new NavConstraints(4, 1,
                               1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.EAST),
            /* CTL_LAST */
            new NavConstraints(1, 4,
                               1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.WEST),
            /* CTL_FIRST and CTL_LAST */
            new NavConstraints(4, 4,
                               1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.CENTER)
        },
        /* GRP_FIRST */
        {
            /* CTL_INNER */
            new NavConstraints(1, 1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.NONE,
                               GridBagConstraints.CENTER),
            /* CTL_FIRST */
            new NavConstraints(0, 1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.NONE,
                               GridBagConstraints.CENTER),
            /* CTL_LAST */
            new NavConstraints(1, 4,
                               1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.WEST),
            /* CTL_LAST and CTL_FIRST */
            new NavConstraints(0, 4,
                               1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.WEST)
        },
        /* GRP_LAST */
        {
            /* CTL_INNER */
            new NavConstraints(1, 1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.NONE,
                               GridBagConstraints.CENTER),
            /* CTL_FIRST */
            new NavConstraints(4, 1,
                               1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.EAST),
            /* CTL_LAST */
            new NavConstraints(1, 0,
                               GridBagConstraints.NONE,
                               GridBagConstraints.NONE,
                               GridBagConstraints.CENTER),
            /* CTL_FIRST and CTL_LAST */
            new NavConstraints(4, 0,
                               1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.EAST)

        },
        /* GRP_FIRST and GRP_LAST */
        {
            /* CTL_INNER */
            new NavConstraints(1, 1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.NONE,
                               GridBagConstraints.CENTER),
            /* CTL_FIRST */
            new NavConstraints(0, 1,
                               1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.EAST),
            /* CTL_LAST */
            new NavConstraints(1, 0,
                               1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.WEST),
            /* CTL_FIRST and CTL_LAST */
            new NavConstraints(0, 0,
                               1,
                               GridBagConstraints.NONE,
                               GridBagConstraints.CENTER)
        }
    };

    /**
     * The script being controlled; null until setLocationScript gives one and again whenever it is
     * cleared.
     */
    private LocationScript locationScript;

    /**
     * Runs on each script location change: shows the new time, moves the slider to it (narrowed to
     * int, as the slider range is) and refreshes the buttons, since the position may now be the
     * first or last one.
     */
    private Observer locationChangeObserver = new Observer() {
        public void update(Observable obs, Object arg) {
            long msec = locationScript.getCurrentLocation().getTime();
            setTimeLabel(msec);
            timeSlider.setValue((int) msec);
            updateButtons();
        }
    }; 

    /**
     * Runs on script state changes, which alter which buttons are allowed, for example pause only
     * while running.
     */
    private Observer stateChangeObserver = new Observer() {
        public void update(Observable obs, Object arg) {
            updateButtons();
        }
    };

    /**
     * Icons are taken in the order prev, start, pause, stop, next, so the array needs at least
     * five entries.
     */
    private void setButtonIcons(Icon[] buttonIcons) {
        JButton[] buttons = { prevWaypointButton,
                              startButton,
                              pauseButton,
                              stopButton,
                              nextWaypointButton };

        for (int i=0; i<buttons.length; ++i) {
            buttons[i].setIcon(buttonIcons[i]);
        }
    }

    /**
     * Creates a new ScriptPanel. Call <code>setLocationScript</code>
     * to associate a LocationScript with this ScriptPanel.
     *
     */
    public ScriptPanel(Icon[] buttonIcons) {

        super(new GridBagLayout());

        setButtonIcons(buttonIcons);

        this.startButton.setName("start");
        this.stopButton.setName("stop");
        this.pauseButton.setName("pause");

        // Rows of this array are the groups used to index the constraint table: prev alone, then
        // stop, pause and start, then next alone. All five buttons still land in one layout row.
        JButton[][] buttons = new JButton[][] {
            { this.prevWaypointButton },
            { this.stopButton, this.pauseButton, this.startButton },
            { this.nextWaypointButton }
        };

        // Set margin to -2 for all buttons, and find the maximum width
        int maxWidth = 0;
        // A negative margin trims the padding around each icon before the preferred size is
        // measured; the widest button then sets the side of the square used for all five.
        Insets buttonInsets = new Insets(-2, -2, -2, -2);
        for (int i=0; i<buttons.length; ++i) {
            for (int j=0; j<buttons[i].length; ++j) {
                buttons[i][j].setMargin(buttonInsets);
                Dimension size = buttons[i][j].getPreferredSize();
                if (maxWidth < size.width) {
                    maxWidth = size.width;
                }
            }
        }

        GridBagConstraints gbc = new GridBagConstraints();

        // REMAINDER gives the label, and then the slider, a full row each above the buttons.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, INNER_GAP, 0);
        add(timeLabel, gbc);

        gbc.insets = new Insets(INNER_GAP, 0, OUTER_GAP, 0);
        add(timeSlider, gbc);

        Dimension buttonDimension = new Dimension(maxWidth, maxWidth);

        // gbc2 keeps the default gridwidth, so each button takes the next cell of one row under
        // the slider. The object is reused, so every field taken from the table is set again for
        // each button.
        GridBagConstraints gbc2 = new GridBagConstraints();

        for (int i=0; i<buttons.length; ++i) {
            // With three groups, i=0 gives GRP_FIRST (1), i=1 stays GRP_INNER (0) and i=2 gives
            // GRP_LAST (2). A one-button group sets both CTL flags, giving index 3.
            int vIndex = GRP_INNER;
            if (i == 0) vIndex |= GRP_FIRST;
            if (i == buttons.length-1) vIndex |= GRP_LAST;
            for (int j=0; j<buttons[i].length; ++j) {
                int hIndex = CTL_INNER;
                if (j == 0) hIndex |= CTL_FIRST;
                if (j == buttons[i].length-1) hIndex |= CTL_LAST;
                gbc2.insets = new Insets(OUTER_GAP,
                                         NAV_CONSTRAINS_TABLE[vIndex][hIndex].getLeft(),
                                         0,
                                         NAV_CONSTRAINS_TABLE[vIndex][hIndex].getRight());
                gbc2.weightx = NAV_CONSTRAINS_TABLE[vIndex][hIndex].getWeight();
                gbc2.fill = NAV_CONSTRAINS_TABLE[vIndex][hIndex].getFill();
                gbc2.anchor = NAV_CONSTRAINS_TABLE[vIndex][hIndex].getAnchor();

                // Identical minimum, maximum and preferred sizes keep all buttons at the same
                // square.
                buttons[i][j].setMinimumSize(buttonDimension);
                buttons[i][j].setMaximumSize(buttonDimension);
                buttons[i][j].setPreferredSize(buttonDimension);

                add(buttons[i][j], gbc2);
            }
        }

        this.prevWaypointButton.setToolTipText(ToolkitResources.getString(
            "LAPI.TOOLTIP_PREVWP"));
        this.stopButton.setToolTipText(ToolkitResources.getString(
            "LAPI.TOOLTIP_STOP"));
        this.pauseButton.setToolTipText(ToolkitResources.getString(
            "LAPI.TOOLTIP_PAUSE"));
        this.startButton.setToolTipText(ToolkitResources.getString(
            "LAPI.TOOLTIP_START"));
        this.nextWaypointButton.setToolTipText(ToolkitResources.getString(
            "LAPI.TOOLTIP_NEXTWP"));

        // Start with the disabled default slider and with the buttons off, since no script is set
        // yet.
        resetTimeSlider();
        updateButtons();

        this.startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startButtonAction();
            }
        });

        this.pauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pauseButtonAction();
            }
        });

        // Stop halts a running script and then rewinds to the first waypoint, while pause keeps
        // the position. These handlers use locationScript without a null check and rely on
        // updateButtons keeping their buttons disabled while no script is set.
        this.stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (locationScript.getCurrentState() == LocationScript.RUNNING) {
                    locationScript.stop();
                }
                locationScript.moveToFirstWaypoint();
            }
        });

        this.nextWaypointButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                locationScript.moveToNextWaypoint();
            }
        });

        this.prevWaypointButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                locationScript.moveToPreviousWaypoint();
            }
        });

        // setValue calls made in code, such as those in resetTimeSlider and the location observer,
        // also reach this listener when they change the value. Without a script the change only
        // moves the slider.
        this.timeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (locationScript != null) {
                    locationScript.setTime(timeSlider.getValue());
                }
            }
        });
    }
    
    /**
     * Set the location script that this panel controls
     * @param locationScript The location script to set
     */
    public void setLocationScript(LocationScript locationScript) {
        // Detach from the previous script first, stopping it if it is running, so it no longer
        // drives this panel's slider and buttons.
        if (this.locationScript != null) {
            if (this.locationScript.getCurrentState() == LocationScript.RUNNING) {
                this.locationScript.stop();
            }
            this.locationScript.deleteLocationChangeObserver(locationChangeObserver);
            this.locationScript.deleteStateChangeObserver(stateChangeObserver);
        }

        this.locationScript = locationScript;
	
        // Clearing the script goes back to the disabled default slider and all-disabled buttons.
        if (this.locationScript == null) {
            resetTimeSlider();
            updateButtons();
        } else {

            this.locationScript.addLocationChangeObserver(locationChangeObserver);
            this.locationScript.addStateChangeObserver(stateChangeObserver);

            ScriptLocation firstLoc = this.locationScript.getFirstWaypoint();
            ScriptLocation lastLoc = this.locationScript.getLastWaypoint();
	    
            // With no waypoints the default disabled slider stays. When the first waypoint equals
            // the last, the slider also stays disabled, but the label shows that waypoint's time.
            if (firstLoc == null) {
                resetTimeSlider();
            } else if (firstLoc.equals(lastLoc)) {
                resetTimeSlider();
                setTimeLabel(firstLoc.getTime());
            } else {

                // The slider spans the first to the last waypoint time in milliseconds, with major
                // ticks a tenth of the span and minor ticks half of that. For example, 0 to 95000
                // gives 9500 and 4750. A span under 20 gives a minor spacing of 0, so ticks are
                // hidden.
                int min, max, majorSpacing, minorSpacing;
                min = (int)firstLoc.getTime();
                max = (int)lastLoc.getTime();
                majorSpacing = (max - min) / 10;
                minorSpacing = majorSpacing / 2;

                this.timeSlider.setMinimum(min);
                this.timeSlider.setMaximum(max);
                this.timeSlider.setMajorTickSpacing(majorSpacing);
                this.timeSlider.setMinorTickSpacing(minorSpacing);
                this.timeSlider.setPaintTicks(minorSpacing > 0);
                setTimeLabel(min);
                // When this changes the value, the slider listener also sets the script's time to
                // the first waypoint.
                this.timeSlider.setValue(min);
                this.timeSlider.setEnabled(true);
            }
            updateButtons();
        }
    }

    /**
     * Updates the states of the navigation buttons (prevWaypointButton,
     * startButton, pauseButton, stopButton, and nextWaypointButton)
     * based on the current state of the <code>LocationScript</code>.
     */
    public void updateButtons() {
        // With no script every button is disabled; start is decided below by enableStartButton.
        if(this.locationScript == null) {
            this.prevWaypointButton.setEnabled(false);
            this.stopButton.setEnabled(false);
            this.pauseButton.setEnabled(false);
            this.nextWaypointButton.setEnabled(false);
        } else {
            boolean isFirstLocation = this.locationScript.isFirstLocation();
            boolean isLastLocation = this.locationScript.isLastLocation();
            boolean isRunning = this.locationScript.getCurrentState() == LocationScript.RUNNING;

            // Stop is allowed while running, or when the position lies strictly between the first
            // and last waypoints and there is something to rewind. Stopped at the first waypoint,
            // it is disabled.
            this.prevWaypointButton.setEnabled(!isFirstLocation);
            this.stopButton.setEnabled(isRunning || (!isFirstLocation && !isLastLocation));
            this.pauseButton.setEnabled(isRunning);
            this.nextWaypointButton.setEnabled(!isLastLocation);
        }
        this.startButton.setEnabled(enableStartButton());
    }

    /**
     * Start is refused while running, and when the current location counts as both first and last.
     * At the last waypoint of a longer script it stays enabled, because startButtonAction rewinds
     * first.
     */
    protected boolean enableStartButton() {
        if (this.locationScript == null) {
            return false;
        }
        boolean isFirstLocation = this.locationScript.isFirstLocation();
        boolean isLastLocation = this.locationScript.isLastLocation();
        boolean isRunning = this.locationScript.getCurrentState() == LocationScript.RUNNING;
        return !isRunning && (!isFirstLocation || !isLastLocation);
    }

    protected void startButtonAction() {
        
        // At the end of the script, start replays from the first waypoint rather than starting at
        // the end.
        if (this.locationScript.isLastLocation()) {
            this.locationScript.moveToFirstWaypoint();
        }
        this.locationScript.start();
        // Focus goes to the button that undoes this action, as pauseButtonAction does in reverse.
        this.pauseButton.requestFocus();
    }

    protected void pauseButtonAction() {
        // Only stops the script and keeps the position, so start resumes from it unless it is the
        // last location.
        this.locationScript.stop();
        this.startButton.requestFocus();
    }
    /**
     * Default when there is no usable script: range 0 to 600000 ms (ten minutes), major ticks
     * every minute and minor ticks every 30 s, value 0, disabled, and the label shows only its
     * prefix.
     */
    private void resetTimeSlider() {
        this.timeLabel.setText(timeString);
        this.timeSlider.setMinimum(0);
        this.timeSlider.setMaximum(10 * 60 * 1000);
        this.timeSlider.setMajorTickSpacing(60 * 1000);
        this.timeSlider.setMinorTickSpacing(30 * 1000);
        this.timeSlider.setPaintTicks(true);
        this.timeSlider.setValue(0);
        this.timeSlider.setEnabled(false);
    }

    private void setTimeLabel(long millis) {
        // For example, 754321 ms gives minutes 12 and ss.SSS 34.321, so the label reads the prefix
        // plus "12:34.321". 3725000 ms gives "62:05.000", and 5 minutes is padded to "05".
        Date d = new Date(millis);
        // Seconds and milliseconds are formatted in GMT, so the local zone does not shift them.
        // Minutes are counted in total, so times of an hour or more do not wrap around.
        long minutes = millis / (60 * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat ("ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String mm = (minutes < 10 ? "0" : "") + minutes;
        timeLabel.setText(timeString + " " + mm + ":" + sdf.format(d));
    }

    /**
     * Holds one table entry (left and right insets, weightx, fill, anchor); the constructor copies
     * these into its reused GridBagConstraints.
     */
    private static class NavConstraints {

        private int left;
        private int right;
        private int weight;
        private int fill;
        private int anchor;

        public NavConstraints(int left, int right, int weight, int fill, int anchor) {
            this.left = left;
            this.right = right;
            this.weight = weight;
            this.fill = fill;
            this.anchor = anchor;
        }

        public int getLeft() {
            return this.left;
        }

        public int getRight() {
            return this.right;
        }

        public int getWeight() {
            return this.weight;
        }

        public int getFill() {
            return this.fill;
        }

        public int getAnchor() {
            return this.anchor;
        }
    }
}
