package com.sun.jme.toolkit.jsr257.script;

import com.sun.jme.toolkit.jsr257.NfcTag;
import com.sun.jme.toolkit.jsr257.XmlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * A script that attaches tags to the device in turn, one command a line ({@code #} starts a
 * comment): {@code attach <tag file>} (relative to the script's directory), {@code wait <ms>} and
 * {@code print <text>}.
 */
public class ContactlessScript {

    /** Told of what the script does. */
    public interface TagListener {
        void print(String str);

        void attach(NfcTag tag);
    }

    private final File file;
    private final List<NfcTag> tags;
    private final TagListener listener;
    private int nextId;

    /**
     * @param tags receives the tags the script creates; their ids count from firstId
     */
    public ContactlessScript(File file, List<NfcTag> tags, int firstId, TagListener listener) {
        this.file = file;
        this.tags = tags;
        this.nextId = firstId;
        this.listener = listener;
    }

    /**
     * Runs the script to its end or its first bad line.
     *
     * @throws Exception naming the line that failed
     */
    public void run() throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            int lineNumber = 0;
            for (String line; (line = in.readLine()) != null;) {
                lineNumber++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] command = line.split("\\s+", 2);
                String argument = command.length > 1 ? command[1] : "";
                try {
                    if (command[0].equals("print")) {
                        listener.print(argument);
                    } else if (command[0].equals("wait")) {
                        Thread.sleep(Long.parseLong(argument));
                    } else if (command[0].equals("attach")) {
                        File tagFile = new File(argument).isAbsolute() ? new File(argument)
                                : new File(file.getAbsoluteFile().getParentFile(), argument);
                        NfcTag tag = NfcTag.createInstance(nextId++, tagFile.getName(),
                                new XmlParser(tagFile.getPath()));
                        tag.setAttached(true);
                        tags.add(tag);
                        listener.attach(tag);
                    } else {
                        throw new IOException("unknown command " + command[0]);
                    }
                } catch (Exception e) {
                    throw new Exception(file.getName() + ":" + lineNumber + ": " + e.getMessage(), e);
                }
            }
        } finally {
            in.close();
        }
    }
}
