/*
 * Exposes PhoneNumberHolder's methods as the JMX management interface of PhoneNumberHolderImpl,
 * adding none.
 */
package com.sun.jme.toolkit.jsr120.impl.rmi;

import com.sun.jme.toolkit.jsr120.api.PhoneNumberHolder;

public interface PhoneNumberHolderImplMBean extends PhoneNumberHolder {
}
