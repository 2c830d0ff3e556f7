package fi.elvelix.protocol.message;

/**
 * A message that carries the coprocessor's status record.
 */
public interface RecordSource {
}
