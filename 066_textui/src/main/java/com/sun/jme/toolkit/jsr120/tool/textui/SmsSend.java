/*
 * Parses the arguments of the smssend command and sends one SMS through a WMATool. The message is
 * either the text argument itself or, after -f, the bytes of a file. parseArguments validates the
 * phone, port and file and stores them in fields. run then builds the message, warns about size or
 * encoding, and sends it.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.util.io.FileHelper;
import com.sun.jme.toolkit.wmatool.api.MaximumSizeExceededException;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage;
import com.sun.jme.toolkit.wmatool.api.WMATool;

import java.io.PrintStream;
import java.util.List;

class SmsSend extends AbstractCommand {

    private String phone;
    
    private int port;

    /**
     * Holds the message text, or the file name when binary is true.
     */
    private String text;
    
    private boolean binary;

    protected void usage(PrintStream out, String msg) {
        if (msg != null) {
            out.println(msg);
        }

        out.println("Usage:");
        out.println("  Text message: wma-tool smssend <target phone> <target port> <text>");
        out.println("  Binary message: wma-tool smssend <target phone> <target port> -f <"
                        + " file name>");
    }

    public boolean parseArguments(List<String> argList) {
        if ((argList.size() > 1) && (argList.get(1).equals("-h"))) {
            help();
            return false;
        }

        // The command name, phone, port and text (or -f) are all required.
        if (argList.size() < 4) {
            usage("Missing arguments");
            return false;
        }
        
        binary = false;
        phone = argList.get(1);
        String portStr = argList.get(2);
        text = argList.get(3);
        
        // A literal "-f" as the text switches to binary mode, and the next argument is taken as
        // the file name.
        if (text.equals("-f")) {
            if (argList.size() <= 4) {
                usage("Missing <" + " file name> argument to -f.");
                return false;
            }
            binary = true;
            text = argList.get(4);
        }

        try {
            Util.checkPhoneNumber(phone);
            Util.checkPortNumber(portStr);
            if (binary) {
                Util.checkInputFile(text);
            }
        } catch (IllegalArgumentException e) {
            usage(e.getMessage());
            return false;
        }
        
        // checkPortNumber has already limited the value to at most 2147483647, so parseInt cannot
        // overflow here.
        this.port = Integer.parseInt(portStr);

        return true;
    }

    public void run(WMATool tool) throws Exception {
        SMS sms = tool.createSMS();
        try {
            if (binary) {
                try {
                    sms.setBinaryData(FileHelper.readFile(text));
                } catch (Exception e) {
                    System.out.println("Cannot read file: " + e.getMessage());
                    return;
                }
            } else {
                sms.setTextData(text);
                // setTextData picks the encoding itself, and UCS2 is reported only as a warning.
                if (sms.getTextEncoding() == SinglePartMessage.EncodingType.UCS2) {
                    System.out.println("Warning: Unable to encode to GSM7bit, using UCS2 encoding");
                }
            }
            sms.setDestinationPhoneNumber(phone);
            sms.setDestinationPort(port);
            sms.setTimeStampToNow();
            sms.setSourcePhoneNumber(tool.getPhoneNumber());
            
            // A size above the recommended limit only prints a warning; the hard limit surfaces as
            // MaximumSizeExceededException.
            if (sms.getFullSize() > sms.getRecommendedMaximumSize()) {
                System.out.println("Warning: The SMS message is bigger than usual maximum size"
                        + " on real devices (" + sms.getRecommendedMaximumSize() + "B)");
            }
            
            tool.sendMessage(sms);
            System.out.println("Message sent.");
        } catch (MaximumSizeExceededException e) {
            System.out.println(e.getMessage());
        }
    }

}
