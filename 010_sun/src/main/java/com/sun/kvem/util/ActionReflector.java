/*
 * Turns each action event into a call of a no-argument method on a target object, using the
 * event's action command as the method name. A method declared directly on the target's class is
 * tried first; otherwise a public method, possibly inherited, is looked up. Lookup and invocation
 * failures are logged as warnings rather than thrown to the caller.
 */
package com.sun.kvem.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Ridiculously simple action listener dispatcher.
 *
 */
public class ActionReflector implements ActionListener {
    private Object target;

    private static final Logger LOGGER = Logger.getLogger(ActionReflector.class);

    private static final Class[] signature = new Class[0];
    private static final Object[] argv = new Object[0];

    public ActionReflector(Object newTarget) {
	target = newTarget;
    }

    public void actionPerformed(ActionEvent e) {
	String methodName = e.getActionCommand();
	Class c = target.getClass();

	LOGGER.trace("Calling " + methodName + " " + c);

	try {
	    Method method;

	    try {
		method = c.getDeclaredMethod(methodName, signature);
		// Lets private or protected handlers declared on the target's own class be invoked.
		method.setAccessible(true);
	    } catch(NoSuchMethodException ex) {
		method = c.getMethod(methodName, signature);
	    }
	    method.invoke(target, argv);
	} catch (NoSuchMethodException ex) {
	    LOGGER.warn("No method '" + methodName + "' in " + c);
	} catch (InvocationTargetException ex) {
	    LOGGER.warn(ex.getTargetException());
	} catch (Exception ex) {
	    LOGGER.warn(ex);
	}
    }
}
