/*
 * Base for the sensor tab operators. It finds the tabbed pane holding a Sensors tab and selects
 * the named sensor's row in that pane's first table. It then fills the script file field and
 * pushes the script player buttons, which it finds by their text.
 */
package com.sun.jme.toolkit.bridge.scriptrunner.jemmy;

import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.netbeans.jemmy.operators.ContainerOperator;
import org.netbeans.jemmy.operators.JButtonOperator;
import org.netbeans.jemmy.operators.JLabelOperator;
import org.netbeans.jemmy.operators.JTabbedPaneOperator;
import org.netbeans.jemmy.operators.JTableOperator;
import org.netbeans.jemmy.operators.JTextFieldOperator;

public class SensorOperator extends JTabbedPaneOperator {
	
	String sensorName;

    private static final Logger LOGGER =
            Logger.getLogger(SensorOperator.class);

	public SensorOperator(ContainerOperator container, String sensorKey) {
		super(container, "Sensors");
		sensorName = sensorKey;
		// The row whose cell text matches the sensor name is selected before any subclass touches
		// its sliders or fields.
		JTableOperator tableOperator = new JTableOperator(this, 0);
		int row = tableOperator.findCellRow(sensorKey);
		tableOperator.setRowSelectionInterval(row, row);
	}
	
	public void setScript(String file) {
		JLabelOperator label = new JLabelOperator(this, "Script file name:");
        LOGGER.debug(label);
        // The field is the component the label is attached to, cast to a text field.
        JTextFieldOperator field = new JTextFieldOperator((JTextField) label.getLabelFor());
        LOGGER.debug(field);
        field.setText(file);
    }
	
	public void start() {
		new JButtonOperator(this, "Start").push();
	}
	
	public void stop() {
		new JButtonOperator(this, "Stop").push();
	}
	
	public void pause() {
		new JButtonOperator(this, "Pause").push();
	}
}
