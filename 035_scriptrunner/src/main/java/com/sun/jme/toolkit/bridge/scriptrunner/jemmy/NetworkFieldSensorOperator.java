/*
 * Selects the network field intensity row on the sensors tab and sets the intensity by typing it
 * into the tab's first text field.
 */
package com.sun.jme.toolkit.bridge.scriptrunner.jemmy;

import org.netbeans.jemmy.operators.ContainerOperator;
import org.netbeans.jemmy.operators.JSliderOperator;
import org.netbeans.jemmy.operators.JTextFieldOperator;

public class NetworkFieldSensorOperator extends SensorOperator {
	public NetworkFieldSensorOperator(ContainerOperator myContainer) {
		super(myContainer, "Network Field Intensity Sensor");
	}
	
	public void setIntensity(int value) {
		JSliderOperator operator = getJSliderOperator();
		int min = operator.getMinimum();
		int max = operator.getMaximum();
		// The value goes into the text field as decimal text, not through the slider.
		new JTextFieldOperator(this, 0).enterText(Integer.toString(value));
	}
	
	/**
	 * Each call builds a new operator for the tab's first slider.
	 */
	public JSliderOperator getJSliderOperator() { return new JSliderOperator(this, 0); }
	public int getMinimum() { return getJSliderOperator().getMinimum(); }
	public int getMaximum() { return getJSliderOperator().getMaximum(); }
}
