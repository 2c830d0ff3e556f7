package com.sun.jme.toolkit.ws;

/**
 * Entry point that checks for the JDK compiler and then delegates to
 * com.sun.j2mews.sg.WSCompile.
 */
public class WSCompile {

    public static void main(String[] args) {
        try {
            // Only checks that javac's class can be loaded; a missing class means no JDK compiler.
            Class.forName("com.sun.tools.javac.Main");
        } catch (ClassNotFoundException e) { /* plain JRE */
            System.err.println("JDK tools.jar required for compilation is not on classpath. This is probably caused by the fact that you are using plain JRE (without JDK). Please correct your JAVA_HOME environment property and/or content of bin/java file in your SDK installation directory to point to JDK.");
            // Exit with status 1 so the delegate never runs without the compiler.
            System.exit(1);
        }
        com.sun.j2mews.sg.WSCompile.main(args);
    }
    
}
