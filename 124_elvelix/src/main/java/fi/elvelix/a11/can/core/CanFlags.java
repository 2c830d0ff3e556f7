/*
 * Holds one status flags word; CanController tests bits of the last entry.
 */
package fi.elvelix.a11.can.core;

public final class CanFlags
{
	public int flags;
}
