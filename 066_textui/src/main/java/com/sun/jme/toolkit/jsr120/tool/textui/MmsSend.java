/*
 * Parses the arguments of the mmssend command and then builds and sends one MMS through a WMATool.
 * parseArguments reads the application id and subject by position, then reads option/value pairs.
 * These fill the three recipient lists and a list of Part records, and each Part is validated and
 * normalized by parsePart. run reads those fields, so it depends on parseArguments having returned
 * true first. While parsing, contentIds collects every user-given content ID, so that the IDs
 * generated in run for parts without one never clash with them. Any failure in run prints a
 * message and returns without sending anything.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.util.io.FileHelper;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MaximumSizeExceededException;
import com.sun.jme.toolkit.wmatool.api.MessagePart;
import com.sun.jme.toolkit.wmatool.api.WMATool;

import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

class MmsSend extends AbstractCommand {

    /**
     * Auxiliary class to hold the parsed contents of part variable.
     */
    private class Part {

        /**
         * Always set for a file part, because checkMimeType rejects a missing one. A text variable
         * forces it to "text/plain".
         */
        public String mimeType;

        /**
         * Literal message text, set only by the text variable. The checks in parsePart make it
         * mutually exclusive with fileName.
         */
        public String text;

        /**
         * Reflects whichever of text or file came last in the specification. Because parsePart
         * rejects having both, it reliably tells where the content comes from.
         */
        public boolean isText;

        /**
         * Path of the file to send, set only by the file variable.
         */
        public String fileName;

        /**
         * Optional content ID given by the user. When it is null, run assigns a generated one.
         */
        public String contentId;

        /**
         * Charset name used to send the text. It defaults to "UTF8" for text/plain parts and stays
         * null for every other mime type.
         */
        public String encoding;

        /**
         * Charset of the bytes stored in the file. It defaults to encoding, and equal values mean
         * run sends the file bytes without recoding them.
         */
        public String fileEncoding;

        /**
         * Test if the part is plain-text part (independently from which of
         * <code>text</code> or <code>file</code> variable was specified to
         * build the part).
         * 
         * @return true if the <code>mimeType</code> of the part is
         *         <code>"text/plain"</code>.
         */
        public boolean isPlainTextMime() {
            // Dereferences mimeType, so it must not be called on an unset value; parsePart calls
            // it only after mimeType has been checked or guarded against null.
            return mimeType.equals("text/plain");
        }
    }

    /**
     * Recipients added as TO addresses, in command-line order. cc and bcc below work the same way
     * for their address types.
     */
    private List<String> to = new Vector<String>();

    private List<String> cc = new Vector<String>();

    private List<String> bcc = new Vector<String>();

    private String appId;

    private String subject;

    /**
     * Parsed parts, in the order of the -part options; run adds them to the MMS in this same
     * order.
     */
    private List<Part> parts = new Vector<Part>();

    /**
     * Contains all the content IDs of created parts in order to ensure
     * uniqueness of the ids.
     */
    private Set<String> contentIds = new HashSet<String>();

    /**
     * Counter for generated IDs. It only grows across calls and skips any value already present in
     * contentIds.
     */
    private int nextContentId = 0;

    /**
     * Parses string specification of one part.
     * 
     * @param opt string from command-line arguments
     * @return parsed part
     * @throws IllegalArgumentException if the specification is wrong
     */
    private Part parsePart(String opt) throws IllegalArgumentException {
        // Splits on the platform path separator (":" on Unix, ";" on Windows), so no value can
        // contain that character. For example, "file=Duke.png:mimeType=image/png" yields two
        // tokens.
        String[] tokens = opt.split(File.pathSeparator);
        Part part = new Part();

        for (String token : tokens) {
            // Only the first '=' splits the token, so a value may itself contain '='; for example,
            // "text=a=b" gives the name text and the value "a=b".
            int eq = token.indexOf("=");
            if (eq == -1) {
                throw new IllegalArgumentException("missing '=' after '"
                        + token + "'");
            }
            String varName = token.substring(0, eq);
            String varValue = token.substring(eq + 1);
            // Each name assigns its field directly, so a variable repeated later in the same
            // specification overwrites the earlier value.
            if (varName.equals("mimeType")) {
                part.mimeType = varValue;
            } else if (varName.equals("contentId")) {
                part.contentId = varValue;
            } else if (varName.equals("encoding")) {
                part.encoding = varValue;
            } else if (varName.equals("fileEncoding")) {
                part.fileEncoding = varValue;
            } else if (varName.equals("text")) {
                /* mimeType is forced to be "text/plain" */
                part.mimeType = "text/plain";
                part.text = varValue;
                part.isText = true;
            } else if (varName.equals("file")) {
                part.isText = false;
                part.fileName = varValue;
            } else {
                throw new IllegalArgumentException("Unknown variable: "
                        + varName);
            }
        }

        // Exactly one content source is required; these two checks together enforce that.
        if ((part.text == null) && (part.fileName == null)) {
            throw new IllegalArgumentException(
                    "Neither text nor file specified");
        }
        if ((part.text != null) && (part.fileName != null)) {
            throw new IllegalArgumentException(
                    "Both text and file are specified");
        }

        // File part: a mime type and a readable input file are required. Only text/plain files may
        // carry encoding variables.
        if (!part.isText) {
            Util.checkMimeType(part.mimeType);
            Util.checkInputFile(part.fileName);

            if (part.isPlainTextMime()) {
                Util.checkEncoding(part.encoding);
                Util.checkFileEncoding(part.fileEncoding);
            } else {
                if (part.encoding != null) {
                    throw new IllegalArgumentException(
                            "Encoding has no sense with '" + part.mimeType
                                    + "' mime type");
                }
                if (part.fileEncoding != null) {
                    throw new IllegalArgumentException(
                            "File encoding has no sense with '" + part.mimeType
                                    + "' mime type");
                }
            }
        } else {
            // Since text forces text/plain, any other mime type survives only if mimeType came
            // after text. For example, "text=hi:mimeType=image/png" is rejected here, while
            // "mimeType=image/png:text=hi" silently becomes text/plain.
            if ((part.mimeType != null) && !part.isPlainTextMime()) {
                throw new IllegalArgumentException(
                        "Mime type cannot be changed for text parts");
            }
            Util.checkEncoding(part.encoding);
            if (part.fileEncoding != null) {
                throw new IllegalArgumentException(
                        "File encoding has no sense with part generated from text");
            }
        }
        // An absent content ID is accepted, but an empty one is rejected.
        Util.checkContentId(part.contentId);

        // Records user IDs before any ID is generated, so that createContentId in run steps over
        // them.
        if (part.contentId != null) {
            contentIds.add(part.contentId);
        }

        /*
         * Normalize some variables.
         */
        if ((part.encoding == null) && part.isPlainTextMime()) {
            /* assume UTF8 encoding by default */
            part.encoding = "UTF8";
        }

        // Example: a text/plain file part with encoding=UTF-16 and no fileEncoding gets
        // fileEncoding UTF-16, so run sends the bytes unchanged. For non-text mime types both
        // fields stay null.
        if (part.fileEncoding == null) {
            /* assume that the file is already encoded properly */
            part.fileEncoding = part.encoding;
        }

        return part;
    }

    /**
     * Creates new content ID which is guaranteed to be unique among all parts
     * having its content ID set.
     * 
     * @return unique content ID - simple string composed from "id" followed by
     *         ID number (e.g. id10)
     */
    private String createContentId() {
        // Tries "id" plus the counter until it finds a free value. If the user already used "id0"
        // and the counter is 0, the loop rejects id0, returns id1 and leaves the counter at 2.
        String cid;
        do {
            cid = "id" + nextContentId++;
        } while (contentIds.contains(cid));

        // Recording the ID keeps later generated IDs unique too.
        contentIds.add(cid);
        return cid;
    }

    @Override
    protected void usage(PrintStream out, String msg) {
        if (msg != null) {
            out.println(msg);
        }

        out.println("Usage: wma-tool mmssend <application id> <subject>");
        out.println("          (-to <target phone>) ... [(-cc <target phone>) ...]");
        out.println("          [(-bcc <target phone>) ...]");
        out.println("          (-part (<part_from_file> | <part_from_text>)) ...");
        out.println("Option -part <part>:");
        // Prints the actual platform separator, so the help matches what parsePart splits on.
        out.println("  Each part is defined by name=value pairs delimited by separator \""
                + File.pathSeparator + "\".");
        out.println("      To create part from file, define following variables:");
        out.println("          file:         file to send as a message part");
        out.println("          mimeType:     mime type of the file");
        out.println("      To create part from text, define following variable:");
        out.println("          text:         text to send as a message part");
        out.println("                        mimeType will be set to \"text/plain\"");
        out.println("      Optional variables:");
        out.println("          contentId:    content ID of the part");
        out.println("          encoding:     encoding of sent text");
        out.println("                        has only sense for \"text/plain\" mime type");
        out.println("                        defaults to UTF8");
        out.println("          fileEncoding: encoding of text in the file");
        out.println("                        has only sense for \"text/plain\" mime type");
        out.println("                        has only sense together with \"file\" argument");
        out.println("                        defaults to the value of \"encoding\" variable");
        out.println();
        out.println("Examples:");
        out.println("  1. Send an MMS with Subject \"MySubject\", text \"text part\" and the PNG picture \"Duke.png\" to the phone 987654321");
        out.println("      mmssend MyAppId MySubject -to 987654321 \\");
        // The example joins file and mimeType with the platform separator so that it works as
        // printed.
        out.println("          -part text=\"text part\" -part file=Duke.png"
                + File.pathSeparator + "mimeType=image/png");
    }

    /**
     * A helper method to add new target phone number to one of the arrays.
     * 
     * @param l list to add phone number to
     * @param phone phone number to add
     */
    private void addRecipient(List<String> l, String phone) throws IllegalArgumentException {
        // Validates before adding. A bad number throws IllegalArgumentException, which
        // parseArguments turns into a usage message.
        Util.checkPhoneNumber(phone);
        l.add(phone);
    }

    public boolean parseArguments(List<String> argList) {
        // Index 0 holds the command name, so the positional arguments start at index 1.
        if ((argList.size() > 1) && (argList.get(1).equals("-h"))) {
            help();
            return false;
        }

        // Needs at least the command name, the application id and the subject.
        if (argList.size() < 3) {
            usage("Missing arguments");
            return false;
        }
        appId = argList.get(1);
        subject = argList.get(2);

        // Values that look like options are only warned about and still accepted, so "-to" in this
        // position is taken as the application id.
        if (appId.startsWith("-")) {
            System.err.println("Warning: " + appId
                    + " treated as application id.");
        }
        if (subject.startsWith("-")) {
            System.err.println("Warning: " + subject + " treated as subject.");
        }

        int argn = 3;
        int nArgs = argList.size();
        int part_no = 0;
        // The remaining arguments are consumed strictly as option/value pairs, and each pass
        // advances argn by two.
        while (argn < nArgs) {
            String opt = argList.get(argn++);
            if (!opt.startsWith("-")) {
                usage("Unknown option " + opt);
                return false;
            }
            // An option at the very end has no value to consume.
            if (argn == nArgs) {
                usage("Missing argument for the last option");
                return false;
            }
            String value = argList.get(argn++);

            try {
                if (opt.equals("-to")) {
                    addRecipient(to, value);
                } else if (opt.equals("-cc")) {
                    addRecipient(cc, value);
                } else if (opt.equals("-bcc")) {
                    addRecipient(bcc, value);
                } else if (opt.equals("-part")) {
                    // Counts parts from 1 so that errors can be tagged, for example "Neither text
                    // nor file specified (in part 2)".
                    part_no++;
                    try {
                        parts.add(parsePart(value));
                    } catch (IllegalArgumentException e) {
                        throw new IllegalArgumentException(e.getMessage()
                                + " (in part " + part_no + ")");
                    }
                } else {
                    throw new IllegalArgumentException("Unknown option " + opt);
                }
            } catch (IllegalArgumentException e) {
                usage(e.getMessage());
                return false;
            }
        }

        // At least one address must exist in any of the three lists. The parts list may be empty.
        if (to.isEmpty() && cc.isEmpty() && bcc.isEmpty()) {
            usage("Missing at least one recipient");
            return false;
        }

        return true;
    }

    public void run(WMATool tool) throws Exception {
        // Relies on the fields filled by a successful parseArguments.
        MMS mms = tool.createMMS();
        for (String phone : to) {
            mms.addAddress(MMS.AddressType.TO, phone);
        }
        for (String phone : cc) {
            mms.addAddress(MMS.AddressType.CC, phone);
        }
        for (String phone : bcc) {
            mms.addAddress(MMS.AddressType.BCC, phone);
        }
        mms.setApplicationId(appId);
        mms.setSubject(subject);
        mms.setTimeStampToNow();
        mms.setSourcePhoneNumber(tool.getPhoneNumber());

        // The per-part size limit is read once and applied to each part's final content.
        long maxPartSize = mms.getMaximumPartSize();

        try {
            for (Part part : parts) {
                MessagePart mpart = tool.createMessagePart();
                // IDs are generated only now, after parsing has recorded every user-given ID, so a
                // generated ID cannot repeat any of them.
                mpart.setContentId((part.contentId == null) ? createContentId()
                        : part.contentId);
                mpart
                        .setMimeType((part.mimeType == null) ? "unknown"
                                : part.mimeType);
                // Null for non-text mime types, because parsePart sets an encoding only for
                // text/plain.
                mpart.setEncoding(part.encoding);

                byte content[] = null;
                if (part.isText) {
                    try {
                        // An unknown charset name ends run without sending the message.
                        content = part.text.getBytes(part.encoding);
                    } catch (UnsupportedEncodingException e) {
                        System.out
                                .println("Cannot encode into " + part.encoding);
                        return;
                    }
                } else {
                    try {
                        // parsePart already checked that the file exists and was at most 1 MiB,
                        // but it can still fail to read here; in that case run returns without
                        // sending.
                        content = FileHelper.readFile(part.fileName);
                    } catch (Exception e) {
                        System.out.println("Cannot read file: "
                                + e.getMessage());
                        return;
                    }
                    // Recoding happens only for text/plain parts whose two encodings differ. The
                    // content is decoded with fileEncoding and re-encoded with encoding. For
                    // example, the ISO-8859-1 byte 0xE9 becomes "é" and then two UTF8 bytes, so
                    // the length checked below may grow.
                    if (part.isPlainTextMime()
                            && !part.fileEncoding.equals(part.encoding)) {
                        /*
                         * Recode the content to correspond to the encoding
                         * demanded by input arguments.
                         */
                        String text = null;
                        try {
                            text = new String(content, part.fileEncoding);
                        } catch (UnsupportedEncodingException e) {
                            System.out.println("Cannot decode from "
                                    + part.fileEncoding);
                            return;
                        }
                        try {
                            content = text.getBytes(part.encoding);
                        } catch (UnsupportedEncodingException e) {
                            System.out.println("Cannot encode to "
                                    + part.encoding);
                            return;
                        }
                    }
                    // Only the base name is sent as the content location; the directory part of
                    // the path is dropped.
                    mpart.setContentLocation(new File(part.fileName).getName());
                }
                // Checks the final, possibly recoded, bytes. A single oversized part aborts the
                // whole message.
                if (content.length > maxPartSize) {
                    System.out.println("Cannot send MMS, as input file '"
                            + part.fileName + "' exceeds the maximum part size"
                            + " (" + maxPartSize + " B)");
                    return;
                }
                mpart.setContent(content);
                mms.addPart(mpart);
            }

            // Exceeding the recommended size only prints a warning. The hard limit surfaces as
            // MaximumSizeExceededException from the tool calls in this block.
            if (mms.getFullSize() > mms.getRecommendedMaximumSize()) {
                System.out
                        .println("Warning: The MMS message is bigger than usual maximum size"
                                + " on real devices ("
                                + mms.getRecommendedMaximumSize() + "B)");
            }

            // Reached only when every part was built and added without failing.
            tool.sendMessage(mms);
            System.out.println("Message sent.");
        } catch (MaximumSizeExceededException e) {
            System.out
                    .println("Cannot send MMS, as it exceeded the maximum size ("
                            + mms.getMaximumSize() + "B)");
        }

    }
}
