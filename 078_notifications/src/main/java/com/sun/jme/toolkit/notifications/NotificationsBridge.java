package com.sun.jme.toolkit.notifications;

import com.sun.kvem.midp.EventBridge;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class NotificationsBridge implements UserActionListener 
{

    private static final int JAVACALL_OK = 0;
    private static final int JAVACALL_FAIL = -1;

    private static final Logger LOGGER = Logger.getLogger(NotificationsBridge.class);

    /**
     * Notification bridge Singleton object
     */
    private static NotificationsBridge instance;

    /**
     * Incomming notifications.
     */
    private Queue<Notification> incommingNotifications;

    /**
     * Notification listeners. It gets notifications/amendments
     */
    private List<NotificationListener> listeners;

    /**
     * EventBridge for injecting javacall notification events.
     */
    private EventBridge eventBridge;

    /**
     * Incomming thread to pull the notifications from incommingNotification
     * queue
     */
    private Thread incommingThread;

    /**
     * Stop flag for the incomming thread.
     */
    private boolean threadsStopping = false;

    /**
     * Used for auto deleting notifications and to dissallow getting more than
     * one notifications at the time.
     */
    private Notification activeNotification;
    private NotificationView notificationView;
    /**
     * Mutex for synchronization between Notification incomming thread and
     * the enqueue operation which puts it to incomming queue.
     */
    private final Object mutex = new Object();

    /**
     * CountDown timer for notifications.
     */
    private final Timer countdownTimer = new Timer();
    private TimerTask countDownTask;

    public void setEventBridge(EventBridge bridge) {
        this.eventBridge = bridge;
    }

    public void setNotificationView(NotificationView nview) {
        this.notificationView = nview;
        addNotificationListener(notificationView);
    }

    public NotificationsBridge() {
        // Raw LinkedList is required, since enqueueNotification casts the queue to LinkedList for
        // indexOf and set.
        incommingNotifications = new LinkedList();

        listeners = new ArrayList();

        // Each construction replaces the singleton, so the last bridge built is the one
        // getInstance returns.
        instance = this;
    }

    /**
     * Starts the Notification FIFO processing thread.
     */
    public void start()
    {
        activeNotification = null;

        // Shows one notification at a time: a new one is taken from the queue only after
        // activeNotification is cleared by select, dismiss, timeout or a REMOVED status.
        incommingThread = new Thread(new Runnable() {

            public void run()
            {
                LOGGER.debug("Incomming thread has started");
                while (!threadsStopping)
                {
                    /**
                     * Wait if there is no more incomming notifications but keep processing
                     * last notification.
                     */
                    if (activeNotification == null)
                    {
                        // The queue is polled under the mutex and checked again before wait(), so
                        // a notifyAll sent between this poll and wait() is not missed.
                        synchronized (mutex)
                        {
                            activeNotification = incommingNotifications.poll();
                        }

                        if (null == activeNotification)
                        {
                            //The queue is empty wait for nonempty and then proceed.
                            LOGGER.trace("Incomming queue is empty. Waiting.");
                            synchronized (mutex)
                            {
                                try
                                {
                                    if (incommingNotifications.isEmpty() && !threadsStopping)
                                        mutex.wait();
                                } catch (InterruptedException ie)
                                {
                                }
                                // After waking, the loop is re-entered so the stop flag is checked
                                // before the queue is polled again.
                                continue;
                            }
                        }



                        LOGGER.trace("ActiveNotification set to: " + activeNotification);

                        notifyAllNotificationListeners(activeNotification); //Report event notification to proper view

                        // Listeners receive the notification before the view is made visible, so
                        // the view already holds the new content when shown.
                        setNotificationVisible(true);

                        long timeout = activeNotification.getTimeout();

                        // A timeout of zero or less means the notification stays until selected or
                        // dismissed.
                        if (timeout > 0)
                        {
                            startCountDown(timeout);
                        }
                    } else
                    {
                        LOGGER.trace("There is active notification wait until processed.");
                        // Sleeps until removePendingNotification or enqueueNotification calls
                        // notifyAll on the mutex.
                        synchronized (mutex)
                        {
                            try
                            {
                                if (!threadsStopping)
                                    mutex.wait();
                            } catch (InterruptedException ie)
                            {
                            }
                        }
                    }
                }
                LOGGER.debug("Incomming thread has stopped.");
            }
        });
        incommingThread.start();
    }

    /**
     * Stops the processing thread. Clears pending nottifications and listeners list.
     */
    public void stop() {
        // Sets the flag and wakes a thread blocked in mutex.wait() so it can exit.
        synchronized (mutex)
        {
        threadsStopping = true;
        incommingNotifications.clear();
        listeners.clear();
        activeNotification = null;
        mutex.notifyAll();
        }
    }

    /**
     *
     * @return NotificationsBridge instance
     */
    public static NotificationsBridge getInstance()
    {
        if (instance == null)
        {
            instance = new NotificationsBridge();
            // A lazily created bridge starts its processing thread at once.
            instance.start();
        }

        return instance;
    }

    /**
     * Native entry point: builds a notification from the given data and enqueues it.
     * The timeout argument is not used; notifications are created with no timeout.
     *
     * @return JAVACALL_OK if the notification was enqueued, JAVACALL_FAIL otherwise.
     */
    public static int announce(
            int uid, int typeCode, String label, int[] imageData, int width,
            int height, boolean selectable, int timeout, int statusCode,
            int appId)
    {
        // Always zero, so notifications that come in here never start a countdown.
        int timeoutNotifications = 0;

        // imageData may be null; its length is then logged as 0.
        LOGGER.trace(String.format("uid=%d, type=%d, label=%s, imageData.lenght=%d, w=%d, h=%d, selectable=%b, timeout=%d, status=%d, appid=%d\n",
                uid, typeCode, label, imageData == null ? 0 : imageData.length,
                width, height, selectable, timeoutNotifications, statusCode, appId));

        Notification notification = NotificationFactory.createNotification(
                uid,
                getNotificationType(typeCode),
                label, imageData,
                width, height,
                selectable, timeoutNotifications,
                getNotificationStatus(statusCode),
                Notification.Action.NOACTION, appId);

        /*
         * Only OK or FAIL is passed to the C side.
         */
        return getInstance().enqueueNotification(notification) ? JAVACALL_OK : JAVACALL_FAIL;
    }

    private void notifyDismissAction(int uid)
    {

        // Cancels a pending timeout so a TIMEOUT action is not also reported for a notification
        // already handled.
        if (countDownTask != null)
        {
            countDownTask.cancel();
        }

            eventBridge.injectNotificationAction(uid, getJavacallNotificationAction(Notification.Action.DISMISSED));
            removePendingNotification();


    }

    private void notifySelectAction(int uid)
    {
        if (countDownTask != null)
        {
            countDownTask.cancel();
        }

            eventBridge.injectNotificationAction(uid, getJavacallNotificationAction(Notification.Action.SELECTED));
            removePendingNotification();



    }

    private void notifyTimeoutAction(int uid)
    {
        eventBridge.injectNotificationAction(uid, getJavacallNotificationAction(Notification.Action.TIMEOUT));

        removePendingNotification();
    }

    /**
     * Adds new listener to be notified about incomming notifications.
     * @param listener
     * @return true if command legal and operation successful. Otherwise returns false.
     */
    public boolean addNotificationListener(NotificationListener listener)
    {
        LOGGER.debug("Add NotificationListener: " + listener);
        return listeners.add(listener);
    }

    /**
     * Removes already registered nottification listener.
     * @param listener
     * @return true if already registered and operation finished successfully. Otherwise
     * returns false.
     */
    public boolean removeNotificationListener(NotificationListener listener)
    {
        return listeners.remove(listener);
    }

    private void notifyAllNotificationListeners(Notification notification)
    {
        for (NotificationListener listener : listeners)
        {
            LOGGER.trace(String.format("Notify listener %s about incomming notification %s\n",
                    listener, notification));
            listener.handleNotification(notification);
        }
    }

    private boolean enqueueNotification(Notification notification)
    {
        synchronized (mutex)
        {
        // Lookup uses Notification.equals, so a match is whatever that method treats as the same
        // notification.
        int i = ((LinkedList) incommingNotifications).indexOf(notification);

        boolean ok = false;

        if (-1 != i)
        {
            LOGGER.trace(String.format("Notification already in the queue."));

            // For a queued duplicate, only UPDATED or REMOVED act; ADDED or INVALID leaves ok
            // false and the queue unchanged.
            if (notification.getStatus() == Notification.Status.UPDATED)
            {
                ((LinkedList) incommingNotifications).set(i, notification); //Overwrite old notification
                ok = true;
                LOGGER.trace(String.format("Notification updated: %s\n", notification));
            } else if (notification.getStatus() == Notification.Status.REMOVED)
            {
                LOGGER.trace(String.format("Notification removed: %s\n", notification));
                // Returns before notifyAll, which the thread does not need since nothing new is
                // ready.
                return ((LinkedList) this.incommingNotifications).remove(notification);
            }
        } else
        {
            if (notification.getStatus() != Notification.Status.REMOVED)
            {
                ok = incommingNotifications.offer(notification);
                LOGGER.trace(String.format("Notification arrived: %s\n", notification));
            } else
            {
                /**
                 * Not in the queue: if it has been taken for processing,
                 * clear the currently pending notification.
                 */
                LOGGER.trace("Notifcation REMOVE but the notification has been already processed!");
                // A REMOVED status for a notification not in the queue hides the current view and
                // clears the active notification only when it is that notification.
                if (notification.equals(activeNotification))
                {
                    removePendingNotification();
                    ok = true;
                }
            }
        }



        synchronized (mutex)
        {
            // Wakes the processing thread whether or not the queue changed.
            mutex.notifyAll(); //Notify incomming thread about new data in incomming queue.
        }

        return ok;
        }
    }

    private void startCountDown(long timeout) {
        LOGGER.trace(String.format("Start timeout coundown %d [ms]\n", timeout));

        // The task reads activeNotification when it fires, not when it is scheduled.
        countDownTask = new TimerTask() {

            public void run()
            {
                notifyTimeoutAction(activeNotification.getUid());
            }
        };



        // Runs once, after timeout milliseconds, on the single countdownTimer thread.
        countdownTimer.schedule(countDownTask, timeout);
    }

    private NotificationView getNotificationView() {
        return notificationView;
    }

    /**
     * Maps a native status code to a notification status.
     */
    private static Notification.Status getNotificationStatus(int code)
    {
        switch (code)
        {
            case 1:
                return Notification.Status.ADDED;
            case 2:
                return Notification.Status.UPDATED;
            case 3:
                return Notification.Status.REMOVED;
        }

        // Any code other than 1, 2 or 3 gives INVALID; such a notification is still queued, since
        // only REMOVED is treated specially.
        return Notification.Status.INVALID;
    }

    /**
     * Maps a native type code to a notification message type.
     */
    private static Notification.Type getNotificationType(int code)
    {
        switch (code)
        {
            case 0:
                return Notification.Type.CALL_TYPE;
            case 1:
                return Notification.Type.EMAIL_TYPE;
            case 2:
                return Notification.Type.IM_TYPE;
            case 3:
                return Notification.Type.MMS_TYPE;
            case 4:
                return Notification.Type.REMINDER_TYPE;
            case 5:
                return Notification.Type.SMS_TYPE;
            case 6:
                return Notification.Type.USER_TYPE;
        }

        // Unknown type codes fall back to USER_TYPE, the same as code 6.
        return Notification.Type.USER_TYPE;
    }

    private static int getJavacallNotificationAction(Notification.Action action)
    {
        // Codes passed to the native side: DISMISSED 1, SELECTED 2, TIMEOUT 3; any other action
        // gives -1.
        switch (action)
        {
            case SELECTED:
                return 2;
            case DISMISSED:
                return 1;
            case TIMEOUT:
                return 3;

        }
        
        return -1;
    }

    /**
     * Shows or hides the notification view, if one is set.
     */
    private void setNotificationVisible(boolean visible)
    {
        NotificationView nview = getNotificationView();

        if (nview != null)
        {

            LOGGER.trace(String.format("Set NotificationView %s visible\n", nview));
            nview.setVisible(visible);
        }
    }


    /**
     * Called from the view for a user selection; cancels any countdown and frees the slot for the
     * next notification.
     */
    public void notificationSelected(int uid)
    {
        notifySelectAction(uid);
    }

    public void notificationDismissed(int uid)
    {
        notifyDismissAction(uid);
    }

    /**
     * Hides the view, frees the active slot, and wakes the processing thread so it can take the
     * next queued notification.
     */
    private void removePendingNotification()
    {
        setNotificationVisible(false);
        activeNotification = null;

        synchronized (mutex)
        {
            mutex.notifyAll();
        }
    }
}
