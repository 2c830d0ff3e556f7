/*
 * Indication with the E_JRC_SENSOR_MEAS_DONE_IND identifier that carries a measurement result code
 * and a uta_sensor.UtaSensorValue, both public final fields set once in the constructor.
 */
package com.galsatia.jrc;

import com.galsatia.uta.sensor.uta_sensor;

public final class JRC_Event_SENSOR_MEAS_DONE_IND extends JRC_Event
{
	public final int m_measResultCode;
	public final uta_sensor.UtaSensorValue m_measVoltage;

	public JRC_Event_SENSOR_MEAS_DONE_IND(int measResultCode, uta_sensor.UtaSensorValue measVoltage)
	{
		super(JRC_EventId.E_JRC_SENSOR_MEAS_DONE_IND.getId());
		m_measResultCode=measResultCode;
		m_measVoltage=measVoltage;
	}
}
