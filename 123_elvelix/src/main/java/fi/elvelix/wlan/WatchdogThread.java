/*
 * Watches whether the WLAN module still answers. Once a second it checks when it was last kicked,
 * and after more than 10 seconds it sends a bare AT through the manager. kick restarts the quiet
 * period and clears the timeout count, and recordAtTimeout counts failed commands until it starts
 * a module reset and stops this loop.
 */
package fi.elvelix.wlan;

import org.apache.commons.logging.Log;

import java.io.IOException;

final class WatchdogThread
        extends Thread{
    private WlanModuleManager module;
    private int timeoutCount=0;
    private boolean running=false;
    private long lastKick;
    private Log log;
    WatchdogThread(WlanModuleManager module,Log log){
        super();
        this.module=module;
        this.log=log;
    }
    public void run(){
        running=true;
        while(running){
            if(System.currentTimeMillis()>lastKick+10L*1000L){
                try{
                    log.debug("[WLAN] AT check...");
                    module.sendRaw("AT");
                    log.debug("[WLAN] AT check OK");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                    try{
                        Thread.sleep(10L * 1000L);
                    }catch(InterruptedException e){
                        break;
                    }
                }
            }
            try{
                if(running) {
                    Thread.sleep(1000L);
                }
            }catch(InterruptedException e){
                break;
            }
        }
    }
    public void shutdown(){
        running=false;
    }
    
    public void kick(){
        lastKick=System.currentTimeMillis();
        timeoutCount=0;
        log.info("[WLAN] WD kick");
    }
    
    public void recordAtTimeout(){
        // The post-increment compares the old count, so the reset fires on the seventh call since
        // the last kick: counts 0 to 5 pass and 6 > 5 triggers it.
        if(timeoutCount++>5){
            log.error("[WLAN] AT command timed out too many times, resetting module!");
            timeoutCount=0;
            module.resetModule();
            shutdown();
        }
    }
    
    public boolean isRunning(){
        return running;
    }
}
