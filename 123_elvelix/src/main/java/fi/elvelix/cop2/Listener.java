/*
 * Callbacks for an owner, flag and other status, per-id values, pairs, levels and start.
 */
package fi.elvelix.cop2;

import fi.elvelix.config.props.PropertyOwner;

public interface Listener {
    void onOwner(PropertyOwner owner);
    boolean handleFlag(boolean status);
    void onValue(int id,boolean on);
    void onPair(int id,int value);
    void onLevel(int id);
    void onStart();
    boolean handleOther(boolean status);
}
