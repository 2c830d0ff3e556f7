package com.galsatia.internal;

/**
 * 
 *   Contains constants for the JAR requirements.
 * 
 */
public interface Requirements
{
    /**
     * <b>Value: true</b>
     * </p>
     * Indicates if the application requires the +CFUN facilities.
     * </p>In the device all AT extended commands are handled by the Operating System by default. If this property
     * is set, the execution of the <b>+CFUN</b> AT command is delegated to the Java application, which has the chance to
     * cancel the execution by throwing a CommandException
     */
    public static final boolean FEATURE_EX_CFUN = true;
    
    /**
     * <b>Value: true</b>
     * </p>Indicates if the application requires the reset to factory facilities.
     */
    public static final boolean FEATURE_EX_RESETTOFACTORY = true;

    /**
     * <b>Value: false</b>
     * </p>Indicates if the application requires the voice prompt facilities.
     */
    public static final boolean FEATURE_EX_VOICEPROMPT = false;
    
    /**
     * <b>Value: true</b>
     * </p>
     * Indicates if the application requires the JSR 179 infrastructure.
     */
    public static final boolean FEATURE_EX_JAVA_JSR_179 = true;
    
    /**
     * <b>Value: false</b>
     * </p>
     * Indicates if the application requires IPv6 support.
     */
    public static final boolean FEATURE_EX_IPV6 = false;

};
