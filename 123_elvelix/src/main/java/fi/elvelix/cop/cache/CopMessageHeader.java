package fi.elvelix.cop.cache;

import fi.elvelix.cop.Frame;

/**
 * Interface to the header of a class which represents a Cop command or response message.
 * The main function of this interface is provide easy access to the group and code values
 * of an outgoing message and the response message.
 */
public interface CopMessageHeader extends Frame {

    /**
     * Return the current Flags value.
     *
     * @return       the current Flags value
     */
    public int getFlags();

    /**
     * Return the Group value.
     * The Group value schemes are defined in the COP protocol specifications.
     *
     * @return       the Group value
     */
    public int getGroup();

    /**
     * Return the Code value.
     * The Code value schemes are defined in the COP protocol specifications.
     *
     * @return       the Code value
     */
    public int getCode();

}
