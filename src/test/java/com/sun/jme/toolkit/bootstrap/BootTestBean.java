package com.sun.jme.toolkit.bootstrap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** Bean of the container test's module tree; records what the container did with it. */
public class BootTestBean {
    /**
     * Static and never cleared here, so beans and events from earlier container runs in the same
     * JVM remain. A bean with a repeated name replaces the earlier entry.
     */
    static final Map<String, BootTestBean> BEANS = new HashMap<>();
    static final List<String> EVENTS = new ArrayList<>();
    static Container mainContainer;

    /**
     * Plain fields that the container test reads directly after the run.
     */
    String name, title;
    int count, exitCode;
    Object ref, maybe, optional;
    File home;
    Map<String, Integer> sizes;
    BootTestBean extra;
    List<BootTestBean> children = new ArrayList<>();
    BootTestSettings settings;
    AtomicInteger returnCode;
    CountDownLatch shutdownLatch;

    public void setName(String name) { this.name = name; BEANS.put(name, this); }
    public void setTitle(String title) { this.title = title; }
    public void setCount(int count) { this.count = count; }
    public void setExitCode(int exitCode) { this.exitCode = exitCode; }
    public void setRef(Object ref) { this.ref = ref; }
    public void setMaybe(Object maybe) { this.maybe = maybe; }
    public void setOptional(Object optional) { this.optional = optional; }
    public void setHome(File home) { this.home = home; }
    public void setSizes(Map<String, Integer> sizes) { this.sizes = sizes; }
    public void setExtra(BootTestBean extra) { this.extra = extra; }
    public void addChild(BootTestBean child) { children.add(child); }
    public void setSettings(BootTestSettings settings) { this.settings = settings; }
    public void setReturnCode(AtomicInteger returnCode) { this.returnCode = returnCode; }
    public void setShutdownLatch(CountDownLatch shutdownLatch) { this.shutdownLatch = shutdownLatch; }

    public void create() { EVENTS.add(name + ":create"); }
    public void stop() { EVENTS.add(name + ":stop"); }
    public void destroy() { EVENTS.add(name + ":destroy"); }

    /**
     * Only a bean given a shutdownLatch ends the run. It needs settings and returnCode set as
     * well, and the exitCode it stores becomes the container's return value.
     */
    public void start() {
        EVENTS.add(name + ":start");
        if (shutdownLatch != null) {
            // what a bean such as the device manager does when it closes
            System.out.println("settings " + settings.value + " " + settings.count);
            returnCode.set(exitCode);
            shutdownLatch.countDown();
        }
    }

    /**
     * The container calls this static main(Container, String[]) of main.class, which lets the test
     * check which container it received.
     */
    public static void main(Container container, String[] args) { mainContainer = container; }
}
