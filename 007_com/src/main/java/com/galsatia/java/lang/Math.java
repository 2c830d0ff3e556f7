package com.galsatia.java.lang;

/**
 * The class Math contains methods for performing basic
 * numeric operations such as the usual trigonometric and 
 * transcendental functions.
 */



public final strictfp class Math{

/**
 * Not instantiable.
 */

private Math(){}



/**
 * Return the angle whose tangent is the quotient of two
 * specified double numbers.
 * The returned angle is in the range (-pi ,+pi).
 */

public static native double atan2(double y, double x);



/**
 * Returns the arc tangent of an angle, in the range (-pi/2 to +pi/2). 
 */

public static native double atan(double y);

}
