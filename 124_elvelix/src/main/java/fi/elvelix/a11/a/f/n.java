package fi.elvelix.a11.a.f;

/**
 * Its class object is used as a lock by the client mode manager.
 */
public class n {
}
