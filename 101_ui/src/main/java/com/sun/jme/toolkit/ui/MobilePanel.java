/*
 * Shows and edits one emulated subscriber's SIM and cellular network values in a Swing panel, and
 * answers key lookups for them through getEventData. Setters are injected first. start() then
 * links the network sensor channel, joins the shared PropertyChangeSupport, builds the widgets and
 * derives the per-subscriber keys, in that order. Formatted fields commit their value on every
 * edit, SIM and voice-call changes are pushed to the EventManagerSpi on new threads, and the
 * signal level is written to a sensor channel that can in turn drive the widgets. IMEI text is
 * kept in step with other panels sharing the support object, and its last digit is recomputed on
 * each edit.
 */
package com.sun.jme.toolkit.ui;

import com.sun.jme.emulator.events.spi.EventDataProvider;
import com.sun.jme.emulator.events.spi.EventManagerSpi;
import com.sun.jme.toolkit.bootstrap.StringUtils;
import com.sun.kvem.ExternalEventManager;
import com.sun.kvem.beansbinding.Converter;
import com.sun.kvem.beansbinding.PropertyAdapter;
import com.sun.kvem.environment.EventGenUI;
import com.sun.kvem.sensor.SensorProxyServer;
import com.sun.kvem.sensor.api.Channel;
import com.sun.kvem.sensor.api.Sensor;
import com.sun.kvem.sensor.api.SensorProxy;
import com.sun.kvem.sensor.model.ChannelModel;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

/**
 * A GUI class for mobile network API emulation.
 */
public class MobilePanel extends JPanel implements EventGenUI,
        EventDataProvider, PropertyChangeListener {

    /**
     * Resource key segments. getUiString joins them with dots to build lookup keys such as
     * "MOBILE.IMSI".
     */
    static final String MOBILE_UI_KEY       = "MOBILE";
    static final String IMSI_UI_KEY         = "IMSI";
    static final String IMEI_UI_KEY         = "IMEI";
    private static final String NETWORK_UI_KEY    = "NETWORK";
    private static final String SIGNAL_UI_KEY     = "SIGNAL";
    private static final String INFO_UI_KEY       = "INFO";
    private static final String OPERATOR_UI_KEY   = "OPERATOR";
    private static final String STATE_UI_KEY      = "STATE";
    private static final String ROAMING_UI_KEY    = "ROAMING";
    private static final String VOICECALL_UI_KEY  = "VOICECALL";
    private static final String MCC_UI_KEY        = "MCC";
    private static final String MNC_UI_KEY        = "MNC";
    private static final String LAC_UI_KEY        = "LAC";
    private static final String CID_UI_KEY        = "CID";
    private static final String NO_COVERAGE_UI_KEY = "NO_COVERAGE";
    private static final String DBM_UI_KEY        = "DBM";
    private static final String INSERTED_SIM_UI_KEY = "INSERTED_SIM";

    /**
     * Bounds shared by the signal slider and spinner. The spinner steps by 1, and the slider shows
     * a major tick every 10.
     */
    private static final int MIN_DBM = 0, MAX_DBM = 100;

    /**
     * Widget defaults. DEFAULT_DBM also replaces a null spinner value in getNetworkSignalLevel,
     * and DEFAULT_NETWORK_STATE replaces a missing combo selection when the network state is
     * requested.
     */
    private static final NetworkState DEFAULT_NETWORK_STATE = NetworkState.CONNECTED;
    private static final boolean DEFAULT_ROAMING            = false;
    private static final boolean DEFAULT_VOICE_CALL         = false;
    private static final boolean DEFAULT_NO_COVEGARE        = false;
    private static final boolean DEFAULT_INSERTED_SIM       = true;
    private static final int DEFAULT_DBM                  = 50;

    /**
     * The voice-call key is fixed rather than per subscriber: getEventData compares against
     * JAVACALL_SYSTEM_PREFIX + JAVACALL_EVENT_VOICECALL, which string concatenation makes
     * "8000.2048". BRIDGE_EVENT_VOICE_CALL is the code passed to injectSystemEvent when voice call
     * changes.
     */
    private static final String JAVACALL_SYSTEM_PREFIX = "8000.";
    private static final int BRIDGE_EVENT_VOICE_CALL = 8011;
    private static final int JAVACALL_EVENT_VOICECALL = 2048;

    /**
     * Base names of the event keys. initJavacallEventName appends the subscriber id, so subscriber
     * 2 answers "IMSI2", "NET_SIGNAL2" and so on.
     */
    static final String JAVACALL_EVENT_IMSI = "IMSI";
    static final String JAVACALL_EVENT_IMEI = "IMEI";
    private static final String JAVACALL_INSERTED_SIM  = "SIM";
    private static final String JAVACALL_EVENT_MCC  = "MCC";
    private static final String JAVACALL_EVENT_MNC  = "MNC";
    private static final String JAVACALL_EVENT_LAC  = "LAC";
    private static final String JAVACALL_EVENT_CID  = "CID";
    private static final String JAVACALL_EVENT_OPERATOR = "CELLULAR_NETWOK_OPERATOR_NAME";
    private static final String JAVACALL_EVENT_ROAMING  = "ROAMING";
    private static final String JAVACALL_EVENT_NETWORK_STATE  = "NET_STATE";
    private static final String JAVACALL_EVENT_NETWORK_SIGNAL = "NET_SIGNAL";

    /**
     * Operation codes handed to injectSubscriberEvent together with the subscriber id.
     */
    private static final int SIM_INSERTED = 0;
    private static final int SIM_REMOVED  = 1;

    /**
     * Per-subscriber keys, filled in by initJavacallEventName at the end of start(). While they
     * are null, getEventData matches none of them, because equals(null) is false.
     */
    private String javacallEventInsertedSim;
    private String javacallEventImsi;
    private String javacallEventImei;
    private String javacallEventMcc;
    private String javacallEventMnc;
    private String javacallEventLac;
    private String javacallEventCid;
    private String javacallEventNetworkOperatorName;
    private String javacallEventRoaming;
    private String javacallEventNetState;
    private String javacallEventNetSignal;

    /**
     * Initial values injected before start(). initComponents copies them into the widgets once and
     * nothing reads them afterwards, so later state lives only in the widgets.
     */
    private String iMSI;
    private String iMEI;
    private String operator;
    private String mCC, mNC, lAC, cID;
    private boolean roaming, voiceCall, noCoverage;
    private int dBM;

    /**
     * When true, initComponents lays out only the IMSI and IMEI rows. The other widgets still
     * exist, keep their values and are still read by getEventData.
     */
    private boolean hiddenExtProperties;
    /**
     * Filled from a list string by setAPIName and returned as is by getAPIName.
     */
    private String[] apiName;

    private static final Logger LOGGER = Logger.getLogger(MobilePanel.class);

    //Dependency Injected properties
    private PropertyChangeSupport propertyChangeSupport;
    /**
     * May be null, in which case both notify methods send nothing.
     */
    private EventManagerSpi eventBridge;
    /**
     * Searched once in start() for the proxy whose sensor URL equals networkSensorURL. When either
     * is null, no sensor link is made.
     */
    private SensorProxyServer sensorProxyServer;
    private String networkSensorURL;
    private String networkSensorChannelName;
    /**
     * Set while this panel writes a value to the network sensor.
     */
    private boolean sensorIsUpdating = false;
    /**
     * Set while the network sensor value is applied to this panel.
     */
    private boolean networkSignalIsUpdating = false;
    /**
     * Value property of the matched sensor channel, or null when no sensor, URL or channel
     * matches. Every sensor-related step checks it for null first.
     */
    private PropertyAdapter<BigDecimal> networkSensorChannel;


    private JCheckBox insertedSim = new JCheckBox(
            getUiString(MOBILE_UI_KEY, INSERTED_SIM_UI_KEY), DEFAULT_INSERTED_SIM);
    /**
     * Fifteen digit positions. The empty initial text is committed by createFormattedTextField,
     * and a parse failure there is ignored.
     */
    private JFormattedTextField imsiField = createFormattedTextField(
        "###############", "", null, null);
    /**
     * Built through ImeiField, which adds check-digit handling on top of its mask.
     */
    private JFormattedTextField imeiField = createImeiField();
    private JTextField operatorField = new JTextField();
    /**
     * Items are the NetworkState constants, shown through their resource-based toString.
     */
    private JComboBox networkStateCombo = new JComboBox(NetworkState.values());
    private JCheckBox roamingCheckBox = new JCheckBox(
            getUiString(MOBILE_UI_KEY, NETWORK_UI_KEY, INFO_UI_KEY, ROAMING_UI_KEY), DEFAULT_ROAMING);
    private JCheckBox voiceCallCheckBox = new JCheckBox(
            getUiString(MOBILE_UI_KEY, NETWORK_UI_KEY, INFO_UI_KEY, VOICECALL_UI_KEY), DEFAULT_VOICE_CALL);
    /**
     * MCC has exactly three digit positions. The LAC mask below has four.
     */
    private JFormattedTextField mccField = createFormattedTextField("###", "", null, null);
    /**
     * MNC uses a plain DefaultFormatter with the length and digit check below. A mask would fix
     * one length, while this check accepts both two and three digits.
     */
    private JFormattedTextField mncField = createFormattedTextField(new DefaultFormatter() {
        {
            // Invalid text may stay in the field while typing; only the commit to a value fails.
            setAllowsInvalid(true);
        }
        // MNC takes 2 or 3 digits only. Anything else throws, so the text is kept but not
        // committed as the value.
        @Override
        public Object stringToValue(String value) throws ParseException {
            // Null text passes through as a null value.
            if ( value == null ) {
                return value;
            }
            // Example: "1" and "1234" fail on length, "0a" fails in the digit loop, and "01" and
            // "260" pass.
            if ( value.length() < 2 || value.length() > 3 ) {
                throw new ParseException("Invalid MNC", 0);
            }
            for( char c: value.toCharArray() ) {
                if ( c < '0' || c > '9') {
                    throw new ParseException("Invalid MNC", 0);
                }
            }
            return super.stringToValue(value);
        }
    }, "", null, null);
    private JFormattedTextField lacField = createFormattedTextField("####", "", null, null);
    /**
     * CID has no length cap: any non-empty run of decimal digits is accepted.
     */
    private JFormattedTextField cidField = createFormattedTextField(new DefaultFormatter() {
        {
            // With invalid edits disallowed, DefaultFormatter checks each edit through
            // stringToValue and refuses one that fails. The field therefore cannot be typed into
            // an empty or non-digit state.
            setAllowsInvalid(false);
        }
        @Override
        public Object stringToValue(String value) throws ParseException {
            if ( value == null ) {
                return value;
            }
            if ( value.length() < 1 ) {
                throw new ParseException("Invalid CID", 0);
            }
            for( char c: value.toCharArray() ) {
                if ( c < '0' || c > '9' ) {
                    throw new ParseException("Invalid CID", 0);
                }
            }
            return super.stringToValue(value);
        }
    }, "", null, null);
    private JCheckBox noCoverageCheckBox = new JCheckBox(
            getUiString(MOBILE_UI_KEY, NETWORK_UI_KEY, SIGNAL_UI_KEY, NO_COVERAGE_UI_KEY), DEFAULT_NO_COVEGARE);
    /**
     * Range and default come from createDbmSpinner and match the slider's 0 to 100 range and its
     * default of 50.
     */
    private JSpinner dbmSpinner = createDbmSpinner();
    private JSlider dbmSlider = new JSlider(MIN_DBM, MAX_DBM, DEFAULT_DBM);
    private JLabel dbmLabel = new JLabel(getUiString(MOBILE_UI_KEY, NETWORK_UI_KEY, SIGNAL_UI_KEY, DBM_UI_KEY));

    /**
     * Used both as the event-key suffix and as the first argument of SIM events. It must be set
     * before start() for the keys to carry it.
     */
    private int subscriberId;

    public void setSubscriberId(int subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setMCC(String mCC) {
        this.mCC = mCC;
    }

    public void setMNC(String mNC) {
        this.mNC = mNC;
    }

    public void setLAC(String lAC) {
        this.lAC = lAC;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }

    public void setHiddenExtProperties(boolean hiddenExtProperties) {
        this.hiddenExtProperties = hiddenExtProperties;
    }
    
    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public void setVoiceCall(boolean voiceCall) {
        this.voiceCall = voiceCall;
    }

    public void setNoCoverage(boolean noCoverage) {
        this.noCoverage = noCoverage;
    }

    public void setDBM(int dBM) {
        this.dBM = dBM;
    }

    public void setIMSI(String iMSI) {
        this.iMSI = iMSI;
    }

    public void setIMEI(String iMEI) {
        this.iMEI = iMEI;
    }

    /**
     * Sets propertyChangeSupport.
     *
     * @param propertyChangeSupport The propertyChangeSupport to set.
     */
    public void setPropertyChangeSupport(
            PropertyChangeSupport propertyChangeSupport) {
        this.propertyChangeSupport = propertyChangeSupport;
    }

    public void setEventBridge(EventManagerSpi eventBridge) {
        this.eventBridge = eventBridge;
    }

    /**
     *
     * @param manager external event manager
     */
    public void setExternalEventManager(final ExternalEventManager manager)
    {
        // Registration happens at injection time, so the manager can reach getEventData before
        // start() has built the per-subscriber keys.
        manager.register(this);
    }

    public void setSensorProxyServer(SensorProxyServer sensorProxyServer) {
        this.sensorProxyServer = sensorProxyServer;
    }

    public void setNetworkSensorURL(String networkSensorURL) {
        this.networkSensorURL = networkSensorURL;
    }

    public void setNetworkSensorChannelName(String networkSensorChannelName) {
        this.networkSensorChannelName = networkSensorChannelName;
    }

    /**
     * Must run after all setters, since it reads the injected sensor server, URL, channel name,
     * change support and initial values. If several proxies match the URL, the last match's
     * findChannel result is kept, even when it is null.
     */
    public void start() {
        
        if ( sensorProxyServer != null ) {
            SensorProxy[] sensorProxy = sensorProxyServer.getSensorProxy();
            if ( sensorProxy != null ) {
                for( SensorProxy proxy: sensorProxy ) {
                    Sensor sensorInfo = proxy.getSensorInfo();
                    String url = sensorInfo.getURL();
                    if ( networkSensorURL != null  && networkSensorURL.equals(url) ) {
                        networkSensorChannel = findChannel(sensorInfo, networkSensorChannelName);
                    }
                }
            }
        }

        // The IMEI document listener built in initComponents fires through this same support
        // object, and this panel's propertyChange receives those events too; it filters them by
        // source.
        this.propertyChangeSupport.addPropertyChangeListener(this);
        // Must follow the channel lookup, because initComponents attaches the sensor listener only
        // when networkSensorChannel is non-null.
        initComponents();
        initJavacallEventName();
    }

    /**
     * Applies IMEI changes fired by other panels sharing the support and skips events whose source
     * is this panel. The text comparison ends the echo: setting the text re-fires this panel's
     * IMEI event, and the sender then finds equal text and stops. The update runs on the event
     * dispatch thread because a widget is touched.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        if ( evt.getSource() != this && IMEI_UI_KEY.equals(evt.getPropertyName()) ) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if ( !imeiField.getText().equals((String)evt.getNewValue()) ) {
                        imeiField.setText((String)evt.getNewValue());
                    }
                }
            });
        }
    }

    /**
     * Init javacall event name for current subscriber. 
     */
    private void initJavacallEventName() {
        // Example: subscriberId 3 gives "SIM3", "MCC3" and "CELLULAR_NETWOK_OPERATOR_NAME3".
        javacallEventInsertedSim = JAVACALL_INSERTED_SIM + subscriberId;
        javacallEventImsi = JAVACALL_EVENT_IMSI + subscriberId;
        javacallEventImei = JAVACALL_EVENT_IMEI + subscriberId;
        javacallEventMcc = JAVACALL_EVENT_MCC + subscriberId;
        javacallEventMnc = JAVACALL_EVENT_MNC + subscriberId;
        javacallEventLac = JAVACALL_EVENT_LAC + subscriberId;
        javacallEventCid = JAVACALL_EVENT_CID + subscriberId;
        javacallEventNetworkOperatorName = JAVACALL_EVENT_OPERATOR + subscriberId;
        javacallEventRoaming = JAVACALL_EVENT_ROAMING + subscriberId;
        javacallEventNetState = JAVACALL_EVENT_NETWORK_STATE + subscriberId;
        javacallEventNetSignal = JAVACALL_EVENT_NETWORK_SIGNAL + subscriberId;
    }

    /**
     * Finds channel by the sensor and the channel names.
     * @param sensor
     * @param channelName the name of channel.
     * @return null if channel is not found.
     */
    private PropertyAdapter<BigDecimal> findChannel(Sensor sensor,String channelName) {
        // Only ChannelModel instances qualify, since the value property is taken from
        // ChannelModel. The first name match wins, and a null channel array or null name yields
        // null.
        Channel[] channels = sensor.getChannels();
        if ( channels != null && channelName != null ) {
            for( Channel channel: channels ) {
                if ( ( channel instanceof ChannelModel )
                        && channelName.equals( channel.getName() ) ) {
                    return ((ChannelModel)channel).getValueProperty();
                }
            }
        }
        return null;
    }

    /**
     * Enables widgets in a cascade. The inserted-SIM box gates the identity fields and no
     * coverage; the signal controls also need coverage; roaming and voice call also need
     * CONNECTED. Example: SIM in and no coverage ticked gives controlsEnabled false, so the combo
     * is forced to DISCONNECTED, roaming and voice call are disabled, and a ticked voice call is
     * cleared with one notification.
     */
    private void updateControls() {
        boolean selected = insertedSim.isSelected();
        operatorField.setEnabled(selected);
        imsiField.setEnabled(selected);
        imeiField.setEnabled(selected);
        mccField.setEnabled(selected);
        mncField.setEnabled(selected);
        lacField.setEnabled(selected);
        cidField.setEnabled(selected);
        noCoverageCheckBox.setEnabled(selected);
      
        boolean controlsEnabled = !noCoverageCheckBox.isSelected() && selected;

        networkStateCombo.setEnabled(controlsEnabled);
        dbmSlider.setEnabled(controlsEnabled);
        dbmSpinner.setEnabled(controlsEnabled);
        dbmLabel.setEnabled(controlsEnabled);
        if ( !controlsEnabled ) {
            networkStateCombo.setSelectedItem(NetworkState.DISCONNECTED);
        }

        // Reads the combo after it may just have been forced to DISCONNECTED, so losing coverage
        // also disables roaming.
        boolean roamingAllowed = NetworkState.CONNECTED.equals(networkStateCombo
                .getSelectedItem())
                && selected;

        roamingCheckBox.setEnabled(controlsEnabled && roamingAllowed);
        voiceCallCheckBox.setEnabled(controlsEnabled && roamingAllowed);

        // Voice call is cleared whenever its box ends up disabled. The system event goes out only
        // when the box was actually ticked, so repeated calls send nothing new.
        if ( !controlsEnabled || !roamingAllowed || !insertedSim.isSelected() ) {
            boolean wasVoiceCall = voiceCallCheckBox.isSelected();
            voiceCallCheckBox.setSelected(false);
            if ( wasVoiceCall ) {
                notifySystemValueChanged(BRIDGE_EVENT_VOICE_CALL);
            }
        }
    }

    /**
     * Update value channel in network sensor.
     */
    private void updateNetworkSensor() {
        // Writes the current signal to the sensor channel: 0 with no coverage, otherwise the
        // spinner value. Nothing is written without a SIM or while the sensor's own value is being
        // applied. sensorIsUpdating is set around the write so the channel listener ignores the
        // echo. Example: spinner 73, coverage on and SIM in send BigDecimal 73.
        if ( networkSensorChannel != null ) {
            if ( !networkSignalIsUpdating && insertedSim.isSelected()) {
                int level;
                if ( noCoverageCheckBox.isSelected() ) {
                    level = 0;
                } else {
                    level = getNetworkSignalLevel();
                }
                sensorIsUpdating = true;
                networkSensorChannel.setValue(
                        (BigDecimal)Converter.defaultConvert(level, BigDecimal.class));
                sensorIsUpdating = false;
            }
        }
    }

    /**
     * Reads the spinner's committed model value, not text still being typed. A null value falls
     * back to 50.
     */
    private Integer getNetworkSignalLevel() {
        Integer value = (Integer) dbmSpinner.getValue();
        if ( value == null ) {
            value = DEFAULT_DBM;
        }
        return value;
    }

    /**
     * The mask is a fixed literal, so a ParseException is not expected; it is raised as an
     * AssertionError instead of being declared.
     */
    static JFormattedTextField createImeiField() {
        try {
            return new ImeiField();
        } catch (ParseException e) {
            throw new AssertionError();
        }
    }

    /**
     * Every call shown passes null for both the preprocessor and the replace handler. A mask that
     * fails to parse is raised as an AssertionError.
     */
    static JFormattedTextField createFormattedTextField(String mask,
            String value, TextChangePreprocessor textChangePreprocessor,
            ReplaceSelectionHandler replaceSelectionHandler) {
        MaskFormatter formatter;
        try {
            formatter = new MaskFormatter(mask);
        } catch (ParseException e) {
            throw new AssertionError();
        }

        return createFormattedTextField(formatter, value,
                textChangePreprocessor, replaceSelectionHandler);
    }

    /**
     * With a ReplaceSelectionHandler, typed or pasted text is rewritten by the handler before
     * insertion. The initial text is committed once; a ParseException leaves the value at its
     * initial null, which getEventData then returns.
     */
    private static JFormattedTextField createFormattedTextField(
            JFormattedTextField.AbstractFormatter formatter, String value,
            TextChangePreprocessor textChangePreprocessor,
            final ReplaceSelectionHandler replaceSelectionHandler) {
        JFormattedTextField field;

        if (replaceSelectionHandler == null) {
            field = new JFormattedTextField(formatter);
        } else {
            field = new JFormattedTextField(formatter) {
                @Override
                public void replaceSelection(String content) {
                    super.replaceSelection(replaceSelectionHandler
                            .prepareReplaceContent(content));
                }
            };
        }

        field.setText(value);
        try {
            // Init field
            field.commitEdit();
        } catch (ParseException e) {
        }

        // Attached only after the initial setText and commit, so field creation schedules no extra
        // commit.
        setCommitOnEdit(field, textChangePreprocessor);

        return field;
    }

    /**
     * Integers from 0 to 100, starting at 50 with step 1; the "#" pattern shows no grouping or
     * decimals. Its editor commits on every edit, so a typed number reaches the slider at once
     * through the spinner's change listener.
     */
    private JSpinner createDbmSpinner() {
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(DEFAULT_DBM, MIN_DBM, MAX_DBM, 1));
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spinner, "#");
        spinner.setEditor(editor);
        setCommitOnEdit(editor.getTextField(), null);
        return spinner;
    }

    /**
     * Commits the text to the value on every document change, so getValue follows typing without
     * Enter or focus loss. The commit is deferred with invokeLater because it is triggered from
     * inside a document notification. Each field gets its own AtomicBoolean, which a
     * TextChangePreprocessor can clear to suspend commits during its own edits.
     */
    private static void setCommitOnEdit(final JFormattedTextField field, final TextChangePreprocessor textChangePreprocessor) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            private AtomicBoolean commitValue = new AtomicBoolean(true);

            private void commitValue() {
                // A false flag means the change comes from the preprocessor's own edit, so neither
                // preprocessing nor a commit runs and that edit cannot re-trigger itself.
                if ( !commitValue.get() ) {
                    return;
                }
                // The preprocessor runs synchronously, before the commit is queued, so any
                // document change it makes must itself be deferred.
                if ( textChangePreprocessor != null) {
                    textChangePreprocessor.preprocess(commitValue);
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            // keep the caret position across the commit
                            int pos = field.getCaretPosition();
                            field.commitEdit();

                            field.setCaretPosition(pos);
                        } catch (ParseException e) {
                            // Do nothing -- do not allow to set up the
                            // incorrect value
                        }
                    }
                });
            }

            public void removeUpdate(DocumentEvent e) {
                commitValue();
            }

            public void insertUpdate(DocumentEvent e) {
                commitValue();
            }

            public void changedUpdate(DocumentEvent e) {
                commitValue();
            }
        });
    }

    /**
     * Example: ("MOBILE", "NETWORK", "INFO") gives the key "MOBILE.NETWORK.INFO"; the text lookup
     * itself is done by ToolkitResources.
     */
    static String getUiString(String... keys) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                builder.append(".");
            }
            builder.append(keys[i]);
        }
        return ToolkitResources.getString(builder.toString());
    }

    /**
     * Joins keys as getUiString does, then passes arg to ToolkitResources.format. getTitle
     * supplies the subscriber id as text, for example "2".
     */
    static String formatUiString(String arg, String... keys) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                builder.append(".");
            }
            builder.append(keys[i]);
        }
        return ToolkitResources.format(builder.toString(), arg);
    }

    public void setParent(JFrame parent) {

    }

    public String getTitle() {
        return formatUiString(subscriberId + "", MOBILE_UI_KEY);
    }

    /**
     * The panel is itself the GUI component handed out.
     */
    public JPanel getGUI() {
        return this;
    }

    public void setAPIName(String apiName) {
        // The raw List returned by StringUtils.parseList needs the cast to String[].
        List list = StringUtils.parseList(apiName);
        this.apiName = (String[]) list.toArray(new String[list.size()]);
    }

    public String[] getAPIName() {
        return apiName;
    }

    /**
     * Lays out a GridBag grid inside a scroll pane: SIM box in row 0, IMSI in row 1, IMEI in row
     * 2, signal group in row 3, network info in row 4, and a vertical glue in row 5 that takes
     * spare height. It also wires the listeners and copies the injected values into widgets. A
     * listener attached before a value is copied reacts to that copy; one attached after does not.
     */
    private void initComponents() {
        setLayout(new BorderLayout());
        
        JPanel centralPanel = new JPanel(new GridBagLayout());
        add(new JScrollPane(centralPanel), BorderLayout.CENTER);

        // IMSI
        centralPanel.add(new JLabel(getUiString(MOBILE_UI_KEY, IMSI_UI_KEY)),
                new GridBagConstraints(0, 1, 1, 1, 0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

        centralPanel.add(imsiField, new GridBagConstraints(1, 1, 1, 1, 1, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
                5, 5, 0, 5), 0, 0));

        // A null injected value leaves the field empty. The SIM listener is attached later, so
        // this copy sends no SIM event.
        imsiField.setText(iMSI);

        //IMEI
        centralPanel.add(new JLabel(getUiString(MOBILE_UI_KEY, IMEI_UI_KEY)),
                new GridBagConstraints(0, 2, 1, 1, 0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                5, 0, 0), 0, 0));

        // Set before the IMEI listener exists, so the initial IMEI is not broadcast. After that,
        // every edit, including the check-digit rewrite, fires an IMEI event.
        imeiField.setText(iMEI);
        // Fires IMEI changes so other panels sharing the support object stay in step.
        DocumentListener imeiChangeListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                fireEvent();
            }

            public void insertUpdate(DocumentEvent e) {
                fireEvent();
            }

            public void removeUpdate(DocumentEvent e) {
                fireEvent();
            }

            private void fireEvent() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The text is read when this deferred task runs, after the current
                        // document change has completed. The event's old value is null.
                        propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(MobilePanel.this,
                            IMEI_UI_KEY, null, imeiField.getText()));
                    }
                });
            }
        };
        imeiField.getDocument().addDocumentListener(imeiChangeListener);

        // Copied before the SIM listener is attached to the operator field, so it sends no SIM
        // event.
        operatorField.setText(operator);

        centralPanel.add(imeiField, new GridBagConstraints(1, 2, 1, 1, 1, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
                5, 5, 0, 5), 0, 0));

        // Any edit to the IMSI or operator text sends SIM_INSERTED for this subscriber, once per
        // document change, whatever the inserted-SIM box shows.
        DocumentListener simChangeListener = new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                simRemovedInserted();
            }

            public void insertUpdate(DocumentEvent e) {
                simRemovedInserted();
            }

            public void removeUpdate(DocumentEvent e) {
                simRemovedInserted();
            }

            private void simRemovedInserted() {
                notifySimStateChanged(subscriberId, SIM_INSERTED);
            }
        };
        imsiField.getDocument().addDocumentListener(simChangeListener);
        operatorField.getDocument().addDocumentListener(simChangeListener);

        // The spinner's own text field. It is the focus target when the slider is pressed and the
        // path by which slider values reach the spinner.
        final JFormattedTextField dbmEditorField = ((JSpinner.NumberEditor) dbmSpinner.getEditor()).getTextField();

        // Ticking no coverage writes 0 to the sensor, and unticking it writes the spinner value
        // back.
        noCoverageCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateControls();
                updateNetworkSensor();
            }
        });
        
        // After the widgets and sensor are updated, the bridge is told SIM_INSERTED or
        // SIM_REMOVED. Once the SIM is removed, updateNetworkSensor writes nothing, so the sensor
        // keeps its last level.
        insertedSim.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateControls();
                updateNetworkSensor();
                notifySimStateChanged(subscriberId,
                        insertedSim.isSelected() ? SIM_INSERTED : SIM_REMOVED);
            }
        });

        // The slider takes no focus itself; the press handler moves focus to the spinner's text
        // field instead.
        dbmSlider.setFocusable(false);
        dbmSlider.setPaintLabels(true);
        dbmSlider.setPaintTicks(true);
        dbmSlider.setMajorTickSpacing(10);
        dbmSlider.setMinorTickSpacing(1);
        dbmSlider.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                dbmEditorField.requestFocus();
                updateControls();
                updateNetworkSensor();
            }
        });
        // follow value changes of the network sensor channel
        if ( networkSensorChannel != null ) {
            // Ignores changes this panel wrote, through sensorIsUpdating. A level of 0 ticks no
            // coverage and leaves the signal widgets as they are. Any other level unticks it and
            // moves the slider and spinner, while networkSignalIsUpdating keeps their listeners
            // from writing the value back. Example: sensor 42 unticks the box and sets both
            // widgets to 42, and the sensor is not rewritten.
            PropertyChangeListener networkSensorListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if ( sensorIsUpdating ) {
                        return;
                    }
                    Integer level = (Integer)
                            Converter.defaultConvert(
                                networkSensorChannel.getValue(), Integer.class);
                    networkSignalIsUpdating = true;
                    noCoverageCheckBox.setSelected(level == 0);
                    if ( level != 0 ) {
                        dbmSlider.setValue(level);
                        dbmSpinner.setValue(level);
                    }
                    networkSignalIsUpdating = false;
                    updateControls();
                }
            };
            networkSensorChannel.addValueChangeListener(networkSensorListener);
            // Called once with a null event to pull the sensor's current value into the widgets
            // right after subscribing; the event argument is never read. The slider and spinner
            // listeners are attached only after this, so the initial pull writes nothing back.
            networkSensorListener.propertyChange(null);
        }
        // The slider and spinner mirror each other: each change sets the other, and the loop ends
        // because setting an unchanged value fires no further change. Each side also pushes the
        // level to the sensor.
        dbmSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                dbmEditorField.setValue(dbmSlider.getValue());
                updateNetworkSensor();
            }
        });
        dbmSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The cast holds because the spinner's SpinnerNumberModel was built from int
                // values.
                dbmSlider.setValue((Integer) dbmSpinner.getValue());
                updateNetworkSensor();
            }
        });

        JPanel dbmPanel = new JPanel(new GridBagLayout());
        dbmPanel.add(dbmSpinner, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, 0, new Insets(0, 0, 0, 0), 0, 0));
        dbmPanel.add(dbmLabel, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, 0, new Insets(0, 5, 0, 0), 0, 0));

        // Network Info
        JPanel networkInfoPanel = new JPanel(new GridBagLayout());
        networkInfoPanel.setBorder(BorderFactory.createTitledBorder(getUiString(MOBILE_UI_KEY, NETWORK_UI_KEY, INFO_UI_KEY)));

        // Selected before the combo listener is added, so this default does not trigger
        // updateControls; the single updateControls call at the end covers it.
        networkStateCombo.setSelectedItem(DEFAULT_NETWORK_STATE);
        networkStateCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateControls();
            }
        });

        // Each user toggle sends BRIDGE_EVENT_VOICE_CALL. The current state is then answered under
        // the "8000.2048" key in getEventData.
        voiceCallCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                notifySystemValueChanged(BRIDGE_EVENT_VOICE_CALL);
            }
        });

        // setSelected fires no action event, so these checkbox copies send no notification.
        roamingCheckBox.setSelected(roaming);

        voiceCallCheckBox.setSelected(voiceCall);
        // These fields already carry commit-on-edit listeners, so each copy schedules a commit. A
        // value the formatter rejects, such as a one-digit MNC, stays as text with a null value.
        mccField.setText(mCC);
        mncField.setText(mNC);
        lacField.setText(lAC);
        cidField.setText(cID);

        noCoverageCheckBox.setSelected(noCoverage);
        // This fires the spinner listener, so dBM also reaches the slider and, when a channel is
        // linked and a SIM is inserted, the sensor. If setDBM was never called, dBM is 0 and the
        // signal starts at 0, not at DEFAULT_DBM.
        dbmSpinner.setValue(dBM);
        // adding padding to ensure ok alignment
        centralPanel.add(Box.createVerticalGlue(), new GridBagConstraints(0,5,2,1, 0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5,0,0,0),0,0));

        // When the extra properties are hidden, only the IMSI and IMEI rows and the glue are
        // shown.
        if (!hiddenExtProperties) {
            // insertedSim checkbox
            centralPanel.add(insertedSim, new GridBagConstraints(0, 0, 2, 1, 0, 0,
                    GridBagConstraints.WEST, 0, new Insets(5, 5, 0, 0), 0, 0));

            centralPanel.add(networkInfoPanel,
                    new GridBagConstraints(0, 4, 2, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 0, 5), 0, 0));

            networkInfoPanel.add(new JLabel(getUiString(
                    MOBILE_UI_KEY, NETWORK_UI_KEY, INFO_UI_KEY, OPERATOR_UI_KEY)),
                    new GridBagConstraints(0, 0, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 5, 0, 0), 0, 0));
            networkInfoPanel.add(operatorField,
                    new GridBagConstraints(1, 0, 4, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 5, 0, 5), 0, 0));

            networkInfoPanel.add(new JLabel(getUiString(
                    MOBILE_UI_KEY, NETWORK_UI_KEY, INFO_UI_KEY, STATE_UI_KEY)),
                    new GridBagConstraints(0, 1, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 5, 0, 0), 0, 0));
            networkInfoPanel.add(networkStateCombo,
                    new GridBagConstraints(1, 1, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 5, 0, 5), 0, 0));

            networkInfoPanel.add(roamingCheckBox,
                    new GridBagConstraints(2, 1, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 10, 0, 0), 0, 0));

            networkInfoPanel.add(voiceCallCheckBox,
                    new GridBagConstraints(3, 1, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 10, 0, 5), 0, 0));
            networkInfoPanel.add(Box.createHorizontalGlue(),
                    new GridBagConstraints(4, 1, 1, 1, 1, 0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

            networkInfoPanel.add(new JLabel(getUiString(MOBILE_UI_KEY,
                    NETWORK_UI_KEY, INFO_UI_KEY, MCC_UI_KEY)),
                    new GridBagConstraints(0, 2, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 5, 0, 0), 0, 0));

            networkInfoPanel.add(mccField, new GridBagConstraints(1, 2,
                    4, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

            networkInfoPanel.add(new JLabel(getUiString(MOBILE_UI_KEY,
                    NETWORK_UI_KEY, INFO_UI_KEY, MNC_UI_KEY)),
                    new GridBagConstraints(0, 3, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 5, 0, 0), 0, 0));

            networkInfoPanel.add(mncField, new GridBagConstraints(1, 3,
                    4, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0,
                    0));

            networkInfoPanel.add(new JLabel(getUiString(MOBILE_UI_KEY, NETWORK_UI_KEY,
            INFO_UI_KEY, LAC_UI_KEY)),
                    new GridBagConstraints(0, 4, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 5, 0, 0), 0, 0));

            networkInfoPanel.add(lacField,
                    new GridBagConstraints(1, 4, 4, 1, 1, 0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

            networkInfoPanel.add(new JLabel(getUiString(
                    MOBILE_UI_KEY, NETWORK_UI_KEY, INFO_UI_KEY, CID_UI_KEY)),
                    new GridBagConstraints(0, 5, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 5, 5, 0), 0, 0));

            networkInfoPanel.add(cidField,
                    new GridBagConstraints(1, 5, 4, 1, 1, 0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

            // Network Signal
            JPanel networkSignalPanel = new JPanel(new GridBagLayout());
            networkSignalPanel.setBorder(BorderFactory.createTitledBorder(getUiString(
                    MOBILE_UI_KEY, NETWORK_UI_KEY, SIGNAL_UI_KEY)));
            // The signal group is placed in row 3, above the network info in row 4, although it is
            // built after it.
            centralPanel.add(networkSignalPanel,
                    new GridBagConstraints(0, 3, 2, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 0, 5), 0, 0));

            networkSignalPanel.add(noCoverageCheckBox,
                    new GridBagConstraints(0, 0, 1, 1, 0, 0,
                    GridBagConstraints.NORTHWEST, 0,
                    new Insets(0, 5, 5, 0), 0, 0));

            networkSignalPanel.add(dbmSlider,
                    new GridBagConstraints(1, 0, 1, 1, 1, 0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

            networkSignalPanel.add(dbmPanel,
                    new GridBagConstraints(2, 0, 1, 1, 0, 0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        }

        // One pass after all values are copied sets the enable states. With no coverage or no SIM,
        // this forces the combo to DISCONNECTED and clears voice call.
        updateControls();
    }

    private void notifySimStateChanged(final int subscriberId, final int operation) {
        // Each call starts its own thread, so the bridge call runs off the event dispatch thread.
        // Two calls made in a row have no guaranteed delivery order. With no bridge, nothing is
        // sent.
        if (eventBridge != null) {
            new Thread(new Runnable() {
                public void run() {
                    LOGGER.debug("Notify of sim state change");
                    eventBridge.injectSubscriberEvent(subscriberId, operation);
                }
            }, "Notify Sim State Change Thread").start();
        }
    }

    private void notifySystemValueChanged(final int bridgeEventCode) {
        // Same threading as notifySimStateChanged, with a system event code instead of a
        // subscriber operation.
        if (eventBridge != null) {
            new Thread(new Runnable() {
                public void run() {
                    LOGGER.debug("Notify of value change with code " + bridgeEventCode);
                    eventBridge.injectSystemEvent(bridgeEventCode);
                }
            }, "Notify Value Change Thread").start();
        }
    }

    public String getEventData(final String key) {
        // A null key or an unknown key yields null. Most answers are the formatted fields'
        // committed values rather than their text; the operator is read as raw text.
        if (key == null) {
            return null;
        }
        String data = null;
        if (key.equals(javacallEventImsi)) {
            data = (String) imsiField.getValue();
        } else if ( key.equals(javacallEventInsertedSim) ) {
            data = Boolean.toString(insertedSim.isSelected());
        } else if (key.equals(javacallEventImei)) {
            data = (String) imeiField.getValue();
        } else if (key.equals(javacallEventMcc)) {
            data = (String) mccField.getValue();
        } else if (key.equals(javacallEventMnc)) {
            data = (String) mncField.getValue();
        } else if (key.equals(javacallEventLac)) {
            data = (String) lacField.getValue();
        } else if (key.equals(javacallEventCid)) {
            data = (String) cidField.getValue();
        } else if (key.equals(javacallEventNetworkOperatorName)) {
            data = operatorField.getText();
        } else if (key.equals(JAVACALL_SYSTEM_PREFIX + JAVACALL_EVENT_VOICECALL)) {
            // Reads "true" only with coverage, a CONNECTED state and the box ticked; otherwise it
            // reads "false".
            data = Boolean.toString(!noCoverageCheckBox.isSelected()
                    && NetworkState.CONNECTED.equals(networkStateCombo.getSelectedItem())
                    ? voiceCallCheckBox.isSelected() : false);
        } else if (key.equals(javacallEventRoaming)) {
            // Returns null, not "false", when there is no coverage or the state is not CONNECTED.
            data = !noCoverageCheckBox.isSelected() &&
                    NetworkState.CONNECTED.equals(networkStateCombo.getSelectedItem())
                    ? Boolean.toString(roamingCheckBox.isSelected()) : null;
        } else if (key.equals(javacallEventNetState)) {
            NetworkState state;
            // Example: no coverage gives "DISCONNECTED". Otherwise the answer is the selected
            // constant's name(), such as "CONNECTED", not its display label; a null or foreign
            // selection falls back to CONNECTED.
            if (noCoverageCheckBox.isSelected()) {
                state = NetworkState.DISCONNECTED;
            } else {
                try {
                    state = (NetworkState) networkStateCombo.getSelectedItem();
                } catch (ClassCastException e) {
                    state = null;
                }
                if (state == null) {
                    state = DEFAULT_NETWORK_STATE;
                }
            }
            data = state.name();
        } else if (key.equals(javacallEventNetSignal)) {
            // Null with no coverage, otherwise the spinner level as text, for example "50".
            data = noCoverageCheckBox.isSelected() ? null : getNetworkSignalLevel().toString();
        }
        // Every non-null answer is logged. A null answer is logged only for the bare "NET_SIGNAL"
        // key.
        if ( data != null || key.equals(JAVACALL_EVENT_NETWORK_SIGNAL) ) {
            LOGGER.debug("Requested " + key + ", returning " + data);
        }
        return data;
    }

    /**
     * Uses a fresh Object as the bean source so one instance can be shared by several panels.
     * Events fired in this class carry MobilePanel.this as their source, which propertyChange
     * relies on to skip its own.
     */
    public static class MobilePropertyChangeSupport extends PropertyChangeSupport {
        public MobilePropertyChangeSupport() {
            super(new Object());
        }
    }

    /**
     * toString builds a resource key such as "MOBILE.NETWORK.INFO.STATE.CONNECTED" for the combo's
     * display, while getEventData reports name().
     */
    private enum NetworkState {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED;
        
        public String toString() {
            return getUiString(MOBILE_UI_KEY, NETWORK_UI_KEY, INFO_UI_KEY, STATE_UI_KEY, name());
        }
    }

    /**
     * Rewrites text that is about to replace the current selection, before the field inserts it.
     */
    private interface ReplaceSelectionHandler {
        String prepareReplaceContent(String content);
    }

    /**
     * Runs before each commit-on-edit commit and may clear the given flag to stop commits while it
     * edits the document.
     */
    private interface TextChangePreprocessor {
        void preprocess(AtomicBoolean commitValue);
    }

    private static class ImeiReplaceSelectionHandler implements
            ReplaceSelectionHandler {
        private JFormattedTextField textField;

        ImeiReplaceSelectionHandler(JFormattedTextField textField) {
            this.textField = textField;
        }

        public String prepareReplaceContent(String content) {
            String text = textField.getText();
            Caret caret = textField.getCaret();
            // Example: with the full 18-character IMEI text, a caret and mark both at 17 or 18
            // mean the edit touches only the check digit. A caret at 5 passes the content through
            // unchanged.
            if (text != null && text.length() > 0
                    && caret.getDot() >= text.length() - 1
                    && caret.getMark() >= text.length() - 1) {
                // The last (check) digit is computed; a non-digit is passed
                // so the mask rejects the edit
                return "a";
            } else {
                return content;
            }
        }
    }

    private static class ImeiTextChangePreprocessor implements
            TextChangePreprocessor {
        private JFormattedTextField textField;

        private ImeiTextChangePreprocessor(JFormattedTextField textField) {
            this.textField = textField;
        }

        public void preprocess(final AtomicBoolean commitValue) {
            // Recomputes a Luhn-style check digit over every character but the last, skipping
            // dashes. Counted digits at odd positions are doubled and their decimal digits summed.
            // Example: first 14 digits 00000000000001 put the 1 at pos 13, giving 2, sum 2 and
            // check digit (10 - 2) % 10 = 8. Any other non-digit sets -1, and the last character
            // is then removed instead of replaced.
            final String imei = textField.getText();
            int sum = 0;
            // Empty text has no check position, so nothing is changed.
            if (imei.length() == 0) {
                return;
            }
            for (int i = 0, pos = 0; i < imei.length() - 1; i++) {
                char c = imei.charAt(i);
                if (c == '-') {
                    continue;
                }
                int num;
                try {
                    num = Integer.valueOf("" + c);
                } catch (NumberFormatException e) {
                    sum = -1;
                    break;
                }
                if (pos % 2 != 0) {
                    num = num * 2;
                    // Example: 7 doubled is 14, which folds to 1 + 4 = 5.
                    num = num / 10 + num % 10;
                }
                sum += num;
                pos++;
            }
            final int digit15 = sum < 0 ? -1 : (10 - sum % 10) % 10;

            // Deferred because a document cannot be changed from inside its own notification. This
            // task is queued before the commit task that follows in setCommitOnEdit, so that later
            // commit picks up the new digit. Clearing the flag makes the listener skip the change
            // this edit causes.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    commitValue.set(false);
                    int caretPosition = textField.getCaretPosition();
                    try {
                        AbstractDocument doc = (AbstractDocument) textField
                                .getDocument();
                        if (digit15 < 0) {
                            doc.remove(imei.length() - 1, 1);
                        } else {
                            doc.replace(imei.length() - 1, 1, ""
                                    + digit15, null);
                        }
                    } catch (BadLocationException e) {
                    }
                    // The caret is put back where the user left it, since the replace or remove
                    // would otherwise move it.
                    textField.setCaretPosition(caretPosition);
                    commitValue.set(true);
                }
            });
        }
    }

    /**
     * The mask holds 15 digits in 18 characters. Literal characters are kept out of the value, so
     * text "00-000000-000001-8" gives the value "000000000000018".
     */
    private static class ImeiField extends JFormattedTextField {
        /**
         * Routes replaceSelection through the check-digit handler; this field is not built by
         * createFormattedTextField, so it needs its own override.
         */
        private ReplaceSelectionHandler replaceSelectionHandler = new ImeiReplaceSelectionHandler(
                this);

        public ImeiField() throws ParseException {
            super(new MaskFormatter("##-######-######-#"));
            ((MaskFormatter) getFormatter()).setValueContainsLiteralCharacters(false);
            setText("");
            // A ParseException from this first commit of empty text is ignored, leaving the value
            // unset until valid text commits.
            try {
                // Init field
                commitEdit();
            } catch (ParseException e) {
            }
            // Attached after the initial text and commit, so construction runs no check-digit
            // rewrite. Every later edit recomputes the last digit.
            setCommitOnEdit(this, new ImeiTextChangePreprocessor(this));
        }

        public void replaceSelection(String content) {
            super.replaceSelection(replaceSelectionHandler
                    .prepareReplaceContent(content));
        }
    }
}
