package com.oracle.midp.ams.headless;

import com.oracle.internalservice.ams.AmsCLIExt;
import com.oracle.internalservice.ams.AmsCLIExtCommand;
import com.oracle.serviceprovider.Service;
import com.sun.ams.AmsFactoryExt;
import com.sun.ams.AppSuite;
import com.sun.ams.TaskInfo;

/**
 * The EXT_CLI service (ServiceRegistry setting service.N): CLI commands over the extended AMS API.
 * ams-run-priority starts a MIDlet with a priority.
 */
public class ExtCLIService implements Service, AmsCLIExt {

    private static final String RUN_PRIORITY = "ams-run-priority";

    public String getName() {
        return "EXT_CLI";
    }

    public int getVersion() {
        return 1;
    }

    /**
     * start hands back the service itself as the AmsCLIExt.
     */
    public Object start(Object param) {
        return this;
    }

    public void stop() {
    }

    public int getNumOfCommands() {
        // Must equal the number of entries getCommandList fills; arr needs room for at least one.
        return 1;
    }

    public boolean getCommandList(AmsCLIExtCommand[] arr) {
        arr[0] = new AmsCLIExtCommand() {
            public String[] execute(String[] params) {
                // The suite id, MIDlet class and priority are params[1], params[2] and params[3].
                if (params.length < 4) {
                    return new String[] {"<<" + RUN_PRIORITY + ",FAIL,missing parameters. see help."};
                }
                AppSuite[] suites = HeadlessAmsHelper.getInstance().getStoreManager().getAppSuites();
                for (int i = 0; i < suites.length; i++) {
                    if (String.valueOf(suites[i].getID()).equals(params[1])) {
                        try {
                            // A non-numeric priority throws NumberFormatException, answered as
                            // FAIL below. The 1-10 range in the help is not checked here.
                            TaskInfo task = AmsFactoryExt.getTaskManagerExt().startTask(suites[i].getName(),
                                    suites[i].getVendor(), params[2], Integer.parseInt(params[3]));
                            // A null task means the start was refused; otherwise the reply shows
                            // the priority the task reports.
                            return new String[] {"<<" + RUN_PRIORITY + (task == null
                                    ? ",FAIL,cannot start " + params[2]
                                    : ",OK,started " + params[2] + " priority " + task.getPriority())};
                        } catch (Exception e) {
                            return new String[] {"<<" + RUN_PRIORITY + ",FAIL," + e};
                        }
                    }
                }
                return new String[] {"<<" + RUN_PRIORITY + ",FAIL,suite not found: " + params[1]};
            }
        };
        arr[0].name = RUN_PRIORITY;
        arr[0].help = "<<" + RUN_PRIORITY + ",Usage: " + RUN_PRIORITY + " <suite id> <MIDlet class> <priority 1-10>";
        return true;
    }
}
