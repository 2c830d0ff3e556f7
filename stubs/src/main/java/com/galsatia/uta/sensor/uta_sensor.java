// Stand-in for the module's sensor wrapper: the value type of a sensor measurement.
package com.galsatia.uta.sensor;

public class uta_sensor {

    public static class UtaSensorValue {
        public int value;
    }
}
