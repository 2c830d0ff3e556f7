/*
 * Handlers return one of two Result constants; the private constructor makes XRET_PROCESSED and
 * XRET_NOT_PROCESSED the only instances.
 */
package com.galsatia.jrc;

public interface JRC_EventHandler {
	public static class Result {
		boolean m_result;

		public final static Result XRET_NOT_PROCESSED = new Result(false);

		public final static Result XRET_PROCESSED = new Result(true);

		private Result(boolean b) {
			m_result = b;
		}
	}

	public Result handleJrcEvent(JRC_Context ctx, JRC_Event event);
}
