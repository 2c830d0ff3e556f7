package com.sun.jme.toolkit.naming;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * Flat naming context of the objects of one process, kept in a map. An unknown name is looked up
 * in the parent context; if that does not know it either, lookup answers null.
 */
public class LocalObjectServer implements Context {

    /**
     * The caller's map is used as given, and every access here locks on it. Other code sharing the
     * map should lock on it too.
     */
    private final Map<String, Object> objects;
    private final Context parent;
    private final Hashtable<Object, Object> environment = new Hashtable<Object, Object>();

    public LocalObjectServer(Map objects, Context parent) {
        this.objects = objects;
        this.parent = parent;
    }

    public Object lookup(String name) throws NamingException {
        synchronized (objects) {
            Object result = objects.get(name);
            // containsKey tells a name bound to null from an unbound name, so a null binding never
            // falls through to the parent.
            if (result != null || objects.containsKey(name)) {
                return result;
            }
        }
        // Called outside the lock, so this map is not held while the parent looks up.
        return parent == null ? null : parent.lookup(name);
    }

    public void bind(String name, Object obj) throws NamingException {
        synchronized (objects) {
            // Unlike rebind, an existing name is an error, even one bound to null.
            if (objects.containsKey(name)) {
                throw new NameAlreadyBoundException(name);
            }
            objects.put(name, obj);
        }
    }

    public void rebind(String name, Object obj) throws NamingException {
        synchronized (objects) {
            objects.put(name, obj);
        }
    }

    public void unbind(String name) throws NamingException {
        synchronized (objects) {
            // Unbinding a name that is not bound does nothing.
            objects.remove(name);
        }
    }

    public void rename(String oldName, String newName) throws NamingException {
        synchronized (objects) {
            if (!objects.containsKey(oldName)) {
                throw new NameNotFoundException(oldName);
            }
            // bind runs first, so if newName is taken it throws and oldName stays bound. Renaming
            // a name to itself throws as well.
            bind(newName, objects.get(oldName));
            objects.remove(oldName);
        }
    }

    public Object lookup(Name name) throws NamingException {
        // The whole name is one flat key: the composite name a/b is looked up as "a/b" and is not
        // split.
        return lookup(name.toString());
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(name.toString(), obj);
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name.toString(), obj);
    }

    public void unbind(Name name) throws NamingException {
        unbind(name.toString());
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(oldName.toString(), newName.toString());
    }

    public Object lookupLink(Name name) throws NamingException {
        // There are no links here, so this is a plain lookup.
        return lookup(name);
    }

    public Object lookupLink(String name) throws NamingException {
        return lookup(name);
    }

    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        // A flat map has no listing or subcontexts, so these operations all throw.
        throw new OperationNotSupportedException();
    }

    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void destroySubcontext(Name name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void destroySubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public Context createSubcontext(Name name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public Context createSubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return getNameParser(name.toString());
    }

    public NameParser getNameParser(String name) throws NamingException {
        // Every name parses as a CompositeName, whatever context name is given.
        return new NameParser() {
            public Name parse(String name) throws NamingException {
                return new CompositeName(name);
            }
        };
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        // prefix is cloned so that addAll leaves it unchanged. Example: name b with prefix a gives
        // a/b.
        return ((Name) prefix.clone()).addAll(name);
    }

    public String composeName(String name, String prefix) throws NamingException {
        return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        return environment.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        return environment.remove(propName);
    }

    public Hashtable<?, ?> getEnvironment() throws NamingException {
        // A copy, so callers cannot change this context's environment through it.
        return (Hashtable<?, ?>) environment.clone();
    }

    /**
     * The bound objects stay in place.
     */
    public void close() throws NamingException {
    }

    public String getNameInNamespace() throws NamingException {
        return "";
    }
}
