/*
 * Declares a callback contract: two status queries, plus lifecycle notifications that each receive
 * the message object concerned.
 */
package io.callback;

public interface ObjectCallback {

    abstract boolean isReady();
    abstract boolean isComplete();
    
    void onStart(final Object msg);
    
    void onStop(final Object msg);
    
    void onResume(final Object msg);
    
    void onSuspend(final Object msg);
    
    /**
     * The error notifications receive the Throwable as well as the message.
     */
    void onStartError(final Object msg, final Throwable e);
    
    void onFinish(final Object msg);
    
    void onStopError(final Object msg, final Throwable e);
    
    void onCancel(final Object msg);
}// ObjectCallback
