package fi.elvelix.config.props;

import java.util.Enumeration;

/**
 * Helper in creating a prefix filter for enumerations.
 * Only strings starting with the given prefix will be drawn from the inner
 * enumeration.
 */
final class PrefixedEnumeration implements Enumeration {
    private Enumeration inner;
    private String prefix;
    private String next;
    
    /**
     * The owner argument is not stored; filtering uses only the prefix.
     */
    public PrefixedEnumeration(PrefixedProperties owner, Enumeration inner, String prefix) {
        this.inner = inner;
        this.prefix = prefix;
    }
    
    public final boolean hasMoreElements() {
        while (inner.hasMoreElements()) {
            String next = (String) inner.nextElement();
            // Matching keys are returned with the prefix removed, e.g. "root.a" with prefix
            // "root." gives "a".
            if (next.startsWith(prefix)) {
                this.next = next.substring(prefix.length());  
                return true;
            }
        } 
        // Also true when a value found earlier has not yet been taken by nextElement.
        if (next != null) {
            return true;
        } else 
            return false;
    }
    
    public final Object nextElement() {
        Object ret = next;
        // Returns null when the inner enumeration is exhausted instead of throwing
        // NoSuchElementException.
        if (next != null || hasMoreElements()) {
            ret = next;
            next = null;
        }
        return  ret;
    }
}
