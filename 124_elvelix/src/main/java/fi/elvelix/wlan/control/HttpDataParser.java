package fi.elvelix.wlan.control;

import org.apache.commons.logging.Log;
import fi.bluepoint.utils.HexUtils;
import fi.calnovan.collect.IntObjectMap;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Parses HTTP data frames from the module; each frame starts with ESC, a type byte and a channel
 * character.
 */
public final class HttpDataParser {

    private IntObjectMap listener = new IntObjectMap(8, 2);
    private int statusCode;
    private boolean headerParsed = false;
    @SuppressWarnings("unused")
    private ByteArrayOutputStream buffer;
    private String message;
    private volatile char channel;
    private WlanModuleLink link;
    private Object lock = new Object();
    @SuppressWarnings("unused")
    private Vector pending = new Vector(0, 1);
    private static Log logger;
    private boolean matched = false;
    private static int maxLength = 255;


    public HttpDataParser(WlanModuleLink link, Log logger) {
        HttpDataParser.logger = logger;
        this.link = link;
        buffer = new ByteArrayOutputStream();
    }


    private int parseHeaders(byte[] data) {
        int idx = 0;
        // If no CRLF is found idx stays 0 and the message substring below throws, so the status
        // line must end with CRLF.
        for (int i = 0; i < data.length - 1; i++) {
            if (data[i] == '\r' && data[i + 1] == '\n') {
                idx = i;
                break;
            }
        }
        // Reads the three-digit status code at fixed offsets 7 to 9, as in "HTTP/1.1 200 OK" where
        // offset 9 is the space in an ordinary status line, so the frame must hold the code at
        // those offsets.
        statusCode = (data[7] - 48) * 100 + (data[8] - 48) * 10
                + (data[9] - 48);

        this.message = new String(data, 11, idx - 11);
        System.out.println("m_responseCode: " + this.statusCode);
        System.out.println("m_responseMessage: " + this.message);
        // Skips the CRLF so the body starts after it.
        return idx + 2;
    }


    /**
     * Got data from the remote side, parse it and write it to output stream.
     * Data is kept in original form. Chunk sizes and markers are not removed.
     * 
     * @param data
     *            to read.
     */
    public void onReceive(byte[] data) {
        // 27: ESC
        if (data == null || data.length < 7 || data[0] != 27) {
            throw new IllegalArgumentException("Invalid HTTP data!");
        }
        // The channel comes from byte 2 and only frames for the current channel are used.
        char channel = (char) data[2];
        // 72: 'H'
        if (data[1] == 72) {
            //Status line
            synchronized (lock) {
                if (this.channel == channel) {
                    //Read the header from the first packet
                    int pos = 7;
                    // Only the first H frame of a response carries the status line; later frames
                    // copy from offset 7.
                    if (!headerParsed) {
                        pos = parseHeaders(data);
                        headerParsed = true;
                    }
                    //Append data to buffer
                    buffer.write(data, pos, data.length-pos);
                }
            }
        // 75: 'K'
        } else if (data[1] == 75) {
            //Header end, total length and content length are ignored now
            logger.debug("K data: " + HexUtils.convert(data));
            synchronized (lock) {
            }
        // 71: 'G'
        } else if (data[1] == 71) {
            logger.debug("G data: " + HexUtils.convert(data));
            synchronized (lock) {
                if (this.channel == channel) {
                    parseParameters(data);
                }
            }
        }
    }


    private void parseParameters(byte[] data) {

        // Frames of 11 bytes or fewer hold no parameter and are ignored.
        if (data.length > 11) {
            int separator = 0;
            for (separator = 0; separator < data.length; separator++) {
                // 58: ':'
                if (data[separator] == 58) {
                    break;
                }
            }
            //Parameter name
            String key = new String(data, 11, separator - 11);
            //Parameter value
            String value = new String(data, separator + 1, data.length
                    - (separator + 1));
            listener.putHashed(key.hashCode(), value);
            pending.addElement(key);
        }
    }


    /**
     * Check if a character matches the channel number used for request.
     * Comparison is case sensitive.
     * 
     * @param channel
     *            to match, case sensitive.
     * @return true if channel matches.
     */
    public boolean matchChannel(char channel) {
        // A match sets the matched flag; it is never cleared in this class.
        if (channel == this.channel) {
            matched = true;
            return true;
        }
        return false;
    }
}
