/*
 * Runs the manager's hardReset on a separate thread, so the caller does not block, and logs when
 * the reset starts and ends.
 */
package fi.elvelix.wlan;

final class ResetThread extends Thread{

    private final WlanModuleManager module;
    ResetThread(WlanModuleManager module){
        super();
        this.module=module;
    }
    public void run(){
        WlanModuleManager.getLog(this.module).info("[WLAN] ResetThread started!");
        this.module.hardReset();
        WlanModuleManager.getLog(this.module).info("[WLAN] ResetThread ended!");
    }
}
