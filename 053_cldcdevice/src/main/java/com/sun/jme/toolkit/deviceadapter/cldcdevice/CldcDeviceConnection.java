package com.sun.jme.toolkit.deviceadapter.cldcdevice;

import com.sun.jme.services.productdesc.ProductInstanceId;
import com.sun.jme.toolkit.deviceadapter.genericdevice.DeviceConnection;
import com.sun.jme.toolkit.deviceadapter.genericdevice.ProductParams;
import com.sun.jme.toolkit.devicedetection.api.DeviceIpAddress;
import com.sun.jme.toolkit.devicedetection.odt.OdtProductAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import kdp.KDP;

/**
 * A device connection which wraps a CLDC device in a CLDC device specific way.
 */
public class CldcDeviceConnection extends DeviceConnection {
    private int localJdwpPort;
    private KDP kdp;
    private boolean kdpStarted;

    /**
     * Constructor which creates a KDP instance that will be used later on to connect the jme emulator debugger (kde) to the
     * KVM through KDWP, with the specified KVM classpath.
     * @param deviceNumber identity number
     * @param deviceId id of the device (can be null if the device is not known)
     * @param productAddress address of the device product instance
     * @param productParam generic product param (install id, runtime home...)
     * @param workDir device working directory
     */
    public CldcDeviceConnection(int deviceNumber, ProductInstanceId deviceId, OdtProductAddress productAddress, ProductParams productParam, String workDir) {
        // The product params must be a CldcProductParams with runtime classes set; otherwise the
        // cast or the getAbsolutePath call in the next statement throws.
        super(deviceNumber, deviceId, productAddress, productParam);

        //specific parameters
        String runtimeClasspath = ((CldcProductParams)productParam).getRuntimeClasses().getAbsolutePath();

        //create the kdp instance
        kdp = new KDP();
        // The kdp instance is created and configured once per connection, so getDebugProxy can
        // hand it out before any debugger connects.
        kdp.setWorkdir(workDir);
        kdp.setKVMClasspath(runtimeClasspath);
    }

    /**
     * Gets a free port number on the local host.
     * Returns a free local port number.
     */
    private int getFreePortNumber() throws IOException{
        // create a server socket at any free port to get the number of this port
        ServerSocket	serverSocket = new ServerSocket(0);
        // The port is only known to be free at this moment; once the socket closes, another
        // process may take it before kdp binds it.
        int portNumber = serverSocket.getLocalPort();
        serverSocket.close();

        return portNumber;
    }

    /**
     * Provides the debugger connection by starting kdp between a free local JDWP port
     * and the KDWP port of the device.
     */
    protected void connectDebugger(InetAddress hostName, int kdwpPort) throws Exception {
        // A new port is chosen on every call, so getJdwpPortNumber returns 0 until the debugger
        // has been connected.
        localJdwpPort = getFreePortNumber();

        //get the device address
        DeviceIpAddress deviceIpAddress = (DeviceIpAddress)getProductAddress().getDeviceAddress();

        //configure and start kdp
        kdp.setKvmHost(deviceIpAddress.getDeviceAddress());
        kdp.setJdwpPort(localJdwpPort);
        kdp.setKdwpPort(kdwpPort);
        kdp.start();
        // The flag is set only after start returns, so a failed start is not stopped again in
        // cleanup.
        kdpStarted = true;
    }

    /**
     * Gets the kdp instance that connects the jme emulator debugger (kde) to the
     * KVM through KDWP.
     */
    public KDP getDebugProxy() {
        return kdp;
    }

    /**
     * Gets the JDWP port number where the jme emulator debugger can connect.
     */
    public int getJdwpPortNumber() {
        return localJdwpPort;
    }

    /**
     * Stops kdp if it was started, then performs the generic cleanup.
     */
    @Override
    protected void cleanup() {
        // Stopping is skipped when kdp never started; a stop failure is only printed so the
        // generic cleanup still runs.
        if(kdpStarted) {
            try {
                kdp.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.cleanup();
    }
}
