/*
 * Removes the loader application and its leftover files using the file utility and AT command
 * session passed to the constructor. delUpdater deletes the loader files, lists the installed
 * applications and asks the modem to remove each one whose line names the loader. delReport
 * deletes only the report and id files. A failed deletion is ignored for that file alone.
 */
package fi.elvelix.device.control;

import fi.elvelix.sysw.SyswStartupHooks;
import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.file.store.PropertyList;
import fi.calnovan.collect.ObjectArrayList;
import java.io.IOException;
import java.util.Timer;

public final class CopLoaderSetup implements SyswStartupHooks {

	private IFileUtil storage;

	private AtCommandApi modem;




	public CopLoaderSetup(IFileUtil storage, AtCommandApi modem, Timer timer) {
		this.storage = storage;
		this.modem = modem;
	}

	
	public final void delUpdater() {
		deleteFile("a:/bin/D208010-A11-COP-Ldr-SW.jar");
		deleteFile("a:/bin/D208010-A11-COP-Ldr-SW.jad");
		deleteFile("a:/A11CopLoaderSw/a11coploadersw.properties");
		deleteFile("a:/A11CopLoaderSw/D208001_A11_COP_SW.dfu");
		deleteFile("a:/CopLoaderFlagFile.tmp");

		// An exception from the modem or from parsing skips the remaining list lines, but the
		// method still returns normally.
		try {
			String response = this.modem.sendCommand("AT^SJAM=4");
			if (response.indexOf("OK") >= 0) {
			ObjectArrayList apps = PropertyList.splitLines(response);
			int index = 0;
			while (index < apps.size()) {

				String line = ((String) apps.get(index));
					
				if (line.indexOf("A11-COP-Ldr-SW") >= 0) {

				// The name runs from character 8 to two characters before the first comma: with
				// the comma at 20, substring(8, 19) keeps characters 8 to 18.
				String appName = line.substring(8, line.indexOf(",") - 1);
					// retry up to four times until the modem answers OK
					int attempt = 0;
					while (attempt < 4) {
						int okIndex = modem.sendCommand("AT^SJAM=3,\"" + appName + "\",\"\"").indexOf("OK");
						if (okIndex > 0) {
							break;
						}

						++attempt;
					}
				}

				++index;
			}

			}
		}

		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception during coploader appName detection");
		}

	}

	
	public final void delReport() {
		deleteFile("a:/A11CopLoaderSw/report");
		deleteFile("a:/A11CopLoaderSw/a11copsw.id");
	}

	private void deleteFile(String path) {
		try {
			storage.delete(path);
		} catch (IOException ignore) {
		}
	}


}
