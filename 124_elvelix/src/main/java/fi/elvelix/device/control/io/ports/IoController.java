/*
 * Keeps a model of the I/O settings, with the reference level, hysteresis, per-pin settings and
 * boost flags, plus two Controllers for AD and pulse counting. configure and translate load the
 * model from configuration, readCurrentSettings sends the source command to read the device, and
 * the sink command writes to it. finalize pushes the model, reads it back, compares the two and
 * can commit to the store. State shared across these calls is the readFailed flag, set by each
 * read and checked by finalize, and needsInit, so the Controllers read the device only once.
 */
package fi.elvelix.device.control.io.ports;

import fi.elvelix.aseries.system.configure.IConfigurable;
import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.a11.can.api.CanEndpoint;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.bluepoint.utils.HexUtils;
import fi.elvelix.device.control.Controller;
import fi.elvelix.protocol.message.DataMessage;
import java.io.IOException;

public class IoController implements CanEndpoint, IConfigurable  {

    public ICopDriver bus;
    public IoConfigReader source;
    public IoConfigWriter sink;
    /**
     * These defaults size the setting arrays in the constructor; changing them later does not
     * resize the arrays.
     */
    public int inputCount=10, outputCount=2;
    public int dinReferenceLevel;
    public int dinHysteresis;
    public int[] inputSettings;
    public int[] outputSettings;
    public boolean powBoost, doutBoost;
    /**
     * Comes from the term byte of a status line; when nonzero, finalize writes it into byte 9 of
     * the sink buffer.
     */
    public int extraByte;
    public Controller adConfig;
    public Controller pcntConfig;
    public int adCount=5, pcntCount=2;
    public IConfiguration store;
    public boolean needsInit=true;
    private boolean readFailed;

    /**
     * Pushes the model to the device, reads it back and, only when updateModel is true and a
     * difference was found, commits to the store; returns false if a read of the device fails, a
     * configuration block fails to finalize or differences remain after the second read.
     */
    public synchronized boolean finalize(boolean updateModel) {
      boolean ok=true;
      try {
        // The sink is cleared first, so only the values set below are sent.
        sink.reset();
        readCurrentSettings();
        if (readFailed) return false;
        // compare(false) detects differences without changing the model; the sink is sent only
        // when something differs.
        boolean synced=compare(false);
        if (synced) {
          try {
            if (extraByte!=0) {
              byte b[] = sink.getBuffer();
              if (b.length>=10) {
                b[9]=(byte)extraByte;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          sink.setDinReferenceLevel(dinReferenceLevel);
          sink.setDinHysteresis(dinHysteresis);
          int i;
          for (i=0; i<inputCount; i++) {
            // Entries of -1 are not set, so the sink keeps its reset value for them. Indexes on
            // the device are 1-based.
            if (inputSettings[i]!=-1)
              sink.setInputSetting(i+1, inputSettings[i]);
          }
          for (i=0; i<outputCount; i++) {
            if (outputSettings[i]!=-1)
              sink.setOutputSetting(i+1, outputSettings[i]);
          }
          sink.setPowBoost(powBoost);
          bus.sendCommand(sink);
        }
        // Both Controllers are finalized even if the first fails, and either failure makes the
        // result false.
        if (!adConfig.finalize(updateModel)) {
          ok=false;
        }
        if (!pcntConfig.finalize(updateModel)) {
          ok=false;
        }
        // compare(true) on this second read copies the device's level, hysteresis and boost into
        // the model while still reporting whether anything differs.
        readCurrentSettings();
        if (readFailed) return false;
        if (compare(true)) {
          ok=false;
        }
        if (!updateModel || !synced)
          return ok;
        commit();
      } catch (IOException e) {
        e.printStackTrace();
        ok=false;
      }
      return ok;
    }

    public void setDinHysteresisOn(int i) {
      dinHysteresis=1;
    }

    public void setPowBoostOn(boolean b) {
      powBoost=true;
    }

    /**
     * Indexes are 1-based and values above outputCount are dropped. For example, parseStatusLine
     * passes outputs 1 to 3, and with outputCount 2 the third is ignored.
     */
    public void setOutputSetting(int i, int sett, int state) {
      if (i<=outputCount)
        outputSettings[i-1]=state;
    }

    /**
     * No bounds check; i must be between 1 and inputCount.
     */
    public void setInputSetting(int i, int sett, int state) {
      inputSettings[i-1]=state;
    }

    public void enableAd(int index, boolean enable) {
      adConfig.enableConfigurationFunction(index, true);
    }

    public void enablePulseCounter(int index, boolean enable) {
      pcntConfig.enableConfigurationFunction(index, true);
    }

    /**
     * Both Controllers must be non-null; they are told their item counts, 5 and 2, here.
     */
    public IoController(ICopDriver b, IoConfigReader src, IoConfigWriter snk, Controller ad, Controller pcnt) {

      bus=b;
      source=src;
      sink=snk;
      inputSettings=new int[inputCount];
      outputSettings=new int[outputCount];
      adConfig=ad;
      pcntConfig=pcnt;
      adConfig.setNumberOfConfigurationItems(adCount);
      pcntConfig.setNumberOfConfigurationItems(pcntCount);
    }

    /**
     * Registers this object with the configuration, then applies the configuration at once.
     */
    public void setConfiguration(IConfiguration c) {
      store=c;
      store.addConfigurationTarget(this);
      configure(store);
    }

    /**
     * Controllers get the configuration before the device is read, and then translate overrides
     * the model. Any exception is only printed.
     */
    public void configure(IConfiguration c) {
      try {
          adConfig.setConfiguration(c);
          pcntConfig.setConfiguration(c);
          readCurrentSettings();
        if (c!=null) translate(c);
      } catch (Exception e) {
        e.printStackTrace();
        System.out.println("Ioconfig failed:"+e);
      }
    }

    /**
     * Values of the numbered keys "0" to "19" that start with "28" are parsed as status lines.
     * Explicit io.* keys are read afterwards and take precedence. A missing or non-numeric key
     * keeps the current value, and only the value 1 turns a boost flag on; "2" turns it off.
     */
    public void translate(IConfiguration c) {
      int i;
      for (i=0; i<20; i++) {
        String s = c.getProperty(Integer.toString(i));
        if (s != null) {
          if (s.startsWith("28")) {
            parseStatusLine(s);
          }
        }
      }
      dinReferenceLevel = parseIntOr(c.getProperty("io.setDinReferenceLevel"), dinReferenceLevel);
      dinHysteresis = parseIntOr(c.getProperty("io.setDinHysteresis"), dinHysteresis);
      for(i=0; i<inputCount; i++) {
        inputSettings[i]=parseIntOr(c.getProperty("io.in"+(i+1)+".setting.1"), inputSettings[i]);
      }
      for(i=0; i<outputCount; i++) {
        outputSettings[i]=parseIntOr(c.getProperty("io.out"+(i+1)+".setting.1"), outputSettings[i]);
      }
      int f = doutBoost?1:0;
      doutBoost = 1==parseIntOr(c.getProperty("io.doutBoost"), f);
      f = powBoost?1:0;
      powBoost = 1==parseIntOr(c.getProperty("io.powBoost"), f);
    }

    /**
     * Returns d when s is null or not a valid int; for example, parseIntOr("x", 4) returns 4.
     */
    public static int parseIntOr(String s, int d) {
      int i = d;
      if (s!=null) try {
        i=Integer.parseInt(s);
      } catch (Exception e) {
      }
      return i;
    }

    public void parseStatusLine(String s) {
      DataMessage d = new DataMessage();
      d.replaceData(HexUtils.convert("00"+s));
      dinReferenceLevel=d.getDinReferenceLevel();
      dinHysteresis=d.getDinHysteresis();
      doutBoost=d.isEnabledFlag();
      powBoost=d.isPowBoost();
      int i;
      // Status lines carry inputs 1 to 6 and outputs 1 to 3, which pass through the same index
      // rules as the public setters.
      for(i=1; i<7; i++) {
        setInputSetting(i, 1, d.getInputSetting(i));
      }
      for (i=1; i<4; i++) {
        setOutputSetting(i, 1, d.getOutputSetting(i));
      }
      adConfig.setParameter(1, d.getCount());
      extraByte=d.getTerm();
      int lp=extraByte;
      int l=d.getStatus();
      // Each bit of pcntConfig is set when either bit of its two-bit group in the status is set, e.g.
      // status 0x4 sets bit 2 only.
      pcntConfig.enableConfigurationFunction(1, (l&0x3)!=0);
      pcntConfig.enableConfigurationFunction(2, (l&0xC)!=0);
      pcntConfig.setParameter(1, d.getCounter());
      pcntConfig.setParameter(2, d.getChannelCount());
    }

    /**
     * Does nothing without a store. Otherwise the model is written and then persisted.
     */
    public void commit() {
      if (store==null) return;
      source=source;
      saveConfig();
      store.store();
    }

    public void saveConfig() {

      store.setProperty("io.setDinReferenceLevel", Integer.toString(dinReferenceLevel));
      store.setProperty("io.setDinHysteresis", Integer.toString(dinHysteresis));
      int i;
      for(i=0; i<inputCount; i++) {
        store.setProperty("io.in"+(i+1)+".setting.1", Integer.toString(inputSettings[i]));
      }
      for(i=0; i<outputCount; i++) {
        store.setProperty("io.out"+(i+1)+".setting.1", Integer.toString(outputSettings[i]));
      }
    }

    /**
     * Failures set readFailed instead of throwing. The Controllers read the device only on the
     * first successful send.
     */
    public void readCurrentSettings() {
      try {
      bus.sendCommand(source);
      readFailed=false;
      if (needsInit) {
          adConfig.readCurrentSettings();
          pcntConfig.readCurrentSettings();
        needsInit=false;
      }
      } catch (Exception e) {
        readFailed=true;
      }
    }

    /**
     * A level or hysteresis of 0 in the model is never compared. With toModel true, the device's
     * level, hysteresis and boost replace the model values, while input and output differences are
     * only flagged. Returns true if anything differs.
     */
    public boolean compare(boolean toModel) {
      boolean unsaved=false;
      int i;
      if (dinReferenceLevel !=0 && dinReferenceLevel != source.getDinReferenceLevel()) {
        unsaved=true;
        dinReferenceLevel = toModel?source.getDinReferenceLevel():dinReferenceLevel;
      }
      if (dinHysteresis !=0 && dinHysteresis!= source.getDinHysteresis()) {
        unsaved=true;
        dinHysteresis = toModel?source.getDinHysteresis():dinHysteresis;
      }
      if (powBoost!=source.isPowBoost()) {
        unsaved=true;
        powBoost = toModel?source.isPowBoost():powBoost;
      }
      for (i=0; i<inputCount; i++) {
        if (inputSettings[i]!=source.getInputSetting(i+1))
          unsaved=true;
      }
      for (i=0; i<outputCount; i++) {
        if (outputSettings[i]!=source.getOutputSetting(i+1))
          unsaved=true;
      }
      if (adConfig.compare(toModel))
        unsaved=true;
      if (pcntConfig.compare(toModel))
        unsaved=true;
      return unsaved;
    }
  }
