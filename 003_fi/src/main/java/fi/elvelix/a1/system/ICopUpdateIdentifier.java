package fi.elvelix.a1.system;

/**
 * Names the files of a COP software update on one device type, and reads and removes them.
 */
public interface ICopUpdateIdentifier {

	public String getCopUpdateFlagPath();

	public String getCopUpdateJadPath();

	public String getCopUpdateJarPath();

	public String getCopUpdatePropPath();

	public String getCopUpdateBinPath();

	public int getCopUpdateReportSize();

	public String getCopUpdateMidletName();

	public String getCopUpdateCopSwIdPath();

	public String getCopUpdateReportPath();

	public void delReport();

	public void delUpdater();

	public byte[] readCopUpdateReportFile(boolean delReport, boolean delUpdater);
}
