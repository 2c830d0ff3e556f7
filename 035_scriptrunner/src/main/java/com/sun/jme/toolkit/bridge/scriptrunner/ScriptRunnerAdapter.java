/*
 * Runs a script file through a JSR 223 engine chosen by the file's extension, on its own thread,
 * and reports the start and the outcome to registered listeners. start must run before startScript
 * because it creates the engine manager and JemmyAdapter. The emulator must be set before
 * startScript because it is exposed to the script beside the JemmyAdapter. The running flag,
 * listeners, script path and emulator are static, so every instance shares them.
 */
package com.sun.jme.toolkit.bridge.scriptrunner;

import com.sun.jme.toolkit.bridge.scriptrunner.jemmy.JemmyAdapter;
import com.sun.jme.toolkit.device.scriptrunner.api.ScriptListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.log4j.Logger;

/**
 * Implementation of ScriptRunner API that runs scripts supported by JSR223.
 * 
 */
public class ScriptRunnerAdapter implements ScriptRunnerAdapterMBean {

    private static final Logger LOGGER = Logger.getLogger(ScriptRunnerAdapter.class);
    private static String script;
    private static List<ScriptListener> listeners = new ArrayList<ScriptListener>();
    /**
     * Set by the Task thread when it begins and cleared in its finally block; startScript throws
     * while it is true.
     */
    private static boolean isRunning = false;
    private ScriptEngineManager scriptEngineManager;
    private JemmyAdapter jemmyAdapter;
    /**
     * Task resets this to false first, so listeners see true only when the script finishes and
     * leaves a Boolean true in its "result" variable.
     */
    private boolean result = true;
    private static ScriptingEmulator scriptingEmulator;

    public void setScriptingEmulator(ScriptingEmulator scriptingEmulator) {
        ScriptRunnerAdapter.scriptingEmulator = scriptingEmulator;
    }

    public void start() {
        scriptEngineManager = new ScriptEngineManager();
        jemmyAdapter = new JemmyAdapter();
    }

    /**
     * Throws if a script is running, if the file is missing or if no engine matches the extension;
     * after these checks, evaluation continues on a Task thread.
     */
    public void startScript(String script) throws Exception {

        if (isRunning) {
            throw new Exception("Script already running");
        }

        ScriptRunnerAdapter.script = script;

        File file = new File(script);
        if (!file.exists()) {
            throw new IOException(String.format("Script file \"%s\" doesn't exist.", script));
        }

        InputStream is = new FileInputStream(file);

        ScriptEngine se = scriptEngineManager.getEngineByExtension(getExtension(script));

        if (se == null) {
            List<ScriptEngineFactory> factories = scriptEngineManager.getEngineFactories();
            LOGGER.info("Available engines:");
            for (ScriptEngineFactory f : factories) {
                LOGGER.info(String.format("Name:\"%s\" Version:\"%s\" Language:\"%s\"", f.getEngineName(),
                        f.getEngineVersion(), f.getLanguageName()));
            }
            throw new IOException("Engine not found");
        }

        LOGGER.info("Found engine: " + se);

        exposeControlObjects(se);

        new Task(is, se).start();
    }

    private void notifyListenersScriptStarted() {
        for (ScriptListener l : listeners) {
            l.scriptStarted();
        }
    }

    private void notifyListenersScriptStopped() {
        for (ScriptListener l : listeners) {
            l.scriptFinished(result);
        }
    }

    public final void addScriptListener(ScriptListener listener) {
        listeners.add(listener);
    }

    public final void removeScriptListener(ScriptListener listener) {
        listeners.remove(listener);
    }

    class Task extends Thread {

        InputStream is;
        ScriptEngine engine;

        public Task(InputStream is, ScriptEngine se) {
            this.is = is;
            this.engine = se;
        }

        public void run() {

            isRunning = true;
            result = false;
            BufferedReader reader = null;
            try {
                notifyListenersScriptStarted();
                reader = new BufferedReader(new InputStreamReader(is));
                // If the script never sets "result", unboxing the null value throws
                // NullPointerException, which the generic catch logs, leaving result false.
                Object r = engine.eval(reader);
                LOGGER.debug(String.format("Engine %s returned:%s\n", engine, r));

                // gather results
                result = (Boolean) engine.get("result");
            } catch (ScriptException e) {
                LOGGER.error("Script failed!", e);
            } catch (Exception e) {
                LOGGER.error("Script failed!", e);
            } finally {
                // The flag is cleared before listeners run, so a listener can start another script
                // from scriptFinished.
                isRunning = false;
                notifyListenersScriptStopped();
                try {
                    reader.close();
                } catch (IOException e) {
                    LOGGER.warn(e);
                }
            }
        }
    }

    private void exposeControlObjects(ScriptEngine se) {
        se.put("ScriptingEmulator", scriptingEmulator);
        se.put("JemmyAdapter", jemmyAdapter);
    }

    /**
     * "tests/login.js" gives "js"; with no dot, lastIndexOf returns -1, so the whole string is
     * returned.
     */
    private String getExtension(String f) {
        return f.substring(f.lastIndexOf(".") + 1);
    }
}
