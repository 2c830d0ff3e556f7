/*
 * Drives the Location tab of the External Events Generator. It picks provider and orientation
 * states in two combo boxes, sets the azimuth, pitch and roll sliders within fixed ranges, and
 * runs a location script through buttons found by name. Components are looked up on the tab each
 * time a method runs, so nothing is cached between calls.
 */
package com.sun.jme.toolkit.bridge.scriptrunner.jemmy;

import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.netbeans.jemmy.operators.ContainerOperator;
import org.netbeans.jemmy.operators.JButtonOperator;
import org.netbeans.jemmy.operators.JComboBoxOperator;
import org.netbeans.jemmy.operators.JLabelOperator;
import org.netbeans.jemmy.operators.JSliderOperator;
import org.netbeans.jemmy.operators.JTabbedPaneOperator;
import org.netbeans.jemmy.operators.JTextFieldOperator;
import org.netbeans.jemmy.util.NameComponentChooser;

public class LocationOperator extends JTabbedPaneOperator {

    private static final Logger LOGGER =
            Logger.getLogger(LocationOperator.class);
	/**
	 * These bounds are inclusive. A value outside them makes the matching setter return without
	 * any change, so setPitch(120) does nothing.
	 */
	private static final int MIN_AZIMUTH = 0;
	private static final int MAX_AZIMUTH = 360;
	private static final int MIN_PITCH = -90;
	private static final int MAX_PITCH = 90;
	private static final int MIN_ROLL = -180;
	private static final int MAX_ROLL = 180;

    /**
     * toString returns the text that setOrientationState selects in the combo box, so these
     * strings must match the GUI wording.
     */
    public enum OrientationState {
		UNSUPPORTED("Unsupported"),
		SUPPORTED("Supported"),
		UNAVAILABLE("Unavailable");

		private String name;

        OrientationState(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
	}

	/**
	 * Texts for the provider combo box, selected the same way as the orientation states.
	 */
	public enum ProviderState {
		AVAILABLE("Available"),
		TEMPORARILY_UNAVAILABLE("Temporarily Unavailable"),
		OUT_OF_SERVICE("Out of Service");

		private String name;

        ProviderState(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
	}

    public LocationOperator(ContainerOperator container) {
        super(container, "Location");
        LOGGER.debug("Location tab found");
    }
	
	public void setProviderAvailable() {
        setProviderState(ProviderState.AVAILABLE);
    }
	
	public void setProviderTemporarilyUnavailable() {
        setProviderState(ProviderState.TEMPORARILY_UNAVAILABLE);
    }
	
	public void setProviderOutOfService() {
        setProviderState(ProviderState.OUT_OF_SERVICE);
    }

    public void setOrientationUnavailable() {
        setOrientationState(OrientationState.UNAVAILABLE);
    }

    public void setOrientationUnsupported() {
        setOrientationState(OrientationState.UNSUPPORTED);
    }

    public void setOrientationSupported() {
        setOrientationState(OrientationState.SUPPORTED);
    }

	public void setAzimuth(int value) {
		if(value < MIN_AZIMUTH || value > MAX_AZIMUTH) return;
		// Sliders are taken by their order on the tab: azimuth first, pitch second and roll third.
		new JSliderOperator(this, 0).setValue(value);
	}
	
	public void setPitch(int value) {
		if(value < MIN_PITCH || value > MAX_PITCH) return;
		new JSliderOperator(this, 1).setValue(value);
	}
	
	public void setRoll(int value) {
		if(value < MIN_ROLL || value > MAX_ROLL) return;
		new JSliderOperator(this, 2).setValue(value);
	}

    public void send() {
        new JButtonOperator(this, "Send").push();
    }

    public void setScript(String file) {
        JLabelOperator label = new JLabelOperator(this, "Script");
        LOGGER.debug(label);
        // The text field is the component the Script label is attached to, and a component of any
        // other type makes the cast fail.
        JTextFieldOperator field = new JTextFieldOperator((JTextField) label.getLabelFor());
        LOGGER.debug(field);
        field.setText(file);
    }

    public void start() {
        // Player buttons here are found by component name, not by their text as on the sensor
        // tabs.
        new JButtonOperator(this, new NameComponentChooser("start")).push();
    }

    public void stop() {
        new JButtonOperator(this, new NameComponentChooser("stop")).push();
    }

    public void pause() {
        new JButtonOperator(this, new NameComponentChooser("pause")).push();
    }

    public void close() {

    }

	private void setOrientationState(OrientationState state) {
		// The orientation combo is the second on the tab, and the provider combo is the first.
		new JComboBoxOperator(this, 1).selectItem(state.toString());
	}

	private void setProviderState(ProviderState state) {
		new JComboBoxOperator(this, 0).selectItem(state.toString());
	}
}
