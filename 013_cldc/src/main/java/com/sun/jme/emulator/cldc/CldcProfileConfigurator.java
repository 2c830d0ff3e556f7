package com.sun.jme.emulator.cldc;

import com.sun.jme.toolkit.vm.Launcher;

import org.apache.log4j.Logger;

/**
 * Set the profile for the VM
 */
public class CldcProfileConfigurator {

    private static final Logger LOGGER =
            Logger.getLogger(CldcProfileConfigurator.class);

    public static final String PROFILE_ARGUMENT = "-profile";

    private Launcher vm;

    private String profile;

    /**
     * @param vm the vm object to configure
     */
    public void setVm(Launcher vm) {
        this.vm = vm;
    }

    /**
     * Set an arbitrary profile
     * @param profile the new profile
     */
    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * Fails if no VM is set. "-profile <profile>" is added only for a non-empty profile, so null
     * or "" leaves the VM's own default profile.
     */
    public void create() throws Exception {

        if (vm == null) {
            LOGGER.warn("VM not set !");
            throw new Exception("VM not set !");
        }

        if ((profile != null) && (profile.length() != 0)) {
            vm.appendArgument(PROFILE_ARGUMENT);
            vm.appendArgument(profile);
            LOGGER.debug("Setting VM profile to \"" + profile + "\"");
        }
    }
}
