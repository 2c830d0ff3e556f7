/*
 * Starts an RMI registry on the port held in a shared counter and unbinds names from it; the
 * setters must run before start, and start must run before unbind.
 */
package com.sun.jme.toolkit.remoting.registry.rmiimpl;

import com.sun.jme.toolkit.remoting.registry.api.RegistryService;
import com.sun.jme.toolkit.remoting.shared.rmiimpl.LoopbackSocketFactory;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.concurrent.atomic.AtomicInteger;

public class RmiRegistryService implements RegistryService{

    private LoopbackSocketFactory socketFactory;
    private AtomicInteger rmiRegistryPort;


    private transient Registry registry;


    public void setRmiRegistryPort(AtomicInteger rmiRegistryPort) {
        this.rmiRegistryPort=rmiRegistryPort;
    }
    public void setSocketFactory(LoopbackSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    /**
     * The registry port doubles as the registry's ID.
     */
    public int getUniqueRegistryID(){
      return rmiRegistryPort.get();
    }

    public void start() throws Exception {
        // One socket factory serves both the client and server sides; without one, default sockets
        // are used.
        registry = socketFactory!=null?LocateRegistry.createRegistry(rmiRegistryPort.get(), socketFactory, socketFactory)
                :LocateRegistry.createRegistry(rmiRegistryPort.get());
    }

    public void unbind(String name)  {
        // Errors are swallowed, so unbinding an absent name does nothing.
        try {
            registry.unbind(name);
        } catch (RemoteException e) {
           // ignored
        } catch (NotBoundException e) {
           // ignored, nothing is bound under this name
        }
    }
}
