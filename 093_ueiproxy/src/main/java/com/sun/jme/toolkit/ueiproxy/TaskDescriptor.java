package com.sun.jme.toolkit.ueiproxy;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Descriptor of a proxy task, read from a serialized byte array.
 */
public class TaskDescriptor {
    private String name;
    private String vendor;
    private String className;
    private String url;
    private int appId;

    private TaskDescriptor(String name, String vendor, String className, String url,
                           int appId) {
        this.name = name;
        this.vendor = vendor;
        this.className = className;
        this.url = url;
        this.appId = appId;
    }

    /**
     * Deserialize a byte array into a task descriptor.
     *
     * @param descriptor the byte array with actual task descriptor.
     * @return deserialized task descriptor or <code>null</code> if deserialization failed.
     */
    public static TaskDescriptor deserialize(byte[] descriptor) {
        if (descriptor == null)
            return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(descriptor);
        DataInputStream dis = new DataInputStream(bais);
        // Fields are read in a fixed order: four strings in DataOutputStream.writeUTF form
        // (two-byte length, then modified UTF-8), then a four-byte big-endian int. The writer must
        // use the same order. Trailing bytes are ignored.
        try {
            String fname = dis.readUTF();
            String fvendor = dis.readUTF();
            String fclassName = dis.readUTF();
            String furl = dis.readUTF();
            int fappId = dis.readInt();
            dis.close();
            bais.close();
            return new TaskDescriptor(fname, fvendor, fclassName, furl, fappId);
        } catch (IOException e) {
            // A truncated array throws EOFException and bad UTF throws UTFDataFormatException,
            // both IOExceptions, so any malformed input gives null rather than an exception.
            return null;
        }
    }

    /**
     * Get application ID for this task.
     *
     * @return application ID for this task.
     */
    public int getAppID() {
        return appId;
    }

    /**
     * Get key for this task.
     *
     * @return key for this task in form "name$$$vendor"
     */
    public String getKey() {
        // For example, name "Foo" and vendor "Bar" give "Foo$$$Bar".
        return name + "$$$" + vendor;
    }

    /**
     * Get task key for this task.
     *
     * @return task key for this task in form "name$$$vendorSSS&lt;className&gt;"
     */
    public String getTaskKey() {
        // For example, "Foo", "Bar" and class "pkg.Main" give "Foo$$$BarSSSpkg.Main".
        return name + "$$$" + vendor + "SSS" + className;
    }

    /**
     * Get name for this task.
     *
     * @return name for this task.
     */
    public String getName() {
        return name;
    }

    /**
     * Get vendor for this task.
     *
     * @return vendor for this task.
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Get class name to instantiate for this task.
     *
     * @return class name to instantiate for this task.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Get URL for this task.
     *
     * @return URL for this task.
     */
    public String getUrl() {
        return url;
    }
}
