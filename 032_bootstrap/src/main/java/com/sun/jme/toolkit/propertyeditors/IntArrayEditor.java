package com.sun.jme.toolkit.propertyeditors;

import com.sun.jme.toolkit.bootstrap.StringUtils;

import java.beans.PropertyEditorSupport;
import java.util.List;

/**
 * The text is a comma-separated list of numbers.
 */
public class IntArrayEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        setValue(parse(text));
    }

    /**
     * Shared by the Point, Dimension and Rectangle editors. Each element goes to Integer.parseInt
     * exactly as parseList returns it.
     */
    static int[] parse(String text) {
        List<String> list = StringUtils.parseList(text);
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(list.get(i));
        }
        return result;
    }
}
