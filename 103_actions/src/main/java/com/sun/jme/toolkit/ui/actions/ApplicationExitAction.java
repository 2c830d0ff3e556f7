/*
 * Keeps an exit action enabled only while an application is running on one tracked device, and
 * stops that application when the action fires. The setters must supply the id holder, the device
 * manager connection and the connection manager before start(). start() registers for device state
 * changes and opens the device connection. When the tracked device reaches CONNECTED, stateChanged
 * registers for app events, and those events record which app to stop and turn the action on or
 * off. stop() removes the app-event registration.
 */
package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.device.appmanager.api.AppManagerConstants;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateListener;
import com.sun.jme.toolkit.remoting.client.api.DeviceConnectionManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.ui.util.LocalizedAction;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class ApplicationExitAction extends LocalizedAction implements AppEventListener , DeviceStateListener
{
    private final static Logger LOGGER = Logger.getLogger(ApplicationExitAction.class);
    
    private DeviceConnectionManager deviceConnectionManager;
    private ObjectServerConnection deviceManagerConnection;
    private ObjectServerConnection deviceConnection;
    /**
     * Shared holder of the tracked device id; it is read afresh on each use, so a change to it
     * changes which device's state events are accepted.
     */
    private AtomicInteger deviceIdHolder;
    /**
     * The app id and class name from the latest start event; before any such event they are 0 and
     * null.
     */
    private int appId;
    private String className;

    /**
     * Start action.
     */
    public void start()
    {        
        // Both steps share one catch: if the callback registration fails, the device connection is
        // never opened and later calls on deviceConnection will fail.
        try
        {
            // register device state listener
            deviceManagerConnection.registerCallback ( "DeviceRegistrationManager", DeviceStateListener.class, this, "addDeviceStateListener", "removeDeviceStateListener" );
            
            // open device connection
            deviceConnection = deviceConnectionManager.openDeviceConnection ( deviceIdHolder.get() );
        }
        catch( Exception eOops )
        {
            LOGGER.error("Failed to get the connection to device " + deviceIdHolder.get(),eOops);
        }
    }


    /**
     * Stop action.
     */
    public void stop()
    {
        try
        {
            // Only the AppManager registration is removed; the device state callback from start()
            // stays registered.
            deviceConnection.unregisterCallback ( "AppManager", this );
        }
        catch( Exception eOops )
        {
            //do nothing
        }
    }
    
    public void stateChanged ( int deviceId, DeviceState oldState, DeviceState newState )
    {
        LOGGER.debug("stateChanged(),deviceId: " + deviceId + ", oldState: " + oldState + ", newState: "+newState );
        
        // Registration happens only when the event is for the tracked device and the new state has
        // the same name as CONNECTED; any other device or state is ignored.
        if( !( deviceId != deviceIdHolder.get() || !DeviceState.CONNECTED.getName().equals( newState.getName() ) ) )
        {
            try
            {
                // This registration needs the connection opened in start(), so start() must run
                // before the device reports CONNECTED.
                deviceConnection.registerCallback ( "AppManager", AppEventListener.class, this, "addAppEventListener", "removeAppEventListener");                
            }
            catch( Exception eOops )
            {
                LOGGER.error("Failed to register a AppEventListener object3",eOops);
            }
        }
    }

    public void setDeviceIdHolder(AtomicInteger deviceIdHolder)
    {
        this.deviceIdHolder = deviceIdHolder;
    }

    public void setDeviceManagerConnection(ObjectServerConnection deviceManagerConnection)
    {
        this.deviceManagerConnection = deviceManagerConnection;
    }
    
    public void setDeviceConnectionManager(DeviceConnectionManager deviceConnectionManager)
    {
        this.deviceConnectionManager = deviceConnectionManager;
    }

    
    //------------------------------------------------------------------------
    
    public void handleAppEvent(int appId, String className, int eventType)
    {
        try
        {           
            LOGGER.debug("handleAppEvent(),appId: " + appId + ",classname: " + className + ",eventType: " + eventType );
            
            // A normal start and a move to the foreground both replace the recorded app, so the
            // action targets the latest app to start.
            if (eventType == AppManagerConstants.EVENT_APP_MOVED_TO_FOREGROUND_STARTED
                    || eventType == AppManagerConstants.EVENT_APP_STARTED )
            {
                    this.appId = appId;
                    this.className = className;
                    setEnabled ( true );                    
            }
            else if ( AppManagerConstants.EVENT_APP_MIDLET_STOPPED == eventType && this.appId == appId && (this.className == null ||  this.className.equals(className)) )
            {
                // Reached only for a stop of the recorded app, for example recorded app 3 with
                // class "A" and a stop event for 3 and "A"; a stop for app 4 leaves the action
                // enabled.
                setEnabled ( false );
            }
        }
        catch( Exception eOops )
        {
            LOGGER.error("Failed to call a method on the AppManagerService object",eOops );
        }
    }
    
    public void handleAmsEvent(byte[] data, int type)
    {
        switch (type)
        {
        // EVENT_APP_PAUSED disables the action and EVENT_APP_STARTED re-enables it; no break is
        // needed on the last case.
        case AppManagerConstants.EVENT_APP_PAUSED:
            setEnabled(false);
            break;
        case AppManagerConstants.EVENT_APP_STARTED:
            setEnabled(true);
        }
    }

    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            // The AppManager is looked up afresh on each action instead of being cached.
            final AppManager appManager = deviceConnection.findObject( AppManager.class , "AppManager" );
            // Stops whatever app was recorded last; a failure is only logged, and the enabled
            // state then changes only through later app events.
            appManager.stopMIDletSuite(this.appId, this.className);
        }
        catch( Exception eOops )
        {
            LOGGER.error("Failed to call a method on the AppManagerService object",eOops );
        }
    }
}
