package fi.elvelix.a11.stubs;

/**
 * Has a public no-argument constructor and no state, so every instance is interchangeable.
 */
public final class EmptyStub {
	public EmptyStub() {
		// Do nothing.
    }
}
