/*
 * An empty interface with no members, usable only as a type tag.
 */
package fi.elvelix.cop;

public interface Marker{
}
