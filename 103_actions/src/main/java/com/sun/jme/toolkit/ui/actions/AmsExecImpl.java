/*
 * Runs app-manager requests (install, install-and-run, run, stop, remove, pause, resume) for a
 * device, one at a time, on a single consumer thread. Callers queue AmsEvent objects with put();
 * run() takes each one and process() maps its type to an AmsExecAction subclass. Each action calls
 * the remote app manager and then blocks on a CountDownLatch until its handleAmsEvent sees the
 * matching completion event. When amsIndication is set, a modal wait dialog is shown and the
 * action runs on a worker thread that closes the dialog when done. Otherwise the action runs
 * directly on the consumer thread. Run requests can first block until a network monitor attaches
 * through the profiler channel proxy.
 */
package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.emulator.ui.frame.DeviceFrame;
import com.sun.jme.toolkit.device.appmanager.InstallException;
import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.device.appmanager.api.AppManagerConstants;
import com.sun.jme.toolkit.netmon.NetmonAttachListener;
import com.sun.jme.toolkit.netmon.channel.ChannelProxyApi;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.ueiproxy.AppManagerHelper;
import com.sun.jme.toolkit.ueiproxy.ExceptionTranslator;
import com.sun.kvem.util.ToolkitResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * Runnable supplies the queue-consumer loop; NetmonAttachListener lets the device side report a
 * network monitor attaching via attached().
 */
public class AmsExecImpl implements Runnable, NetmonAttachListener {
    /**
     * The same id is used both to look up the channel proxy and to register the attach callback,
     * so the two must stay in step.
     */
    private static final String NETMON_CHANNEL_PROXY_ID = "Profiler";

    private static final String HTTP_PREFIX = "http://";
    
    /**
     * Stripped from URLs that cannot be turned into a File directly, and put back in front of the
     * absolute path when the install URL is rebuilt.
     */
    private static final String FILE_PREFIX = "file:///";
    
    private DeviceFrame deviceFrame;

    private ObjectServerConnection deviceConnection;
    
    private JDialog waitDialog;
    private JProgressBar progressBar;

    /**
     * Set to true only when the proxy lookup returned an object and registering the callback did
     * not throw.
     */
    private boolean isNetworkMonitorSupported;
    /**
     * Serves as both the attached flag and the monitor object that attached() and
     * waitForNetMonitorAttached() synchronize and wait on.
     */
    private AtomicBoolean netmonAttached = new AtomicBoolean(false);
    /**
     * Cleared at the start of each wait; the wait loop also ends when it is true.
     */
    private boolean isStopWaiting;

    private static final Logger LOGGER  = Logger.getLogger(AmsExecImpl.class);

    /**
     * Selects between a modal wait dialog with a worker thread (true) and running each action
     * synchronously on the consumer thread (false).
     */
    private boolean amsIndication;

    private String profileName;

    /**
     * Bounded to 300 pending events; put() blocks the caller while the queue is full.
     */
    ArrayBlockingQueue<AmsEvent> queue = new ArrayBlockingQueue<AmsEvent>(300);

    /**
     * Checked by run() after every take, so setting it ends the loop at the next dequeued event.
     */
    private boolean isStop = false;

    
    public AmsExecImpl(DeviceFrame deviceFrame
            , ObjectServerConnection deviceConnection
            , boolean amsIndication
            , String profileName) {
        this.profileName = profileName;
        this.deviceFrame = deviceFrame;
        this.deviceConnection = deviceConnection;
        this.isNetworkMonitorSupported = false;
        this.amsIndication = amsIndication;

        // check netmon support
        try {
            // Any exception from the lookup or the registration is swallowed below and leaves
            // network monitor support off.
            ChannelProxyApi channelProxy = deviceConnection.findObject(ChannelProxyApi.class, NETMON_CHANNEL_PROXY_ID);
            if (channelProxy != null) {
                // The current state is recorded before registering, so a monitor that is already
                // attached does not need to send a callback for waits to pass.
                netmonAttached.set(channelProxy.hasAttachedNetMonitors());
                // Register NetmonAttachListener
                deviceConnection.registerCallback(NETMON_CHANNEL_PROXY_ID, NetmonAttachListener.class, this, "addNetMonitorAttachListener", "removeNetMonitorAttachListener");
                this.isNetworkMonitorSupported = true;
            } // if
        } catch (Exception e) {
            // Ignore
        } // try-catch
    } // AmsExecImpl

    /**
     * NetmonAttachListener callback method.
     */
    public void attached() {
        // Setting the flag and calling notifyAll under the same lock that the waiter holds means a
        // waiter cannot miss the change between its check and its wait().
        synchronized (netmonAttached) {
            netmonAttached.set(true);
            netmonAttached.notifyAll();
        } // synchronized
    } // attached
        

    /**
     * Waits until a network monitor is attached.
     */
    public void waitForNetMonitorAttached() {
        synchronized (netmonAttached) {
            isStopWaiting = false;
            
            // The loop re-checks the flag after every wake-up, so spurious or interrupted wake-ups
            // just go back to waiting.
            while(!isStopWaiting && !netmonAttached.get()) {
                try {
                    // wait() releases the lock so attached() can enter; an interrupt is swallowed
                    // and does not end the wait.
                    netmonAttached.wait();
                } catch (InterruptedException e) {
                } // try-catch
            } // while
        } // synchronized
    } // waitForNetMonitorAttached

    /**
     * Helper method for execution netmon.
     *
     * @param amsEvent event whose run options are checked
     * @return false if a network monitor is requested but not supported
     */
    private boolean processNetworkMonitorOptions(AmsEvent amsEvent) {
        // Only events whose run options ask to suspend for the network monitor are checked; every
        // other event passes straight through.
        if (amsEvent.getRunOptions().isSuspendNetworkMonitor()) {
            if (!this.isNetworkMonitorSupported) {
                JOptionPane.showMessageDialog(deviceFrame, ToolkitResources.getString("AMS-EXEC.ERROR.NETMON.NOT.SUPPORT")
                        , ToolkitResources.getString("AMS-EXEC.ERROR.TITLE")
                        , JOptionPane.ERROR_MESSAGE);
                // A false result makes process() return without building an action, so the event
                // is dropped after the error dialog.
                return false;
            } // if
            if (!netmonAttached.get()) {
                LOGGER.info("Waiting for network monitor attachment");                
                // This blocks the queue-consumer thread, so no later queued event is processed
                // until a monitor attaches.
                waitForNetMonitorAttached();
                LOGGER.info("Network monitor is attached.");
            } // if
        } // if
        return true;
    } // processNetworkMonitorOptions

    public void run() {
        while (true) {
            // Blocks until an event arrives; the flag is checked only after the take so that the
            // empty event queued by stop() can wake the loop and end it.
            AmsEvent event = getNextEvent();
            // Once stop() has set the flag, whichever event is dequeued next is discarded,
            // including a real event that was still queued ahead of the empty one.
            if (isStop) return;
            if(event != null) {
              process(event);
            } // if  
        } // while
    } // run

    public void put(AmsEvent event) {
        try {
            // If the interrupt lands while the queue is full, the event is lost and the consumer
            // loop is told to end.
            queue.put(event);
        } catch (InterruptedException e) {
            isStop = true;
        } // try-catch
    } // put

    public void stop() {
        isStop = true;
        // The flag is set before the wake-up event is queued, so run() sees isStop as true when it
        // takes that event.
        put(new AmsEvent()); // wakes up the waiting run loop
    } // stop

    private AmsEvent getNextEvent() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            // Returning null together with the flag makes run() exit before it looks at the event.
            isStop = true;
            return null;
        } // try-catch
    } // getNextEvent

    /**
     * Unknown types, including the empty event from stop(), are ignored.
     */
    private void process(AmsEvent amsEvent) {
        // process() does not return until the action has finished, either through the modal dialog
        // blocking in displayDialog or through the synchronous call, so queued events never
        // overlap.
        switch (amsEvent.getType()) {
            case AmsEvent.INSTALL:
                {
                    initWaitDialogWithProgressBar("AMS-EXEC.INSTALL.WAIT", new Install(amsEvent, deviceConnection));
                    break;
                } // install 
            case AmsEvent.RUN:                
                {
                    // RUN and INSTALL_RUN are the only types that go through the network monitor
                    // check, which may block or reject the event.
                    if (processNetworkMonitorOptions(amsEvent)) {
                        initWaitDialog("AMS-EXEC.RUN.IMLET.WAIT", new Run(amsEvent, deviceConnection));
                        break;
                    } // if
                    return;
                } // run
            case AmsEvent.STOP:                
                {
                    initWaitDialog("AMS-EXEC.STOP.IMLET.WAIT", new Stop(amsEvent, deviceConnection));
                    break;
                } // stop
            case AmsEvent.INSTALL_RUN:
                {
                    if (processNetworkMonitorOptions(amsEvent)) {
                        initWaitDialogWithProgressBar("AMS-EXEC.INSTALL.WAIT", new Execute(amsEvent, deviceConnection));
                        break;
                    } // if
                    return;
                } // execute
            case AmsEvent.REMOVE:                
                {
                    initWaitDialog("AMS-EXEC.REMOVE.IMLET.WAIT", new Remove(amsEvent, deviceConnection));
                    break;
                } // remove
            case AmsEvent.PAUSE:                
                {
                    initWaitDialog("AMS-EXEC.PAUSE.IMLET.WAIT", new Pause(amsEvent, deviceConnection));
                    break;
                } // pause
            case AmsEvent.RESUME:                
                {
                    initWaitDialog("AMS-EXEC.RESUME.IMLET.WAIT", new Resume(amsEvent, deviceConnection));
                    break;
                } // resume
            default:
            {} // default
            
        } // switch
    } // process


    /**
     * Builds a dialog with a message label and a fixed-width strut; no progress bar is added, so
     * progress events do not update anything for these actions.
     */
    private void initWaitDialog(String msgKey, final AmsExecAction aca) {
        if(amsIndication) {
            // The dialog is built only when indication is on; otherwise waitDialog is not touched
            // and displayDialog runs the action directly.
            initWaitDialog("IMP-NG.PLEASE_WAIT");
            waitDialog.getContentPane().add(new JLabel(ToolkitResources.getString(msgKey)),
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

            // The invisible 200-pixel strut in row 1 gives the dialog a minimum width, whatever
            // the length of the message.
            waitDialog.getContentPane().add(Box.createHorizontalStrut(200),
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            
        } // if
        displayDialog(aca);
    } // initWaitDialog

    /**
     * Used for install actions: label in row 0, progress bar in row 1, width strut in row 2.
     */
    private void initWaitDialogWithProgressBar(String msgKey, final AmsExecAction aca) {
        if( amsIndication ) {
            initWaitDialog("IMP-NG.PLEASE_WAIT");

            // Progress is 0..100 and is updated from EVENT_APP_INSTALL_UPDATE_STATUS AMS events. It stays null when
            // amsIndication is false, which is why the handlers check it.
            progressBar = new JProgressBar(0, 100);
            progressBar.setValue(0);
            waitDialog.getContentPane().add(new JLabel(ToolkitResources.getString(msgKey)),
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

            waitDialog.getContentPane().add(progressBar,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

            waitDialog.getContentPane().add(Box.createHorizontalStrut(200),
                    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }
        displayDialog(aca);
    } // initWaitDialogWithProgressBar

    private void initWaitDialog(String titleKey) {
        // The dialog is modal, so setVisible(true) in displayDialog blocks the calling thread
        // until the worker disposes it.
        waitDialog = new JDialog(deviceFrame, ToolkitResources.getString(titleKey), true);
        waitDialog.setContentPane(new JPanel(new GridBagLayout()));
    } // initWaitDialog

    /**
     * Reads the first four bytes as a big-endian int, for example {0,0,0,50} gives 50; null or
     * fewer than four bytes ends up as 0 through the catch.
     */
    private int fromBytes(byte[] b) {
        int val = 0;

        try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(b));
            val = input.readInt();
        } catch (Throwable e) {
            val = 0;
        } // try-catch

        return val;
    } // fromBytes

    private void displayDialog(final AmsExecAction aca) {
        if (!amsIndication) {
            startExecThread(aca);
            return;
        }

        // The worker starts only once the dialog is open, so it cannot call dispose() before the
        // dialog is visible and leave setVisible blocked.
        waitDialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                AmsExecImpl.this.startExecThread(aca);
            } // windowOpened
        }); // addWindowListener

        // Without this the user could close the dialog and unblock the consumer thread while the
        // action was still running.
        waitDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        waitDialog.pack();
        waitDialog.setLocationRelativeTo(deviceFrame);
        // Blocks here until the worker disposes the dialog; this is what keeps process() from
        // returning early.
        waitDialog.setVisible(true);
    } // displayDialog

    /**
     * Runs the action, closes the wait dialog when there is one, and reports any recorded error in
     * a message box.
     */
    private void startExecThread(final AmsExecAction aca) {
        Runnable task = new Runnable() {
                public void run() {
                    aca.execAction();
                    if(amsIndication) {
                        // Disposing the modal dialog lets displayDialog, and with it process(),
                        // return.
                        waitDialog.dispose();
                    }
                    // The error dialog is shown after the wait dialog has been disposed, so the
                    // two are never open together.
                    if (aca.isError()) {
                        // The message box is posted to the Swing event thread, because the task
                        // may be running on a worker thread or on the consumer thread.
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // When a parameter is present, the message key is used as a
                                    // format pattern with it; for example, a missing file puts the
                                    // path into LAPI.FILE_NOT_EXISTS_MSG.
                                    JOptionPane.showMessageDialog(deviceFrame
                                                                , aca.getErrorParam() != null ? 
                                                                    ToolkitResources.format(aca.getErrorMessage(), aca.getErrorParam()) :
                                                                    ToolkitResources.getString(aca.getErrorMessage())
                                                                , ToolkitResources.getString(aca.getErrorTitle())
                                                                , JOptionPane.ERROR_MESSAGE);
                                } // run
                            }); // invokeLater
                    }
                } // run
            };
        // With indication, the action runs on its own thread while the modal dialog blocks the
        // consumer; without it, the action runs directly on the consumer thread.
        if (amsIndication) {
            new Thread(task).start();
        } else {
            task.run();
        }
    } // startExecThread


    /**
     * Installs and then runs a suite in one request. The latch completes on install done
     * (EVENT_APP_INSTALLED) or install failed (EVENT_APP_ERROR_INSTALLED).
     */
    public class Execute extends AmsExecAction implements AppEventListener {
        /**
         * Holds the code decoded from an EVENT_APP_ERROR_INSTALLED payload; 0 means no error was
         * reported.
         */
        private int errorCode = 0;

        Execute(AmsEvent amsEvent, ObjectServerConnection connection) {
            super(amsEvent, connection);
        } // Execute
            
        public void execAction() {
            String url = event.getUrl();

            if (!url.startsWith(HTTP_PREFIX)) {
                File file = null;

                try {
                    // Works for well-formed file URLs; a malformed URL, a non-file scheme or a URI
                    // syntax error falls into the catch.
                    file = new File(new URL(url).toURI());
                } catch (Throwable e) {
                    if (url.startsWith(FILE_PREFIX)) {
                        url = url.substring(FILE_PREFIX.length());
                    } // if
                    file = new File(url);
                } // try-catch

                if (!file.exists()) {
                    this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                    this.errorMessage = "LAPI.FILE_NOT_EXISTS_MSG";
                    this.errorParam = url;
                    return;
                } // if

                url = FILE_PREFIX + file.getAbsolutePath();
                url = url.replace('\\', '/');
            } // if

            String handleAmsErrorPropertyId = "AMS-EXEC.INSTALL.MIDLET.ERROR";
            // Profile names starting with IMP pick the IMLET message keys; all other profiles use
            // the MIDLET keys.
            if(profileName.startsWith("IMP")) {
                handleAmsErrorPropertyId = "AMS-EXEC.INSTALL.IMLET.ERROR";
            } // if            
            
            // A false result ends the action before any request reaches the app manager.
            if (!registerAppManagerListener("AMS-EXEC.ERROR.TITLE", handleAmsErrorPropertyId)) {
                return;
            } // if

            errorCode = 0;
            // The code is reset and a fresh latch is built before the request, because the
            // completion event can arrive before executeMIDletSuite returns.
            latch = new CountDownLatch(1);
            
            try {
                // Run flags come from the event's run options, the same options that
                // processNetworkMonitorOptions inspected.
                appManager.executeMIDletSuite(url, true, event.getDomain(), event.getRemoveMIDletSuite(),
                        AppManagerHelper.constructRunFlags(event.getRunOptions()));
            } catch (Throwable e) {
                this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                this.errorMessage = "AMS-EXEC.INSTALL.INIT.ERROR";
                return;
            } // try-catch

            
            try {
                // There is no timeout; only an installed or install-failed event releases this
                // wait, and an interrupt is ignored.
                latch.await();
            } catch (InterruptedException e) {
                // ignore
            } // try-catch

            // Unregistering after the wait stops later events from this device from reaching a
            // finished action.
            unRegisterAppManagerListener();

            if (errorCode != 0) {
                this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                this.errorMessage = handleAmsErrorPropertyId;
               
                // The code is wrapped in an InstallException only so that ExceptionTranslator can
                // produce readable log text.
                LOGGER.fatal(ExceptionTranslator.messageForInstallException(new InstallException("", errorCode, "")));
            }
        } // execAction

        /**
         * EVENT_APP_ERROR_INSTALLED stores the error code and falls through to EVENT_APP_INSTALLED,
         * so a failure also releases the waiting execAction. EVENT_APP_INSTALL_UPDATE_STATUS carries
         * a 0..100 progress value.
         */
        public void handleAmsEvent(byte[] data, int type) {
            switch (type) {
                case AppManagerConstants.EVENT_APP_ERROR_INSTALLED:
                    {
                        // A payload of {0,0,0,7} stores 7; a payload shorter than four bytes
                        // stores 0, which execAction then treats as success.
                        errorCode = fromBytes(data);
                    } // install failed, fall through
                case AppManagerConstants.EVENT_APP_INSTALLED:
                    {
                        latch.countDown();
                        break;
                    } // install done
                case AppManagerConstants.EVENT_APP_INSTALL_UPDATE_STATUS:
                {
                    // progressBar is null when indication is off, and it keeps its last value from
                    // an earlier install dialog otherwise.
                    if(progressBar != null)
                        progressBar.setValue(fromBytes(data));
                    break;
                } // install progress
                    
                default: {}
            } // switch
        } // handleAmsEvent
    } // Execute


        
    /**
     * Same flow as Execute but only installs; EVENT_APP_INSTALLED or
     * EVENT_APP_ERROR_INSTALLED releases the latch.
     */
    public class Install extends AmsExecAction implements AppEventListener {
        /**
         * A new Install is created for every event, so this starts at 0 and is never reset inside
         * execAction.
         */
        private int errorCode = 0;

        Install(AmsEvent amsEvent, ObjectServerConnection connection) {
            super(amsEvent, connection);
        } // Install
            
        public void execAction() {
            String url = event.getUrl();

            if (!url.startsWith(HTTP_PREFIX)) {
                File file = null;

                try {
                    file = new File(new URL(url).toURI());
                } catch (Throwable e) {
                    if (url.startsWith(FILE_PREFIX)) {
                        url = url.substring(FILE_PREFIX.length());
                    } // if
                    file = new File(url);
                } // try-catch

                if (!file.exists()) {
                    this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                    this.errorMessage = "LAPI.FILE_NOT_EXISTS_MSG";
                    this.errorParam = url;
                    return;
                } // if

                url = FILE_PREFIX + file.getAbsolutePath();
                url = url.replace('\\', '/');
            } // if

            String handleAmsErrorPropertyId = "AMS-EXEC.INSTALL.MIDLET.ERROR";
            if(profileName.startsWith("IMP")) {
                handleAmsErrorPropertyId = "AMS-EXEC.INSTALL.IMLET.ERROR";
            } // if            
            
            if (!registerAppManagerListener("AMS-EXEC.ERROR.TITLE", handleAmsErrorPropertyId)) {
                return;
            } // if

            // Created before the request, for the same reason as in Execute.
            latch = new CountDownLatch(1);
            
            try {
                // Only installs; unlike Execute, it sends no run flags or removal option.
                appManager.installMIDletSuite(url, true, event.getDomain());
            } catch (Throwable e) {
                this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                this.errorMessage = "AMS-EXEC.INSTALL.INIT.ERROR";
                return;
            } // try-catch

            
            try {
                // Released only by an installed or install-failed event; an interrupt is ignored.
                latch.await();
            } catch (InterruptedException e) {
                // ignore
            } // try-catch

            unRegisterAppManagerListener();

            if (errorCode != 0) {
                this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                this.errorMessage = handleAmsErrorPropertyId;
               
                LOGGER.fatal(ExceptionTranslator.messageForInstallException(new InstallException("", errorCode, "")));
            }
        } // execAction

        public void handleAmsEvent(byte[] data, int type) {
            switch (type) {
                case AppManagerConstants.EVENT_APP_ERROR_INSTALLED:
                    {
                        // A short or missing payload decodes to 0 and is then reported as success.
                        errorCode = fromBytes(data);
                    } // install failed, fall through
                case AppManagerConstants.EVENT_APP_INSTALLED:
                    {
                        latch.countDown();
                        break;
                    } // install done
                case AppManagerConstants.EVENT_APP_INSTALL_UPDATE_STATUS:
                {
                    if(progressBar != null)
                        progressBar.setValue(fromBytes(data));
                    break;
                } // install progress
                    
                default: {}
            } // switch
        } // handleAmsEvent
    } // Install

    /**
     * Stops a suite identified by name, vendor and class, and waits for it to be destroyed or
     * stopped.
     */
    public class Stop extends AmsExecAction implements AppEventListener {
        Stop(AmsEvent amsEvent, ObjectServerConnection connection) {
            super(amsEvent, connection);
        } // Stop

        public void execAction() {
            String handleAmsErrorPropertyId = "AMS-EXEC.STOP.MIDLET.ERROR";
            if(profileName.startsWith("IMP")) {
                handleAmsErrorPropertyId = "AMS-EXEC.STOP.IMLET.ERROR";
            } // if            
            
            if (!registerAppManagerListener("AMS-EXEC.ERROR.TITLE", handleAmsErrorPropertyId)) {
                return;
            } // if

            try {
                // The latch is built before the stop request so a completion event that arrives
                // during the call still counts down the right latch.
                latch = new CountDownLatch(1);
                appManager.stopMIDletSuite(event.getName(), event.getVendor(), event.getClassName()); 
               
                try {
                    latch.await();
                } catch (InterruptedException e1) {
                    // ignore
                } // try-catch
	    } catch (Exception e) {
                // A failing stop call skips the wait entirely and records the profile-specific
                // stop error.
                this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                this.errorMessage = handleAmsErrorPropertyId;
            } // try-catch

            unRegisterAppManagerListener();
        } // execAction

        public void handleAmsEvent(byte[] data, int type) {
            switch (type) {
                // Either of these events counts as a completed stop.
                case AppManagerConstants.EVENT_APP_DESTROYED:
                case AppManagerConstants.EVENT_APP_STOPPED:
                    {
                        latch.countDown();
                        break;
                    }
                default: {}
            } // switch
        } // handleAmsEvent
    } // Stop

    /**
     * Launches a suite with flags taken from the run options and waits for its first state change.
     */
    public class Run extends AmsExecAction implements AppEventListener {
        Run(AmsEvent amsEvent, ObjectServerConnection connection) {
            super(amsEvent, connection);
        } // Run

        public void execAction() {
            String handleAmsErrorPropertyId = "AMS-EXEC.RUN.MIDLET.ERROR";
            if(profileName.startsWith("IMP")) {
                handleAmsErrorPropertyId = "AMS-EXEC.RUN.IMLET.ERROR";
            } // if            
            
            if (!registerAppManagerListener("AMS-EXEC.ERROR.TITLE", handleAmsErrorPropertyId)) {
                return;
            } // if

            try {
                latch = new CountDownLatch(1);
                
                // The run flags reflect the same options whose network monitor requirement
                // process() already settled.
                appManager.runMIDletSuite(event.getName(), event.getVendor(), event.getClassName()
                        , AppManagerHelper.constructRunFlags(event.getRunOptions()));
               
                try {
                    latch.await();
                } catch (InterruptedException e1) {
                    // ignore
                } // try-catch
            } catch (Exception e) {
                this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                this.errorMessage = handleAmsErrorPropertyId;
            } // try-catch

            unRegisterAppManagerListener();
        } // execAction

        public void handleAmsEvent(byte[] data, int type) {
            switch (type) {
                // Paused, started or stopped all end the wait, so a suite that stops at once still
                // releases the dialog.
                case AppManagerConstants.EVENT_APP_PAUSED:
                case AppManagerConstants.EVENT_APP_STARTED:
                case AppManagerConstants.EVENT_APP_STOPPED:
                    {
                        latch.countDown();
                        break;
                    }
                default: {}
            } // switch
        } // handleAmsEvent
    } // Run

    /**
     * Removes a suite by name and vendor, waiting until the app manager no longer reports it as
     * installed.
     */
    public class Remove extends AmsExecAction implements AppEventListener {
        Remove(AmsEvent amsEvent, ObjectServerConnection connection) {
            super(amsEvent, connection);
        } // Remove

        public void execAction() {
            String handleAmsErrorPropertyId = "AMS-EXEC.REMOVE.MIDLET.ERROR";
            if(profileName.startsWith("IMP")) {
                handleAmsErrorPropertyId = "AMS-EXEC.REMOVE.IMLET.ERROR";
            } // if            
            
            if (!registerAppManagerListener("AMS-EXEC.ERROR.TITLE", handleAmsErrorPropertyId)) {
                return;
            } // if

            try {
                latch = new CountDownLatch(1);
                // The latch exists before the request so that a removal event arriving during the
                // call shortens the first poll.
                appManager.removeMIDletSuite(event.getName(), event.getVendor());

                // Completion is judged by polling installation state every second, not by the
                // latch alone. The latch cuts a poll short when EVENT_APP_ERROR_REMOVED or
                // EVENT_APP_REMOVED arrives, and a reported failure ends the polling.
                while (isMIDletSuiteInstalled(event.getName(), event.getVendor())) {
                    try {
                        latch.await(1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e1) {
                        //ignore
                    } // try-catch
                    // An EVENT_APP_ERROR_REMOVED handled by handleAmsEvent records an error, which
                    // ends the polling even though the suite is still installed.
                    if (isError()) {
                        break;
                    } // if
                } // while
            } catch (Exception e) {
                // Failures from the remove call or the installation check replace any error
                // message with the profile-specific remove error.
                this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                this.errorMessage = handleAmsErrorPropertyId;
            } // try-catch

            unRegisterAppManagerListener();
        } // execAction

        public void handleAmsEvent(byte[] data, int type) {
            switch (type) {
            case AppManagerConstants.EVENT_APP_ERROR_REMOVED:
                {
                    // The error is recorded before the countdown so that the polling loop sees it
                    // right after its await returns.
                    this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                    this.errorMessage = "AMS-EXEC.REMOVE.ERROR";
                } // removal failed, fall through
            case AppManagerConstants.EVENT_APP_REMOVED:
                {
                    latch.countDown();                                
                    break;
                }

                default: {}
            } // switch
        } // handleAmsEvent
    } // Remove        
    
    /**
     * Pauses a running suite and blocks until the app manager reports it as paused.
     */
    public class Pause extends AmsExecAction implements AppEventListener {

        Pause(AmsEvent amsEvent, ObjectServerConnection connection) {
            super(amsEvent, connection);
        } // Pause

        public void execAction() {
            String handleAmsErrorPropertyId = "AMS-EXEC.PAUSE.MIDLET.ERROR";
            if(profileName.startsWith("IMP")) {
                handleAmsErrorPropertyId = "AMS-EXEC.PAUSE.IMLET.ERROR";
            } // if            
            
            if (!registerAppManagerListener("AMS-EXEC.ERROR.TITLE", handleAmsErrorPropertyId)) {
                return;
            } // if

            try {
                // Built before the request, as in the other actions, so an early pause event is
                // not lost.
                latch = new CountDownLatch(1);
                appManager.pauseMIDletSuite(event.getName(), event.getVendor(), event.getClassName());
                try {
                    latch.await();
                } catch (InterruptedException e1) {
                    // ignore
                } // try-catch
            } catch (Exception e) {
                this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                this.errorMessage = handleAmsErrorPropertyId;
            } // try-catch

            unRegisterAppManagerListener();
        } // execAction

        public void handleAmsEvent(byte[] data, int type) {
            switch (type) {
                // Only EVENT_APP_PAUSED ends a pause wait; any other event leaves execAction blocked.
                case AppManagerConstants.EVENT_APP_PAUSED:
                {
                    latch.countDown();                                
                    break;
                }
                    
                default: {}
            } // switch
        } // handleAmsEvent
    } // Pause

    /**
     * Resumes a paused suite and blocks until the app manager reports it as started again.
     */
    public class Resume extends AmsExecAction implements AppEventListener {
        Resume(AmsEvent amsEvent, ObjectServerConnection connection) {
            super(amsEvent, connection);
        } // Resume

        public void execAction() {
            String handleAmsErrorPropertyId = "AMS-EXEC.RESUME.MIDLET.ERROR";
            if(profileName.startsWith("IMP")) {
                handleAmsErrorPropertyId = "AMS-EXEC.RESUME.IMLET.ERROR";
            } // if            
            
            if (!registerAppManagerListener("AMS-EXEC.ERROR.TITLE", handleAmsErrorPropertyId)) {
                return;
            } // if

            try {
                // Built before the request so that an EVENT_APP_STARTED sent during the call still
                // releases the wait.
                latch = new CountDownLatch(1);
                appManager.resumeMIDletSuite(event.getName(), event.getVendor(), event.getClassName());
                try {
                    latch.await();
                } catch (InterruptedException e1) {
                    // ignore
                } // try-catch
            } catch (Exception e) {
                this.errorTitle = "AMS-EXEC.ERROR.TITLE";
                this.errorMessage = handleAmsErrorPropertyId;
            } // try-catch

            unRegisterAppManagerListener();
        } // execAction

        public void handleAmsEvent(byte[] data, int type) {
            switch (type) {
            // Only EVENT_APP_STARTED ends a resume wait.
            case AppManagerConstants.EVENT_APP_STARTED:
            {
                latch.countDown();                                
                break;
            }
            
            default: {}
            } // switch
        } // handleAmsEvent
    } // Resume
} // class AmsExecImpl
