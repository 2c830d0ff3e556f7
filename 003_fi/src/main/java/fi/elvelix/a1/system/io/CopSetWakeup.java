/*
 * Keeps a marker file in step with a wakeup setting on the COP. When the requested state differs
 * from whether the file exists, it sends an operating-mode configuration, creates or deletes the
 * file, and then sends a configuration command.
 */
package fi.elvelix.a1.system.io;

import fi.elvelix.a1.system.Sysw;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.CopConfigurationCommand;
import fi.elvelix.a1.system.cop.commands.CopOpmodeConfigWrite;
import fi.elvelix.a1.system.utils.IFileUtil;

import java.io.IOException;

public class CopSetWakeup {

	public String filename = "a:/wakeUpStatusConfig.bin";

	public void setResetWakeup(IFileUtil file, ICopDriver cop, boolean set) throws IOException {
		boolean fileExists = false;

		if (file.getSize(filename) > 0)
			fileExists = true;

		// A non-empty file counts as set, so nothing is sent when the file's presence already
		// matches the request.
		if (fileExists != set) {
			int[] ver = Sysw.getCopSwVersion();

			// The version is combined as 10 * ver[0] + ver[1]. For example, 2 and 5 give 25, which
			// requires the iButton to be logged off, while 2 and 6 give 26 and skip the check.
			if ((10 * ver[0] + ver[1] < 26) && cop.getIButtonStatus().getLoginStatus()) {
				throw new IOException("iButton must be logged off!");
			}

			CopOpmodeConfigWrite conf = new CopOpmodeConfigWrite();
			conf.setOperatingMode(1);

			if (set) {
				cop.sendCommand(conf);
				file.saveAsBytes(filename, new byte[2], 0);
			} else {
				// Clearing differs from setting only by this extra peripherals bit, value 32.
				conf.setPeripherals(1 << 5);

				cop.sendCommand(conf);

				// A failed delete is ignored so that the configuration command below is still
				// sent.
				try {
					file.delete(filename);
				} catch (Exception e) {
					//continue
				}

			}

			CopConfigurationCommand cmd = new CopConfigurationCommand();
			cmd.setCommand(1);
			cop.sendCommand(cmd);
		}
	}

}
