/*
 * Wraps an extension command object so that the CLI registry can treat it as a Command. It passes
 * the parameters through and writes each returned string as one output line.
 */
package com.oracle.midp.ams.headless;

import com.oracle.internalservice.ams.AmsCLIExtCommand;
import com.oracle.midp.cli.Command;
import com.oracle.midp.cli.OutputWriter;

/** This is wrapping class of no-GUI AMS extension CLI commands
 */
public class ExtCommand implements Command {
	AmsCLIExtCommand extCmd;
	
	public ExtCommand(AmsCLIExtCommand cmd) {
		this.extCmd = cmd;
	}
	
	public void execute(String[] params, OutputWriter out) {
		String[] result = extCmd.execute(params);
		// A null result prints nothing instead of failing.
		if (result != null) {
			for (int i=0; i<result.length; i++) {
				out.line(result[i]);
			}
		}
	}

	public String getCommandName() {
		return extCmd.name;
	}

	public String getHelpMessage() {
		return extCmd.help;
	}

}
