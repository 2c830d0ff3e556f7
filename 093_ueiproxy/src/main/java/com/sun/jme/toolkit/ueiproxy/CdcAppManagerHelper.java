/*
 * Starts a CDC application by main class and hands the running task to the TaskManager. The task
 * is built before the start call, so its stop-event listener is already registered. A runtime
 * failure stops the task and turns into UeiProxyException.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppManager;

public final class CdcAppManagerHelper {
    
    private TaskManager taskManager;
    
    public void setTaskManager(TaskManager taskManager) {
        this.taskManager = taskManager;
    }
    
    public void startCdcApplication(DeviceController deviceController, CdcAppManager appManager,
                                String mainClass, String[] params, String[] props) throws UeiProxyException {
        CdcRunningAppTask task = new CdcRunningAppTask(deviceController, appManager);
        try {
            task.setApplicationId(appManager.startCdcApplication(mainClass, params, props));
            taskManager.started(task);
        } catch (RuntimeException e) {
            task.stop();
            throw new UeiProxyException("Failed to start application!", e);
        }
    }

}
