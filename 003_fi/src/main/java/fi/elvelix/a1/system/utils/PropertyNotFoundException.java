/*
 * Checked exception type whose two constructors, with and without a message, pass straight to
 * Exception.
 */
package fi.elvelix.a1.system.utils;

public class PropertyNotFoundException extends Exception {
   
	private static final long serialVersionUID = 5302450906966306726L;

	public PropertyNotFoundException() {
       super();
	}
    
    public PropertyNotFoundException(String s) {
        super(s);
    }
}
