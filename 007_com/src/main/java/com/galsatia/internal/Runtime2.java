/*
 * Exposes native runtime services as static methods: memory totals and dumps for several pools, a
 * MIPS level request, system reset, shutdown and end, a mode setting, and exit, alongside one
 * shared Runtime2 instance.
 */
package com.galsatia.internal;

public class Runtime2 {
	/**
	 * Created eagerly at class load, so getRuntime always returns this same object, and the
	 * private constructor blocks any other.
	 */
	private static Runtime2 currentRuntime = new Runtime2();

	public static Runtime2 getRuntime() {
		return currentRuntime;
	}

	// dummy constructor
	private Runtime2() {
		// nothing to do
	}

	// native methods
	public static native long usedMemory();

	public static native long freeMemory();

	public static native long totalMemoryNative();

	public static native long usedMemoryNative();

	public static native long freeMemoryNative();

	public static native long dumpMemoryNative(int aLevel);

	public static native long dumpMemoryPoolNative(int aLevel);

	public static native long dumpFallbackPoolNative(int aLevel);

	public static native long totalMemoryCompiler();

	public static native long usedMemoryCompiler();

	public static native long freeMemoryCompiler();

	public static native void requestMipsLevel(int aMips);

	public static native void systemReset(int aMode);

	public static native void systemShutdown();

	public static native void systemEnd(boolean aIsForcedEnd);

	/** Sets the mode */
	public static native void setMode(int aMode);

	/** Returns the mode */
	public static native int getMode();

	public static native void exit(int aReason);
}
