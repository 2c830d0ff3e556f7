// Stand-in for the device runtime's task manager client: in the one-isolate host it reaches the same task manager.
package com.sun.midp.ams;

import java.io.IOException;

public class MidpTaskManagerClient extends MidpTaskManagerHelper {
    public MidpTaskManagerClient() throws IOException {
    }
}
