package com.sun.jme.toolkit.netmon.channel;

import java.io.DataInput;
import java.io.IOException;
import java.io.ObjectOutput;

/**
 * One part of an MMS message. In the message's stream a part is its content ID, content location,
 * MIME type and encoding (UTF strings, "" for none), then the length of its content and the content.
 */
public class MMSMessagePart {

    private String contentID;
    private String contentLocation;
    private String mimeType;
    private String encoding;
    private byte[] content;

    /** Reads the next part of a message's stream. */
    public static MMSMessagePart createMessagePart(DataInput in) throws IOException {
        MMSMessagePart part = new MMSMessagePart();
        part.contentID = in.readUTF();
        part.contentLocation = in.readUTF();
        part.mimeType = in.readUTF();
        part.encoding = in.readUTF();
        part.content = new byte[in.readInt()];
        in.readFully(part.content);
        return part;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeUTF(contentID);
        out.writeUTF(contentLocation);
        out.writeUTF(mimeType);
        out.writeUTF(encoding);
        out.writeInt(content.length);
        out.write(content);
    }

    public String getContentID() {
        return contentID;
    }

    public String getMIMEType() {
        return mimeType;
    }
}
