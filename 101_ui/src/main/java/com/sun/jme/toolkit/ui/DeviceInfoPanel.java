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
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * UI of Device Info Panel
 */
public class DeviceInfoPanel extends JPanel implements EventGenUI, EventDataProvider {
	// UI Resource Keys
	private static final String DEVICE_INFO_UI_KEY = "DEVICE_INFO";
	private static final String MODEL_UI_KEY = "MODEL";
	private static final String VERSION_UI_KEY = "VERSION";
	private static final String VENDOR_UI_KEY = "VENDOR";
	private static final String DISPLAY_UI_KEY = "DISPLAY";
	private static final String WIDTH_UI_KEY = "WIDTH";
	private static final String HEIGHT_UI_KEY = "HEIGHT";
	private static final String COLOR_DEPTH_UI_KEY = "COLOR_DEPTH";
	private static final String ACTIVE_PROFILE_UI_KEY = "ACTIVE_PROFILE";
	private static final String BATTERY_UI_KEY = "BATTERY";
	private static final String LEVEL_UI_KEY = "LEVEL";
	private static final String PERCENTAGE_UI_KEY = "PERCENTAGE";
	private static final String CHARGING_UI_KEY = "CHARGING";
	private static final String BITS_UI_KEY = "BITS";

	// Internal Event Bridge Constants
	/** Prefix for system events in getEventData. */
	private static final String JAVACALL_SYSTEM_PREFIX = "8000.";
	/** Event code for when the active profile is changed. */
	private static final int BRIDGE_EVENT_PROFILE_ACTIVATED = 8008;
	/** Event code for when the battery level is changed. */
	private static final int BRIDGE_EVENT_BATTERY_LEVEL = 8003;
	/** Event code for when the battery state changes. */
	private static final int BRIDGE_EVENT_BATTERY_CHARGING = 8002;

	/** <b>Internal</b> JavaCall event for when the active profile is changed. */
	private static final int JAVACALL_EVENT_PROFILE_ACTIVATED = 256;
	/** <b>Internal</b> JavaCall event for when the battery level is changed. */
	private static final int JAVACALL_EVENT_BATTERY_LEVEL = 8;
	/** <b>Internal</b> JavaCall event for when the battery state changes. */
	private static final int JAVACALL_EVENT_BATTERY_CHARGING = 4;

	// Event data ids
	private static final String JAVACALL_EVENT_MODEL = "DEVICE_INFO_MODEL";
	private static final String JAVACALL_EVENT_VERSION = "DEVICE_INFO_VERSION";
	private static final String JAVACALL_EVENT_VENDOR = "DEVICE_INFO_VENDOR";
	private static final String JAVACALL_EVENT_DISPLAY_WIDTH = "DISPLAY_INFO_WIDTH";
	private static final String JAVACALL_EVENT_DISPLAY_HEIGHT = "DISPLAY_INFO_HEIGHT";
	private static final String JAVACALL_EVENT_DISPLAY_COLOR_DEPTH =
			"DISPLAY_INFO_COLOR_DEPTH";

	// Default Settings
	/** Default name of emulated device. */
	private static final String DEFAULT_MODEL_NAME = "New Model";
	/** Default version of emulated device. */
	private static final String DEFAULT_VERSION_NAME = "1.0";
	/** Default vendor of emulated device. */
	private static final String DEFAULT_VENDOR_NAME = "Vendor";
	/** Default width of emulated device screen in pixels. */
	private static final int DEFAULT_DISPLAY_WIDTH = 240;
	/** Default height of emulated device screen in pixels. */
	private static final int DEFAULT_DISPLAY_HEIGHT = 320;
	/** Default color depth of emulated device screen in bits. */
	private static final Integer DEFAULT_COLOR_DEPTH = 32;
	/** Default active profile of emulated device. */
	private static final ActiveProfile DEFAULT_ACTIVE_PROFILE = ActiveProfile.GENERAL;
	/** Default battery level of emulated device. Integer, in range [0,100]. */
	private static final int DEFAULT_BATTERY_LEVEL = 100;
	/** Default charging state of emulated device. */
	private static final boolean DEFAULT_IS_CHARGING = false;
	/** Allowed values for emulated device color depth in bits. */
	private static final Integer[] COLOR_DEPTHS =
			new Integer[] {1, 2, 3, 4, 5, 6, 8, 12, 16, 24, DEFAULT_COLOR_DEPTH};

	private static final Logger LOGGER = Logger.getLogger(DeviceInfoPanel.class);

	private EventManagerSpi eventBridge;

	private SensorProxyServer  sensorProxyServer;

	private String batterySensorURL;
	private String batterySensorChannelName;

	private String batteryStateURL;
	private String batteryStateChannelName;

	private PropertyAdapter<BigDecimal> batterySensorChannel;
	private PropertyAdapter<BigDecimal> batteryStateChannel;

	// Prevent feedback loop in battery level sync
	private boolean batteryLevelIsUpdating = false;
	private boolean batterySensorIsUpdating = false;
	private boolean batteryStateIsUpdating = false;
	private boolean batteryStateSensorIsUpdating = false;

	// Panel data storage
	private JTextField modelField = new JTextField(DEFAULT_MODEL_NAME);
	private JTextField versionField = new JTextField(DEFAULT_VERSION_NAME);
	private JTextField vendorField = new JTextField(DEFAULT_VENDOR_NAME);
	private JSpinner displayWidthSpinner =
			createNumberSpinner(1, Integer.MAX_VALUE, DEFAULT_DISPLAY_WIDTH);
	private JSpinner displayHeightSpinner =
			createNumberSpinner(1, Integer.MAX_VALUE, DEFAULT_DISPLAY_HEIGHT);
	private JComboBox displayColorDepthCombo = new JComboBox(COLOR_DEPTHS);
	/**
	 * The combo box holds ActiveProfile values, which display through ActiveProfile.toString as
	 * localized labels.
	 */
	private JComboBox activeProfileCombo = new JComboBox(ActiveProfile.values());
	private JSpinner batteryLevelSpinner =
			createNumberSpinner(0, 100, DEFAULT_BATTERY_LEVEL);
	/**
	 * This field initializer calls the static getUiString, so the resources must be available when
	 * the panel is constructed.
	 */
	private JCheckBox isChargingCheckBox =
			new JCheckBox(getUiString(DEVICE_INFO_UI_KEY, BATTERY_UI_KEY,
					CHARGING_UI_KEY), DEFAULT_IS_CHARGING);

	/**
	 * This is null until setAPIName is called.
	 */
	private String[] apiName;

	/**
     * Sets event data handler. JavaCall events are injected through this handler
     *
     * @param eventBridge event data handler
     */
	public void setEventBridge(EventManagerSpi eventBridge) {
		this.eventBridge = eventBridge;
	}


	public void setExternalEventManager(ExternalEventManager eventManager) {
		// The panel registers itself, so the manager can pull values through getEventData.
		eventManager.register(this);
	}

	/**
	 * Set the sensor proxy server used to find the battery sensors
	 *
	 * @param sensorProxyServer sensor proxy server - or null
	 */
	public void setSensorProxyServer(SensorProxyServer sensorProxyServer) {
		this.sensorProxyServer = sensorProxyServer;
	}

	/**
	 * Set the URL of the Battery Sensor Service
	 */
	public void setBatterySensorURL(String batterySensorURL) {
		this.batterySensorURL = batterySensorURL;
	}

	/**
	 * Set the name of the Battery Sensor Channel
	 */
	public void setBatterySensorChannelName(String batterySensorChannelName) {
		this.batterySensorChannelName = batterySensorChannelName;
	}

	/**
	 * Set the URL of the Battery State Sensor Service
	 */
	public void setBatteryStateURL(String batteryStateURL) {
		this.batteryStateURL = batteryStateURL;
	}

	/**
	 * Set the name of the Battery Charge Sensor Channel
	 */
	public void setBatteryStateChannelName(String batteryStateChannelName) {
		this.batteryStateChannelName = batteryStateChannelName;
	}

	/**
	 * Initializes UI
	 */
	public void start() {
		if (sensorProxyServer != null) {
			SensorProxy[] sensorProxyArr = sensorProxyServer.getSensorProxy();
			if (sensorProxyArr != null) {
				for (SensorProxy sensorProxy : sensorProxyArr) {
					Sensor sensor = sensorProxy.getSensorInfo();
					String url = sensor.getURL();

					// A sensor that matches batterySensorURL is never checked against
					// batteryStateURL. If both URLs name the same sensor, the state channel stays
					// null. If several sensors match a URL, the last one found wins.
					if ((batterySensorURL != null) && batterySensorURL.equals(url)) {
						batterySensorChannel = findChannel(sensor, batterySensorChannelName);
					} else if ((batteryStateURL != null) && batteryStateURL.equals(url)) {
						batteryStateChannel = findChannel(sensor, batteryStateChannelName);
					}
				}
			}
		}

		// The channels must be resolved before initComponents, because the sensor listeners are
		// attached there only when a channel is non-null.
		initComponents();
	}

	/**
	 * Returns null when the sensor has no channels, when channelName is null, or when no
	 * ChannelModel has that name. Only ChannelModel instances can supply the value property.
	 */
	private PropertyAdapter<BigDecimal> findChannel(Sensor sensor, String channelName) {
		Channel[] channels = sensor.getChannels();

		if ((channels != null) && (channelName != null)) {
			for (Channel channel : channels) {
				if (channel instanceof ChannelModel
						&& channelName.equals(channel.getName())) {
					return ((ChannelModel) channel).getValueProperty();
				}
			}
		}

		return null;
	}

	/**
	 * Dummy function
	 */
	public void setParent(JFrame parent) {
		// do nothing
	}

	/**
	 * Gets the title of the panel
	 *
	 * @return Returns the name of the panel
	 */
	public String getTitle() {
		return getUiString(DEVICE_INFO_UI_KEY);
	}

	/**
	 * Returns the GUI component. For UIs that input parameters like Device Info,
	 * it should return instance of itself
	 *
	 * @return Returns this object
	 */
	public JPanel getGUI() {
		return this;
	}

	/**
	 * Sets the API names from a list string
	 *
	 * @param name list of API names
	 */
	public void setAPIName(String name) {
		List list = StringUtils.parseList(name);
		// Each entry of the parsed list must be a String, or toArray throws ArrayStoreException.
		apiName = (String[])list.toArray(new String[list.size()]);
	}

	/**
	 * Gets the API names
	 *
	 * @return Returns the API names
	 */
	public String[] getAPIName() {
		return apiName;
	}

	/**
	 * Initializes UI.
	 */
	private void initComponents() {
		setLayout(new BorderLayout());

		// Add a scroll pane, just in case
		JPanel panel = new JPanel(new GridBagLayout());
		JScrollPane scrollPane = new JScrollPane(panel);
		add(scrollPane, BorderLayout.CENTER);

		// Basic device info
			// Model
		panel.add(new JLabel(getUiString(DEVICE_INFO_UI_KEY, MODEL_UI_KEY)),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		panel.add(modelField,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

			// Version
		panel.add(new JLabel(getUiString(DEVICE_INFO_UI_KEY, VERSION_UI_KEY)),
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		panel.add(versionField,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

			// Vendor
		panel.add(new JLabel(getUiString(DEVICE_INFO_UI_KEY, VENDOR_UI_KEY)),
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		panel.add(vendorField,
				new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

			// Active Profile
		panel.add(new JLabel(getUiString(DEVICE_INFO_UI_KEY, ACTIVE_PROFILE_UI_KEY)),
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

		// The default is selected before the listener is attached, so building the panel sends no
		// profile event.
		activeProfileCombo.setSelectedItem(DEFAULT_ACTIVE_PROFILE);
		activeProfileCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				notifySystemValueChanged(BRIDGE_EVENT_PROFILE_ACTIVATED);
			}
		});
		panel.add(activeProfileCombo,
				new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		
			// Display Info
		JPanel displayPanel = new JPanel(new GridBagLayout());
		displayPanel.setBorder(
				BorderFactory.createTitledBorder(
						getUiString(DEVICE_INFO_UI_KEY, DISPLAY_UI_KEY)));
		panel.add(displayPanel,
				new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		displayPanel.add(
				new JLabel(getUiString(DEVICE_INFO_UI_KEY, DISPLAY_UI_KEY,
						WIDTH_UI_KEY)),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		displayPanel.add(displayWidthSpinner,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

		displayPanel.add(
				new JLabel(getUiString(DEVICE_INFO_UI_KEY, DISPLAY_UI_KEY,
						HEIGHT_UI_KEY)),
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 10, 5, 0), 0, 0));
		displayPanel.add(displayHeightSpinner,
				new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

		displayPanel.add(
				new JLabel(getUiString(DEVICE_INFO_UI_KEY, DISPLAY_UI_KEY,
						COLOR_DEPTH_UI_KEY)),
				new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 10, 5, 0), 0, 0));
		// Selection uses equals on Integer, so DEFAULT_COLOR_DEPTH must be one of the values in
		// COLOR_DEPTHS for it to be selected.
		displayColorDepthCombo.setSelectedItem(DEFAULT_COLOR_DEPTH);
		displayColorDepthCombo.setRenderer(new DefaultListCellRenderer() {
			// Align numbers to the right
			@Override
			public Component getListCellRendererComponent(final JList list,
					final Object value, final int index, final boolean isSelected,
					final boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				setHorizontalAlignment(SwingConstants.RIGHT);
				return this;
			}
		});
		displayPanel.add(displayColorDepthCombo,
				new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		displayPanel.add(
				new JLabel(getUiString(DEVICE_INFO_UI_KEY, DISPLAY_UI_KEY,
						COLOR_DEPTH_UI_KEY, BITS_UI_KEY)),
				new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 2, 5, 5), 0, 0));


		// Battery information
		JPanel batteryPanel = new JPanel(new GridBagLayout());
		batteryPanel.setBorder(
				BorderFactory.createTitledBorder(
						getUiString(DEVICE_INFO_UI_KEY, BATTERY_UI_KEY)));
		panel.add(batteryPanel,
				new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		batteryPanel.add(
				new JLabel(getUiString(DEVICE_INFO_UI_KEY, BATTERY_UI_KEY,
						LEVEL_UI_KEY)),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		final JSlider batteryLevelSlider = new JSlider(0, 100, DEFAULT_BATTERY_LEVEL);
		// The cast holds because createNumberSpinner installs a JSpinner.NumberEditor.
		final JFormattedTextField batteryLevelEditorField =
				((JSpinner.NumberEditor) batteryLevelSpinner.getEditor()).getTextField();

		batteryLevelSlider.setFocusable(false);
		batteryLevelSlider.setPaintLabels(true);
		batteryLevelSlider.setPaintTicks(true);
		batteryLevelSlider.setMajorTickSpacing(10);
		batteryLevelSlider.setMinorTickSpacing(5);

		// Move focus to editor when mouse is pressed on the slider
		batteryLevelSlider.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				batteryLevelEditorField.requestFocus();
			}
		});
		// Synchronize position of the slider to value in the editor
		batteryLevelSlider.addChangeListener(new ChangeListener() {
			// The slider and spinner each update the other. The loop ends because JSlider and
			// SpinnerNumberModel fire change events only when the value actually differs. A single
			// user change can still call updateBatteryLevel more than once.
			public void stateChanged(ChangeEvent event) {
				batteryLevelEditorField.setValue(batteryLevelSlider.getValue());
				updateBatteryLevel();
			}
		});
		//Synchronize the slider to the sensor
		if (batterySensorChannel != null) {
			// Two flags guard this listener against a loop. batterySensorIsUpdating is true while
			// updateBatteryLevel writes to the channel, and that write's own echo is skipped here.
			// batteryLevelIsUpdating is true while this listener sets the widgets, so their change
			// listeners do not write the value back to the sensor.
			PropertyChangeListener listener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (batterySensorIsUpdating) {
						//no need to update - we made the change ourselves
						return;
					}
					batteryLevelIsUpdating = true;

					Integer batteryLevel = (Integer) Converter.defaultConvert(
							batterySensorChannel.getValue(), Integer.class);

					batteryLevelSpinner.setValue(batteryLevel);
					batteryLevelSlider.setValue(batteryLevel);

					batteryLevelIsUpdating = false;
				}
			};
			batterySensorChannel.addValueChangeListener(listener);
			// This is called once with a null event so the widgets start from the sensor's current
			// value instead of the default of 100. The listener never reads evt, so null is
			// acceptable here.
			listener.propertyChange(null);
		}
		// Synchronize value of the spinner to value of the slider
		batteryLevelSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				batteryLevelSlider.setValue((Integer) batteryLevelSpinner.getValue());
				updateBatteryLevel();
			}
		});
		batteryPanel.add(batteryLevelSlider,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

		JPanel batteryLevelPanel = new JPanel(new GridBagLayout());
		batteryPanel.add(batteryLevelPanel,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		batteryLevelPanel.add(batteryLevelSpinner,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		batteryLevelPanel.add(
				new JLabel(getUiString(DEVICE_INFO_UI_KEY, BATTERY_UI_KEY,
						LEVEL_UI_KEY, PERCENTAGE_UI_KEY)),
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		if (batteryStateChannel != null) {
			// This mirrors the battery level listener. batteryStateSensorIsUpdating skips the echo
			// of the panel's own write. batteryStateIsUpdating keeps the checkbox listener from
			// writing the sensor's value back.
			PropertyChangeListener listener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (batteryStateSensorIsUpdating) {
						//no need to update, we made the change ourselves
						return;
					}
					batteryStateIsUpdating = true;

					Boolean isCharging = (Boolean) Converter.defaultConvert(
							batteryStateChannel.getValue(), Boolean.class);
					// setSelected fires no ActionEvent, so no system event is sent when the sensor
					// changes the state. Only a change made by the user notifies the bridge.
					isChargingCheckBox.setSelected(isCharging);

					batteryStateIsUpdating = false;
				}
			};
			batteryStateChannel.addValueChangeListener(listener);
			// This seeds the checkbox from the sensor's current state. The null event is never
			// read.
			listener.propertyChange(null);
		}
		isChargingCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				notifySystemValueChanged(BRIDGE_EVENT_BATTERY_CHARGING);

				// Update state in real sensor if necessary
				if ((batteryStateChannel != null) && !batteryStateIsUpdating) {
					batteryStateSensorIsUpdating = true;

					BigDecimal newState = (BigDecimal) Converter.defaultConvert(
							isChargingCheckBox.isSelected(), BigDecimal.class);
					batteryStateChannel.setValue(newState);

					batteryStateSensorIsUpdating = false;
				}
			}
		});
		batteryLevelPanel.add(isChargingCheckBox,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
		
			// Empty space to push up content
		panel.add(Box.createVerticalGlue(),
				new GridBagConstraints(0, 6, 2, 1, 0.0, 1.0, GridBagConstraints.WEST,
						GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Creates and returns UI component for entering integer values.
	 *
	 * @param min lowest acceptable value, inclusive
	 * @param max highest acceptable value, inclusive
	 * @param initialValue initial value of the spinner
	 * @return Returns UI component for entering values
	 */
	private JSpinner createNumberSpinner(int min, int max, int initialValue) {
		// The model starts at max, not initialValue, and is set to initialValue only after the
		// size is measured. The preferred width is then capped at 100 pixels, so a wide max such
		// as Integer.MAX_VALUE does not stretch the spinner.
		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(max, min, max, 1)) ;
		final JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spinner, "#");
		final JFormattedTextField editorField = editor.getTextField();
		
		Dimension preferredSize = spinner.getPreferredSize();
		spinner.setPreferredSize(
				new Dimension(Math.min(100, preferredSize.width), preferredSize.height));

		// The value is set before setEditor, so the new "#" editor shows the initial value as soon
		// as it is installed.
		spinner.setValue(initialValue);
		spinner.setEditor(editor);

		// Commit the typed value on every edit, keeping the caret in place
		editorField.getDocument().addDocumentListener(new DocumentListener() {
			private void commitValue() {
				// The commit is deferred because the document is still being mutated while the
				// listener runs. The caret is restored afterwards because commitEdit reformats the
				// text and would otherwise move it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							int caretPosition = editorField.getCaretPosition();
							// A partial or invalid entry such as an empty field throws
							// ParseException. That exception is ignored, so the spinner keeps its
							// last valid value until the text parses again.
							spinner.commitEdit();
							editorField.setCaretPosition(caretPosition);
						} catch (ParseException e) {
						}
					}
				});
			}

			public void removeUpdate(DocumentEvent arg0) {
				commitValue();
			}

			public void insertUpdate(DocumentEvent arg0) {
				commitValue();
			}

			public void changedUpdate(DocumentEvent arg0) {
				commitValue();
			}
		});

		return spinner;
	}

	/**
	 * Injects system events encapsulating value changes in UI
	 *
	 * @param bridgeEventCode bridge event code
	 */
	private void notifySystemValueChanged(final int bridgeEventCode) {
		if (eventBridge != null) {
			// The event is injected on a new thread for each change. The UI thread never blocks on
			// the bridge, but the order in which events arrive is not guaranteed. Nothing is sent
			// if no bridge has been set.
			new Thread(new Runnable() {
				public void run() {
					LOGGER.debug(
							"Notify of value change with code " + bridgeEventCode);
					eventBridge.injectSystemEvent(bridgeEventCode);
				}
			}, "Notify Value Change Thread").start();
		}
	}

	/**
	 * Provides values for bridge events. See EventDataProvider#getEventData() for
	 * details.
	*/
	public String getEventData(final String id) {
		if (id == null) {
			return null;
		}

		String data = null;

		// An id is answered only if it matches exactly. Any other id, including an unknown code
		// after the prefix, returns null.
		if (id.equals(JAVACALL_EVENT_MODEL)) {
			data = modelField.getText();
		} else if (id.equals(JAVACALL_EVENT_VERSION)) {
			data = versionField.getText();
		} else if (id.equals(JAVACALL_EVENT_VENDOR)) {
			data = vendorField.getText();
		} else if (id.equals(JAVACALL_EVENT_DISPLAY_WIDTH)) {
			Integer width = (Integer) displayWidthSpinner.getValue();
			if (width == null) {
				width = DEFAULT_DISPLAY_WIDTH;
			}

			data = width.toString();
		} else if (id.equals(JAVACALL_EVENT_DISPLAY_HEIGHT)) {
			Integer height = (Integer) displayHeightSpinner.getValue();
			if (height == null) {
				height = DEFAULT_DISPLAY_HEIGHT;
			}

			data = height.toString();
		} else if (id.equals(JAVACALL_EVENT_DISPLAY_COLOR_DEPTH)) {
			Integer colorDepth = (Integer) displayColorDepthCombo.getSelectedItem();
			if (colorDepth == null) {
				colorDepth = DEFAULT_COLOR_DEPTH;
			}

			data = colorDepth.toString();
		} else if (id.startsWith(JAVACALL_SYSTEM_PREFIX)) {
			// Input is internal JavaCall event code
			int javaCallEventCode;

			try {
				// An id of "8000.256" gives the code 256, which is the active profile. An id of
				// "8000.8" gives the battery level, and "8000.4" gives the charging state. These
				// internal codes differ from the bridge codes 8008, 8003 and 8002 that are
				// injected.
				javaCallEventCode = Integer.parseInt(
						id.substring(JAVACALL_SYSTEM_PREFIX.length()));
			} catch (NumberFormatException e) {
				// Unknown event code format, ignore the request
				return null;
			}

			// Return value based on event type
			switch (javaCallEventCode) {
				case JAVACALL_EVENT_PROFILE_ACTIVATED:
					ActiveProfile profile = null;
					try {
						profile = (ActiveProfile) activeProfileCombo.getSelectedItem();
					} catch (ClassCastException e) {
						// Unknown object in combo box, return default value
					}
					if (profile == null) {
						profile = DEFAULT_ACTIVE_PROFILE;
					}
					
					// The enum constant name is returned, such as "GENERAL", not the localized
					// toString shown in the combo box.
					data = profile.name();
					break;
				case JAVACALL_EVENT_BATTERY_LEVEL:
					data = getBatteryLevel().toString();
					break;
				case JAVACALL_EVENT_BATTERY_CHARGING:
					data = Boolean.toString(isChargingCheckBox.isSelected());
					break;
			}
		}

		if (data != null) {
			LOGGER.debug("Requested " + id + ", returning " + data);
		}
		return data;
	}

	/**
	 * Returns the current value of the battery level.
	 *
	 * @return Returns the battery level
	 */
	private Integer getBatteryLevel() {
		Integer batteryLevel = (Integer) batteryLevelSpinner.getValue();
		if (batteryLevel == null) {
			batteryLevel = DEFAULT_BATTERY_LEVEL;
		}
		
		return batteryLevel;
	}

	/**
	 * Notifies about and updates real sensors for battery level
	 */
	private void updateBatteryLevel() {
		// This is skipped while the sensor listener is applying a value, so a sensor-driven change
		// is neither re-sent as a system event nor written back to the sensor.
		if (!batteryLevelIsUpdating) {
			// Send system event
			batterySensorIsUpdating = true;

			notifySystemValueChanged(BRIDGE_EVENT_BATTERY_LEVEL);

			// Update battery level in real sensor if necessary
			if (batterySensorChannel != null) {
				// The spinner value is used rather than the slider value. getBatteryLevel falls
				// back to 100 if the spinner value is null.
				batterySensorChannel.setValue(
						(BigDecimal) Converter.defaultConvert(
								getBatteryLevel(), BigDecimal.class));			
			}

			batterySensorIsUpdating = false;
		}
	}

	/**
	 * Returns a string from resource configuration
	 *
	 * @param keys keys to UI string
	 * @return Returns the string specified by the keys
	 */
	private static String getUiString(final String... keys) {
		// Keys are joined with dots. ("DEVICE_INFO", "BATTERY", "LEVEL") gives the key
		// "DEVICE_INFO.BATTERY.LEVEL". Passing no keys gives an empty key.
		StringBuilder uiKey = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				uiKey.append(".");
			}
			uiKey.append(keys[i]);
		}

		return ToolkitResources.getString(uiKey.toString());
	}

	/**
	 * Enumerates all possible active profiles of the device.
	 */
	private static enum ActiveProfile {
		/** General profile */
		GENERAL,
		/** Silent profile */
		SILENT,
		/** Meeting profile */
		MEETING,
		/** Outdoor profile */
		OUTDOOR,
		/** Pager profile */
		PAGER,
		/** Offline profile */
		OFFLINE;

		@Override
		public String toString() {
			// The label key is built from the constant name, so renaming a constant requires a
			// matching resource entry.
			return getUiString(DEVICE_INFO_UI_KEY, ACTIVE_PROFILE_UI_KEY, name());
		}
	}
}
