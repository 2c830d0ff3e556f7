/*
 * Drives the acceleration row of the sensors tab, setting each axis slider to a fraction of half
 * that slider's span.
 */
package com.sun.jme.toolkit.bridge.scriptrunner.jemmy;

import org.netbeans.jemmy.operators.ContainerOperator;
import org.netbeans.jemmy.operators.JSliderOperator;

public class AccelerationSensorOperator extends SensorOperator {
	
	public AccelerationSensorOperator(ContainerOperator myContainer) {
		super(myContainer, "Acceleration Sensor");
	}
	
	public void setX(float value) { setAxis(value, Axis.X); }
	public void setY(float value) { setAxis(value, Axis.Y); }
	public void setZ(float value) { setAxis(value, Axis.Z); }
	
	/**
	 * The axis ordinal picks the slider, so X is the first, Y the second and Z the third. The span
	 * is halved with integer division before the float multiply, and the cast truncates toward
	 * zero. For a slider from -10 to 10, a value of 0.75 gives 10 * 0.75 = 7.5, which is set as 7.
	 */
	private void setAxis(float value, Axis axis) {
		JSliderOperator operator = new JSliderOperator(this, axis.ordinal());
		int min = operator.getMinimum();
		operator.setValue((int) ((operator.getMaximum()-min)/2 * value));
	}
	
	enum Axis { X, Y, Z }
}
