package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MessagePart;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Prints the addresses and contents of the messages. Text is printed, binary
 * contents are stored as files in the data directory (or printed in hex when
 * there is none); with "text to files" text is stored too, in the data
 * directory or else the current one.
 */
public class BasicMessagePrinter implements MessagePrinter {

    private boolean headless;

    private boolean textToFiles;

    private File dataDir;

    /**
     * Counts every store attempt, failed or not. The next SMS or CBS file is named after it, so
     * after two files comes sms3.txt.
     */
    private int fileCount;

    /** The lines of the message being printed, printed at once. */
    private final StringBuilder text = new StringBuilder();

    public void setHeadless(boolean headless) {
        this.headless = headless;
    }

    public void setTextToFiles(boolean textToFiles) {
        this.textToFiles = textToFiles;
    }

    public void setDataDir(String dataDir) throws IOException {
        // Canonical, so the stored paths it prints are absolute. Null means binary data is printed
        // in hex and stored text goes to the current directory.
        this.dataDir = (dataDir == null) ? null : new File(dataDir).getCanonicalFile();
    }

    /**
     * Synchronized so that the lines of two messages never mix in the shared buffer.
     */
    public synchronized void printSMS(SMS sms) {
        line("SMS message received");
        line("  From: " + sms.getSourceAddress());
        line("  To: " + sms.getDestinationAddress());
        line("  Date: " + new Date(sms.getTimeStamp()));
        printSinglePart(sms, "sms");
        finish();
    }

    public synchronized void printCBS(CBS cbs) {
        line("CBS message received");
        line("  To: " + cbs.getDestinationAddress());
        printSinglePart(cbs, "cbs");
        finish();
    }

    public synchronized void printMMS(MMS mms) {
        line("MMS message received");
        line("  From: " + mms.getSourceAddress());
        line("  Application ID: " + mms.getApplicationId());
        line("  Date: " + new Date(mms.getTimeStamp()));
        line("  Subject: " + mms.getSubject());
        for (MessagePart part : mms.getParts()) {
            line("  Part " + part.getContentId() + ": " + part.getMimeType()
                    + ((part.getContentLocation() == null) ? "" : ", " + part.getContentLocation())
                    + ", " + part.getLength() + " B");
            // The part's file name is the last element of its content location, else of its
            // content id.
            String name = (part.getContentLocation() != null)
                    ? new File(part.getContentLocation()).getName()
                    : (part.getContentId() == null) ? null : new File(part.getContentId()).getName();
            if ("text/plain".equals(part.getMimeType()) && !textToFiles) {
                try {
                    // A part without an encoding is read as UTF-8. An encoding Java doesn't
                    // support makes the text be handled as binary data.
                    String encoding = part.getEncoding() == null ? "UTF8" : part.getEncoding();
                    line("    Text: " + new String(part.getContent(), encoding));
                } catch (UnsupportedEncodingException e) {
                    printBinary(part.getContent(), name);
                }
            } else if ("text/plain".equals(part.getMimeType())) {
                store(part.getContent(), name, true);
            } else {
                printBinary(part.getContent(), name);
            }
        }
        finish();
    }

    private void printSinglePart(SinglePartMessage message, String kind) {
        if (message.getDataType() == SinglePartMessage.DataType.TEXT) {
            line("  Encoding: " + message.getTextEncoding());
            if (textToFiles) {
                try {
                    // Text is stored as UTF-8 whatever its message encoding. Java always supports
                    // UTF-8, so the catch never runs.
                    store(message.getTextData().getBytes("UTF8"), kind + (fileCount + 1) + ".txt", true);
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                line("  Text: " + message.getTextData());
            }
        } else {
            // The name takes the next file number; store increments the count.
            printBinary(message.getBinaryData(), kind + (fileCount + 1) + ".bin");
        }
    }

    /**
     * With a data directory binary data always goes to a file. Otherwise it is printed as two
     * lowercase hex digits per byte: bytes 0x0A 0xFF give 0aff.
     */
    private void printBinary(byte[] data, String name) {
        if (dataDir != null) {
            store(data, name, false);
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        line("  Binary data (" + data.length + " B): " + hex);
    }

    private void store(byte[] data, String name, boolean text) {
        File dir = (dataDir != null) ? dataDir : new File(".");
        File file = new File(dir, name);
        // Counted before writing, so a failed write still uses up its number.
        fileCount++;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            line("  " + (text ? "Text" : "Binary data") + " stored to " + file.getPath());
        } catch (IOException e) {
            // A write error is reported among the message's lines and doesn't stop the rest of the
            // message.
            line("  Cannot store " + file.getPath() + ": " + e.getMessage());
        }
    }

    private void line(String s) {
        text.append(s).append(System.lineSeparator());
    }

    /**
     * Prints the whole message at once, then empties the buffer for the next one. The Enter prompt
     * appears only when not headless.
     */
    private void finish() {
        line("");
        if (!headless) {
            line("press <Enter> to exit.");
        }
        System.out.print(text);
        System.out.flush();
        text.setLength(0);
    }
}
