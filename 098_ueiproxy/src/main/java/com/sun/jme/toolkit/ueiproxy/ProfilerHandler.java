/*
 * Handles the -Xprofile command-line argument and, when a file is requested, saves CPU profiler
 * data from the running application to disk. processArgument records the profiling options in
 * RunOptions. When file= is given, it also subscribes to task events through the TaskManager, so
 * setTaskManager must be called first. On task start, the handler fetches the device's Profiler
 * and registers as its data listener. processProfileData then streams the records into a
 * tab-separated snapshot file, releases the latch that waitForDataProcessing waits on, and
 * unregisters from the device.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.profiler.api.ProfileDataListener;
import com.sun.jme.toolkit.device.profiler.api.ProfileDataRecord;
import com.sun.jme.toolkit.device.profiler.api.Profiler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ProfilerHandler implements ArgumentHandler, TaskListener, ProfileDataListener {
	private static final Logger logger = Logger.getLogger(ProfilerHandler.class);
	private static final String COMMAND = "-Xprofile";
	/**
	 * Milliseconds; waitForDataProcessing gives up after this long even if no snapshot arrived.
	 */
	private static final int WAIT_FOR_PROFILER_DATA_TIMEOUT = 10000;
	
	private TaskManager taskManager;
	private String filePath;
	private Profiler profiler;
	/**
	 * Kept across snapshots, so %d numbering resumes from the last number used instead of
	 * rescanning from zero.
	 */
	private int counter = 0;
    private Task task;
    /**
     * Counted down once; after the first processed snapshot, later waits return at once.
     */
    private CountDownLatch dataProcessedSignal = new CountDownLatch(1); 
	
	public void setTaskManager(TaskManager taskManager) {
		this.taskManager = taskManager;
	}	
	
    private void register(DeviceController deviceController) {
    	// Registration happens at most once while a profiler is held.
    	if(this.profiler == null) {
    		try {
				this.profiler = deviceController.getObjectFromDevice(Profiler.class, "Profiler");
	    		deviceController.registerCallback("Profiler", ProfileDataListener.class, this,
	    				"addProfileDataListener", "removeProfileDataListener");
	    	} catch (Exception e) {
	    		// Cleared so that a failed callback registration does not leave a profiler that
	    		// delivers no data.
	    		this.profiler = null;	    		    		
	    		logger.error("Cannot register for profiler data: " + e);
			}	    	
    	}
    }
    
    private void unregister(DeviceController deviceController) {
    	if (this.profiler != null) {
    		try {
    			deviceController.unregisterCallback("Profiler", this);
    			// Cleared only when unregistering succeeded; on failure the profiler stays set and
    			// register will not run again.
    			this.profiler = null;
    		} catch (Exception e) {
    			logger.warn("Cannot unregister from profiler data: " + e);
    		}
    	}
    }
    
	public boolean handles(String arg) {
		return arg.startsWith(COMMAND);
	}

	public String getArgumentDescription() {
		return  "  -Xprofile[:system=<y/n>,file=< file>]\n" +
				"                    profile the application CPU usage\n" + 
				"     Options (all of them optional):\n" + 
				"       system       Whether to profile system classes.\n" +
				"                    Default value is n (only user classes are profiled)\n" +
				"       file         CPU profiler snapshot will be stored to the specified file,\n" +
				"                    %d in file name will be replaced by snapshot number.\n" +
				"                    If not specified, profiler data will not be stored to a\n" +
				"                    file, just passed to a connected profiler if any is present";
	}

	public void processArgument(String arg, RunOptions options) throws UeiProxyException {
		options.setProfile(true);
		// Defaults to user classes only; a later system= option may override this.
		options.setProfileSystem(false);
		if (arg.equals(COMMAND)) {
			return; // no options used
		}
		int index = arg.indexOf(":");
		// The colon must directly follow the command. For example, "-Xprofile:file=a" has ':' at
		// index 9, which equals the command length, while "-Xprofilex" gives -1 and is rejected.
		if (index != COMMAND.length()){
			throw new UeiProxyException("Malformed " + COMMAND + " argument");
		}
		for (String opt: arg.substring(index+1).split(",")) {
			if (opt.startsWith("file=")) {
				filePath = opt.substring("file=".length());
				// The handler listens for tasks only when a file is wanted, so without file= no
				// snapshot is written by this class.
				taskManager.addTaskListener(this);
			} else if (opt.startsWith("system=")) {
				String mode = opt.substring("system=".length());
				if ("n".equals(mode)) {
					options.setProfileSystem(false);
				} else if ("y".equals(mode)) {
					options.setProfileSystem(true);					
				} else {
					throw new UeiProxyException("Malformed " + COMMAND + " argument (system=<y/n>)");
				}
			} else {
					throw new UeiProxyException("Malformed " + COMMAND + " argument (unknown argument " + opt + ")");
			}			
		}				
	}

	public void started(Task task) {
		// Kept so processProfileData can check the class name and unregister later.
		this.task = task;	
		register(task.getDeviceController());
	}

	public void finished(Task task) {
	}
	
	public void waitForDataProcessing() {
		try {
			// Returns on the signal or on timeout; an interrupt is swallowed and also ends the
			// wait.
			dataProcessedSignal.await(WAIT_FOR_PROFILER_DATA_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {			
		} 	
	}

	@Override
	public void processProfileData(int recordsType, String profileName, int streamId) {
		// Early returns here skip the latch countdown and unregistering in the final block.
		if (!(task instanceof CldcRunningAppTask)) {
			return;
		}
		// Make sure that profileName matches currently executing CLDC application main class name
		if (!profileName.equals(((CldcRunningAppTask) task).getClassName())) {			
			return;
		}
		File snapshot = new File(filePath);
		File dir = snapshot.getParentFile();
		String name = snapshot.getName();

		if (dir != null && (!dir.exists())) {
			dir.mkdirs();
		}

		// Increment counter in file name if necessary
		if (name.contains("%d")) {
			// For example, "snap%d.txt" with snap0.txt and snap1.txt present becomes snap2.txt.
			snapshot = new File(dir, name.replace("%d", Integer.toString(counter)));
			while(snapshot.exists()) {
				counter++;
			snapshot = new File(dir, name.replace("%d", Integer.toString(counter)));
			}
		}
		//Save the snapshot
		try {
			BufferedWriter stream = null;
	
			try {
				System.out.println("Saving CPU profiler snapshot of " +       profileName + " to " + snapshot.getCanonicalPath());
				stream = new BufferedWriter(new FileWriter(snapshot));
				stream.write("index\tparent\tdepth\tfunction name\tcount\tonly cycles\tonly msec\tonly %\tplus kids cycles\tplus kids msec\tplus kids %\ttabs start\tabs end\tinterrupt msec\tinterrupt count/debug\n");
				ProfileDataRecord[] dataRecords;
				// Reading stops at a null or empty batch.
				while((dataRecords = profiler.getNextRecords(streamId)) != null && dataRecords.length != 0) {
					for (ProfileDataRecord record : dataRecords) {
						stream.write(record.toString());
						stream.write("\n");
					}
				}
			}  finally {
				// The device stream is closed even if writing fails.
				profiler.closeStream(streamId);
				
				if(stream != null) {
					stream.close();
				}	
				
				System.out.println("CPU profiler snapshot is saved");
			}		
		} catch (Exception e) {
			logger.error("Cannot save snapshot to " + snapshot.getAbsolutePath(), e);
		} finally {
			// Signals waiters and unregisters whether or not saving succeeded.
			dataProcessedSignal.countDown();
			if (task != null) {
				unregister(task.getDeviceController());
				task = null;
			}
		}			
	}
}
