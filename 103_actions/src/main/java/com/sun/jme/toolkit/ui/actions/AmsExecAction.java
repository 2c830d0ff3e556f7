package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.ueiproxy.MIDletSuiteDescriptor;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * An abstract Application Manager Service specific action. All actions
 * that interact with Application Manager Service should extend this
 * class.
 */
abstract class AmsExecAction implements AppEventListener {

    /**
     * One name serves for the lookup, the callback registration and the unregistration, so all
     * three refer to the same service.
     */
    private static final String APP_MANAGER = "AppManager";
    private ObjectServerConnection deviceConnection;

    protected String errorTitle;
    protected String errorMessage;
    protected String errorParam;
    protected AmsEvent event;
    protected AppManager appManager;
    protected CountDownLatch latch;

    protected AmsExecAction() {
    }

    protected AmsExecAction(AmsEvent event, ObjectServerConnection deviceConnection) {
        this.event = event;
        this.deviceConnection = deviceConnection;
    }

    /**
     * Executes this action and stores any error that might occurred during
     * the execution. Errors can later be retrieved using isError(),
     * getErrorTitle(), getErrorMessage(), and getErrorParam() methods.
     */
    abstract void execAction();

    /**
     * Checks if an error occurred in this action.
     */
    boolean isError() {
        // An empty message counts as no error; a title or param alone never signals one.
        return errorMessage != null && errorMessage.length() > 0;
    }

    /**
     * Returns any error title that might be generated during the execution of
     * this action.
     * @return error title
     */
    String getErrorTitle() {
        return errorTitle;
    }

    /**
     * Returns any error message that might be generated during the execution of
     * this action.
     * @return error message
     */
    String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns any error parameter that might be generated during the execution of
     * this action.
     * @return error parameter
     */
    String getErrorParam() {
        return errorParam;
    }

    /**
     * This method attempts to locate the required app manager, if it does not 
     * find this service then it will set the error message using the provided 
     * values, and return false. In the case of successfully locating the service 
     * it will attempt to register this class as a call back responder and return 
     * true. If the lookup or registration throws, it sets the error message
     * and returns false. 
     * @param errTitle error title to store on failure
     * @param errMsg error message to store on failure
     * @return true if the listener was registered
     */
    protected boolean registerAppManagerListener(String errTitle, String errMsg) {
        try {
            // If registerCallback throws after a successful lookup, appManager stays set even
            // though false is returned.
            appManager = deviceConnection.findObject(AppManager.class,
                    APP_MANAGER);
            if (appManager != null) {
                // Registers this object for callbacks through the named add and remove listener
                // methods.
                deviceConnection.registerCallback(APP_MANAGER,
                        AppEventListener.class, this, "addAppEventListener",
                        "removeAppEventListener");
            } else {
                errorTitle = errTitle;
                errorMessage = errMsg;
                return false;
            }
        } catch (Exception ex) {
            errorTitle = errTitle;
            errorMessage = errMsg;
            return false;
        }
        return true;
    }
    
    protected void unRegisterAppManagerListener() {
        try{
            // Failures are swallowed, so this can be called even when registration did not
            // succeed.
            deviceConnection.unregisterCallback(APP_MANAGER, this);
        }catch(Exception ex){}
    }

    public void handleAppEvent(int state, String xletName, int runtime) {
        // Ignores application state changes unless a subclass overrides it.
        ;
    }

    @Override
    public abstract void handleAmsEvent(byte[] event, int size);


    /**
     * Needs appManager to be set beforehand, normally by registerAppManagerListener. A lookup
     * failure, a null list or an empty list all count as not installed.
     */
    protected boolean isMIDletSuiteInstalled(String name, String vendor) {

        MIDletSuiteDescriptor[] suitesDescriptors;
        try {
            suitesDescriptors = MIDletSuiteDescriptor.getSuitesDescriptors(appManager);
        } catch (AppManagerException ex) {
            return false;
        }
        if (suitesDescriptors == null || suitesDescriptors.length == 0) {
            return false;
        }
        // binarySearch gives a defined result only on sorted input. The probe built from name and
        // vendor must compare equal to the installed descriptor under the same ordering.
        Arrays.sort(suitesDescriptors);
        // binarySearch returns a negative value when the item is absent, so any index from zero
        // upward means it was found.
        return Arrays.binarySearch(suitesDescriptors,
                new MIDletSuiteDescriptor(name, vendor)) > -1;
    }
}
