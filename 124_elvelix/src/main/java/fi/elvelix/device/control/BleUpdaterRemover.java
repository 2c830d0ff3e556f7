/*
 * Runs on its own thread to uninstall the BLE module software updater from the modem and then
 * delete its files. run lists the installed applications with AT^SJAM=4 and, for each listed line
 * that names the updater, sends an AT^SJAM=3 removal for it. An exception during that step is
 * logged, and the file deletion still runs. Each delete ignores IOException, so a missing file
 * does not stop the rest.
 */
package fi.elvelix.device.control;

import org.apache.commons.logging.Log;
import fi.calnovan.collect.ObjectArrayList;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.file.store.PropertyList;
import java.io.IOException;

public final class BleUpdaterRemover extends Thread {

    private IFileUtil fileSink;
    private AtCommandApi modem;
    private Log logger;

    public BleUpdaterRemover (IFileUtil fileSink, AtCommandApi modem, Log logger) {
        this.fileSink = fileSink;
        this.modem = modem;
        this.logger = logger;
    }

    @Override
    public final void run () {

        logger.debug("Deleting BLE module SW updater and it's files...");
        try {
            String response = modem.sendCommand("AT^SJAM=4");
            if (response.indexOf("OK") >= 0) {
                ObjectArrayList list = PropertyList.splitLines(response);
                for (int i = 0; i < list.size(); i++) {
                    String str = (String) list.get(i);
                    if (str.indexOf("A11BleModuleSwUpdater") >= 0) {
                        // Takes the text from index 8 up to one character before the first comma
                        // as the application name. A line with no comma throws here, and that ends
                        // the whole loop through the catch below.
                        String adfName = str.substring(8, str.indexOf(",") - 1);
                        int exit = 0;
                        String res;
                        do {
                            res = modem.sendCommand("AT^SJAM=3,\"" + adfName + "\",\"\"");
                            exit += 1;
                            // The counter caps the removal at four attempts, so a modem that never
                            // answers OK cannot keep this thread looping.
                            if (exit >= 4) break;
                        } while (res.indexOf("OK") <= 0);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            logger.error("Exception in uninstalling BLE module SW updater: " + e);
        }

        // Delete files
        deleteFile("a:/ble/finished.bin");
        deleteFile("a:/ble/failed.bin");
        // The directory is deleted last, after the two files inside it are gone.
        deleteFile("a:/ble");

        logger.debug("Deleted BLE module SW updater and it's files");
    }

    private void deleteFile(String filename) {
        try {
            fileSink.delete(filename);
        }catch (IOException ioe) {
            // Delete failed, just go on
        }
    }

}
