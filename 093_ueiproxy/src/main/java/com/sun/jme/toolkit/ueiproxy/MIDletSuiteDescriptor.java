/*
 * Holds the metadata of one MIDlet suite, decoded from the binary block the AppManager returns,
 * plus a mutable run state. getSuitesDescriptors reads a record count and then that many records
 * through deserializeMIDletDescriptor. Each record becomes either a header-only descriptor (name
 * and vendor) or a full one with parallel classname and display-name arrays. setRunningStatus
 * records the state and, for a non-idle state, the index of the running class, which
 * getRunningClassName reads back. Descriptors are ordered by a combined name-and-vendor key.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.device.appmanager.api.AppManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/** 
 *  This class represents MIDlet Suite description that is received from platform.
 *
 * 
 */ 
public class MIDletSuiteDescriptor implements Comparable<MIDletSuiteDescriptor> {

    /**
     * The values are not in declaration order: IDLE is 2 and DESTROYED is 3. isRunning treats
     * every value other than these two as running.
     */
    public static final int RUNNING = 0;
    public static final int PAUSED = 1;
    public static final int DESTROYED = 3;
    public static final int IDLE = 2;

    private String suiteName;
    private String classnames[];
    private String displayNames[];
    private String vendor;
    private String version;
    private String description;
    private int size;
    private String url;
    private String domain;
    /**
     * state and indexRunning change together: every setRunningStatus call resets indexRunning to
     * -1 before a new index may be set.
     */
    private int state;
    private int indexRunning;

    /**
     * Short form used for a header-only record: classnames stay null, so getMidletsCount returns
     * 0, and indexRunning is -1, so getRunningClassName returns null.
     */
    public MIDletSuiteDescriptor(String suiteName, String vendor) {
        this.suiteName = suiteName;
        this.vendor = vendor;
        this.state = IDLE;
        this.indexRunning = -1;
    }

    public MIDletSuiteDescriptor(String suiteName, String[] classnames,
            String[] displayNames, String vendor, String version,
            String description, int size, String url) {
        this.suiteName = suiteName;
        this.classnames = classnames;
        this.displayNames = displayNames;
        this.vendor = vendor;
        this.version = version;
        this.description = description;
        this.size = size;
        this.url = url;
        this.state = IDLE;
        this.indexRunning = -1;
    }

    /**
     * First clears the running index through the one-argument form, then for any non-IDLE state
     * (DESTROYED included) scans classnames for an exact match. A name that matches nothing leaves
     * the index at -1, so getRunningClassName returns null even while isRunning is true. When
     * classnames is non-empty, classname must be non-null.
     */
    public void setRunningStatus(int state, String classname) {
        setRunningStatus(state);
        // Optimization to avoid unnecessary linear search
        if (state == IDLE) {
            return;
        }
        for (int i = 0; i < classnames.length; i++) {
            if (classname.equals(classnames[i])) {
                indexRunning = i;
                return;
            }
        }
    }

    public void setRunningStatus(int state) {
        this.state = state;
        indexRunning = -1;
    }

    public int getState() {
        return state;
    }

    /**
     * Example: RUNNING (0) and PAUSED (1) give true, while IDLE (2) and DESTROYED (3) give false.
     * setRunningStatus does no range check, so any other int also gives true.
     */
    public boolean isRunning() {
        return !(state == IDLE || state == DESTROYED);
    }

    public String getRunningClassName() {
        if (indexRunning < 0) {
            return null;
        }
        return classnames[indexRunning];
    }

    /**
     * @return the suiteName
     */
    public String getName() {
        return suiteName;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain the domain to set
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * @return the midletsCount
     */
    public int getMidletsCount() {
        if (classnames == null)
            return 0;
        return classnames.length;
    }

    /**
     * @return vendor name
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the size
     */
    public int getSize() {
        return size;
    }

    /**
     * @return the array of displayNames
     */
    public String[] getDisplayNames() {
        return displayNames;
    }

    public String[] getClassNames() {
        return classnames;
    }

    /**
     * Returns the classname at the first index whose display name equals displayName, or null when
     * none does, including when displayName is null.
     */
    public String getClassName(String displayName) {
        // Linear search, so any order of displayNames works; the index matches classnames in
        // parallel.
        for (int i = 0; i < displayNames.length; i++) {
            if (displayNames[i].equals(displayName)) {
                return classnames[i];
            }
        }
        return null;
    }

    /**
     * Lexicographic String comparison of getSuiteKey(), so two descriptors compare as 0 exactly
     * when their name and vendor texts both match.
     */
    public int compareTo(MIDletSuiteDescriptor other) {
        return this.getSuiteKey().compareTo(other.getSuiteKey());
    }

    /**
     * Expects an int record count followed by that many records in the deserializeMIDletDescriptor
     * layout. Null or empty input and a zero count give an empty array. Any IOException, such as
     * an EOFException from a truncated block, gives null instead, so callers must handle both.
     */
    public static MIDletSuiteDescriptor[] getSuitesDescriptors(
            AppManager appManager) throws AppManagerException {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            byte[] descriptors = appManager.getMIDletSuitesDescrs();
            if (descriptors == null || descriptors.length == 0) {
                return new MIDletSuiteDescriptor[0];
            }
            bais = new ByteArrayInputStream(descriptors);
            dis = new DataInputStream(bais);
            int numberOfMIDlets = dis.readInt();
            if (numberOfMIDlets == 0) {
                return new MIDletSuiteDescriptor[0];
            }
            MIDletSuiteDescriptor[] suitesDescriptors = new MIDletSuiteDescriptor[numberOfMIDlets];
            for (int i = 0; i < numberOfMIDlets; i++) {
                suitesDescriptors[i] = deserializeMIDletDescriptor(dis);
            }
            return suitesDescriptors;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (dis != null)
                    dis.close();
                if (bais != null)
                    bais.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Wraps data in a stream for a single record and returns null on IOException instead of
     * propagating it.
     */
    public static MIDletSuiteDescriptor deserializeMIDletDescriptor(byte[] data) {
        MIDletSuiteDescriptor suiteDescrpt = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            suiteDescrpt = deserializeMIDletDescriptor(dis);
            dis.close();
            bais.close();
        } catch (IOException e) {
            return null;
        }
        return suiteDescrpt;
    }

    /**
     * Record layout: UTF name, UTF vendor, then a boolean that, when true, ends a header-only
     * record. Otherwise it is followed by UTF version, UTF description, int size, int count, count
     * interleaved UTF pairs of (classname, display name), and a UTF URL. Reads must follow this
     * exact order or later fields and following records are misread. The domain is not in the
     * record and stays null until setDomain is called.
     */
    public static MIDletSuiteDescriptor deserializeMIDletDescriptor(
            DataInputStream dis) throws IOException {
        String lSuiteName = dis.readUTF();
        String lVendor = dis.readUTF();
        if (dis.readBoolean()) {
            return new MIDletSuiteDescriptor(lSuiteName, lVendor);
        }
        String lVersion = dis.readUTF();
        String lDescription = dis.readUTF();
        int lSize = dis.readInt();
        int length = dis.readInt();
        String[] lClassnames = new String[length];
        String[] lDisplayNames = new String[length];
        for (int i = 0; i < length; i++) {
            lClassnames[i] = dis.readUTF();
            lDisplayNames[i] = dis.readUTF();
        }
        String lURL = dis.readUTF();
        return new MIDletSuiteDescriptor(lSuiteName, lClassnames, lDisplayNames,
                lVendor, lVersion, lDescription, lSize, lURL);
    }
    
    /**
     * Example: name "Games" and vendor "Demo" give "Games$$$Demo"; a null name or vendor appears
     * as the text null.
     */
    public String getSuiteKey() {
        return suiteName + "$$$" + vendor;
    }
}
