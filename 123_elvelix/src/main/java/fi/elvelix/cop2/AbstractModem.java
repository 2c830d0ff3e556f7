/*
 * Base ModemHandler that brings up the modem and its COP link. It identifies the modem from the AT
 * "I" reply into static ProviderConfig fields, sets log levels and an optional file log, and
 * parses the IMEI. initAtCommands builds the at.init.N command list, puts the subclass command
 * from buildInitCommand in the last slot, and runs the list once on a Timer. readSimIccid must
 * come after initAtCommands: it waits for that run, cancels the timer and reads the last reply as
 * the ICCID. initCop reads version, feature and bootloader info into CopVersion and the static
 * Packet fields, sends the cop.N raw frames and starts the channel. The imei and logLevel fields
 * are kept for the summary log line written by readSimIccid.
 */
package fi.elvelix.cop2;

import fi.elvelix.cop.cache.message.DeviceStatus;
import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.at.AtListSender;
import fi.elvelix.cop.Channel;
import fi.elvelix.cop.Frame;
import fi.elvelix.cop.Packet;
import fi.elvelix.a1.system.cop.CopV1Command;
import fi.bluepoint.utils.HexUtils;
import fi.elvelix.a1.system.cop.commands.CopInfoReadInit;
import fi.elvelix.a1.system.cop.commands.CopInfoRead;
import fi.elvelix.a.a.error.Filter;
import fi.elvelix.a.a.io.FileProperties;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a.a.io.PropertyStore;
import fi.elvelix.a.a.io.PropertyTable;
import fi.elvelix.a.a.io.ProviderConfig;
import fi.elvelix.a1.system.utils.CallBackIntTimerTask;
import fi.elvelix.a1.system.logging.FileHandler;
import fi.elvelix.a1.system.logging.ILogManager;
import org.apache.commons.logging.Log;

import java.io.IOException;
import java.util.Timer;

public abstract class AbstractModem implements ModemHandler {	
	/**
	 * Runs the AT list sender started by initAtCommands. readSimIccid cancels it and sets it to
	 * null, so each readSimIccid call needs a fresh initAtCommands before it.
	 */
	private Timer timer;
	protected AtListSender atHandler;
	/**
	 * Trimmed digits stored by getImei, used only in the readSimIccid log line; it prints as
	 * "null" if getImei was not called.
	 */
	private String imei;
	/**
	 * Set by startLogging and repeated in the readSimIccid log line.
	 */
	private long logLevel;
	
	/**
	 * Only "EHS5" and "ELS61" get nonzero module codes; any other modem resets it to 0.
	 */
	public void identify(IAtManager aport) {
		String id = aport.sendAt("I");
		if (0 <= id.indexOf("EHS5")) {
			ProviderConfig.gsm = 6;
			ProviderConfig.setA11Pins();
			return;
		} 
		else if (0 <= id.indexOf("ELS61")) {
			ProviderConfig.gsm = 7;
			ProviderConfig.setA11Pins();
			// Only revision 02 of ELS61 sets els61Rel2; EHS5 returns before this
			// check.
			if (0 <= id.indexOf("REVISION 02")) {
				ProviderConfig.els61Rel2 = true;
			}
		} else { 
			// An unrecognised modem gets code 0, but els61Rel2 is not cleared here, so a value set
			// by an earlier call stays.
			ProviderConfig.gsm = 0;
		}
	}
	
	public long startLogging(ILogManager log, PropertyTable propset,IFileUtil fs) {
		// root is only the base directory for the properties file; the file handler below always
		// writes under "a:/log/".
		String root = propset.getStringOrDefault("log.path","a:/log/");
		String propFile = propset.get("log.propertiesFile");
		// only the log levels are taken from the properties file
		PropertyTable levels = propset;
		if (propFile != null) {
		    try {
		        // levels is switched only after load succeeds, so any failure here leaves the main
		        // table as the source of levels.
		        FileProperties logFile = new FileProperties(fs,propFile, root);
		        logFile.load();
		        levels = logFile;
		    }
		    catch(Exception ex) {
		        ex.printStackTrace();
		    }
		    
		}
		FileHandler flog = null;
		// Looked up by a precomputed key hash; the same value is applied to the log manager and
		// returned.
		logLevel = levels.getLongForHash(-785083219);
		log.setLevel(logLevel);
		
		try {
			// The file handler level defaults to 5; a value of 0 turns file logging off.
			int level = levels.getIntForHash(-1178863236,5);
			if (level!=0 ){
				fs.createDir("a:/log/");
				// The file name, the record count and the maximum length come from the main table,
				// not from the levels file.
				flog = new FileHandler("a:/log/"+propset.getStringForHash(-2059005030,""),level);
				log.addHandler(flog,"FileLog");
				int v = propset.getIntForHash(-1878317186,3);
				flog.setNumOfRec(v);
				// The default maximum length is 5*0x400 = 5120.
				flog.setMaxLogLength(propset.getIntForHash(1901847305,5*0x400));
			}
		}
		catch(Exception ex) {}
		// Failures while setting up the file handler are swallowed, so the level set above still
		// holds and is returned.
		return logLevel;
	}

	 public  Long getImei(IAtManager aport) {
		imei = aport.sendAt("+CGSN");
		int inx = 0;
		//echo
		if( imei.indexOf("AT+CGSN") >= 0 )
			inx = "AT+CGSN".length();
		// The search for a line end starts 3 characters past the echo, which skips the line break
		// after it. Example: "AT+CGSN\r\r\n123456789012345\r\nOK" gives inx=7, ix1=25 and ix2=26,
		// so substring(7,25).trim() yields the 15 digits.
		int ix1 = imei.indexOf('\r', inx+3);
		if( ix1 < 0 ) ix1 = imei.length();
		int ix2 = imei.indexOf('\n', inx+3);
		if( ix2 < 0 ) ix2 = imei.length();
		imei = imei.substring(inx, Math.min(ix1, ix2)).trim();
		// parseLong throws NumberFormatException if the trimmed text is not a plain number.
		return new Long(Long.parseLong(imei));
	}
	
    /**
     * Its result fills the last slot of the AT init list, and readSimIccid parses that slot's
     * reply as the ICCID.
     */
    protected abstract String buildInitCommand();

	
	/**
	 * For each non-null response without "OK", appends the command at the same index and its
	 * reply. An index error from a shorter cmd array is caught and appended as text.
	 */
	private static void appendErrors(StringBuffer dst, String response[], String cmd[]) {
		try {
			if(response == null) {
				dst.append("no AT responses!");
				return;
			}
			for(int i = 0; i < response.length; i++) {
				if(response[i] != null && response[i].indexOf("OK") == -1) {
					dst.append("[SYSW] err:");
					dst.append(cmd[i]);
					dst.append(" response: ");
					dst.append(response[i]);
					dst.append('\n');
				}
			}
		}
		catch(Exception e) { dst.append(new StringBuffer("[SYSW] err:").append(e).toString()); }

	}
	
	/**
	 * Sends the same info-read request twice and returns the first reply only if both agree on the
	 * compared bytes; otherwise it returns null. With a buffer of n ≤ 9 bytes, only the first n-1
	 * bytes are compared.
	 */
	private static CopInfoRead getInfoReadCmd(Channel cport) throws IOException {
		CopInfoRead p2 = new CopInfoRead(18, 0, 0);
		p2.setType(248);
		CopInfoRead p3;
		cport.send(p2);
		p3 = new CopInfoRead(18, 0, 0);
		p3.setType(248);
		cport.send(p3);
		
		byte[] data2 = p2.getBuffer();		
		byte[] data3 = p3.getBuffer();
		
		int max = data2.length-1;
		for(int i=0;i < max; i++)
		{
			// only the first 8 bytes are compared
			if( i >= 8)
				return p2;
			if(data2[i] != data3[i]) 
				return null;
		}
		return p2;
	}

	/**
	 * Any failure, including a cast failure, is rethrown as an IOException that carries only the
	 * cause's text.
	 */
	private static String[] getInfoBlock(int t, Channel cport) throws IOException {
		try {
			return ((CopInfoRead)cport.execute(new CopInfoReadInit(1))).getFields();
		} catch (Exception e) {
			throw new IOException("cause:"+e);
		}
	}
	
    public void runFinalSettings(Channel port) throws IOException {
        port.poll();
    }	
	
	public StringBuffer initCop(PropertyStore cfg, CopVersion copVer, Channel cport, Log log,ModemContext context) throws IOException {		
		copVer.clearFeatures(0);
		ProviderConfig.hw = 0;
		cport.setSuspended("true".equals(cfg.get("cop.delay.events")));
		// This filter is kept so it can be compared by identity with getCopInterface after the
		// info read.
		Filter cur = context.getAndInitializeCopInterface(cport) ;		
		Frame plainCommand = context.createPlainCopCommand();
		StringBuffer buildInfo = new StringBuffer(80);
		CopV1Command cmd = null;
		// i-- > 0 starting at 100 allows at most 100 attempts, and the loop stops at the first
		// stable reply.
		for (int i = 100;cmd == null && i-- > 0;) {
			cmd = getInfoReadCmd(cport);
			System.out.println("get atm: "+cmd);
		}
		// After 100 mismatches, a single reply is taken without the consistency check.
		if (cmd == null) {
			cmd = new CopInfoRead(18, 0, 0);
			cmd.setType(248);
			cport.send(cmd);
		}
		byte[] data2 = cmd.getBuffer();
		// First byte 0xFE marks a missing COPSW; protocolVersion -1 and nothing else is read.
		if(data2[0] == (byte) 0xFE) {
			buildInfo.append("COPSW not installed!");
			Packet.protocolVersion = -1;
		}
		else {
			Packet.protocolVersion = 0xFF & data2[0];
			if(data2[0] >= 5) Packet.protocolVersion = 5;
			int[] ver = copVer.getProtocolVersion();
			// A version byte splits into two decimal digits, e.g. byte 3 = 23 gives ver[0]=2 and
			// ver[1]=3.
			ver[0] = (0xFF & data2[3])/10;
			ver[1] = (0xFF & data2[3])%10;
			ver[2] = 0xFF & data2[4];
			ver[3] = (0xFF & data2[5])/10;
			ver[4] = (0xFF & data2[5])%10;
			// Big-endian int from bytes 10..13; the hardware revision in byte 14 is read only when
			// this value is above 4.
			copVer.spiGen = Packet.spiVersion = (0xFF & data2[10]) << 24 | (0xFF & data2[11]) << 16 | (0xFF & data2[12]) << 8 | 0xFF & data2[13];
			copVer.hwRevision = (copVer.spiGen > 4) ? (0xFF & data2[14]) : 0;
			// Big-endian int from bytes 15..18, e.g. 0,0,1,2 gives 258, stored both as copBuild
			// and as ver[5].
			ver[5] = copVer.copBuild = (0xFF & data2[15]) << 24 | (0xFF & data2[16]) << 16 | (0xFF & data2[17]) << 8 | 0xFF & data2[18];
			try {
				String[] build = getInfoBlock(1,cport);
				String s = build[1];
				int inx = s.indexOf(';');
				// Keeps the text after the first ';' of the second field, or the whole field if it
				// has none, since indexOf gives -1 and -1+1 = 0.
				buildInfo.append(s.substring(inx+1));
			} catch(Exception e2) {
				buildInfo.append("no info");
			}
			try {
				Filter fo = context.getCopInterface();
				if( cur != fo) {
					// The connection is switched only when the interface object differs. A failure
					// is logged and the init continues.
					cport.setConnection(fo);
				}
			}catch(Exception ex) {
				log.error("COP init error:"+ex);					
			}
			cmd = new CopInfoRead(7, 0, 0);
			cmd.setType(248);
			// Byte 1 selects the info page: 6 here for features, 5 below for bootloader data.
			cmd.setByte(1, 6);
			cport.send(cmd);
			copVer.parseFeatures(data2, cmd.getBuffer());
			DeviceStatus dev = new DeviceStatus();
			cport.send(dev);
			copVer.capabilities = dev;
			cmd = new CopInfoRead(7, 0, 0);
			cmd.setType(248);
			cmd.setByte(1, 5);
			cport.send(cmd);
			byte[] boot = cmd.getBuffer();
			if(boot[6] > 0) {
				log.error("COP bootloader error:"+(0xFF&boot[6])+" active:"+boot[5]);
			}
			// Built as "a.b.c" from byte 3's two decimal digits and byte 4, e.g. 12 and 7 give
			// "1.2.7".
			String bv = Integer.toString((0xFF & boot[3])/10) + "."+
					Integer.toString((0xFF & boot[3])%10)+ "."+
					(0xFF & boot[4]);
			copVer.bootLoader = bv;
			String command = null;
			try {
				// Keys cop.0 to cop.19 are sent as raw hex frames 20 ms apart, and missing numbers
				// are skipped. The first failure ends the loop and is logged with that command.
				for(int i = 0; i < 20; i++) {
					command = cfg.get("cop."+Integer.toString(i));
					if(command != null) {
						plainCommand.setBuffer(HexUtils.convert(command));
						cport.send(plainCommand);
						Thread.sleep(20);
					}
				}
			} catch(Exception e) {
				log.warn(command, e);
			}
			// The channel is started only in this branch, so it stays unstarted when COPSW is
			// missing.
			cport.start();
		}
		return buildInfo;
	}
	
	public String readSimIccid(Log log) {
		
		// Polls every 300 ms until the AT list has run. An interrupt returns null without
		// cancelling the timer or calling onSimReady.
		while(!atHandler.hasRun()) {
			try { Thread.sleep(300); }
			catch(InterruptedException shouldntHappen) {
				return null;
			}
		}
		timer.cancel();
		timer = null;
		String[] data = atHandler.getResponses();
		StringBuffer err = new StringBuffer();
		String ICCID = null;
			try {
				// The last reply is parsed from after the first ':' up to the first '\r',
				// untrimmed, so "X: 12\r\nOK" yields " 12". If there is no '\r', the exception is
				// caught and ICCID stays null.
				String resp = data[data.length-1].trim();
				if(resp.indexOf("ERROR") < 0) {
					ICCID = resp.substring(resp.indexOf(':')+1, resp.indexOf('\r'));
					String state = atHandler.getAt().sendAt("+CPIN?");
					// A +CPIN? reply without "REA" is reported as an error, but the ICCID is still
					// returned.
					if(state.indexOf("REA") < 0)
						err.append("SIM/PIN required" + '\n');
				} else  {
					// The ERROR reply is nulled so appendErrors does not report it a second time.
					data[data.length-1] = null;
					ICCID = "NO SIM";
				}
					
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		appendErrors(err, data, atHandler.getCommands());
		if(err.length() > 0) {
			System.out.println(err);
			log.error(err);
		}
		log.info("IMEI:"+imei+", ICCID:"+ICCID+"\r\nLog level:"+logLevel);
		// Reached on every path except an interrupt.
		onSimReady(log);
		return ICCID;
	}


    protected abstract void onSimReady(Log log);
	
    public void initAtCommands(PropertyTable options,IAtManager aport) {
    	PropertyTable atOptions = options;
    	String[] initCommands = null;
    	// Capacity 11 fits "at.init." plus a two-digit index.
    	final StringBuffer sb = new StringBuffer(11);
    	sb.append("at.init.");
    	String cmd;
    	// Scans at.init.64 down to 1, and the highest key found sizes the array to i+1. Example:
    	// keys 1 and 3 give [cmd1, null, cmd3, init command].
    	for(int i = 64; i > 0; i--) {
    		sb.append(i);
    		cmd = atOptions.get(sb.toString());
    		if(cmd != null) {
    			if(initCommands == null)
    				initCommands = new String[i+1]; 
    			initCommands[i-1] = cmd;
    		}
    		// Cuts back to the 8-character "at.init." prefix before the next index.
    		sb.delete(8, sb.length());
    	}
    	final String[] init = initCommands != null ? initCommands : new String[1];
    	// When no at.init key is set, init holds only the modem specific command slot.
    	for(int i = 0; i < init.length; i++)
    		if(init[i] != null) {
    			init[i].indexOf("SJOTAP=");
    		}
    	// the last slot is filled with the modem specific command
    	init[init.length - 1] = buildInitCommand();
    	atHandler = new AtListSender(init,aport);
    	timer = new Timer();
    	// Runs the whole list once on the timer thread with no delay, while readSimIccid waits for
    	// it to finish.
    	timer.schedule(new CallBackIntTimerTask(atHandler, -1), 0);
    }

}
