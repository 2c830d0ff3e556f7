package com.sun.jme.toolkit.jsr120.impl.rmi;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistration;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistrationManager;
import com.sun.jme.toolkit.jsr120.api.PhoneNumberHolder;
import com.sun.jme.toolkit.jsr120.api.Sms;
import com.sun.jme.toolkit.jsr120.api.SmsConsumer;
import com.sun.jme.toolkit.jsr120.api.SmsRouter;
import com.sun.jme.toolkit.remoting.client.api.DeviceConnectionManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The routing table is a plain HashMap, so callbacks and routeSms are not synchronized against
 * each other when called from different threads.
 */
public class SmsRouterService implements SmsRouter, SmsRouterServiceMBean, DeviceRegistration {

    /**
     * Our logger
     */
    private static final Logger LOGGER = Logger.getLogger(SmsRouterService.class);

    /**
     * Reference to the DeviceConnectionManager
     */
    protected transient DeviceConnectionManager deviceConnectionManager;

    /**
     * Reference to the device registration manager
     */
    protected transient DeviceRegistrationManager deviceRegistrationManager;

    /**
     * This is the routing table that is used to send SMS to mobile devices
     * The key of the map is the phone number of the device
     * The value of the map is a reference to a remote object of type {@link com.sun.jme.toolkit.jsr120.api.SmsConsumer} that is living on the device
     */
    protected transient Map<String, SmsConsumer> routingTable = new HashMap<String, SmsConsumer>();

    /**
     * Sets the injected device connection manager
     * @param deviceConnectionManager The connection manager
     */
    public void setDeviceConnectionManager(final DeviceConnectionManager deviceConnectionManager) {
        this.deviceConnectionManager = deviceConnectionManager;
    }

    /**
     * Set the injected device registration manager
     * @param deviceRegistrationManager The device registration manager
     */
    public void setDeviceRegistrationManager(final DeviceRegistrationManager deviceRegistrationManager) {
        this.deviceRegistrationManager = deviceRegistrationManager;
    }

    /**
     * On start we register at the DeviceRegistrationManager
     * This way we can find out when a new devices gets alive and when a device is dying
     * @throws Exception in case registation at the DeviceRegistrationManager fails
     */
    public void start() throws Exception {
        deviceRegistrationManager.addDeviceManagerListener(this);
    }

    /**
     * When this component is stopped we are unregistering us as device registration listener
     * @throws Exception in case unregistering at the device registration manager fails
     */
    public void stop() throws Exception {
        deviceRegistrationManager.removeDeviceManagerListener(this);
    }

    /**
     * The actual SMS routing takes place at this method
     * We use the routing table in order to find the address of an remote object of type SmsConsumer that is living on a mobile device
     * @param sms The SMS bean that encapsulates information on the SMS to be sent
     * @throws Exception in case sending the SMS message fails
     */
    public void routeSms(final Sms sms) throws Exception {
        // The destination number is copied into a new String, so a null destination throws
        // NullPointerException here before any lookup.
        final String phoneNumber = new String(sms.getDestinationPhoneNumber());
        LOGGER.info("Routing SMS to device with number " + phoneNumber);
        //If we find a reference to a remote object of type SmsConsumer in the routing table we send the SMS object to the
        //device by making a call of the processSms() method on the remote object
        final SmsConsumer consumer = routingTable.get(phoneNumber);
        // An unknown number is logged and then rejected, so callers always get an exception rather
        // than a silent drop.
        if (consumer == null) {
            LOGGER.warn("Could not find device with number " + phoneNumber);
            throw new IllegalArgumentException("Could not find device with number " + phoneNumber);
        } else {
            // processSms runs on the remote consumer; any failure it raises propagates to the
            // caller of routeSms.
            consumer.processSms(sms);
        }
    }

    /**
     * This is a callback that is invoked by the DeviceRegistrationManager whenever a new device registers itself.
     * In this method we do three things:
     * 1. Assign a phone number to this mobile device
     * 2. Enter the device in the routing table along with a reference to a remote SmsConsumer
     * 3. Register this assigned phone number with the PhoneNumberHolder on the mobile device
     *
     * @param deviceId The ID of the device in focus
     */
    public void registeredDevice(final int deviceId) {
        LOGGER.info("Allocating phone number for device with ID " + deviceId);
        //This is the calculated phone number that we will assign to the mobile device
        final String phoneNumber = toPhoneNumber(deviceId);
        LOGGER.info("Allocated phone number " + phoneNumber);
        // Any failure opening the connection or finding a remote object is only logged, so the
        // device may end up without a route or without knowing its number.
        try {
            //Now it is time to register the device with the routing table
            final ObjectServerConnection connection = deviceConnectionManager.openDeviceConnection(deviceId);
            final SmsConsumer consumer = connection.findObject(SmsConsumer.class, "SmsConsumer");
            //Register the phone number together with the reference to the SmsConsumer
            routingTable.put(phoneNumber, consumer);
            //Now we do the third thing: We register the phone number in the PhoneNumberHolder on the mobile device
            final PhoneNumberHolder phoneNumberHolder = connection.findObject(PhoneNumberHolder.class, "PhoneNumberHolder");
            phoneNumberHolder.setPhoneNumber(phoneNumber);
        } catch (Exception e) {
            LOGGER.error(e, e);
        }
    }

    /**
     * This is a callback that is called by the DeviceRegistrationManager if a device unregisters
     * This method is used to deallocate the phone number from the device and removing the device from the routing table
     *
     * @param deviceId The ID of the device in focus
     */
    public void unregisteredDevice(final int deviceId) {
        LOGGER.info("Deallocating phone number for device with ID " + deviceId);
        //This is the calculated phone number that we have assigned to the mobile device
        final String phoneNumber = toPhoneNumber(deviceId);
        LOGGER.info("Deallocated phone number " + phoneNumber);
        //We don't do much here, we simply remove the device from the routing table
        //This means that SMS messages will not be routed to the mobile device anymore
        routingTable.remove(phoneNumber);
    }

    /**
     * Simple helper method to calculate a phone number for a mobile device
     *
     * @param deviceId The ID of the device in focus
     * @return The phone number in string format for the mobile device
     */
    private String toPhoneNumber(final int deviceId) {
        // Integer addition can overflow for IDs near Integer.MAX_VALUE, producing a negative
        // number after the plus sign; distinct IDs still map to distinct numbers.
        return "+" + (123456789 + deviceId);
    }
}
