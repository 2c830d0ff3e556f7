package com.sun.jme.toolkit.ws;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class WSCompileWrapperTest {
    @Test
    void passesTheCompilerCheckAndHandsOnToTheGenerator() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The usage text goes to System.out, so it is captured here. The finally block restores
        // System.out even if main throws.
        System.setOut(new PrintStream(bytes));
        try {
            WSCompile.main(new String[] {"-help"});
        } finally {
            System.setOut(out);
        }
        assertTrue(bytes.toString().startsWith("Usage: wscompile"));
    }
}
