/*
 * Polls a serial input stream, appends the received bytes to a pending buffer and splits that
 * buffer into module frames for a PacketSender. When no frame is in progress, the first bytes
 * choose a parse state: ESC (0x1B) followed by a type letter, or a 0xA5 byte. That state decides
 * how the frame length is found, while plain text is gathered into CR LF terminated lines. A frame
 * leaves pending only once it is complete, so bytes split over several reads are rejoined on later
 * passes. The loop runs until shutdown clears the running flag or the sleep between polls is
 * interrupted.
 */
package fi.elvelix.wlan;

import org.apache.commons.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

final class ReaderThread
        extends Thread{

    /**
     * Holds the text line being built across bufferLine calls, and lineLength counts its bytes.
     * The last two slots stay free for the CR LF that flushLine appends.
     */
    private byte[]lineBuffer=new byte[2080];
    private int lineLength=0;
    /**
     * Volatile, so a shutdown call from another thread is seen on the loop's next pass.
     */
    private volatile boolean running=false;
    private PacketSender listener;
    private Log log;
    private InputStream input;
    /**
     * Unparsed bytes in arrival order. Frames are always removed from the front by consume.
     */
    private byte[]pending;
    ReaderThread(PacketSender listener,Log log,InputStream rx){
        super();
        this.listener=listener;
        this.log=log;
        input=rx;
    }
    private static final byte[]emptyBytes=new byte[0];
    //0 = unknown, 2 = extended USR escape, 3 = extended OS escape, 4 = AT escape, 5 = socket status, 6 = APP reset chunk
    private int parseState;
    private static final byte[]readBuffer=new byte[1024];
    public void run(){
        log.info("[WLAN] WLAN reader Thread started!");
        running=true;
        pending=emptyBytes;
        // Milliseconds to sleep before the next poll: 10 or 5 while a frame is being collected and
        // 20 otherwise, so partial frames are checked sooner.
        int pauseTime=20;
        final ByteArrayOutputStream pendingStream=new ByteArrayOutputStream();
        final ByteArrayOutputStream readStream=new ByteArrayOutputStream();
        parseState=0;
        while(running){
            try{
                byte[]rxBytes=emptyBytes;
                // available() is checked first, so read never waits for bytes that have not
                // arrived.
                if(input.available()>0){
                    int read;
                    readStream.reset();
                    while(input.available()>0){
                        if((read=input.read(readBuffer))>0){
                            readStream.write(readBuffer, 0, read);
                        }
                    }
                    rxBytes=readStream.toByteArray();
                }
                // New bytes go after the leftover ones, so a frame cut across reads stays
                // contiguous.
                if(rxBytes.length>0){
                    pendingStream.reset();
                    pendingStream.write(pending);
                    pendingStream.write(rxBytes);
                    pending=pendingStream.toByteArray();
                }
                if(pending.length>0){
                    // A type is chosen only while no frame is in progress. Until enough header
                    // bytes exist for a type, the state stays 0 and the bytes wait in pending.
                    if(parseState==0){
                        if(pending.length>=2&&pending[0]==0x1B&&(pending[1]=='O'||pending[1]=='F')){
                            parseState=4;
                            pauseTime=10;
                        }else if(pending.length>=8&&pending[0]==(byte)0xA5&&pending.length>8){
                            parseState=6;
                            pauseTime=10;
                        }else if(pending.length>=7&&pending[0]==0x1B&&(pending[1]=='K'||pending[1]=='G'||pending[1]=='H')){
                            parseState=2;
                            pauseTime=10;
                        }else if(pending.length>=7&&pending[0]==0x1B&&pending[1]=='Z'){
                            parseState=3;
                            pauseTime=10;
                        }else if(pending.length>=8&&pending[0]==0x1B&&pending[1]=='R'){//Socket status
                            parseState=5;
                            pauseTime=5;
                        }else if(pending.length>=2&&pending[0]==0x1B&&"OFKGHZR".indexOf(pending[1])<0){
                            consume(1);//unknown escape type, drop the escape byte
                            pauseTime=20;
                        }else if(pending.length>=2&&pending[0]!=0x1B){
                            int consumed=bufferLine(pending);
                            if(consumed>0){
                                consume(consumed);
                                parseState=0;
                            }
                            pauseTime=20;
                        }
                    }
                    switch(parseState){
                    
                        case 5:{//socket status
                                byte[]raw=pending;
                                // The length is read from ASCII digits at bytes 3 to 6, plus a
                                // 7-byte header and one more byte. Example: digits 0012 give
                                // 7+12+1=20 bytes for handleIpPacket, and anything beyond that
                                // stays in pending.
                                final int reqSize=7+parseLength(raw)+1;
                                int consumed=0;
                                if(raw.length<reqSize){
                                    //wait for more data
                                }else if(raw.length==reqSize){
                                    listener.handleIpPacket(raw);
                                    consumed=raw.length;
                                }else{//too much data
                                    byte[]str=new byte[reqSize];
                                    System.arraycopy(raw, 0, str, 0, str.length);
                                    listener.handleIpPacket(str);
                                    consumed=str.length;
                                }
                                if(consumed>0){
                                    consume(consumed);
                                    parseState=0;
                                    pauseTime=20;
                                }
                            }
                            break;
                        case 6:{//APP reset chunk
                                byte[]raw=pending;
                                int consumed=0;
                                // The chunk size is little-endian in bytes 5 (low) and 6 (high),
                                // plus an 8-byte header. Example: 0x10 and 0x00 give 8+16=24. With
                                // fewer bytes present, the state stays 6 and the chunk is tried
                                // again on the next pass.
                                int reqLength=8+((raw[6]&0xFF)<<8|(raw[5]&0xFF));//Chunk size
                                if(raw[0]==(byte)0xA5&&raw.length>=reqLength){
                                    byte[]rst=new byte[reqLength];
                                    System.arraycopy(raw, 0, rst, 0, rst.length);
                                    listener.handleBinaryChunkResponse(rst);
                                    consumed=rst.length;
                                    if(consumed>0){
                                        consume(consumed);
                                        parseState=0;
                                        pauseTime=20;
                                    }
                                }
                            }
                            break;
                        case 4:{//AT escape
                                byte[]raw=pending;
                                int consumed=0;
                                if(raw[0]==0x1B&&(raw[1]=='O'||raw[1]=='F')){
                                    byte[]ok=new byte[2];
                                    System.arraycopy(raw, 0, ok, 0, ok.length);
                                    listener.handleDataChunkResponse(ok);
                                    consumed=ok.length;
                                }
                                
                                if(consumed>0){
                                    consume(consumed);
                                    parseState=0;
                                    pauseTime=20;
                                }
                            }
                            break;
                        case 2:{//extended USR escape
                                byte[]raw=pending;
                                int consumed=0;
                                int reqSize=0;
                                
                                // For ESC G the four length digits sit at bytes 7 to 10 and the
                                // header is 4 bytes longer. Example: ESC G with 0100 there needs
                                // 7+4+100=111 bytes, while ESC K with 0100 at bytes 3 to 6 needs
                                // 107. Until 11 bytes exist for ESC G, parseLength throws
                                // ArrayIndexOutOfBoundsException, which the generic handler
                                // prints, and the state stays 2.
                                reqSize=7+(raw[1]=='G'?4:0)+parseLength(raw);
                                
                                if(raw.length<reqSize){
                                    //wait for more data
                                }else if(raw.length==reqSize){
                                    listener.handleHttpDataBlock(raw);
                                    consumed=raw.length;
                                }else{//too much data
                                    byte[]str=new byte[reqSize];
                                    System.arraycopy(raw, 0, str, 0, str.length);
                                    listener.handleHttpDataBlock(str);
                                    consumed=str.length;
                                }
                                if(consumed>0){
                                    consume(consumed);
                                    parseState=0;
                                    pauseTime=20;
                                }
                            }
                            break;
                        case 3:{//extended OS escape
                                byte[]raw=pending;
                                int consumed=0;
                                // Called as soon as 7 bytes are present, so the ASCII length at
                                // bytes 3 to 6 can always be read. Digits that are not valid
                                // throw, the error is logged, and the escape byte is dropped.
                                final int reqSize=7+parseLength(raw);
                                if(raw.length<reqSize){
                                    //wait for more data
                                }else if(raw.length==reqSize){
                                    listener.handleTcpDataBlock(raw);
                                    consumed=raw.length;
                                }else{//too much data
                                    byte[]str=new byte[reqSize];
                                    System.arraycopy(raw, 0, str, 0, str.length);
                                    listener.handleTcpDataBlock(str);
                                    consumed=str.length;
                                }
                                if(consumed>0){
                                    consume(consumed);
                                    parseState=0;
                                    pauseTime=20;
                                }
                            }
                            break;
                        default:
                            parseState=0;
                            break;
                            
                    }
                }
            }catch(NumberFormatException e){
                // Non-digit length bytes land here. Only the ESC byte is dropped, and
                // classification restarts with the byte after it.
                log.warn("[WLAN] Invalid frame length, dropping escape byte", e);
                consume(1);
                parseState=0;
                pauseTime=20;
            }catch(Exception e){
                // Any other failure leaves pending and parseState as they are, so the same bytes
                // are tried again after the sleep.
                e.printStackTrace();
            }
            try{
                Thread.sleep(pauseTime);
            }catch(InterruptedException ex){
                ex.printStackTrace();
                
                // An interrupt during the sleep ends the thread, just as shutdown does.
                break;
            }
        }
    }
    
    private static int parseLength(byte[]raw){
        // Parses four ASCII bytes as a decimal number with the platform default charset.
        // Non-digits throw NumberFormatException.
        return raw[1]=='G'?Integer.parseInt(new String(new byte[]{raw[7],raw[8],raw[9],raw[10]})):
      raw[1]=='R'?Integer.parseInt(new String(new byte[]{raw[3],raw[4],raw[5],raw[6]})):
      Integer.parseInt(new String(new byte[]{raw[3],raw[4],raw[5],raw[6]}));
    }
    
    
    /**
     * Drops the first length bytes of pending by copying the rest into a new array.
     */
    private void consume(int length) {
        byte[]newPending=new byte[pending.length-length];
        System.arraycopy(pending,length,newPending,0,newPending.length);
        pending=newPending;
    }
    /**
     * Returns how many bytes of raw are done. CR or LF after text flushes the line and returns the
     * index after it, so a call takes one line at most, while CR or LF with an empty line is
     * skipped. ESC flushes any partial text and returns its own index, so the escape stays in
     * pending. With no terminator all of raw is consumed, and the partial line waits in
     * lineBuffer. Example: "OK\r\nX" returns 3.
     */
    private int bufferLine(byte[]raw){
        int n=0;
        for(n=0;n<raw.length;n++){
            if(raw[n]=='\r'||raw[n]=='\n'){
                if(lineLength>0){
                    flushLine();
                    return n+1;
                }
            }else if(raw[n]==0x1B){
                if(lineLength>0){
                    flushLine();
                }
                return n;//return where to start parsing next type of message
            }else{
                // At 2078 bytes the line is flushed early so CR LF still fit, which means a longer
                // line arrives as several messages.
                if(lineLength>=lineBuffer.length-2){
                    flushLine();
                }
                lineBuffer[lineLength++]=raw[n];
            }
        }
        return n;
    }
    
    /**
     * Appends CR LF and hands the buffer to the listener. The same array is reused afterwards, so
     * the receiver has to copy whatever it keeps before returning.
     */
    private void flushLine(){
        lineBuffer[lineLength++]='\r';
        lineBuffer[lineLength++]='\n';
        listener.handleModuleMessage(lineBuffer, lineLength);
        lineLength=0;
    }
    public void shutdown(){
        running=false;
    }
    
}
