package com.oracle.midp.ams.headless;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.midlet.MIDlet;

/** The MIDlets of the suite AmsTestHost builds; each reports on stdout. */
public class DemoMidlets {

    public static class Hello extends MIDlet {
        protected void startApp() {
            System.out.println("startApp " + getAppProperty("MIDlet-Name"));
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
            System.out.println("destroyApp " + getAppProperty("MIDlet-Name"));
        }
    }

    /** Answers one client of pipe://:echo:1.0 with "ack:" and what it sent. */
    public static class PipeServer extends Hello implements Runnable {
        protected void startApp() {
            // startApp returns at once. The blocking accept runs on its own thread.
            new Thread(this).start();
        }

        public void run() {
            try {
                StreamConnectionNotifier server = (StreamConnectionNotifier) Connector.open("pipe://:echo:1.0");
                System.out.println("pipe server open");
                // Only one client is served. After it, the notifier is closed.
                StreamConnection c = server.acceptAndOpen();
                String msg = c.openDataInputStream().readUTF();
                DataOutputStream out = c.openDataOutputStream();
                out.writeUTF("ack:" + msg);
                out.flush();
                c.close();
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Extending PipeServer keeps its startApp, so run below also runs on a new thread.
     */
    public static class PipeClient extends PipeServer {
        public void run() {
            try {
                StreamConnection c = (StreamConnection) Connector.open("pipe://*:echo:1.0");
                DataOutputStream out = c.openDataOutputStream();
                out.writeUTF("hello");
                out.flush();
                DataInputStream in = c.openDataInputStream();
                System.out.println("pipe client got " + in.readUTF());
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Computes for a while, then reads the page of the URL in the property demo.url, then ends. */
    public static class Worker extends PipeServer {
        protected void startApp() {
            // run is called on the caller's thread, so startApp returns only after the spin and
            // the fetch.
            run();
        }

        public void run() {
            try {
                System.out.println("worker " + spin(System.currentTimeMillis() + 500));
                HttpConnection c = (HttpConnection) Connector.open(System.getProperty("demo.url"));
                DataInputStream in = c.openDataInputStream();
                // The array is sized from the reported content length, and readFully fills it
                // completely.
                byte[] page = new byte[(int) c.getLength()];
                in.readFully(page);
                c.close();
                System.out.println("worker got " + new String(page));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This is reached after a failure too, so the MIDlet always ends.
            notifyDestroyed();
        }

        static long spin(long until) {
            long n = 0;
            while (System.currentTimeMillis() < until) {
                // & binds tighter than |, so the added value is (hash & 1) | 1, which is always 1.
                // n counts the loop's passes.
                n += Long.toString(n).hashCode() & 1 | 1;
            }
            return n;
        }
    }
}
