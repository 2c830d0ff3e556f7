/*
 * Declares an empty public class with no fields or methods.
 */
package com.sun.jme.toolkit.deviceRegistry.rmi;

public class UserDirectoryManager {
}
