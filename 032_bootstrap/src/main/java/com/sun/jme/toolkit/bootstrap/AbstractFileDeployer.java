/*
 * Base for file deployers, holding the DeployerManager that BareContainer assigns after
 * constructing each deployer.
 */
package com.sun.jme.toolkit.bootstrap;

public abstract class AbstractFileDeployer implements FileDeployer {

    protected DeployerManager deployerManager;

    public void setDeployerManager(DeployerManager deployerManager)  {
        this.deployerManager = deployerManager;
    }

}
