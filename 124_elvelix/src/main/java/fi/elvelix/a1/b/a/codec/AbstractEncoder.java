/*
 * Abstract base for encoders; it adds nothing to Encoder.
 */
package fi.elvelix.a1.b.a.codec;

public abstract class AbstractEncoder implements Encoder {

}
