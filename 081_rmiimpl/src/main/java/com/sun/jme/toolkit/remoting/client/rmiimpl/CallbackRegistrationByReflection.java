/*
 * Implements CallbackRegistration by calling named methods on the remote object through
 * reflection. registerWith calls the register method and unregisterFrom calls the unregister
 * method, each with the listener as its only argument. The method is picked by name and parameter
 * count alone, not by parameter types.
 */
package com.sun.jme.toolkit.remoting.client.rmiimpl;

import com.sun.jme.toolkit.remoting.client.api.CallbackRegistration;

import java.lang.reflect.Method;

public class CallbackRegistrationByReflection implements CallbackRegistration<Object, Object>
{
	private String registerMethodName;
	private String unregisterMethodName;

	public CallbackRegistrationByReflection(String registerMethodName, String unregisterMethodName)
	{
		this.registerMethodName = registerMethodName;
		this.unregisterMethodName = unregisterMethodName;
	}

	
	@Override
	public void registerWith(Object listener, Object remoteObject) throws Exception
	{
		callOn(remoteObject, registerMethodName, new Object[]{listener});
	}

	@Override
	public void unregisterFrom(Object listener, Object remoteObject) throws Exception
	{
		callOn(remoteObject, unregisterMethodName, new Object[]{listener});
	}

	private void callOn(Object object, String methodName, Object[] args) throws Exception
	{
		Method method = findMethodOn(object.getClass(), methodName, args.length);
		method.invoke(object, args);
	}

	private Method findMethodOn(Class dClass, String methodName, int paramCount) throws NoSuchMethodException
	{
		// Scans public methods, inherited ones included, and returns the first that matches both
		// name and count; when two overloads have the same count, which one wins depends on the
		// order getMethods returns, and that order is not specified.
		for(Method method : dClass.getMethods())
		{
			if(method.getName().equals(methodName) && 
					method.getGenericParameterTypes().length == paramCount)
				return method;
		}
		
		throw new NoSuchMethodException("Method " + methodName + " not found in " + dClass.getName());
	}
}
