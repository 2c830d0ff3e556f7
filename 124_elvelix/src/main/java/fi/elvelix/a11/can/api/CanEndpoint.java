/*
 * Empty marker type implemented by ports, controllers and the factory.
 */
package fi.elvelix.a11.can.api;

public interface CanEndpoint
{
}
