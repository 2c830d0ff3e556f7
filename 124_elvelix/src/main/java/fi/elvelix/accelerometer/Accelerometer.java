/*
 * Calibrates an accelerometer's mounting orientation and relays its samples to registered
 * handlers. A singleton first gets its logger, command link and file store from load, and its
 * limits from loadSettings. initialize reads the sensor status, sends a mode configuration and may
 * start run on a background thread. While that thread runs, onRecord counts qualifying changes in
 * two sample quantities. The thread waits for enough of them, collects waveform snapshots,
 * estimates a rotation matrix, saves it to a rotating result file and applies it to the sensor.
 * Once calibrated, onRecord watches samples for signs that the unit was moved, and calibrateAcc
 * applies an externally supplied matrix after stopping any auto calibration.
 */
package fi.elvelix.accelerometer;

import fi.calnovan.collect.ObjectArrayList;
import org.apache.commons.logging.Log;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.atcommand.frame.Frame;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IProperty;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.protocol.message.CalibrationCommand;
import fi.elvelix.protocol.message.SensorStatus;
import fi.elvelix.protocol.message.WaveformData;

import java.io.IOException;
import java.io.OutputStream;

public final class Accelerometer implements OrientationListener, SampleHandler, Runnable 
{
    private static Accelerometer instance;
    private static ObjectArrayList listeners;
    private static Log logger;
    private static ICopDriver sensorLink;
    private static Thread thread;
    private static IFileUtil storage;

    /**
     * Last state set by createStateEvent; the code treats nonzero low two bits ((state & 3) != 0)
     * as auto calibration running.
     */
    private int state = 0;  
    
    // used for auto calibration
    private int sampleRate;
    /**
     * Frequency used when applying a calibration; zero makes applyCalibration clear mode bit 2,
     * nonzero sets it and sends this value as the mode.
     */
    private int sampleFreq;
    /**
     * Bits 2-3 of status byte 2, read by updateCalibration; 1 means the sensor reports a stored
     * calibration, which drives initialize and applyCalibration.
     */
    private int calibrationType = 0;   
    private int sampleCount; // samples to send
    private int sampleIndex = 0; // sended sample count
    /**
     * Holds sampleCount waveform snapshots collected by run; saveResult nulls each entry after
     * writing it.
     */
    private WaveformData[] samples;
    private int pendingSamples;
    /**
     * Qualifying samples seen during auto calibration; non-qualifying ones decrement it down to
     * zero, and run needs at least 50.
     */
    private int validSamples;
    private int speedChanges;
    private static int speedMinCount = 1;
    /**
     * Settings value is multiplied by 10, so "12" gives 120; it is both the minimum change counted
     * and part of the lower bound for counting at all.
     */
    private static int speedChangeLimit = 100;    
    private static int minSpeed = 5;
    private int headingChanges;  
    private int lastHeading = -1;
    private static int headingMinCount = 1;
    /**
     * Settings value is multiplied by 100 and compared against angle differences on a 36000-step
     * circle.
     */
    private static int headingLimit = 1500; // 15 degrees
    /**
     * Millisecond deadlines of the current heading and speed windows; -1 makes the first
     * qualifying sample start a new window.
     */
    private long headingDeadline;
    private long speedDeadline;
    /**
     * Settings value is multiplied by 1024, so "30" gives a 30720 ms window.
     */
    private int windowMs;  
    private int lastSpeed = -1;
    /**
     * Previous sample, used to compute the getHeading difference in the placement check; it is
     * replaced after every onRecord call.
     */
    private static SampleData lastSample;
    /**
     * Mode bitmask last sent successfully; bit 1 marks enabled, 8 forced recalibration and 16 a
     * period being sent.
     */
    private int mode;
    private int resultIndex;
    /**
     * True while no auto calibration is running; run clears it and calibrateAcc sets it before
     * interrupting the thread.
     */
    private boolean stopRequested = true;
    /**
     * Placement fault counters, reset on every state event so displacement counting restarts after
     * each state change.
     */
    private int zFaults = 0;
    private int xFaults = 0;
    /**
     * Armed when a calibration is in place and cleared once a displacement event is sent, so the
     * event is sent once per calibration.
     */
    private boolean calibrationPending;
    private IResourceUtil settings;
    private int accelLimit;
    private int zLimit;
    private int xLimit;
    private int gpsXLimit;
    private int faultLimit;
    private float zAxisScale = 1f;
    private float lpfAlpha = 0.0f;
    private byte[] calibrationData;
    /**
     * State that run restores when it stops or fails; calibrateAcc sets 5 before interrupting.
     */
    private int restoredState;
    private boolean forceRecalibrate;

    /**
     * Constructor.
     */
    private Accelerometer()
    {
        // Defaults used until loadSettings overrides them from the settings store.
        sampleRate = 1;
        sampleCount = 2;
        samples = new WaveformData[sampleCount];        
        windowMs = 30000;
        accelLimit = 1000;
        zLimit = 850;        
        xLimit = 180;
        gpsXLimit = 100;
        faultLimit = 20;
        // The handler list is static but created here, so getInstance must run before
        // setSampleHandler.
        listeners = new ObjectArrayList(2, 1); 
    }
    
    /**
     * Sets logger and accelerator message link, has to be called before call to getInstance().
     * @param l - logger
     * @param c - message link        
     * @param fs - file store
     */
    public static void load(Log l, ICopDriver c, IFileUtil fs)
    {
        logger = l;
        sensorLink = c;
        storage = fs;
    }
    
    public final void loadSettings(IResourceUtil newSettings)
    {          
        settings = newSettings;
        // Same object as settings; if it is null, every getProperty call in the readers throws,
        // and each field keeps its previous value.
        IProperty kv = newSettings;
        if (settings != null)
        {
            settings.load();
        }
        
        zAxisScale = readFloat("ACC_Z_axis_scale", kv, zAxisScale);
        lpfAlpha = readFloat("ACC_LPF_alpha", kv, lpfAlpha);
        speedMinCount = readInt("ACC_speedCounter", kv, speedMinCount, 1);
        speedChangeLimit = readInt("ACC_speedChangeLimit", kv, speedChangeLimit, 10);
        headingMinCount = readInt("ACC_headingCounter", kv, headingMinCount, 1);
        headingLimit = readInt("ACC_headingLimit", kv, headingLimit, 100);
        String maxCost;
        // An unparsable fMax value is ignored and the estimator threshold stays unchanged.
        if (kv != null && (maxCost = kv.getProperty("fMax")) != null)
        {
            try
            {
                AttitudeEstimator.setCostThreshold(Integer.parseInt(maxCost));
            }
            catch (Exception e)
            {
            }
        }
        int numSamples;
        // The sample array is reallocated only when the count changes, which discards any
        // snapshots already held.
        if ((numSamples = readInt("ACC_numSamples", kv, sampleCount, 1)) != sampleCount)
        {
            sampleCount = numSamples;   
            samples = new WaveformData[sampleCount];
        }
        windowMs = readInt("ACC_headingWindow", kv, windowMs, 1024);
        accelLimit = readInt("ACC_Limit_mG",kv,accelLimit,1);
        // The fallback here is 0 rather than the current value, so a missing key resets sampleFreq
        // to zero on every load.
        sampleFreq = readInt("ACC_Sample_freq",kv,0,1);
        
        faultLimit = readInt("INSPECTION_COUNTER_LIMIT", kv, faultLimit, 1);
        xLimit = readInt("INSPECTION_X", kv, xLimit, 1);        
        zLimit = readInt("INSPECTION_Z", kv, zLimit, 1);
        gpsXLimit = readInt("INSPECTION_X_GPS", kv, gpsXLimit, 1);
        
        if (settings != null)
        {
            // Persists the values the readers wrote back.
            settings.store(true);
        }                    
    }
    
    /**
     * Returns instance of accelerometer.<br>
     * load has to be called first.
     * @return the instance
     */
    public static Accelerometer getInstance()
    {
        if (instance == null)
        {
            instance = new Accelerometer();
        }
        return instance;
    }
    
    /**
     * Parses the key and scales it by factor; for "3" and factor 1024 it returns 3072 and writes
     * "3" back. On a missing or invalid key it returns the given default and writes nothing.
     */
    private int readInt(String s, IProperty store, int value, int factor) 
    {
        try
        {
            value = Integer.parseInt(store.getProperty(s)) * factor;
            if (settings != null)
            {
                settings.setProperty(s, Integer.toString(value/factor));
            }
        }
        catch (Exception e)
        {
        }
        return value;
    }
    
    /**
     * Same as readInt without scaling; any parse failure returns the given default.
     */
    private float readFloat(String s, IProperty store, float value) 
    {
        try
        {
            value = Float.parseFloat(store.getProperty(s));
            if (settings != null)
            {
                settings.setProperty(s, Float.toString(value));
            }
            
        }
        catch (Exception e)
        {
        }
        return value;
    }
 
    public final void initialize(boolean enabled, boolean doAutoCalibration, boolean calibrate)
    {
        boolean startAutoCalibration = false;
        // Run first so that mode and calibrationType reflect the sensor before the new mode is
        // compared.
        boolean calibrationUpdateNeeded = updateCalibration();  
        try
        {
            if (storage.exists("a:/acc/acc.cfg"))
            {
                try
                {
                    // Byte 1 of the config file holds the next result file number written by
                    // saveResult; on any read failure the previous index is kept.
                    resultIndex = (storage.loadAsBytes("a:/acc/acc.cfg", 0, 4)[1] & 0xff);
                }
                catch (Exception e)
                {}               
            }
        }
        catch (Exception e)
        {
        }
        
        int newMode = 0;
        // A stored calibration skips auto calibration and only sets mode bit 4 when auto
        // calibration is allowed; otherwise bits 2 and 4 are set and the calibration thread is
        // started.
        if (calibrationType == 1)
        {
            calibrationPending = true;
            if (doAutoCalibration)
            {            
                newMode = 4;
            }
            notifyState(ACC_ORIENTATION_CALCULATED); // auto calibration is not started when already calibrated
        }
        else
        {
            notifyState(ACC_ORIENTATION_NOT_CALCULATED);
            if (doAutoCalibration)
            {
                newMode = 6;
                startAutoCalibration = true;
            }
        }        
        if (enabled)
        {
            newMode |= 1;
        }
        if (calibrate)
        {
            forceRecalibrate = true;
        }
        // The configuration is sent only when the mode or the sensor settings differ. For example,
        // no calibration, auto calibration allowed and enabled gives 6 | 1 = 7.
        if (newMode != mode || calibrationUpdateNeeded)
        {
            sendConfig(newMode, sampleFreq);
        }
        if (startAutoCalibration)
        {
            // Skipped when auto calibration is already running.
            if ((state & 3) == 0)
            {
                // Clears bit 4 and sets bit 2 at sampleRate while collecting; with mode 7 this
                // sends 3 at rate 1.
                sendConfig(mode & ~4 | 2, sampleRate);
                // Only one calibration thread may exist; run clears the reference when it ends.
                if (thread!= null)
                {
                    logger.info("[ACC] err: Thread exists");
                    return;
                }
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    public final void onRecord(SampleData s)
    {    
        if (listeners == null) 
        {
            logger.error("[ACC] Exception listeners null"); 
        }
        // Each handler runs in its own try block, so one failing handler does not stop the others
        // or the checks below.
        for (int i = 0; i < listeners.size();i++)
        {
            try 
            {
                ((SampleHandler)listeners.get(i)).onRecord(s);
            }
            catch (Exception e) 
            {
                logger.error("[ACC] Exception listener"); 
            } 
        }
        
        // check vehicle placement change
        try
        {
            // Placement checking applies only while the state is ACC_ORIENTATION_CALCULATED.
            if (state == ACC_ORIENTATION_CALCULATED.intValue())
            {
                int z;
                // A low Z adds 2 and a good Z subtracts 1, so the counter grows only when more
                // than one sample in three is faulty.
                if ((z = s.getSample(2)) < zLimit)
                {      
                    zFaults += 2;
                    if (zFaults > 4)
                    {
                        logger.warn("Z-value faulty:"+z);
                    }
                }
                else             
                {
                    zFaults--;
                }
                // A rise in getHeading beyond gpsXLimit while X stays below xLimit, or a fall
                // beyond it while X stays above -xLimit, counts as an X fault.
                int gpsDelta = s.getHeading() - lastSample.getHeading();
                int x = s.getSample(0);
                if (gpsDelta > gpsXLimit && x < xLimit)
                {     
                    if (xFaults > 4)
                    {
                        logger.warn("X-value faulty:"+x+" gps:"+gpsDelta);
                    }
                    xFaults++;
                }
                else if (gpsDelta < -gpsXLimit && x > -xLimit)
                {
                    if (xFaults > 4)
                    {
                        logger.warn("X-value faulty:"+x+" gps:"+gpsDelta);
                    }
                    xFaults++;
                }
                else if (s.getHeading() > 100)
                {
                    xFaults--; // moving, no x fault detected
                }
                boolean placementChanged = false;
                // With faultLimit 20 and no X faults, 11 consecutive low Z samples give 22 and
                // mark a placement change.
                if ((xFaults + zFaults) > faultLimit) 
                {
                    placementChanged = true;
                }
                else
                {
                    // Counters are clamped at zero only while below the limit, so a stream of good
                    // samples cannot bank credit.
                    if (xFaults < 0)
                    {
                        xFaults = 0;
                    }
                    if (zFaults < 0)
                    {
                        zFaults = 0;
                    }
                }
                if (placementChanged && calibrationPending)
                {
                    calibrationPending = false;
                    SimpleEvent placementEvent = new SimpleEvent(40, 109757585, IEvent.SYSTEM_INFO_EVENT_CAUSE_ACC_DISPLACEMENT, null);
                    sensorLink.dispatchEvent(placementEvent);
                }
            }
        }
        catch (Exception e)
        {
            logger.error("[ACC] Exception placement change");    
        }
        // Updated even when the placement check threw, so the next difference uses this sample.
        lastSample = s;
        
        // check calibration conditions
        try
        {
            // Calibration counting is done only while auto calibration runs.
            if ((state & 3) == 0)
            {
                return;
            }            
            // A sample qualifies when getSampleCount is positive and getSatelliteCount is at least
            // minSpeed.
            if (s.getSampleCount() > 0 && s.getSatelliteCount() >= minSpeed)
            {                
                // Changes are tracked only when getHeading exceeds the smaller of speedChangeLimit
                // and 100.
                if (s.getHeading() > Math.min(speedChangeLimit, 100))
                {
                    int speed = s.getHeading();
                    // An expired window starts a new one with this value as baseline. Inside the
                    // window, with limit 100, a baseline of 300 and a value of 420, the difference
                    // of 120 counts a change and restarts the window.
                    if (speedDeadline < System.currentTimeMillis())
                    {
                        speedDeadline = System.currentTimeMillis() + windowMs;                
                        lastSpeed = speed;
                    }                  
                    else if (Math.abs(lastSpeed - speed) > speedChangeLimit)
                    {
                        speedChanges++;
                        lastSpeed = speed;
                        speedDeadline = System.currentTimeMillis() + windowMs;
                    }
                    int heading = s.getAltitude();
                    if (headingDeadline < System.currentTimeMillis())
                    {
                        headingDeadline = System.currentTimeMillis() + windowMs;
                        lastHeading = heading;
                    }
                    else
                    {
                        int headingDiff;
                        // Differences are wrapped on a 36000 circle: 35900 against 100 gives
                        // 35800, which becomes 200.
                        if ((headingDiff = Math.abs(heading - lastHeading)) > 18000)
                        {
                            headingDiff = 36000 - headingDiff;
                        }
                        if (headingDiff > headingLimit)
                        {
                            headingChanges++;
                            headingDeadline = System.currentTimeMillis() + windowMs;
                            lastHeading = heading;
                        }
                    }
                }
                // Counted for every qualifying sample, whether or not the change tracking above
                // ran.
                validSamples++;
            }
            else
            {
                if (validSamples > 0)
                {
                    validSamples--;
                }
            }                                        
        }
        catch (Exception e)
        {
            logger.error("[ACC] Exception checkLimits");    
        }
    }

    /**
     * Handlers are appended without a duplicate check, so one added twice is called twice.
     */
    public final void setSampleHandler(SampleHandler handler)
    {
        listeners.add(handler);
    }

    public final void calibrateAcc(float[] calibrationMatrix)
    {
        // stop running auto calibration
        if ((state & 3) != 0)
        {
            // The interrupted run notifies this state before the new matrix is applied.
            restoredState = 5;
            stopRequested = true;
            try
            {
                thread.interrupt();
            }
            catch (Exception e)
            {
            }
            try
            {
                // Gives the calibration thread time to react to the interrupt before the sensor is
                // reconfigured.
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }        
        }
        logger.info("ACC Calibration started");
        // On failure applyCalibration has already notified ACC_ORIENTATION_NOT_CALCULATED.
        if (applyCalibration(calibrationMatrix))
        {
            calibrationPending = true;
            notifyState(ACC_ORIENTATION_CALCULATED);   
        }
    }

    /**
     * The parameter shadows the field; the field is updated only after a successful send, together
     * with any added flag bits.
     */
    private void sendConfig(int mode, int freq)
    {
        CalibrationCommand command = new CalibrationCommand();
        if (forceRecalibrate)
        {
            mode |= 8;
        }
        // Bit 16 and the period are added only when accelLimit is positive and Frame.errorCount
        // exceeds 6.
        if (accelLimit > 0 && Frame.errorCount > 6)
        {
            mode |= 16;
            command.setPeriod(accelLimit);
        }
        command.setChannel(mode);
        command.setMode(freq);
        command.setThreshold(lpfAlpha);
        command.setScale(zAxisScale);
        if (send(command))
        {
            this.mode = mode;
        }      
    }
    
    /**
     * Any Throwable from the link is printed and reported as false, so callers only see success or
     * failure.
     */
    private static boolean send(ICopV1Command message)
    {
        try
        {  
            sensorLink.sendCommand(message);  
        }
        catch (Throwable th)
        {
            th.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Reads sensor configuration from sensor and updates calibration variables.  
     * @return true if calibration settings have changed
     */
    private boolean updateCalibration()
    {           
        // The status fields are read right after the send, and a failed send is not checked here.
        SensorStatus status = new SensorStatus();
        send(status);
        new CalibrationCommand().setScale(status.getScale());
        mode = status.getLength();
        // For example, a status byte of 0x04 gives (0x04 >> 2) & 3 = 1.
        calibrationType = status.getBuffer()[2] >> 2 & 3;
        if (calibrationType == 1)
        {
            status.getCalibrationMatrix();
            calibrationData = status.getRawMatrix();
        }
        else
        {
            calibrationData = null;
        }
        // A change is reported only when Frame.errorCount is at least 6 and at least one of the
        // period, scale or threshold differs from the local settings.
        if (Frame.errorCount >= 6 &&
            (accelLimit != status.getPeriod() ||
             zAxisScale != status.getScale() ||
             lpfAlpha != status.getThreshold()))
        {
            return true;
        }
        return false;
    }

    /**
     * Sends a calibration state event.
     * @param newState the new state
     */
    private void notifyState(Integer newState)
    {
        IEvent event = createStateEvent(newState);
        if (newState.equals(ACC_ORIENTATION_CALCULATED))
        {
            event.setDataObject(calibrationData);
        }
        sensorLink.dispatchEvent(event);
    }
    
    /**
     * Sets state and resets both fault counters as a side effect, so every state event restarts
     * placement counting.
     */
    private IEvent createStateEvent(Integer newState)
    {
        state = newState;      
        xFaults = 0;
        zFaults = 0;
        System.out.println("Sending calibration event, state:"+newState);
        return new SimpleEvent(38, 109757585, newState, null);       
    }

    /**
     * Sets new calibration values to sensor.
     * @param matrix
     * @return true if the calibration was applied
     */
    private boolean applyCalibration(float[] matrix)
    {
        CalibrationCommand command;
        (command = new CalibrationCommand()).setMatrix(matrix);
        // The mode field is changed before sending and stays changed even when the send fails.
        mode |= 4;
        if (sampleFreq == 0)
        {
            mode &= ~2;
        }
        else
        {
            command.setMode(sampleFreq);
            mode |= 2;
        }
        command.setChannel(mode);
        command.setThreshold(lpfAlpha);
        command.setScale(zAxisScale);
        boolean updateStatus = true;
        if (send(command))
        {
            try
            {
                // Waits before rereading the sensor status so that the new calibration can be
                // reported.
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            updateCalibration();
            // Success means only that the sensor reports calibration type 1 afterwards; a failed
            // send or any other type notifies failure.
            if (calibrationType == 1)
            {
                updateStatus = false;
            }
        }
        if (updateStatus)
        {
            notifyState(ACC_ORIENTATION_NOT_CALCULATED);
            logger.error("ACC Calibration FAILED");
            return false;
        }
        return true;
    }
    
    /**
     * Starts automatic calibration.
     */
    public final void run()
    {
        // Saved so that a stop or failure can return to the state held before calibration.
        restoredState = state;
        notifyState(ACC_CALCULATING_ORIENTATION);
        stopRequested = false;
        long startTime = System.currentTimeMillis();
        validSamples = 0;
        speedChanges = 0;
        headingChanges = 0;
        lastHeading = -1;
        headingDeadline = -1;
        speedDeadline = -1;
        lastSpeed = -1;
        sampleIndex = 0;
        sampleIndex = 0;
        pendingSamples = 0;
        // used to snap callibration samples during car movement
        WaveformData w = new WaveformData(true, false);
        try
        {
            // wait minimum time to start of calibration
            Thread.sleep(2000);
            while (true)
            {
                // With the default sampleRate of 1, the counters are checked every 58 seconds.
                Thread.sleep(58000 / sampleRate);
                if (validSamples < 50)
                {                    
                    continue;
                }
                // Not enough speed or heading changes: every counter and window is reset, and
                // qualification starts over.
                if (speedChanges < speedMinCount || headingChanges < headingMinCount)
                {
                    speedDeadline = -1;
                    lastSpeed = -1;
                    headingDeadline = -1;
                    lastHeading = -1;
                    validSamples = 0;
                    speedChanges = 0;
                    headingChanges = 0;
                    continue;
                }
                send(w);
                // With the default sampleCount of 2, two accepted rounds end collection.
                samples[sampleIndex++] = w;
                if (sampleIndex >= sampleCount)
                {
                   break;                 
                }
                // A new object is needed because the previous one is kept in samples.
                w = new WaveformData(true, false);
            }
        }
        catch (InterruptedException e)
        {
            // interrupted by a stop request
            if (stopRequested)
            {
                // A requested stop restores the saved state and ends the thread without
                // estimating.
                notifyState(new Integer(restoredState));
                thread = null;
                return;
            }
        }
        // calibration
        if (!stopRequested)
        {
            try
            {
                AttitudeEstimator estimator = new AttitudeEstimator();
                WaveformData samples[] = this.samples;
                float[] rotationMatrix;
                if ((rotationMatrix = estimator.estimate(samples)) != null)
                {  
                    byte[] rotationData = Accelerometer.toBytes(rotationMatrix);
                    // Saved before applying, so the result file exists even if the sensor rejects
                    // the matrix.
                    saveResult(rotationData, samples);
                    logger.info("freeMem:"+Runtime.getRuntime().freeMemory());
                    if (applyCalibration(rotationMatrix))
                    {
                        calibrationPending = true;
                        // Built directly instead of through notifyState so the event carries the
                        // new rotation bytes rather than the previous calibrationData.
                        IEvent event = createStateEvent(ACC_ORIENTATION_CALCULATED);
                        event.setDataObject(rotationData);
                        calibrationData = rotationData;
                        sensorLink.dispatchEvent(event);
                    }                   
                }
                else
                {
                    logger.info("ACC rotation not calculated");
                    // Resends the current mode and restores the previous state when no rotation
                    // could be estimated.
                    sendConfig(mode, sampleFreq);
                    notifyState(new Integer(restoredState));
                    thread = null;
                    return;
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                sendConfig(mode, sampleFreq);
                notifyState(new Integer(restoredState));
            }
            logger.info("end calibration, s:" + ((System.currentTimeMillis()-startTime)/1000));  
        }
        // When the state ends below ACC_ORIENTATION_CALCULATED, the field is reset to
        // restoredState without sending an event.
        if (state < ACC_ORIENTATION_CALCULATED.intValue())
        {
            state =  restoredState;
        }
        stopRequested = true;
        // Clearing the reference lets initialize start another calibration thread.
        thread = null;              
    }
    
    /**
     * Writes each float's IEEE 754 bits big-endian, 4 bytes per value; 1.0f gives 3F 80 00 00.
     */
    private static byte[] toBytes(float[] values)
    {
        byte bytes[] = new byte[values.length * 4];
        int pos = 0;
        for (int i = 0; i < values.length; i++)
        {
            int bits = Float.floatToIntBits(values[i]);
            bytes[pos++] = (byte)(bits >>> 24);
            bytes[pos++] = (byte)(bits >> 16);
            bytes[pos++] = (byte)(bits >> 8);
            bytes[pos++] = (byte)bits;
        }
        return bytes;
    }

    /**
     * Saves calculated rotation matrix into file.<p>
     * a:/acc/X.result file has following data:
     * 1 byte(version),1 byte(number of waveform samples),calculated rotation matrix,waveform samples, optional config 
     * @param m rotation matrix
     * @param w waveform samples
     */
    private void saveResult(byte[] m,WaveformData[] w)
    {
        // Indices wrap after 20, so files 0 to 20 are reused in rotation.
        if (resultIndex > 20)
        {
            resultIndex = 0;
        }
        OutputStream out = null; 
        try
        {
            String name = "a:/acc/"+(resultIndex++)+".result"; 
            if (storage.exists(name))
            {
                storage.delete(name);
            }
            out = storage.getOutputStream(name, 0); 
            out.write(1); // version 1  
            // The sample count is written as a single byte.
            out.write(w.length);
            // write rotation matrix
            out.write(m);

            for (int i = 0; i < w.length; i++)
            {
                out.write(w[i].getBuffer());
                // The array is the samples field itself, so the collected snapshots are released
                // here.
                w[i] = null;
            }
            if (settings != null)
            {
                settings.load();
                byte config[] = settings.toString().getBytes();
                // Optional config block: the marker 'P', a two-byte big-endian length, then the
                // settings text bytes.
                out.write('P');
                out.write(config.length >> 8);
                out.write(config.length);
                out.write(config);
                settings.store(true);
            }
            out.flush();
            Thread.sleep(100);  
            // store next result index into acc.cfg
            try
            {
                // Byte 1 holds the already incremented index, which initialize reads back as the
                // next file number.
                storage.saveAsBytes("a:/acc/acc.cfg", new byte[] {0,(byte)resultIndex,0,0,0},0);  
            }
            catch (Exception e)
            { 
            }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          logger.error("ACC:" + e);
        }
        finally
        {           
            // Closing also closes the store's file connection; close errors are ignored.
            if (out != null)
            try
            {                
                out.close();
                storage.closeStreamFileConnection();
            }
            catch (IOException e)
            {
            }
        }
    }
}
