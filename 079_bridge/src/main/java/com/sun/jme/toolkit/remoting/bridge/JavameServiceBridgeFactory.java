/*
 * Creates one service bridge per call by instantiating a configured class through reflection and
 * injecting the object server, the remoting service and both service names. create() adds this
 * factory to a JavameServicesBridgeFactory and destroy() removes it, so
 * setJmeServicesBridgeFactory must come before both. The names and the class name must be set
 * before createInstance runs.
 */
package com.sun.jme.toolkit.remoting.bridge;

import com.sun.jme.toolkit.remoting.server.api.ObjectServer;

/**
 * Factory that creates instances of specific subclasses of {@link JavameServiceBridge}
 * and does initialization. This factory registers itself in
 * {@link JavameServicesBridgeFactory}.
 * 
 */
public final class JavameServiceBridgeFactory implements JavameRemotingBridgeFactory {
    private JavameServicesBridgeFactory jmeServicesBridgeFactory;
    private String jmeServiceName;
    private String jseServiceName;
    private String bridgeClassName;

    public void setJmeServicesBridgeFactory(final JavameServicesBridgeFactory jmeServicesBridgeFactory) {
        this.jmeServicesBridgeFactory = jmeServicesBridgeFactory;
    }

    public void setJmeServiceName(final String jmeServiceName) {
        this.jmeServiceName = jmeServiceName;
    }

    public void setJseServiceName(final String jseServiceName) {
        this.jseServiceName = jseServiceName;
    }

    public void setBridgeClassName(final String bridgeClassName) {
        this.bridgeClassName = bridgeClassName;
    }

    public void create() {
        jmeServicesBridgeFactory.addServiceBridgeFactory(this);
    }

    public void destroy() {
        jmeServicesBridgeFactory.removeServiceBridgeFactory(this);
    }

    @Override
    public JavameServiceBridge createInstance(final ObjectServer jseObjectServer,
            final JavameRemotingService jmeRemotingService) {
        try {
            // The named class needs an accessible no-argument constructor and must extend
            // JavameServiceBridge, otherwise newInstance or the cast fails.
            final Class<?> clazz = Class.forName(bridgeClassName);
            JavameServiceBridge bridge = (JavameServiceBridge) clazz.newInstance();
            bridge.setObjectServer(jseObjectServer);
            bridge.setJmeRemotingService(jmeRemotingService);
            bridge.setJmeServiceName(jmeServiceName);
            bridge.setJseServiceName(jseServiceName);
            return bridge;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
