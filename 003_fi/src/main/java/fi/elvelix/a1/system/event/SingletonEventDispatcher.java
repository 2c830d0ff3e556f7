/*
 * Holds one lazily created dispatcher. release clears its listeners and drops the reference, so
 * the next getInstance builds a fresh one.
 */
package fi.elvelix.a1.system.event;

public final class SingletonEventDispatcher extends AbstractEventDispatcher {

	private static SingletonEventDispatcher m_instance;

	private SingletonEventDispatcher() {
		super();
	}

	public static synchronized SingletonEventDispatcher getInstance() {
		if (m_instance == null) {
			m_instance = new SingletonEventDispatcher();
		}
		return m_instance;
	}

	public static void release() {
		if (m_instance != null) {
			m_instance.removeAllEventListeners();
			m_instance = null;
		}
	}
}
