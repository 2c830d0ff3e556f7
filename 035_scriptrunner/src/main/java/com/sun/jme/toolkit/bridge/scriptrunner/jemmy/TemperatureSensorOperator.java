/*
 * Selects the temperature row on the sensors tab and sets the temperature by typing it into the
 * tab's first text field.
 */
package com.sun.jme.toolkit.bridge.scriptrunner.jemmy;

import org.netbeans.jemmy.operators.ContainerOperator;
import org.netbeans.jemmy.operators.JSliderOperator;
import org.netbeans.jemmy.operators.JTextFieldOperator;

public class TemperatureSensorOperator extends SensorOperator {
	
	public TemperatureSensorOperator(ContainerOperator myContainer) {
		super(myContainer, "Temperature Sensor");
	}
	
	public void setTemperature(int value) {
		JSliderOperator operator = getJSliderOperator();
		int min = operator.getMinimum();
		int max = operator.getMaximum();
		// The value goes in as decimal text, not by moving the slider.
		new JTextFieldOperator(this, 0).enterText(Integer.toString(value));
	}
	
	/**
	 * Each call builds a new operator for the first slider.
	 */
	public JSliderOperator getJSliderOperator() { return new JSliderOperator(this, 0); }
	public int getMinimum() { return getJSliderOperator().getMinimum(); }
	public int getMaximum() { return getJSliderOperator().getMaximum(); }
}
