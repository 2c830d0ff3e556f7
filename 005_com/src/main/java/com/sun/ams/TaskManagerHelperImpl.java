package com.sun.ams;

import com.sun.midp.ams.MidletInfo;
import com.sun.midp.ams.MidpSuiteStoreHelper;
import com.sun.midp.ams.MidpTaskManagerClient;
import com.sun.midp.ams.MidpTaskManagerHelper;
import com.sun.midp.ams.MidpTaskManagerInterface;
import com.sun.midp.ams.MidpTaskManagerListener;
import com.sun.midp.ams.VMUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementation of TaskManager interface
 */
class TaskManagerHelperImpl implements TaskManager,
                                       MidpTaskManagerListener {
    /** Communication interface to task manager (in myIsolate or AMS isolate) */
    MidpTaskManagerInterface helper;
    
    /** Status listener requested by our AMS isolate */
    private TaskManagerListener listener;
    
    /** Weak reference to singleton */
    private static WeakReference singleton;
    
    /** List with all known task info objects */
    private Vector tasks = new Vector( VMUtils.getMaxIsolates() );

    /** 
     * Obtains new instance. Only trusted Java AMS MIDlets can invoke
     * this method successfully.
     * 
     * @return instance of the requested object.
     * 
     * @exception UnsupportedServiceException if task manager service
     *            is not started.
     * 
     * @exception SecurityException if non-AMS MIDlet tries to invoke this
     *            method.
     */
    public static TaskManagerHelperImpl getInstance() throws UnsupportedServiceException {
        return getInstance(null);
    }
    
    /** 
     * Obtains new instance. Only trusted Java AMS MIDlets can invoke
     * this method successfully.
     * 
     * @return instance of the requested object.
     * 
     * @exception UnsupportedServiceException if task manager service
     *            is not started.
     * 
     * @exception SecurityException if non-AMS MIDlet tries to invoke this
     *            method.
     */
    public static TaskManagerHelperImpl 
            getInstance(TaskManagerHelperImplCreator creator) 
            throws UnsupportedServiceException {
        
        // only AMS MIDlet is allowed to create this object
        AMSSecurityHelper.checkIsTrusted();
            
        TaskManagerHelperImpl helper = null;

        // The weak reference lets the instance be collected once no caller holds it. The next call
        // then builds a new one.
        if (null != singleton) {
            helper = (TaskManagerHelperImpl)singleton.get();
        }

        // An existing live instance is returned as is, and any creator passed in is ignored.
        if (null != helper) {
            return helper;
        }
        
        try {
            // obtain interface to task manager
            MidpTaskManagerInterface taskHelper;

            // Inside the AMS isolate the task manager is reached directly. Other isolates go
            // through a client.
            if (VMUtils.getIsolateId() == VMUtils.getAmsIsolateId()) {
                taskHelper = new MidpTaskManagerHelper();
            } else {
                taskHelper = new MidpTaskManagerClient();
            }
            if (creator == null) {
                helper = new TaskManagerHelperImpl(taskHelper);
            } else {
                helper = creator.create(taskHelper);
            }
            // Set only after successful construction. An IOException leaves it unchanged, so a
            // later call tries again.
            singleton = new WeakReference(helper);
            return helper;
        } catch (IOException e) {
            /* leave singleton is null for the next try */
        }
        throw new UnsupportedServiceException(
                          "Task manager service is not started");
     }
    
    /**
     * Creates initialized interface to task manager helper.
     * 
     * @param helper direct interface for task manager interface
     */
    protected TaskManagerHelperImpl(MidpTaskManagerInterface helper) {
        this.helper = helper;
    }
    
    /**
     * Gets a list of all currently running tasks. Tasks with suite ID -1
     * are left out unless <code>includeHidden</code> is set.
     *
     * @param includeHidden  If this parameter is set to true, then any
     *                       tasks will all be returned, including hidden
     *                       tasks. Otherwise only visible tasks are returned
     * @return   A list of currently running tasks, empty if no tasks
     *         are running.
     *
     */
  
    public TaskInfo[] getTaskList(boolean includeHidden) {
        TaskInfoImpl task;
        Enumeration eTasks;
        Vector list;
        TaskInfo[] taskArray;
        loadTasks();

        // Takes the current list reference and sizes the result under the lock. The filtering then
        // runs outside it.
        synchronized (this) {
            eTasks = tasks.elements();
            list = new Vector(tasks.size());
        }

        while (eTasks.hasMoreElements()) {
            task = (TaskInfoImpl)eTasks.nextElement();
            // Suite ID -1 marks a hidden task.
            if (task.suiteID == -1 && !includeHidden) {
                continue;
            }
            list.addElement(task);
        }
        
        taskArray = new TaskInfo[list.size()];
        list.copyInto(taskArray);
         
        return taskArray;
    }

    /** 
     * Loads list of currently running tasks.
     */
    private void loadTasks() {
        // On IOException or a null list the previous task list is kept unchanged.
        try {
            MidletInfo[] list = helper.getMidletList();
            
            if (null == list) {
                return;
            }
            
            Vector newTasks = new Vector(list.length);
            
            TaskInfoImpl taskInfo;
            
            synchronized(this) {
                for(int i=0; i<list.length; i++) {
                    // Reuses the existing TaskInfoImpl for a known suite and class pair, so
                    // callers keep the same objects. Tasks no longer reported are dropped when the
                    // list is replaced.
                    taskInfo = getTaskInfo(list[i]); // <-- registers new task
                    taskInfo.status = list[i].status;
                    newTasks.addElement(taskInfo);
                }
                // Replaced as a whole, not edited in place, so the new list holds exactly the
                // reported tasks.
                tasks = newTasks; // <-- this is atomic
            }
        } catch (IOException e) {
            return;
        }
    }

    /** 
     * Starts new task.
     * 
     * @param storageName MIDP storage name
     * @param suitename MIDP suite unique name (suite's JAD or JAR attribute
     *        MIDlet-Name)
     * @param classname class name of MIDlet
     * @return <code>TaskInfo</code> or null. null if task was terminated.
     * 
     */
    public TaskInfo startTask(String storageName, String suitename,
        String classname) {
            
        return startTaskWithOptions(storageName, suitename, classname, 0);
    }
    
    /**
     * Start task with options. The midlet is looked up through the
     * store name.
     * 
     * @param storageName MIDP storage name
     * @param suitename MIDP suite unique name (suite's JAD or JAR attribute
     *        MIDlet-Name)
     * @param classname class name of MIDlet
     * @param runtimeOpts midlet runtime options
     * @return <code>TaskInfo</code> or null. null if task was terminated.
     * 
     */
    protected TaskInfo startTaskWithOptions(String storageName, String suitename,
            String classname, int runtimeOpts) {
    
        // The suite is looked up by its name and storage name.
        int suiteID = 
            new MidpSuiteStoreHelper().getSuiteID(suitename, storageName);

        // Registered before starting so the task is known when status notifications arrive.
        TaskInfoImpl infoImpl = getTaskInfo(new MidletInfo(suiteID, classname));
        
        try {
            helper.startMidlet(suiteID, classname, runtimeOpts);
        } catch (IOException e) {
            // task can't be started, so drop the task registered above
            synchronized(this) {
                // Removes the entry registered above, so a failed start leaves no stale task.
                tasks.removeElement(infoImpl);
            }
            return null;
        }
        return infoImpl;
    }

    /** 
     * Returns task that have focus.
     * 
     */
    public TaskInfo getForegroundTask() {
        try {
            // Returns null if there is no foreground midlet, because getTaskInfo returns null for
            // null.
            return getTaskInfo(helper.getForegroundMidlet());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns <code>TaskInfo</code> from the list, or create 
     * new <code>TaskInfo</code> and adds it into the tasks list.
     * 
     * @param midlet midlet info object used to determine task
     * @return <code>TaskInfo</code> for that midlet
     */
    protected synchronized TaskInfoImpl getTaskInfo(MidletInfo midlet) {
        // A null midlet yields null and registers nothing.
        if (midlet == null) {
            return null;
        }
        for(Enumeration e = tasks.elements(); e.hasMoreElements();) {
            TaskInfoImpl task = (TaskInfoImpl)e.nextElement();
            // A task is identified by suite ID plus class name.
            if (task.suiteID == midlet.suiteID &&
                task.className.equals(midlet.className)) {
                return task;
            }
        }
        
        // <-- register new task
        TaskInfoImpl task = new TaskInfoImpl(midlet, helper);
        // An unknown midlet is added to the live list, so any lookup registers it.
        tasks.addElement(task);
        return task;
    }
    
    /** 
     * Returns currently running Java task.
     * 
     */
    public TaskInfo getCurrentTask() {
        return getTaskInfo(helper.getCurrentMidlet());
    }
    
    /**
     * Set status listener that is notified about tasks status change.
     * Only one listener can be registered; setting a new one replaces
     * the previous one.
     * @param listener listener object to be notified or null to 
     *        unregister listener
     */
    public void setStatusListener(TaskManagerListener listener) {
        // The helper is told to add or remove this object only when moving between no listener and
        // a listener. Replacing one listener with another needs no new registration.
        if (listener == null) {
            if (this.listener != null) {
                helper.removeListener(this);
            }
            this.listener = null;
        } else {
            if (this.listener == null) {
                helper.addListener(this);
            }
            this.listener = listener;
        }
    }
    
    /**
     * Called when MIDlet updates status.
     * 
     * @param midletInfo a data structure containing information about MIDlet
     * 
     * Note: midletInfo used to get arguments. If any needed later
     * it has to be copied to private storage. 
     */
    public void notifyUpdate(com.sun.midp.ams.MidletInfo midletInfo) {
        TaskInfo task = null;
        
        synchronized(this) {
            // An update for an unknown midlet registers it as a new task.
            task = getTaskInfo(midletInfo);
            ((TaskInfoImpl)task).status = midletInfo.status;
        }

        // Read once into a local, so a concurrent setStatusListener(null) cannot clear it between
        // the check and the call.
        TaskManagerListener listener = this.listener;
        if (null != listener) {
            try {
                // Hidden tasks, with suite ID -1, still get their status updated but are not
                // reported.
                if (midletInfo.suiteID != -1) {
                    listener.notifyStatusUpdate(task, midletInfo.status);
                }
            } catch (Throwable t) {
                // ignore any exception thrown by the listener
            }
        }
    }

    /**
     * Called when MIDlet quits
     * 
     * @param midletInfo a data structure containing information about MIDlet
     * 
     * Note: midletInfo used to get arguments. If any needed later
     * it has to be copied to private storage. 
     */
    public void notifyFinish(com.sun.midp.ams.MidletInfo midletInfo, 
                             int exitCode) {
        TaskInfo task = null;
        synchronized(this) {
            // For an unknown midlet this creates an entry and the next line removes it at once.
            // The listener still receives an object.
            task = getTaskInfo(midletInfo);
            tasks.removeElement(task);
        }
        
        TaskManagerListener listener = this.listener;
        if (null != listener) {
            try {
                // Hidden tasks are removed but not reported.
                if (midletInfo.suiteID != -1) {
                    listener.notifyTaskStopped(task, exitCode);
                }
            } catch (Throwable t) {
                // ignore any exception thrown by the listener
            }
        }
    }
    
    /** Ability to provide subclasses as implementation of the class */
    protected interface TaskManagerHelperImplCreator {
        
        /**
         * Lets getInstance build a subclass around the task manager interface it has chosen.
         */
        public TaskManagerHelperImpl create(
            com.sun.midp.ams.MidpTaskManagerInterface helper);
    }
    
}
