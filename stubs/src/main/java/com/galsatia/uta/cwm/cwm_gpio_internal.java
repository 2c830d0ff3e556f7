// Stand-in for the module's internal GPIO wrapper: the stand-in device has no HWAKEUP line.
package com.galsatia.uta.cwm;

public class cwm_gpio_internal {

    public boolean cwm_gpio_is_hwakeup_available() {
        return false;
    }
}
