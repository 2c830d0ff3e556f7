// Stand-in for the device runtime's command-line interface: a TCP shell, one line per command.
package com.oracle.midp.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Shell {
    private final int port;
    private final CommandRegistry registry;

    Shell(int port, CommandRegistry registry) {
        this.port = port;
        this.registry = registry;
    }

    /** Listens on the port and serves each client in its own thread. */
    public void start() throws IOException {
        final ServerSocket server = new ServerSocket(port);
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    new Thread(() -> serve(client), "cli-session").start();
                }
            } catch (IOException ignore) {
            }
        }, "cli-shell-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket client) {
        try (Socket s = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
             PrintStream ps = new PrintStream(s.getOutputStream(), true)) {
            OutputWriter out = text -> ps.print(text + "\r\n");
            String line;
            while ((line = in.readLine()) != null) {
                String[] params = line.trim().split("\\s+");
                if (params[0].isEmpty()) {
                    continue;
                }
                if ("exit".equals(params[0])) {
                    break;
                }
                execute(params, out);
            }
        } catch (IOException ignore) {
        }
    }

    void execute(String[] params, OutputWriter out) {
        if ("help".equals(params[0])) {
            for (Command c : registry.getCommands()) {
                out.line(c.getHelpMessage());
            }
            out.line("help : this list; exit : close the session");
            return;
        }
        Command command = registry.getCommand(params[0]);
        if (command == null) {
            out.line("Unknown command: " + params[0] + ". Type help for the list of commands.");
            return;
        }
        try {
            command.execute(params, out);
        } catch (RuntimeException e) {
            out.line(params[0] + " failed: " + e);
        }
    }
}
