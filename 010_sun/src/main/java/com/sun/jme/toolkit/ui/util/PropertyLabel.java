/*
 * Label that reads an indexed String property by reflection and shows all its values joined with "
 * / ". setObject and setProperty must be called before start. The getter's throwing
 * IllegalArgumentException marks the end of the values.
 */
package com.sun.jme.toolkit.ui.util;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import javax.swing.JLabel;

public class PropertyLabel extends JLabel {

    private Object object;
    private String property;

    public PropertyLabel() {

    }

    public void setObject( final Object object) {
        this.object = object;
    }

    public void setProperty( final String property) {
        this.property = property;
    }

    /**
     * Calls the indexed getter with increasing indices until it throws
     * IllegalArgumentException, and shows the joined values.
     */
    public void start() throws Exception {
        int c = 0;
        StringBuilder s = new StringBuilder();
        try {

            while( true ) {
                // The getter must take an int and return a String, or a ClassCastException
                // escapes; a missing getter throws NoSuchMethodException straight out.
                final String value = (String) object.getClass().getMethod( getterName( property ), int.class ).invoke(
                        object, c++ );
                // The joiner is added only between values, so a getter answering for indices 0 and
                // 1 with "a" and "b" gives "a / b".
                if( s.length() > 0 ) {
                    s.append( " / " );
                }
                s.append( value );
            }

        } catch( InvocationTargetException e2 ) {
            // Reflection wraps the getter's exception, so the cause is checked; if index 0 already
            // fails, the text becomes empty. Any other cause is rethrown.
            if( e2.getCause() instanceof IllegalArgumentException ) {
                setText( s.toString() );
            } else {
              throw e2;
            }
        }
    }

    /**
     * For example "name" becomes "getName".
     */
    private static String getterName( String fieldName ) {
        return "get" + capitalize( fieldName );
    }

    static String capitalize( String name ) {
        // A null or empty name is returned unchanged.
        if( name == null || name.length() == 0 ) {
            return name;
        }
        // Locale.ENGLISH keeps upper-casing independent of the default locale, where rules such as
        // Turkish dotted i would change the getter name.
        return name.substring( 0, 1 ).toUpperCase( Locale.ENGLISH ) +
                name.substring( 1 );
    }


}
