/*
 * Declares an empty final class with no members.
 */
package fi.elvelix.a11.constants;

public final class Constants
{
}
