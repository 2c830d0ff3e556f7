package fi.elvelix.sysw;

/**
 * Startup steps run by {@link SyswController#startServices(boolean, boolean)}.
 */
public interface SyswStartupHooks {
    /** First startup step. */
    void prepare();
    /** Second startup step, run after {@link #prepare()}. */
    void activate();
}
