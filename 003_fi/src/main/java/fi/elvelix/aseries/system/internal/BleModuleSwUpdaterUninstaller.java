/*
 * Runs on its own thread and removes the BLE module updater application from the modem. It lists
 * the installed applications with AT^SJAM=4 and uninstalls each one whose line contains the
 * updater name, trying up to 4 times. It then deletes the updater's result files and directory. A
 * failure in the AT exchange is logged, and the file cleanup still runs.
 */
package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.Properties;
import fi.calnovan.collect.ObjectArrayList;

import java.io.IOException;

import org.apache.commons.logging.Log;

public class BleModuleSwUpdaterUninstaller extends Thread {

    private final static String A9_COP_LOADER_DIR = "A11CopLoaderSw";
    private final static String BLE_DIRECTORY_PATH = "a:/ble";
    private final static String FILE_PATH_FINISHED = BLE_DIRECTORY_PATH + "/finished.bin";
    private final static String FILE_PATH_FAILED = BLE_DIRECTORY_PATH + "/failed.bin";
    private final static String BLE_MODULE_SW_UPDATER_MIDLET_NAME = "A11BleModuleSwUpdater";
    
    private IFileUtil m_file;
    private IAtManager m_atManager;
    private Log m_log;

    public BleModuleSwUpdaterUninstaller(IFileUtil m_file, IAtManager m_atManager, Log m_log) {
        this.m_file = m_file;
        this.m_atManager = m_atManager;
        this.m_log = m_log;
    }

    public void run() {
        deleteUpdater();
    }

    private void deleteUpdater() {
        m_log.trace("Deleting BLE module SW updater and it's files...");

        String matches = null;
        try {
            String emptySjam = "AT^SJAM=4";
            matches = m_atManager.sendAt(emptySjam);
            // The listing is only parsed when the reply contains "OK".
            if (matches.indexOf("OK") >= 0) {
                ObjectArrayList lines = Properties.getLines(matches);
                for (int ind = 0; ind < lines.size(); ind++) {
                    String line = (String)lines.get(ind);
                    if (line.indexOf(BLE_MODULE_SW_UPDATER_MIDLET_NAME) >= 0) {
                        int tmp = line.indexOf(",");
                        // The application name is taken from index 8 of the line up to the
                        // character before the first comma.
                        String midletName = line.substring(8, tmp - 1);
                        
                        // Setting m to 4 ends the retry loop after a reply with "OK" at a position
                        // after the start; otherwise up to 4 uninstall commands are sent.
                        for (int m = 0; m < 4; m++) {
                            matches = m_atManager.sendAt("AT^SJAM=3,\"" + midletName + "\",\"\"");
                            if (matches.indexOf("OK") > 0) {
                                m = 4;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            m_log.error("Exception in uninstalling BLE module SW updater: " + e);
        }
        
        // The files are deleted before the directory that holds them. Each failed delete is
        // ignored.
        deleteFile(FILE_PATH_FINISHED);
        deleteFile(FILE_PATH_FAILED);
        deleteFile(BLE_DIRECTORY_PATH);
        
        m_log.trace("Deleted BLE module SW updater and it's files");
    }

    private void deleteFile(String path) {
        try {
            m_file.delete(path);
        } catch (IOException ex) {
        }
    }
}
