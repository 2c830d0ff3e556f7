package fi.elvelix.wlan;

/**
 * A one-shot thread that hard-resets the module off the caller's thread.
 */
final class ResetThread extends Thread{

    private final WlanModule2 module;
    ResetThread(WlanModule2 module1){
        super();
        this.module=module1;
    }
    public void run(){
        WlanModule2.getLog(this.module).info("[WLAN] ResetThread started!");
        // Blocks this thread until hardReset returns.
        this.module.hardReset();
        WlanModule2.getLog(this.module).info("[WLAN] ResetThread ended!");
    }
}
