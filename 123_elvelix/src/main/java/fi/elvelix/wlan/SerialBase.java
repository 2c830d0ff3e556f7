/*
 * Empty class with no fields or methods of its own.
 */
package fi.elvelix.wlan;

public class SerialBase {
}
