/*
 * Declares a named server that registers objects under local names and finds them by those names.
 */
package com.sun.jme.toolkit.remoting.server.api;

public interface ObjectServer
{
    public void registerObject(Object object, String localName);
    public void unregisterObject(String localName);
    public void setName(String name);
    public Object findLocalObject(String localName);
    public String getName();
}
