/*
 * Maps classes to shared PropertyEditor instances and finds them by reflective Type. A
 * parameterized type is looked up by its raw class, and its generic arguments are handed to a
 * generics-aware editor. A plain class clears those arguments.
 */
package com.sun.jme.toolkit.bootstrap;

import java.beans.PropertyEditor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A helper for converting strings to objects of various types.
 */
public class PropertyEditorManager {
    /**
     * One editor instance per class, shared by all lookups; registering again replaces it.
     */
    private Map<Class, PropertyEditor> map = new HashMap<Class, PropertyEditor>();
    
    public void registerEditor(Class clazz, PropertyEditor editor) {
        map.put(clazz, editor);
    }
        
    public PropertyEditor findEditor(Type type) {
        if (type instanceof Class) {
            PropertyEditor editor = map.get((Class) type);
            // The shared editor may still hold arguments from an earlier lookup; after
            // List<String>, a plain List lookup must not keep String.
            if (editor instanceof GenericsPropertyEditorSupport) {
                ((GenericsPropertyEditorSupport) editor).clearParameters();
            }
            return editor;
        } else {
            // Any non-Class type is cast to ParameterizedType.
            ParameterizedType ptype = (ParameterizedType) type;
            PropertyEditor editor = map.get((Class) ptype.getRawType());
            if (editor instanceof GenericsPropertyEditorSupport) {
                ((GenericsPropertyEditorSupport) editor).setClassParameters(ReflectionUtils.fieldGenericParameters(type));
            }
            return editor;
        }
    }        
}
