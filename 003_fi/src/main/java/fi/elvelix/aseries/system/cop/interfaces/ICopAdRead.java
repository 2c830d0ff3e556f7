/*
 * Exposes AdInput values as an array and replaces them either one at a time by id or all at once
 * from an array; it does not extend ICopCommand.
 */
package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.io.AdInput;

public interface ICopAdRead{

    public final int COP_AD_READ_RESET_NONE = 0;
    public final int COP_AD_READ_RESET_READ = 1;
    public final int COP_AD_READ_RESET_ALL = 2;

    public AdInput[] getAdInputs();

    public void updateAdInput(int id, AdInput input);

    public void updateAdInput(AdInput[] input);

}
