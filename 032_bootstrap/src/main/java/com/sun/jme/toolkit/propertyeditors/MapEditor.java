package com.sun.jme.toolkit.propertyeditors;

import com.sun.jme.toolkit.bootstrap.GenericsPropertyEditorSupport;
import com.sun.jme.toolkit.bootstrap.PropertyEditorManager;
import com.sun.jme.toolkit.bootstrap.StringUtils;

import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

/**
 * The text is a comma-separated list of key=value entries; keys and values are converted by the
 * editors of the map's type parameters (the JDK's for boxed types), and stay strings where there is none.
 */
public class MapEditor extends GenericsPropertyEditorSupport {

    private final PropertyEditorManager editorManager;

    public MapEditor(PropertyEditorManager editorManager) {
        this.editorManager = editorManager;
    }

    public void setAsText(String text) {
        // The type arguments of the property's declared Map type.
        Class keyType = getParameterType(0);
        Class valueType = getParameterType(1);
        Map<Object, Object> map = new HashMap<Object, Object>();
        for (String entry : StringUtils.parseList(text)) {
            // Split at the first '=', so a value may contain '='. Example: a=b=c gives key a and
            // value b=c.
            int p = entry.indexOf('=');
            if (p < 0) {
                throw new IllegalArgumentException("Not a key=value entry: " + entry);
            }
            // A repeated key keeps its last value.
            map.put(convert(keyType, entry.substring(0, p).trim()), convert(valueType, entry.substring(p + 1).trim()));
        }
        setValue(map);
    }

    private Object convert(Class type, String text) {
        // The toolkit's editors are tried first, then the JDK's. With neither, the text stays a
        // string.
        PropertyEditor editor = editorManager.findEditor(type);
        if (editor == null) {
            editor = java.beans.PropertyEditorManager.findEditor(type);
        }
        if (editor == null) {
            return text;
        }
        editor.setAsText(text);
        return editor.getValue();
    }
}
