/*
 * Keeps one shared manager between a GPS position feed and an accelerometer driven through COP
 * commands. Position updates go to the registered listeners and feed two checks: a placement check
 * that raises a displacement event once a calibrated device stops matching GPS motion, and a
 * driving-condition check that gates calibration. calibrateAcc starts run on its own thread, which
 * waits for enough fixes with speed and heading changes, collects sensor samples, has
 * AutoCalibrate compute a rotation matrix and writes it to the COP. State is held mostly in static
 * fields, and setObjects must be called before getInstance is used.
 */
package fi.elvelix.a1.system.gps;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.cop.commands.CopAccConfigRead;
import fi.elvelix.a1.system.cop.commands.CopAccConfigWrite;
import fi.elvelix.a1.system.cop.commands.CopAccSensorData;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IProperty;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.a1.system.utils.SysTime;
import fi.calnovan.collect.ObjectArrayList;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.commons.logging.Log;

/**
 * Acc position management class that handles the COP communication.
 *
 */
public class AccPositionManager implements IPositionListener,IAccPositionManager,Runnable{

	/**
	 * Static but not final: configure overwrites these, and every instance sees the change.
	 */
	private static int SPEED_COUNTER_LIMIT									=1;
	private static int SPEED_LIMIT											=100;
	private static int NUM_SATELLITES_LIMIT									=5;
	private static int HEADING_COUNTER_LIMIT								=1;
	/**
	 * Heading units are hundredths of a degree, so 1500 needs a 15 degree turn within the time
	 * window.
	 */
	private static int HEADING_LIMIT										=1500;
	private static final int ACC_FILE_VERSION								=0;

	private static Log m_log;
	private static ICopDriver m_cop;
	private static ObjectArrayList m_listeners;
	private static AccPositionManager me;
	private static IPosition m_latestPos;
	/**
	 * Calibration sampling rate; run sleeps 58000 divided by this value, so it must not be zero.
	 */
	private int m_calibrationFrequency = 1;
	private int m_requestedSamplingFrequency;
	/**
	 * Config bits last accepted by the COP: 1 enables the accelerometer, 2 enables sampling, 4
	 * applies the matrix, 8 and 0x10 are added in doSettings.
	 */
	private int m_accSettings;
	private static Thread calibrationThread;
	private static IFileUtil m_file;
	/**
	 * Holds the status value of the last event sent through prepareEvent; a nonzero value in its
	 * low two bits is treated as calibration in progress.
	 */
	int m_calibrationState=0;
	/**
	 * Two-bit field read from the COP; 1 means a matrix is stored there.
	 */
	private int m_matrixStored=0;
	private int m_numSamples=0;
	private float[] m_matrix;
	
	//Position and environment checks
	int m_sampleEvaluationPositionCounter;
	private int m_headingCounter;
	private int m_speedCounter;
	private int m_startHeading=-1;
	/**
	 * Millisecond end of the current heading window; -1 or any past time makes the next reading
	 * open a new window.
	 */
	private long headingTimeStamp;
	private long speedTimeStamp;
	/**
	 * Milliseconds; a configured value is multiplied by 1024, so a setting of 30 gives 30720.
	 */
	private int HEADING_TIME_WINDOW=30*1000;
	private int m_startSpeed=-1;
	public final String PATH="a:/acc/";

	/**
	 * Index of the next result file, kept across restarts through acc.cfg.
	 */
	private int m_roundRobinResult;
	/**
	 * True when no calibration thread should run; cancelCalibration sets it so that run treats an
	 * interrupt as a cancel.
	 */
	private boolean m_exit=true;
	private int m_falsePositionCounterZ=0;
	private int m_falsePositionCounterX=0;
	/**
	 * Allows only one displacement event until a new calibration or initialize sets it true again.
	 */
	private boolean m_placementGood;
	private int MAX_SAMPLES=2;
	/**
	 * Samples gathered by run; reallocated, and so emptied, when configure changes MAX_SAMPLES.
	 */
	private CopAccSensorData[] mySamples=new CopAccSensorData[MAX_SAMPLES];
	private int samplesToCollect;
	private int samplesCollected;
	private IResourceUtil store;
	private int m_accLimit=1000;
	private int INSPECTION_Z=850;
	private int INSPECTION_X=180;
	private int INSPECTION_X_GPS=100;
	private int INSPECTION_COUNTER_LIMIT=20;
	private float Z_AXIS_SCALE=1.0f;
	private float LPF_ALPHA=0.0f;

	private static final int STORED_RESULTS=20;
	private byte[] m_matrixBytes;
	private int oldCalibrationValue;
	boolean m_accHbRa;
	
	/**
	 * The listener list is static, so creating a new instance after release replaces it with an
	 * empty one.
	 */
	private AccPositionManager(){
		m_listeners= new ObjectArrayList(2,1);
	}

	/**
	 * Sets the Log, Copdriver and IFileUtil objects
	 * @param log
	 * @param CopDriver
	 * @param fileUtil
	 */
	public static void setObjects(Log log,ICopDriver CopDriver,IFileUtil fileUtil){
		m_log=log;
		m_cop=CopDriver;
		m_file=fileUtil;
	}
	
	/**
	 * Allows setting different configuration than default
	 * @param resources
	 */
	public void setConfiguration(IResourceUtil resources) {
		// The store is set before configure so that configure writes the parsed values back into
		// it.
		this.store=resources;
		configure(this.store);
	}
	/**
	 * Returns the AccPositionManager object
	 * @return
	 */
	public static AccPositionManager getInstance(){
		if (me==null){
			me=new AccPositionManager();
		}
		return me;
	}
	/**
	 * Dereferencing all objects and foreign threads
	 */
	public void release(){
		// The result-file index is saved before the references are cleared, because
		// writeAccFlashStatus needs m_file.
		writeAccFlashStatus();
		me=null;
		m_log=null;
		m_cop=null;
		m_listeners=null;
		m_latestPos=null;
		if (calibrationThread!=null){
			calibrationThread.interrupt();
			calibrationThread=null;
		}
	}

	/**
	 * Sets the configuration values from the configuration file
	 * @param confProps
	 */
	public void configure(IProperty confProps) {
		// The store is loaded first and saved at the end, so each value found in confProps is
		// persisted by get or getFloat.
		if (store!=null){
			store.load();
		}
		Z_AXIS_SCALE=getFloat("ACC_Z_axis_scale", confProps, Z_AXIS_SCALE);
		LPF_ALPHA=getFloat("ACC_LPF_alpha", confProps, LPF_ALPHA);
		// The last argument scales the raw value: ACC_speedChangeLimit "12" gives 120, which
		// printStatus shows as 12 km/h.
		SPEED_COUNTER_LIMIT=get("ACC_speedCounter",confProps,SPEED_COUNTER_LIMIT,1);
		SPEED_LIMIT=get("ACC_speedChangeLimit",confProps,SPEED_LIMIT,10);
		HEADING_COUNTER_LIMIT=get("ACC_headingCounter",confProps,HEADING_COUNTER_LIMIT,1);
		HEADING_LIMIT=get("ACC_headingLimit",confProps,HEADING_LIMIT,100);
		if (confProps!=null){
			String str=confProps.getProperty("fMax");
			if (str!=null){
				try{
					// Any parse failure leaves the AutoCalibrate limit unchanged.
					AutoCalibrate.setFMax(Integer.parseInt(str));
				}catch (Exception e) {
				}
			}
		}
		
		// A changed sample count reallocates the sample array, which discards samples already
		// collected.
		int newMax=get("ACC_numSamples",confProps,MAX_SAMPLES,1);
		if (newMax!=MAX_SAMPLES){
			MAX_SAMPLES=newMax;
			mySamples=new CopAccSensorData[MAX_SAMPLES];
		}
		
		HEADING_TIME_WINDOW=get("ACC_headingWindow",confProps,HEADING_TIME_WINDOW,1024);
		m_accLimit=get("ACC_Limit_mG",confProps,m_accLimit,1);
		// Defaults to 0 on each call, so a missing key turns requested sampling off.
		m_requestedSamplingFrequency=get("ACC_Sample_freq",confProps,0,1);
		INSPECTION_COUNTER_LIMIT=get("INSPECTION_COUNTER_LIMIT",confProps,INSPECTION_COUNTER_LIMIT,1);
		INSPECTION_X=get("INSPECTION_X",confProps,INSPECTION_X,1);
		INSPECTION_Z=get("INSPECTION_Z",confProps,INSPECTION_Z,1);
		INSPECTION_X_GPS=get("INSPECTION_X_GPS",confProps,INSPECTION_X_GPS,1);
		if (store!=null){
			store.store(true);
		}
	}
	/**
	 * Returns the parsed value times divider, or defVal when the key is missing, confProps is null
	 * or the text is not an integer; the store keeps the unscaled number.
	 */
	private int get(String key,IProperty confProps,int defVal,int divider){
		int val=defVal;
		try{
			val=Integer.parseInt(confProps.getProperty(key))*divider;
			if (store!=null){
				store.setProperty(key, Integer.toString(val/divider));
			}
		}catch (Exception e) {
		}
		return val;
	}
	/**
	 * Same as get but without scaling, for float settings.
	 */
	private float getFloat(String key,IProperty confProps,float defVal){
		float val=defVal;
		try{
			val=Float.parseFloat(confProps.getProperty(key));
			if (store!=null){
				store.setProperty(key, Float.toString(val));
			}
		}catch (Exception e) {
		}
		return val;
	}

	/**
	 * Initializing of the ACC
	 * Reads the stored configuration, applies the settings and starts calibration if needed
	 * @param doAcc
	 * @param doCalibration
	 * @param accHbRa
	 */
	public void initialize(boolean doAcc,boolean doCalibration,boolean accHbRa) {
		// The COP configuration must be read first, since it sets m_matrixStored and
		// m_accSettings, which the decisions below use.
		boolean certainConfigChanged=readAccConfiguration();
		readAccFlashStatus();
		int accConf=0;
		boolean startCalibrate=false;
		// With a stored matrix, a calibration request only sets the apply bit 4; without one it
		// sets bits 4 and 2 and starts a new calibration, so doAcc and doCalibration together with
		// no matrix give 7.
		if (m_matrixStored==1){
			m_placementGood=true;
			if (doCalibration){
				accConf|=4;
			}
			sendEvent(ACC_ORIENTATION_CALCULATED);
		}else{
			sendEvent(ACC_ORIENTATION_NOT_CALCULATED);
			if (doCalibration){
				accConf|=6;
				startCalibrate=true;
			}
		}
		if (doAcc){
			accConf|=1;
		}
		if (accHbRa){
			m_accHbRa=true;
		}
		// Settings go to the COP only if the bits differ from what it reports, or if the limit, Z
		// scale or alpha differ.
		if (accConf!=m_accSettings||certainConfigChanged){
			doSettings(accConf,m_requestedSamplingFrequency);
		}
		if (startCalibrate){
			calibrateAcc();
		}
	}

	/**
	 * Retrieves the new data from the GPS receiver.
	 *
	 * @param data - the data object that has been updated
	 */
	public void updatePosition(IPosition aData) {
		if (m_listeners==null){
			m_log.error("[ACC] Exception listeners null");
		}
		// Each listener call has its own try block, so one failing listener does not stop the
		// others.
		for (int i=0;i<m_listeners.size();i++){
			try{
				((IPositionListener)m_listeners.get(i)).updatePosition(aData);
			}catch (Exception e) {
				m_log.error("[ACC] Exception listener");
			}
		}
		try{
			// Placement is checked only in the calculated state, and before m_latestPos is
			// replaced, so detectPlacementChange compares against the previous fix.
			if (m_calibrationState==ACC_ORIENTATION_CALCULATED.intValue()){
				if (detectPlacementChange(aData)){
					if (m_placementGood){
						m_placementGood=false;
						SimpleEvent se= new SimpleEvent(40,109757585,
								IEvent.SYSTEM_INFO_EVENT_CAUSE_ACC_DISPLACEMENT,null);
						m_cop.dispatchEvent(se);
					}
				}
			}
		}catch (Exception e) {
			m_log.error("[ACC] Exception placement change");
		}
		m_latestPos = aData;

		try{
			// Driving conditions are counted only while calibration is in progress.
			if ((m_calibrationState&3)!=0){
				checkLimits(aData);
			}
		}catch (Exception e) {
			m_log.error("[ACC] Exception checkLimits");
		}
	}
	/**
	 * Treats indexes 3 to 5 as the upper bounds and 6 to 8 as the lower bounds for the three
	 * values at 0 to 2; true if any value falls outside its bounds.
	 */
	private boolean avgOutBounds(short[] avg){
		if (avg[0]>avg[3]||avg[0]<avg[6]){
			return true;
		}
		if (avg[1]>avg[4]||avg[1]<avg[7]){
			return true;
		}
		if (avg[2]>avg[5]||avg[2]<avg[8]){
			return true;
		}
		return false;
	}
	private void checkLimits(IPosition aData) {
		// A fix counts only with more than zero fix and at least NUM_SATELLITES_LIMIT satellites;
		// speed and heading are tracked only above min(SPEED_LIMIT, 100).
		if (aData.getCurrentFix()>0&&aData.getNumSatellites()>=NUM_SATELLITES_LIMIT){
			if (aData.getVelocity()>Math.min(SPEED_LIMIT,100)){
				checkSpeed(aData.getVelocity());
				checkHeading(aData.getHeading());
			}
			m_sampleEvaluationPositionCounter++;
		}else{
			if (m_sampleEvaluationPositionCounter>0){
				m_sampleEvaluationPositionCounter--;
			}
		}
	}
	/**
	 * Heading values range from 0 to 36000
	 * @param heading
	 */
	private void checkHeading(int heading) {
		// Opens a window with the current heading as reference; a turn beyond HEADING_LIMIT inside
		// the window counts once and opens a new window.
		if (headingTimeStamp<System.currentTimeMillis()){
			headingTimeStamp=System.currentTimeMillis()+HEADING_TIME_WINDOW;
			m_startHeading=heading;
		}else{
			int headingChange=Math.abs(heading-m_startHeading);
			// Takes the shorter way round the circle: 35000 against 1000 gives 34000, which
			// becomes 2000.
			if (headingChange>18000){
				headingChange=36000-headingChange;
			}
			if (headingChange>HEADING_LIMIT){
				m_headingCounter++;
				headingTimeStamp=System.currentTimeMillis()+HEADING_TIME_WINDOW;
				m_startHeading=heading;
			}
		}
	}

	private void checkSpeed(int speed) {
		// Works like checkHeading and shares its window length: a speed change larger than
		// SPEED_LIMIT within the window counts once and restarts it.
		if (speedTimeStamp<System.currentTimeMillis()){
			speedTimeStamp=System.currentTimeMillis()+HEADING_TIME_WINDOW;
			m_startSpeed=speed;
		}else{
			if (Math.abs(m_startSpeed-speed)>SPEED_LIMIT){
				m_speedCounter++;
				m_startSpeed=speed;
				speedTimeStamp=System.currentTimeMillis()+HEADING_TIME_WINDOW;
			}
		}
	}

	/**
	 * Adds the given PositionListener to a list of listeners.
	 *
	 * This listener will be notified periodically when new data is available from
	 * the GPS device.
	 *
	 * @param listener - the new listener to add
	 */
	public void setIPositionListener(IPositionListener listener) {
		m_listeners.add(listener);
	}

	/**
	 * Removes the given PositionListener from a list of listeners.
	 *
	 * It will no longer receive notifications when new data is available
	 *
	 * @param listener - the new listener to remove
	 */
	public void removeIPositionListener(IPositionListener listener) {
		for (int i=0;i<m_listeners.size();i++){
			if (listener.equals(m_listeners.get(i))){
				m_listeners.remove(i);
			}
		}
	}
	
	/**
	 * Returns true or false depending on whether ACC is enabled
	 */
	public boolean isAccEnabled() {
		// Reads the enable bit from the settings last accepted by the COP, not from the request.
		return (m_accSettings&1)!=0;
	}

	/**
	 * Cancels any calibration in progress
	 */
	public void cancelCalibration(){
		// m_exit must be set before the interrupt so that run restores the previous state; a null
		// thread throws, and the catch ignores it.
		m_exit=true;
		try{
			calibrationThread.interrupt();
		}catch (Exception e) {
		}
	}

	/**
	 * Internal and test use.
	 * Takes samples from ACC until maxSamples is reached
	 */
	public void takeSamples(int maxSamples){
		// A positive count makes run write samples to files and stop after that count plus one,
		// instead of computing a matrix.
		samplesToCollect=maxSamples;
		calibrateAcc();
	}

	/**
	 * Internal and test use.
	 * Deletes all samples
	 */
	public void deleteSamples(){
		deleteSamples(m_file);
	}
	/**
	 * Internal and test use.
	 * Returns stored samples
	 * @return
	 */
	public CopAccSensorData[] getSamplingData(){
		return mySamples;
	}
	
	/**
	 * Clears the current calibration matrix and configuration from COP
	 */
	public void clearCalibration(){
		// Refused while calibration runs; on success the local matrix is dropped, and the
		// not-calculated event is sent only if some state was set.
		if ((m_calibrationState&3)!=0){
			return;
		}
		CopAccConfigWrite cmd=new CopAccConfigWrite();
		cmd.setLPFAlpha(LPF_ALPHA);
		cmd.setZScale(Z_AXIS_SCALE);
		cmd.getBuffer()[1]|=(0xC);
		if (sendToCop(cmd)){
			m_matrix=null;
			m_matrixBytes=null;
			m_matrixStored=0;
			if (m_calibrationState!=0){
				m_calibrationState=0;
				sendEvent(ACC_ORIENTATION_NOT_CALCULATED);
			}
		}else{
			m_log.info("ACC Clear FAILED");
		}
	}

	/**
	 * Returns the sampling frequency, as different during calibration
	 */
	public int getSamplingFrequency() {
		// During calibration the COP samples at the calibration rate, whatever rate was requested.
		if ((m_calibrationState&3)!=0){
			return m_calibrationFrequency;
		}else{
			return m_requestedSamplingFrequency;
		}
	}

	/**
	 * Returns the last known position
	 */
	public IPosition getLatestPosition() {
		return m_latestPos;
	}

	/**
	 * Returns true or false depending on whether calibration matrix is set or not
	 */
	public boolean isCalibrated() {
		// Reflects bit 4 of the accepted settings, not whether a matrix is stored.
		return (m_accSettings&4)!=0;
	}

	/**
	 * Get current matrix
	 */
	public float[] getMatrix() {
		return m_matrix;
	}

	/**
	 * Enable or disable ACC.
	 */
	public void accEnable(boolean enable) {
		// A running calibration is cancelled before the accelerometer is turned off; turning it on
		// while calibrating keeps the calibration rate.
		if (!enable&&(m_calibrationState&3)!=0){
			cancelCalibration();
		}
		if (enable){
			int sampleFrq=m_requestedSamplingFrequency;
			if ((m_calibrationState&3)!=0){
				sampleFrq=m_calibrationFrequency;
			}
			doSettings(m_accSettings|1,sampleFrq);
		}else{
			doSettings(m_accSettings&~1,m_requestedSamplingFrequency);
		}
	}

	/**
	 * Enable or disable sampling
	 */
	public boolean enableSampling(int frq) {
		// The frequency is kept even when refused during calibration, so run applies it when it
		// restores settings.
		m_requestedSamplingFrequency=frq;
		if ((m_calibrationState&3)!=0){
			return false;
		}else{
			m_requestedSamplingFrequency=frq;
			
			if (frq!=0){
				doSettings(m_accSettings|2|1,m_requestedSamplingFrequency);
			}else{
				doSettings(m_accSettings&~2,m_requestedSamplingFrequency);
			}
			return true;
		}
	}

	/**
	 * Starts the calibration process
	 */
	public void calibrateAcc() {
		// Bit 4 is cleared so the old matrix is not applied while samples are gathered, and bit 2
		// turns sampling on at the calibration rate; the settings are sent even when an old thread
		// blocks the start.
		if ((m_calibrationState&3)!=0){
			return;
		}
		int conf=(m_accSettings&~4);
		conf|=2;
		doSettings(conf,m_calibrationFrequency);
		if (calibrationThread!=null){
			m_log.info("[ACC] err: Thread exists");
		}else{
			calibrationThread=new Thread(this);
			calibrationThread.start();
		}
	}

	/**
	 * Starts the calibration process
	 */
	public void calibrateAcc(float[] aMatrix){
		if ((m_calibrationState&3)!=0){
			// The cancelled run reports state 5 instead of the state it saved; the 100 ms sleep
			// gives it time to finish before the new matrix is written.
			oldCalibrationValue=5;
			cancelCalibration();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_log.info("ACC Calibration started");
		if (doCalibrate(aMatrix)){
			m_placementGood=true;
			sendEvent(ACC_ORIENTATION_CALCULATED);
		}
	}

	/**
	 * m_accSettings is updated only when the send succeeds, so it keeps mirroring what the COP
	 * last accepted; the event-limit bit 0x10 is added only for SPI versions above 6.
	 */
	private void doSettings(int accConf,int samples) {
		CopAccConfigWrite cmd= new CopAccConfigWrite();
		if (m_accHbRa){
			accConf|=8;
		}
		if (m_accLimit>0){
			//Take backward compatibility into account
			if (CopV1Command.SPI_VERSION>6){
				accConf|=0x10;
				cmd.setAccEventLimit(m_accLimit);
			}
		}
		cmd.setConfig(accConf);
		cmd.setSamplingFrequency(samples);
		cmd.setLPFAlpha(LPF_ALPHA);
		cmd.setZScale(Z_AXIS_SCALE);
		if (sendToCop(cmd)){
			m_accSettings=accConf;
		}
	}


	/**
	 * Any Throwable from the driver, including runtime errors, is reported as false.
	 */
	private static boolean sendToCop(ICopV1Command cmd) {
		try{
			m_cop.sendCommand(cmd);
		}catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Loads settings and the matrix from the COP, then returns true when, for SPI version 6 or
	 * later, its event limit, Z scale or alpha differ from the configured values.
	 */
	private boolean readAccConfiguration(){
		CopAccConfigRead cmd=new CopAccConfigRead();
		sendToCop(cmd);
		CopAccConfigWrite wf=new CopAccConfigWrite();
		wf.setZScale(cmd.getZScale());
		m_accSettings=cmd.getConfig();
		// The stored-matrix flag sits in bits 2 and 3 of the third buffer byte.
		m_matrixStored=(cmd.getBuffer()[2]>>2)&0x3;
		if (m_matrixStored==1){
			m_matrix=cmd.getMatrix();
			m_matrixBytes=cmd.getMatrixBytes();
		}else{
			m_matrix=null;
			m_matrixBytes=null;
		}
		if (CopV1Command.SPI_VERSION>=6){
			return (m_accLimit!=cmd.getAccEventLimit()||Z_AXIS_SCALE !=cmd.getZScale()||LPF_ALPHA!=cmd.getAlpha());
		}
		return false;
	}

	private void sendEvent(Integer status){
		IEvent evt= prepareEvent(status);
		if (status.equals(ACC_ORIENTATION_CALCULATED)){
			evt.setDataObject(m_matrixBytes);
		}
		m_cop.dispatchEvent(evt);
	}
	/**
	 * Setting the state and resetting both false-position counters here keeps them in step with
	 * every status event.
	 */
	private IEvent prepareEvent(Integer status){
		m_calibrationState=status.intValue();
		m_falsePositionCounterX=0;
		m_falsePositionCounterZ=0;
		System.out.println("Sending calibration event, state:"+status);
		return new SimpleEvent(38,
				109757585, status, null);
	}

	/**
	 * m_accSettings is changed before the send, but readAccConfiguration overwrites it with the
	 * COP's own value; success requires the COP to report a stored matrix after 100 ms.
	 */
	private boolean doCalibrate(float[] aMatrix) {
		boolean success=false;
		CopAccConfigWrite cmd=new CopAccConfigWrite();
		cmd.setMatrix(aMatrix);
		m_accSettings|=(4);
		if (m_requestedSamplingFrequency==0){
			m_accSettings&=~(2);
		}else{
			cmd.setSamplingFrequency(m_requestedSamplingFrequency);
			m_accSettings|=(2);
		}
		cmd.setConfig(m_accSettings);
		cmd.setLPFAlpha(LPF_ALPHA);
		cmd.setZScale(Z_AXIS_SCALE);
		boolean failed=true;
		if (sendToCop(cmd)){
			try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
			readAccConfiguration();
			if (m_matrixStored==1){
				failed=false;
				success=true;
			}
		}
		if (failed){
			sendEvent(ACC_ORIENTATION_NOT_CALCULATED);
			m_log.error("ACC Calibration FAILED");
		}
		return success;
	}

	/**
	 * The calibration thread: it saves the current state so that it can restore it on cancel or
	 * failure, and resets every counter and window so that evaluation starts fresh.
	 */
	public void run() {
		oldCalibrationValue=m_calibrationState;
		sendEvent(ACC_CALCULATING_ORIENTATION);
		m_exit=false;
		long startTime=System.currentTimeMillis();
		m_sampleEvaluationPositionCounter = 0;
		m_speedCounter =0;
		m_headingCounter=0;
		m_startHeading=-1;
		headingTimeStamp=-1;
		speedTimeStamp=-1;
		m_startSpeed=-1;
		m_numSamples=0;
		m_numSamples=0;
		samplesCollected=0;
		CopAccSensorData snsr=new CopAccSensorData(true,false);
		try{
			Thread.sleep(2000);
			while(true){
				// At a calibration frequency of 1 each round lasts 58 seconds, after a first wait
				// of 2 seconds.
				Thread.sleep(58000/m_calibrationFrequency);	
				if (m_sampleEvaluationPositionCounter>=50){
					// If the fixes are enough but speed or heading changes are not, all counters
					// and windows are reset, so the next 50 fixes have to be gathered again.
					if (m_speedCounter>=SPEED_COUNTER_LIMIT&&m_headingCounter>=HEADING_COUNTER_LIMIT){
						sendToCop(snsr);
						if (samplesToCollect>0){
							storeMeasurement(snsr,m_file);
							// Post-increment: with samplesToCollect 2, files are written at counts
							// 0, 1 and 2, so three samples are stored.
							if (samplesCollected++>=samplesToCollect){
								sendEvent(new Integer(oldCalibrationValue));
								calibrationThread=null;
								doSettings(m_accSettings|4|2,m_requestedSamplingFrequency);
								return;
							}
						}else{
							storeMeasurement(snsr);
							if (m_numSamples>=MAX_SAMPLES){
								break;
							}else{
								// A new object for each sample keeps the stored entries from being
								// overwritten by the next read.
								snsr=new CopAccSensorData(true,false);
							}
						}
					}else{
						speedTimeStamp=-1;
						m_startSpeed=-1;
						headingTimeStamp=-1;
						m_startHeading=-1;
						m_sampleEvaluationPositionCounter=0;
						m_speedCounter=0;
						m_headingCounter=0;
					}
				}
			}
		}catch (InterruptedException e){
			if (m_exit){
				sendEvent(new Integer(oldCalibrationValue));
				calibrationThread=null;
				return;
			}
		}
		if (!m_exit){
			try{
				AutoCalibrate ac=new AutoCalibrate();
				CopAccSensorData[] mySamples=loadMeasurements();
				// A null result means AutoCalibrate found no matrix; the old apply bit is restored
				// only if a matrix was in use before the run.
				float[] matrix=ac.calculateRotationMatrix(mySamples);
				if (matrix==null){
					m_log.info("ACC rotation not calculated");
					int restoreConf=m_accSettings;
					if (oldCalibrationValue==ACC_ORIENTATION_CALCULATED.intValue()){
						restoreConf|=4;
					}
					if (m_requestedSamplingFrequency==0){
						restoreConf&=~2;
					}
					doSettings(restoreConf,m_requestedSamplingFrequency);
					sendEvent(new Integer(oldCalibrationValue));
					calibrationThread=null;
					return;
				}
				byte[] matrixBytes=floatToBytes(matrix);
				// The result is saved before the COP is written, so it is kept even if doCalibrate
				// fails.
				storeResult(matrixBytes,mySamples);
				m_log.info("freeMem:"+Runtime.getRuntime().freeMemory());
				boolean success=doCalibrate(matrix);
				if (success){
					m_placementGood=true;
					IEvent evt=prepareEvent(ACC_ORIENTATION_CALCULATED);
					evt.setDataObject(matrixBytes);
					m_matrixBytes=matrixBytes;
					m_cop.dispatchEvent(evt);
				}
			}catch (Throwable t) {
				t.printStackTrace();
				doSettings(m_accSettings,m_requestedSamplingFrequency);
				sendEvent(new Integer(oldCalibrationValue));
			}
			m_log.info("end calibration, s:"+(System.currentTimeMillis()-startTime)/1000);
		}
		// Compares the numeric state values: any state below the calculated value is put back to
		// the state saved at the start.
		if (m_calibrationState<ACC_ORIENTATION_CALCULATED.intValue()){
			m_calibrationState=oldCalibrationValue;
		}
		m_exit=true;
		calibrationThread=null;
	}
	/**
	 * Big-endian IEEE bits, four bytes per float: 1.0f becomes 3F 80 00 00.
	 */
	private byte[] floatToBytes(float[] data){
		byte[] mat=new byte[data.length*4];
		int index=0;
		for (int i=0;i<data.length;i++){
			int val=Float.floatToIntBits(data[i]);
			mat[index++]=(byte)((val>>24)&0xff);
			mat[index++]=(byte)((val>>16)&0xff);
			mat[index++]=(byte)((val>>8)&0xff);
			mat[index++]=(byte)(val&0xff);
		}
		return mat;
	}
	private void storeResult(byte[] matrix,CopAccSensorData[] samples) {
		// Indexes 0 to 20 are used, so at most 21 result files rotate, and the oldest is
		// overwritten.
		if (m_roundRobinResult>STORED_RESULTS)m_roundRobinResult=0;
		OutputStream out=null;
		try{
			String fileName=PATH+(m_roundRobinResult++)+".result";
			if (m_file.exists(fileName)){
				m_file.delete(fileName);
			}
			out=m_file.getOutputStream(fileName, 0);
			// Layout: a 1 byte, the sample count in one byte, the matrix bytes, each sample
			// buffer, then optionally byte 80, a two-byte big-endian length and the property text.
			out.write(1);
			out.write(samples.length);
			out.write(matrix);
			for (int i=0;i<samples.length;i++){
				out.write(samples[i].getBuffer());
				// The array passed in is mySamples, so this also clears the manager's own entries.
				samples[i]=null;//Memory savings possible as the measurements already have been put to calibration matrix
			}
			if (store!=null){
				store.load();
				byte[] prop=store.toString().getBytes();
				out.write(80);
				out.write(prop.length>>8);
				out.write(prop.length);
				out.write(prop);
				store.store(true);
			}
			out.flush();
			Thread.sleep(100);
			writeAccFlashStatus();
		}catch(Exception e){
			e.printStackTrace();
			m_log.error("ACC:"+e);
		}finally{
			if (out!=null){
				try {
					out.close();
					m_file.closeStreamFileConnection();
				} catch (IOException e) {
				}
			}
		}
	}
	private void readAccFlashStatus(){
		try {
			String fileName=PATH+"acc.cfg";
			if (m_file.exists(fileName)){
				try{
					byte[] stat=m_file.loadAsBytes(fileName, 0, 4);
					// Byte 1 holds the next result index, read as an unsigned value.
					m_roundRobinResult=0xFF&stat[1];
				}catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}
	private void writeAccFlashStatus(){
		try {
			String fileName=PATH+"acc.cfg";
			// Five bytes are written, but only byte 1 carries data, matching the read in
			// readAccFlashStatus.
			m_file.saveAsBytes(fileName, new byte[]{0,(byte)m_roundRobinResult,0,0,0}, 0);
		} catch (Exception e) {
		}
	}
	private void deleteSamples(IFileUtil file) {
		try{
			Enumeration en=file.getDirList(PATH);
			if (en!=null){
				while(en.hasMoreElements()){
					String name=(String)en.nextElement();
					// Matches every name that contains the suffix, which is the one given to files
					// written by storeMeasurement with a file util.
					if (name.indexOf(".sample")>=0){
						file.delete(name);
					}
				}
			}
		}catch (IOException e) {
		}
	}
	private void storeMeasurement(CopAccSensorData d,IFileUtil file){
		try {
			// Files are named by the current time in whole seconds.
			file.saveAsBytes(PATH+((SysTime.getCurrentTimeMillis()/1000)+".sample"), d.getBuffer(), 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void storeMeasurement(CopAccSensorData d){
		mySamples[m_numSamples++]=d;
	}
	private CopAccSensorData[] loadMeasurements(){
		return mySamples;
	}

	/**
	 * @param aData
	 * @return true if incorrect position is encountered, in this implementation when threshold is met
	 */
	private boolean detectPlacementChange(IPosition aData) {
		// A low Z reading raises its counter by 2 and a normal one lowers it by 1, so eleven low
		// readings in a row give 22 and trigger once added to X.
		short accZ=aData.getAccValue(2);
		if (accZ<INSPECTION_Z){
			m_falsePositionCounterZ+=2;
			if (m_falsePositionCounterZ>4){
			m_log.debug("Z-value faulty:"+accZ);
			}
		}else{
			m_falsePositionCounterZ--;
		}
		// X counts when GPS speed rose beyond INSPECTION_X_GPS but X acceleration stays under
		// INSPECTION_X, or the reverse for braking; steady driving above 100 lowers it.
		int gpsSpeedDelta=aData.getVelocity()-m_latestPos.getVelocity();
		short accVal=aData.getAccValue(0);
		if (gpsSpeedDelta>INSPECTION_X_GPS&&accVal<INSPECTION_X){
			if (m_falsePositionCounterX>4){
			m_log.debug("X-value faulty:"+accVal+" gps:"+gpsSpeedDelta);
			}
			m_falsePositionCounterX++;
		}else if (gpsSpeedDelta<-INSPECTION_X_GPS&&accVal>-INSPECTION_X){
			if (m_falsePositionCounterX>4){
			m_log.debug("X-value faulty:"+accVal+" gps:"+gpsSpeedDelta);
			}
			m_falsePositionCounterX++;
		}else if (aData.getVelocity()>100){
			m_falsePositionCounterX--;
		}
		// The sum is compared before negative counters are clamped to zero, and prepareEvent is
		// the only place that resets the counters.
		if (m_falsePositionCounterX+m_falsePositionCounterZ>INSPECTION_COUNTER_LIMIT){
			return true;
		}
		if (m_falsePositionCounterX<0) m_falsePositionCounterX=0;
		if (m_falsePositionCounterZ<0) m_falsePositionCounterZ=0;
		return false;
	}
	/**
	 * Prints current status to console
	 */
	public void printStatus(){
		try{
			System.out.println("calibration State:"+m_calibrationState+" running:"+!m_exit);
			System.out.println("counters:"+m_sampleEvaluationPositionCounter+"/"+m_speedCounter+"/"+m_headingCounter);
			System.out.println("wrong position countX:"+m_falsePositionCounterX+" Z:"+m_falsePositionCounterZ);
			// Converts the limits back to display units with the same factors used in configure; a
			// missing position throws, and the exception is ignored.
			System.out.println("limits, speed km/h:"+(SPEED_LIMIT/10)+" heading deg:"+(HEADING_LIMIT/100)+" heading TimeWindow s:"+
					(HEADING_TIME_WINDOW/1024)+" satellites: "+NUM_SATELLITES_LIMIT);
			System.out.println("fix:"+m_latestPos.getCurrentFix()+" freeMem:"+Runtime.getRuntime().freeMemory());
		}catch (Exception e) {
		}
	}
}
