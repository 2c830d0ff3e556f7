/*
 * Drives a serial-attached WLAN module by writing AT commands and data chunks to a
 * SerialTransport, and it receives module output through its PacketSender callbacks. A sending
 * thread blocks on the shared responseLock until the callback side has gathered a complete reply
 * or the timeout ends. Text lines are also checked for disconnect and reset notices and against
 * registered URC filters. Successful AT replies and incoming HTTP, TCP, IP and binary blocks kick
 * the watchdog taken from WlanModule, and timed-out commands are reported to it. The mode field
 * records idle, client or limited AP operation, and disconnect and stopLimitedAp check it.
 */
package fi.elvelix.wlan;

import org.apache.commons.logging.Log;
import fi.elvelix.sysw.SyswManager;
import fi.bluepoint.utils.HexUtils;
import fi.elvelix.dispatch.Dispatcher;
import fi.elvelix.dispatch.Event;
import fi.elvelix.a.a.io.ProviderConfig;

import java.io.IOException;
import java.util.Vector;

public final class WlanModuleManager implements PacketSender,Handle {
    private CommandSender chunkHandler;
    private CidListenerTable listeners;
    //0 = idle, 1 = client mode, 2 = limited AP mode
    private volatile int mode=0;
    private ConnectionThrottle sockethandler;
    /**
     * Reply lines gathered by handleModuleMessage for the command in sendAtBytes. It is null until
     * the first line arrives.
     */
    private volatile byte[]atResponse;
    /**
     * Static, so every manager instance shares one monitor, and both AT replies and data chunk
     * replies wait and notify on it.
     */
    private final static Object responseLock=new Object();
    /**
     * The callback side reads this flag without the lock, and text lines are appended to
     * atResponse only while it is true.
     */
    private volatile boolean awaitingAt;
    
    private final static Object dataLock=new Object();
    private volatile byte[]dataResponse;
    private volatile boolean awaitingData;
    private WatchdogThread watchdog;
    private HttpResponseParser httpParser;
    private WlanModule moduleControl;
    private Log log;
    private Vector urcFilters;  
    private volatile boolean ready=false;
    private Dispatcher eventBus;
    /**
     * Builds the helpers in dependency order: CommandSender comes before the ConnectionThrottle
     * that takes it, and WlanModule comes before its watchdog is fetched. The writer is not set
     * here, so setWriter has to run before any send.
     */
    WlanModuleManager(Dispatcher eventBus){
        super();
        sysw=SyswManager.getInstance();
        log=(Log)sysw.getLogManager();
        this.eventBus=eventBus;
        httpParser=new HttpResponseParser(this,log);
        listeners=new CidListenerTable(this,log);
        chunkHandler=new CommandSender(this);

        this.sockethandler=new ConnectionThrottle(chunkHandler,ProviderConfig.createInstance(),log);
        moduleControl=new WlanModule(this,log,sysw,eventBus);
        watchdog=moduleControl.getWatchdog();
    }
    void setWriter(SerialTransport writer){
        this.writer=writer;
    }
    /**
     * An IOException from the module is printed and not passed on, so a caller such as ResetThread
     * cannot see a failed reset.
     */
    public void hardReset(){
        try{
            moduleControl.hardReset();
        }catch(IOException e){
            e.printStackTrace();
        }
    }
    /**
     * Passes initializing=true, which skips the busy and initialized checks, so sendAt and
     * enableDeepSleep work during setup.
     */
    private String sendAtAndWait(String cmd,int timeout)throws IOException{
        return new String(sendAtBytes(cmd.getBytes(),timeout,true));
    }
    public String sendAt(String cmd)throws IOException{
        return sendAtAndWait(cmd, 3000);
    }
    public String sendRaw(String cmd)throws IOException{
        return new String(sendBytes(cmd.getBytes()));
    }

    public String sendAtWithTimeout(String cmd,int timeout)throws IOException{
        return new String(sendAtBytes(cmd.getBytes(),timeout,false));
    }
    public byte[]sendBytes(byte[]bytes)throws IOException{
        return sendAtBytes(bytes, 3000,false);
    }
    /**
     * Only one command runs at a time because the method is synchronized on the manager. It clears
     * atResponse, writes the line and waits on responseLock until handleModuleMessage sees OK or
     * ERROR or the timeout ends. Whatever lines were gathered by then are returned, even without a
     * final OK. No reply within a positive timeout throws, and once the module is initialized it
     * counts toward the watchdog's reset limit. Timeout 0 does not wait, and without a stored
     * reply it returns the bytes of "null".
     */
    private synchronized byte[]sendAtBytes(byte[]bytes,int timeout,boolean initializing)throws IOException{
        if(!initializing&&(moduleControl.isBusy()||!moduleControl.isInitialized())){
            throw new IOException("WLAN module not initialized, cannot send AT commands yet!");
        }
        // Keeps the argument of AT+WWPA= out of the log.
        if(new String(bytes).indexOf("AT+WWPA=")>=0){
            log.info("[WLAN] Sending AT: AT+WWPA=###hidden###");
        }else{
            log.info("[WLAN] Sending AT: "+new String(bytes));
        }
        atResponse=null;
        awaitingAt=true;
        // If the reply is completed before this thread reaches wait, the notify finds no waiter,
        // and the stored reply is returned only after the full timeout.
        writer.writeLine(bytes);
        byte[]response=null;
        try{
            synchronized(responseLock){
                if(timeout>0) {
                    responseLock.wait(timeout);
                }
                if(atResponse!=null)
                {
                    response=atResponse;
                }
                awaitingAt=false;
            }
            if(response==null&&timeout>0){
                if(moduleControl.isInitialized()){
                    watchdog.recordAtTimeout();
                }
                throw new IOException("AT command timed out!");
            }
        }catch(java.lang.InterruptedException ie){
            ie.printStackTrace();
            throw new IOException("AT command interrupted!");
        }finally{
            awaitingAt=false;
            log.info("[WLAN] AT command pending set to false.");
        }
        // Reached only on a reply or with timeout 0, so a timed-out command never kicks the
        // watchdog.
        watchdog.kick();
        if(response!=null){
            log.info("[WLAN] AT response: "+new String(response));
        }else{
            if(timeout==0){
                log.info("[WLAN] AT command had no timeout, response: "+response);
                return "null".getBytes();
            }
        }
        return response;
    }
    //stores the given operating mode
    void setMode(int mode){
        System.out.println("Setting WLAN operating mode to: "+mode);
        this.mode=mode;
    }
    
    /**
     * Fails unless setMode last stored client mode.
     */
    private void checkClientMode()throws IOException{
        if(mode!=1){
            throw new IOException("WLAN is not in client mode! Close all open connections and connect to a WLAN access point.");
        }
    }
    void enableDeepSleep(){
        try{
            // With a 1 ms timeout the reply is usually not awaited, and the timeout exception is
            // swallowed. Once the module is initialized, that timeout still counts toward the
            // watchdog limit.
            sendAtAndWait("AT+PSDPSLEEP", 1);
        }catch(Exception ex){
            //ignore
        }
    }
    /**
     * Waits up to timeout ms for handleDataChunkResponse to deliver dataResponse. Otherwise it
     * returns null.
     */
    synchronized byte[]sendDataChunk(byte[]bytes,int timeout)throws IOException{
        this.dataResponse=null;
        awaitingData=true;
        writer.writeLine(bytes);
        byte[]response=null;
        try{
            synchronized(responseLock){
                // Checking dataResponse first skips the wait when the reply already arrived
                // between writeLine and this block.
                if(this.dataResponse==null&&timeout>0) {
                    responseLock.wait(timeout);
                }
                if(this.dataResponse!=null) {
                    response=this.dataResponse;
                }
                awaitingData=false;
            }
        }catch(java.lang.InterruptedException ie){
            ie.printStackTrace();
            throw new IOException("Data chunk interrupted!");
        }finally{
            awaitingData=false;
        }
        return response;
    }
    public void disconnect()throws IOException{
        checkClientMode();
        synchronized(listeners){
            listeners.clearAll();
        }
        // mode becomes 0 before AT+WD is sent, so it stays idle even when the disconnect then
        // fails.
        setMode(0);
        String disconnectResponse=this.sendAtWithTimeout("AT+WD",7000);
        // The reply passes only if it contains OK and no ERROR anywhere in the gathered text.
        if(disconnectResponse.indexOf("OK")<0||disconnectResponse.indexOf("ERROR")>=0){
            throw new IOException("[WLAN] Disconnecting failed: "+disconnectResponse);
        }
        log.debug("[WLAN] Disconnected.");
    }
    public void stopLimitedAp()throws IOException{
        if(mode!=2){
            throw new IOException("WLAN is not in limited AP mode! Close all open connections and set up a limited access point.");
        }
        String scanCmd="AT+DHCPSRVR=0";
        // sendRaw waits up to 3000 ms and needs an initialized, non-busy module. mode returns to 0
        // only after both commands succeed.
        String scanResponse=sendRaw(scanCmd);
        if(scanResponse.indexOf("OK")<0||scanResponse.indexOf("ERROR")>=0){
            throw new IOException("[WLAN] Stopping DHCP server failed: "+scanResponse);
        }
        System.out.println("[WLAN] DHCP server stopped.");
        String disconnectResponse=sendRaw("AT+WD");
        if(disconnectResponse.indexOf("OK")<0||disconnectResponse.indexOf("ERROR")>=0){
            throw new IOException("[WLAN] Disconnecting failed: "+disconnectResponse);
        }
        System.out.println("[WLAN] Disconnected.");
        
        setMode(0);
        
    }
    private SyswManager sysw;
    private SerialTransport writer;
    /**
     * Stores the reply and wakes sendDataChunk only while it waits. A reply arriving at any other
     * time is logged in hex and dropped.
     */
    public void handleDataChunkResponse(byte[]bytes){
        try{
            if(awaitingData){
                synchronized(responseLock){
                    this.dataResponse=bytes;
                    responseLock.notify();
                }
            }else{
                log.info("Unhandled WLAN data chunk response: "+HexUtils.convert(bytes));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void handleBinaryChunkResponse(byte[]bytes){
        try{
            log.info("Unhandled WLAN binary chunk response: "+HexUtils.convert(bytes));
            watchdog.kick();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Receives one CR LF terminated text line. The bytes are copied into atResponse, and the data
     * array itself is not kept.
     */
    public void handleModuleMessage(byte[] data, int length){
        try{
            boolean urcMatched;
            String line=new String(data, 0, length);
            // The CID at index 11 follows "DISCONNECT " only when the notice starts the line. A
            // CID outside 0-9 and a-f throws in cidToIndex, and the outer catch then also skips AT
            // reply handling for this line.
            if(line.indexOf("DISCONNECT ")>=0){
                //the CID follows right after "DISCONNECT "
                char cid=line.charAt(11);
                urcMatched=this.listeners.removeListener(CidListenerTable.cidToIndex(cid));
                if(!urcMatched){
                    // If no socket listener owned the CID, the HTTP parser gets a chance to
                    // claim it.
                    urcMatched=httpParser.acceptsChannel(line.charAt(11));
                }
            }else if(line.indexOf("APP Reset")>=0){
                urcMatched=true;
                log.error("[WLAN] WLAN MODULE RESET DETECTED! URC: "+line);
                eventBus.dispatch(new Event(60));
                resetModule();
            }else if(moduleControl.isInitialized()&&line.indexOf("Serial2WiFi APP")>=0){
                urcMatched=true;
                log.error("[WLAN] WLAN MODULE RESET DETECTED! URC: "+line);
                eventBus.dispatch(new Event(60));
                resetModule();
            }else{
                urcMatched=matchesUrcFilter(line);
            }
            // While a command waits, every line is added to its reply, including notices already
            // handled above.
            if(awaitingAt){
                synchronized(responseLock){
                    if(atResponse==null){
                        atResponse=new byte[length];
                        System.arraycopy(data, 0, atResponse, 0, length);
                    }else{
                        //copy response
                        byte[]newBytes=new byte[atResponse.length+length];
                        System.arraycopy(atResponse, 0, newBytes, 0, atResponse.length);
                        //append response
                        System.arraycopy(data, 0, newBytes, atResponse.length, length);
                        //set new response
                        atResponse=newBytes;
                    }
                    byte[]response;
                    response=atResponse;
                    int rend=response.length-1;
                    String responseStr=null;
                    //endsWith is not available
                    boolean ready=response.length>=4&&response[rend-3]=='O'&&response[rend-2]=='K'&&response[rend-1]=='\r'&&response[rend]=='\n';
                    if(responseStr==null) {
                        responseStr=new String(response);
                    }
                    if(!ready){
                        ready=response.length>=7&&response[rend-6]=='E'&&response[rend-5]=='R'&&response[rend-4]=='R'&&response[rend-3]=='O'&&response[rend-2]=='R'&&response[rend-1]=='\r'&&response[rend]=='\n';
                    }
                    if(!ready){//seems to be an error
                        ready=responseStr.indexOf("ERROR")>=0;
                    }
                    if(ready){
                        Thread.sleep(10L);
                        responseLock.notify();
                    }
                }
            }else if(!urcMatched){
                log.warn("Unhandled WLAN URC: "+new String(data, 0, length));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The watchdog is kicked only if feed returns normally.
     */
    public void handleHttpDataBlock(byte[]bytes){
        try{
            httpParser.feed(bytes);
            watchdog.kick();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void handleTcpDataBlock(byte[]bytes){
        try{
            //socket data is only checked for a registered listener
            try{
                // Byte 2 of the block holds the CID character.
                char cid=(char)bytes[2];
                synchronized(listeners.listeners){
                    if(listeners.listeners[CidListenerTable.cidToIndex(cid)]==null){
                        listeners.log.warn("[WLAN] Received socket data which has no listener! CID: "+cid);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            watchdog.kick();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void handleIpPacket(byte[]bytes){
        try{
            // Hands the packet to the ConnectionThrottle built in the constructor, then kicks the
            // watchdog.
            sockethandler.onData(bytes);
            watchdog.kick();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Filters are tried in the order they were added, and the first one that accepts wins. With
     * none added, every line is unmatched.
     */
    private boolean matchesUrcFilter(String line){
        if(urcFilters==null){
            return false;
        }
        String str=line;
        for(int n=0;n<urcFilters.size();n++){
            if(((CommandFilter)urcFilters.elementAt(n)).accepts(str)){
                return true;
            }
        }
        return false;
    }
    public void addUrcFilter(CommandFilter filter){
        if(urcFilters==null){
            // Created on first use and grows one slot at a time.
            urcFilters=new Vector(1,1);
        }
        urcFilters.addElement(filter);
    }
    /**
     * Each call starts a new ResetThread and returns at once, so the reset runs alongside the
     * caller, including when called from handleModuleMessage.
     */
    void resetModule(){
        log.info("[WLAN] Starting ResetThread!");
        Thread rt=new ResetThread(this);
        rt.start();
    }
    boolean isConnected(){
        return false;
    }
    /**
     * Gives ResetThread access to the private log.
     */
    static Log getLog(WlanModuleManager manager) {
        return manager.log;
    }
}
