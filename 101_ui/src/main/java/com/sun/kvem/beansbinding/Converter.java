package com.sun.kvem.beansbinding;

import java.math.BigDecimal;

/**
 * Converts values between the number and truth types that sensors and controls use.
 */
public final class Converter {

    private Converter() {
    }

    /**
     * Converts a Number or Boolean to Integer, BigDecimal or Boolean (a number is true when it is
     * not zero, true is 1). Null stays null.
     */
    public static Object defaultConvert(Object value, Class<?> type) {
        // Null, or a value already of the type, comes back unchanged, even for types not handled
        // below.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        BigDecimal number;
        if (value instanceof Boolean) {
            number = ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        } else if (value instanceof Number) {
            // Going through toString keeps a double's decimal form: 0.1 gives 0.1, not its binary
            // expansion. NaN and infinities fail here with a NumberFormatException.
            number = new BigDecimal(value.toString());
        } else {
            throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
        }
        if (type == BigDecimal.class) {
            return number;
        } else if (type == Integer.class) {
            // The fraction is dropped: 2.9 gives 2, -2.9 gives -2.
            return Integer.valueOf(number.intValue());
        } else if (type == Boolean.class) {
            // Scale does not count: 0.00 gives false.
            return Boolean.valueOf(number.signum() != 0);
        }
        throw new IllegalArgumentException("Cannot convert to " + type.getName());
    }
}
