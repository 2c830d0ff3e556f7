package fi.elvelix.protocol.message;

/**
 * A message that carries a position report.
 */
public interface Versioned {
}
