package fi.elvelix.sysw;

/**
 * Cleanup steps run by {@link SyswController#deleteReportAndOrUpdater(boolean, boolean)}.
 */
public interface SyswStartupHooks {
    /** First cleanup step. */
    void delReport();
    /** Second cleanup step, run after {@link #delReport()}. */
    void delUpdater();
}
