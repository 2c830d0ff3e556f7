// Stand-in for the JSR 172 stub generator, which is not part of this build: it only reports that no stubs are generated.
package com.sun.j2mews.sg;

public class WSCompile {

    public static void main(String[] args) {
        if (args.length == 0 || args[0].equals("-help")) {
            System.out.println("Usage: wscompile [options] <configuration file>\n"
                    + "The JSR 172 stub generator is not included in this toolkit.");
            return;
        }
        System.err.println("wscompile: the JSR 172 stub generator is not included in this toolkit;"
                + " no stubs were generated for " + String.join(" ", args));
        System.exit(1);
    }
}
