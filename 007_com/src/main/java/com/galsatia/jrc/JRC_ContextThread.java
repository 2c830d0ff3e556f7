/*
 * Runs the event loop for one JRC_Context: each pass takes the next working-queue event, falls
 * back to the posted queue when there is none, and dispatches it to the state machine. The loop
 * ends when m_taskRunning is cleared; JRC_Exception, NullPointerException and Error are logged
 * with the context name and state, then rethrown, which ends the thread.
 */
package com.galsatia.jrc;

class JRC_ContextThread extends Thread {
    private final JRC_Context context;

    JRC_ContextThread(JRC_Context _context) {
        this.context = _context;
    }

    public void run() {
        while(true) {
            while(this.context.m_taskRunning) {
                // Working events come first, so events replayed by a transition run before newly
                // posted ones.
                JRC_Event event = this.context.m_workingEventQueue.popEvent();
                if (event == null) {
                    event = this.context.m_postedEventQueue.popEvent();
                }

                try {
                    this.context.dispatchJrcEvent(event);
                } catch (JRC_Exception e) {
                    this.context.m_logCtx.info("JRC_Exception(" + this.context.m_instanceName + "@" + this.context.JRC_GetState() + "):" + e.getMessage());
                    e.printStackTrace();
                    throw e;
                } catch (NullPointerException e) {
                    this.context.m_logCtx.error("NullPointerException(" + this.context.m_instanceName + "@" + this.context.JRC_GetState() + "): " + e.getMessage());
                    e.printStackTrace();
                    throw e;
                } catch (Error e) {
                    this.context.m_logCtx.info("Error(" + this.context.m_instanceName + "@" + this.context.JRC_GetState() + "): " + e.getMessage());
                    e.printStackTrace();
                    throw e;
                }
            }

            this.context.m_logCtx.info("JRC_Context.Thread.run(): " + this.context.m_instanceName + " - done");
            return;
        }
    }
}
