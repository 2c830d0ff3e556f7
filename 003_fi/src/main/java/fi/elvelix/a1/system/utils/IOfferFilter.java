/*
 * Decides whether two identity parameters count as equal.
 */
package fi.elvelix.a1.system.utils;

public interface IOfferFilter {

	public boolean identityParameterEquals(Object identityParameter1, Object identityParameter2);

}
