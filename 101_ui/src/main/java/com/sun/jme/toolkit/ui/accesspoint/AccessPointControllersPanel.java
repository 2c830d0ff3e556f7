/*
 * Builds the Swing form that edits one AccessPointModel and keeps the form and the model in step.
 * The constructor lays out the controls in a grid. It also attaches listeners that write each user
 * change straight into whichever model the accessPoint field holds when the event fires. Most text
 * fields and both spinners write on every document change, while the proxy user name, proxy
 * password and Wi-Fi SSID fields write only when their action event fires. bind stores the model,
 * then on the event dispatch thread copies the model's values into the controls and registers a
 * listener that follows its network property. The Wi-Fi slider and spinner mirror each other, and
 * the bearer combo and the authentication checkbox show the Wi-Fi group or enable the credentials
 * group.
 */
package com.sun.jme.toolkit.ui.accesspoint;

import com.sun.jme.toolkit.ui.accesspoint.api.BearerType;
import com.sun.jme.toolkit.ui.accesspoint.api.NetworkInterfaceSelector;
import com.sun.jme.toolkit.ui.accesspoint.api.NetworkType;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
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
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
 * This JPanel is the main properties UI panel where the actual access point
 * properties are configurable.
 */
class AccessPointControllersPanel extends JPanel {

    /**
     * Segments of localized label keys. getUiString joins several of them with dots, so
     * ACCESS_POINT, PROXY and HTTP give the resource key ACCESS_POINT.PROXY.HTTP.
     */
    private static final String ACCESS_POINT_UI_KEY = "ACCESS_POINT";
    private static final String NAME_UI_KEY = "NAME";
    private static final String SERVICE_TYPE_UI_KEY = "SERVICE_TYPE";
    private static final String PRIORITY_UI_KEY = "PRIORITY";
    private static final String BEARER_TYPE_UI_KEY = "BEARER_TYPE";
    private static final String NETWORK_TYPE_UI_KEY = "NETWORK_TYPE";
    private static final String NETWORK_INTERFACE_UI_KEY = "NETWORK_INTERFACE";
    private static final String PROXY_UI_KEY = "PROXY";
    private static final String HTTP_UI_KEY = "HTTP";
    private static final String HTTPS_UI_KEY = "HTTPS";
    private static final String USE_HTTP_AUTH_UI_KEY = "USE_HTTP_PROXY_AUTH";
    private static final String HTTP_USER_NAME_UI_KEY = "HTTP_USER_NAME";
    private static final String HTTP_PASSWORD_UI_KEY = "HTTP_PASSWORD";
    private static final String WIFI_UI_KEY = "WIFI";
    private static final String SSID_UI_KEY = "SSID";
    private static final String STRENGTH_UI_KEY = "STRENGTH";
    private static final String PERCENTAGE_UI_KEY = "PERCENTAGE";

    /**
     * Model being edited. It is null until bind runs, and every listener below dereferences it
     * when fired, so bind must come before the user changes any control. Listeners read this field
     * at event time, so rebinding sends all of them to the new model.
     */
    private AccessPointModel accessPoint;

    /**
     * Priority spinner limited to 1 through Integer.MAX_VALUE in steps of 1, starting at
     * DEFAULT_PRIORITY. Static constants declared further down are already initialized by the time
     * instance fields are built.
     */
    private JSpinner prioritySpinner = createNumberSpinner(1, Integer.MAX_VALUE, DEFAULT_PRIORITY);
    /**
     * Name field whose formatter runs stringToValue on every edit. With setAllowsInvalid(false),
     * an edit that makes it throw is refused instead of being kept as pending text.
     */
    private JTextField nameField = new JFormattedTextField(new DefaultFormatter() {
        {
            setAllowsInvalid(false);
        }

        @Override
        public Object stringToValue(String string) throws ParseException {
            // A null string passes through as null without either check.
            if (null == string) {
                return string;
            }
            // validation
            if (string.length() < 1) { // valid name must have length > 0
                // Deleting the last character therefore fails, so the typed name cannot be
                // shortened to nothing.
                throw new ParseException("Invalid access point name", 0);
            }
            // The lookup gets the candidate text and the model bound at the time of the edit, read
            // from the enclosing panel's field. A true result rejects the edit.
            if (AccessPointProxyServer.getInstance().findAccessPointByName(
                                                  string, accessPoint)) {
                throw new ParseException(
                        "A access point with this name already exists", 0);
            }

            // Only text that passed both checks reaches the default conversion.
            return super.stringToValue(string);
        }

    });
    private JTextField serviceTypeField = new JTextField();
    private JComboBox bearerTypeCombo = new JComboBox(BearerType.values());
    private JComboBox networkTypeCombo = new JComboBox(NetworkType.values());
    /**
     * The interface list is fetched when the panel is built, with DISCONNECTED passed to
     * getNetworkInterfaces.
     */
    private JComboBox networkInterface = new JComboBox(NetworkInterfaceSelector.getNetworkInterfaces(
            NetworkInterfaceSelector.DISCONNECTED));
    /**
     * Holds the proxy user name and password controls, enabled or disabled as a group from the
     * authentication checkbox. It is assigned later in the constructor than the checkbox listener
     * that uses it, which works because the listener only reads it when fired.
     */
    private JPanel proxyAuthPanel;
    private JTextField httpProxyField = new JTextField();
    private JTextField httpsProxyField = new JTextField();
    private JCheckBox useHttpProxyAuthCheckBox = new JCheckBox(
            getUiString(ACCESS_POINT_UI_KEY, PROXY_UI_KEY, USE_HTTP_AUTH_UI_KEY),
            DEFAULT_USE_HTTP_PROXY_AUTH);
    private JTextField httpProxyUserNameField = new JTextField();
    /**
     * Declared as JTextField, so its listener and bind use the plain getText and setText of the
     * password field.
     */
    private JTextField httpProxyPasswordField = new JPasswordField();
    /**
     * Wi-Fi settings group, shown only while the bearer combo selects BearerType.WIFI.
     */
    private JPanel wifiPanel;
    private JTextField wifiSSIDField = new JTextField();
    /**
     * Wi-Fi strength spinner over 0 to 100, the same range as the slider paired with it in the
     * constructor.
     */
    private JSpinner wifiStrengthSpinner = createNumberSpinner(0, 100, DEFAULT_WIFI_STRENGTH);

    private static final int DEFAULT_PRIORITY = 1;
    private static final boolean DEFAULT_USE_HTTP_PROXY_AUTH = false;
    private static final int DEFAULT_WIFI_STRENGTH = 50;

    private static final Logger LOGGER =
            Logger.getLogger(AccessPointControllersPanel.class);

    /**
     * Rows of the main grid put a label in column 0 and its control in column 1, with the proxy
     * group in row 6 and the Wi-Fi group in row 7. The grid sits in the NORTH slot of a
     * BorderLayout, so it keeps its preferred height and extra height stays empty below it.
     */
    public AccessPointControllersPanel() {
        super(new BorderLayout());

        JPanel panel = new JPanel(new GridBagLayout());
        add(panel, BorderLayout.NORTH);

        panel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY, PRIORITY_UI_KEY)),
                  new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                                         0, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(prioritySpinner, new GridBagConstraints(1, 0, 3, 1, 1, 0,
                                                          GridBagConstraints.WEST,
                                                          GridBagConstraints.HORIZONTAL,
                                                          new Insets(5, 5, 5,
                                                                     5), 0, 0));
        final SpinnerNumberModel priorityModel =
                (SpinnerNumberModel) prioritySpinner.getModel();
        // Writes the spinner's value into the model on each change. That covers arrow clicks, the
        // as-you-type commits set up in createNumberSpinner and the value set by bind.
        prioritySpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                accessPoint.setPriority(priorityModel.getNumber().intValue());
            }

        });

        panel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY, NAME_UI_KEY)),
                  new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                                         0, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(nameField, new GridBagConstraints(1, 1, 1, 1, 1, 0,
                                                    GridBagConstraints.WEST,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(5, 5, 0, 5), 0, 0));
        // Every kind of document change leads to one write of the whole field text, so the model's
        // name follows the field keystroke by keystroke. Edits the formatter refuses never reach
        // the document, so they never reach the model either.
        DocumentListener nameFieldDocumentListener = new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                changeAccessPointName();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                changeAccessPointName();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changeAccessPointName();
            }

            private void changeAccessPointName() {
                accessPoint.setName(nameField.getText());
            }

        };
        nameField.getDocument().addDocumentListener(nameFieldDocumentListener);

        panel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY,
                                         SERVICE_TYPE_UI_KEY)),
                  new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                                         0, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(serviceTypeField, new GridBagConstraints(1, 2, 1, 1, 1, 0,
                                                           GridBagConstraints.WEST,
                                                           GridBagConstraints.HORIZONTAL,
                                                           new Insets(5, 5, 0,
                                                                      5), 0, 0));
        // Service type has no validation: any text, including an empty one, is written to the
        // model on each change.
        DocumentListener serviceTypeFieldDocumentListener = new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                accessPoint.setServiceType(serviceTypeField.getText());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                accessPoint.setServiceType(serviceTypeField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                accessPoint.setServiceType(serviceTypeField.getText());
            }

        };
        serviceTypeField.getDocument().addDocumentListener(serviceTypeFieldDocumentListener);

        panel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY,
                                         BEARER_TYPE_UI_KEY)),
                  new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                                         0, new Insets(5, 5, 0, 0), 0, 0));
        // Toggles the Wi-Fi group first, then stores the selection. wifiPanel is assigned further
        // down the constructor, but the listener only reads it once it fires.
        bearerTypeCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                wifiPanel.setVisible(bearerTypeCombo.getSelectedItem()
                                     == BearerType.WIFI);
                Object bearerType = bearerTypeCombo.getSelectedItem();
                // A selection that is not a BearerType, null included, leaves the model's bearer
                // type as it was.
                if ((null != bearerType) && (bearerType instanceof BearerType)) {
                    accessPoint.setBearerType((BearerType) bearerType);
                }
            }

        });
        panel.add(bearerTypeCombo, new GridBagConstraints(1, 3, 1, 1, 1, 0,
                                                          GridBagConstraints.WEST,
                                                          GridBagConstraints.HORIZONTAL,
                                                          new Insets(5, 5, 0,
                                                                     5), 0, 0));

        panel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY,
                                         NETWORK_TYPE_UI_KEY)),
                  new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
                                         0, new Insets(5, 5, 0, 0), 0, 0));
        // Stores the chosen network type in the model on each action event from the combo.
        networkTypeCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Object networkType = networkTypeCombo.getSelectedItem();
                // Same guard as the bearer combo: only NetworkType selections reach the model.
                if ((null != networkType)
                    && (networkType instanceof NetworkType)) {
                    accessPoint.setNetworkType((NetworkType) networkType);
                }
            }

        });
        panel.add(networkTypeCombo, new GridBagConstraints(1, 4, 1, 1, 1, 0,
                                                           GridBagConstraints.WEST,
                                                           GridBagConstraints.HORIZONTAL,
                                                           new Insets(5, 5, 0,
                                                                      5), 0, 0));

        panel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY,
                                         NETWORK_INTERFACE_UI_KEY)),
                  new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
                                         0, new Insets(5, 5, 0, 0), 0, 0));
        // Stores the chosen interface in the model. PanelPropertyChangeListener also drives this
        // combo, so its selections come back through here as well.
        networkInterface.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Object networkInterfaceObject = networkInterface.getSelectedItem();
                // Only NetworkInterfaceSelector items are written, so a null selection does
                // nothing.
                if ((null != networkInterfaceObject)
                    && (networkInterfaceObject instanceof
                        NetworkInterfaceSelector)) {
                    accessPoint.setNetworkInterface((NetworkInterfaceSelector) networkInterfaceObject);

                }
            }

        });
        panel.add(networkInterface, new GridBagConstraints(1, 5, 1, 1, 1, 0,
                                                           GridBagConstraints.WEST,
                                                           GridBagConstraints.HORIZONTAL,
                                                           new Insets(5, 5, 0,
                                                                      5), 0, 0));

        // Titled group for the proxy settings, spanning both columns of the main grid. Inside it,
        // HTTP takes columns 0 and 1 and HTTPS takes columns 2 and 3 of the same row.
        JPanel httpProxyPanel = new JPanel(new GridBagLayout());
        httpProxyPanel.setBorder(BorderFactory.createTitledBorder(
                getUiString(ACCESS_POINT_UI_KEY, PROXY_UI_KEY)));
        panel.add(httpProxyPanel,
                  new GridBagConstraints(0, 6, 2, 1, 1, 0, GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(5, 5, 0, 5), 0, 0));

        httpProxyPanel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY,
                                                  PROXY_UI_KEY, HTTP_UI_KEY)),
                           new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                  GridBagConstraints.WEST, 0,
                                                  new Insets(0, 5, 0, 0), 0, 0));
        httpProxyPanel.add(httpProxyField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                                                                  GridBagConstraints.WEST,
                                                                  GridBagConstraints.HORIZONTAL,
                                                                  new Insets(0,
                                                                             5, 0,
                                                                             0), 0, 0));
        // Writes the HTTP proxy text on every document change, empty text included.
        DocumentListener httpProxyFieldDocumentListener = new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                accessPoint.setHttpProxy(httpProxyField.getText());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                accessPoint.setHttpProxy(httpProxyField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                accessPoint.setHttpProxy(httpProxyField.getText());
            }

        };
        httpProxyField.getDocument().addDocumentListener(httpProxyFieldDocumentListener);

        httpProxyPanel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY,
                                                  PROXY_UI_KEY, HTTPS_UI_KEY)),
                           new GridBagConstraints(2, 0, 1, 1, 0, 0,
                                                  GridBagConstraints.WEST, 0,
                                                  new Insets(0, 10, 0, 0), 0, 0));
        httpProxyPanel.add(httpsProxyField, new GridBagConstraints(3, 0, 1, 1, 1, 0,
                                                                   GridBagConstraints.WEST,
                                                                   GridBagConstraints.HORIZONTAL,
                                                                   new Insets(0,
                                                                              5, 0,
                                                                              5), 0, 0));
        // Writes the HTTPS proxy text on every document change, just like the HTTP field.
        DocumentListener httpsProxyFieldDocumentListener = new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                accessPoint.setHttpsProxy(httpsProxyField.getText());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                accessPoint.setHttpsProxy(httpsProxyField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                accessPoint.setHttpsProxy(httpsProxyField.getText());
            }

        };
        httpsProxyField.getDocument().addDocumentListener(httpsProxyFieldDocumentListener);

        // An action event comes from user clicks, not from setSelected, so bind sets the group's
        // enabled state itself. Each click enables or disables the credentials group to match the
        // box, then stores the flag.
        useHttpProxyAuthCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setContainerEnabled(proxyAuthPanel,
                                    useHttpProxyAuthCheckBox.isSelected());

                accessPoint.setUseHttpProxyAuth(useHttpProxyAuthCheckBox.isSelected());
            }

        });

        httpProxyPanel.add(useHttpProxyAuthCheckBox,
                           new GridBagConstraints(0, 1, 2, 1, 0, 0,
                                                  GridBagConstraints.WEST, 0,
                                                  new Insets(0, 5, 0, 0), 0, 0));

        // Nested credentials grid in row 2 of the proxy group, spanning all four columns so its
        // name and password pair lines up under the proxy fields.
        proxyAuthPanel = new JPanel(new GridBagLayout());
        httpProxyPanel.add(proxyAuthPanel,
                           new GridBagConstraints(0, 2, 4, 1, 1, 0,
                                                  GridBagConstraints.WEST,
                                                  GridBagConstraints.HORIZONTAL,
                                                  new Insets(5, 5, 0, 5), 0, 0));

        proxyAuthPanel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY,
                                                  PROXY_UI_KEY,
                                                  HTTP_USER_NAME_UI_KEY)),
                           new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                  GridBagConstraints.WEST, 0,
                                                  new Insets(0, 5, 5, 0), 0, 0));
        proxyAuthPanel.add(httpProxyUserNameField, new GridBagConstraints(1, 0, 1,
                                                                          1, 1, 0,
                                                                          GridBagConstraints.WEST,
                                                                          GridBagConstraints.HORIZONTAL,
                                                                          new Insets(0,
                                                                                     5,
                                                                                     5,
                                                                                     0),
                                                                          0,
                                                                          0));
        // Pushes the user name only when the field fires an action event, as on Enter. Typing
        // without that leaves the model's user name unchanged.
        httpProxyUserNameField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                accessPoint.setHttpProxyUserName(httpProxyUserNameField.getText());
            }

        });

        proxyAuthPanel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY,
                                                  PROXY_UI_KEY,
                                                  HTTP_PASSWORD_UI_KEY)),
                           new GridBagConstraints(2, 0, 1, 1, 0, 0,
                                                  GridBagConstraints.WEST, 0,
                                                  new Insets(0, 10, 5, 0), 0, 0));
        proxyAuthPanel.add(httpProxyPasswordField, new GridBagConstraints(3, 0, 1,
                                                                          1, 1, 0,
                                                                          GridBagConstraints.WEST,
                                                                          GridBagConstraints.HORIZONTAL,
                                                                          new Insets(0,
                                                                                     5,
                                                                                     5,
                                                                                     5),
                                                                          0,
                                                                          0));
        // Like the user name, the password reaches the model only on the field's action event, as
        // the whole typed text.
        httpProxyPasswordField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                accessPoint.setHttpProxyPassword(httpProxyPasswordField.getText());
            }

        });

        // Titled Wi-Fi group in row 7. Strength label, slider, spinner and percent label fill its
        // first row, and the SSID field spans columns 1 to 3 of the second.
        wifiPanel = new JPanel(new GridBagLayout());
        wifiPanel.setBorder(BorderFactory.createTitledBorder(
                getUiString(ACCESS_POINT_UI_KEY, WIFI_UI_KEY)));
        panel.add(wifiPanel,
                  new GridBagConstraints(0, 7, 2, 1, 1, 0, GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(5, 5, 0, 5), 0, 0));

        // Slider over 0 to 100 starting at DEFAULT_WIFI_STRENGTH, the same range and start as the
        // spinner. Labels and ticks mark every 10, with minor ticks at every 5.
        final JSlider wifiStrengthSlider = new JSlider(0, 100, DEFAULT_WIFI_STRENGTH);
        // The cast holds because createNumberSpinner installs a JSpinner.NumberEditor. Its text
        // field is the target of both slider listeners below.
        final JFormattedTextField wifiStrengthEditorField = ((JSpinner.NumberEditor) wifiStrengthSpinner.getEditor()).getTextField();
        // The slider never takes focus itself. The mouse listener below hands focus to the
        // spinner's text instead.
        wifiStrengthSlider.setFocusable(false);
        wifiStrengthSlider.setPaintLabels(true);
        wifiStrengthSlider.setPaintTicks(true);
        wifiStrengthSlider.setMajorTickSpacing(10);
        wifiStrengthSlider.setMinorTickSpacing(5);
        // clicking the slider moves the focus to the spinner's text field
        wifiStrengthSlider.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                wifiStrengthEditorField.requestFocus();
            }

        });

        // Setting the editor text field's value makes the spinner's editor pass it to the spinner
        // model, which fires the spinner listener below. There the slider is set to the value it
        // already holds, which fires no further change, so the exchange ends after one round.
        // Dragging to 70 sets the field, the spinner and the model's strength to 70.
        wifiStrengthSlider.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                wifiStrengthEditorField.setValue(wifiStrengthSlider.getValue());
            }

        });

        final SpinnerNumberModel wifiStrengthModel =
                (SpinnerNumberModel) wifiStrengthSpinner.getModel();
        // Writes the Wi-Fi strength to the model, whether it came from the slider, the arrows or
        // typed text. It also moves the slider so the two stay equal.
        wifiStrengthSpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                wifiStrengthSlider.setValue(wifiStrengthModel.getNumber().intValue());
                accessPoint.setWifiStrength(wifiStrengthModel.getNumber().intValue());
            }

        });

        wifiPanel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY, WIFI_UI_KEY,
                                             STRENGTH_UI_KEY)),
                      new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                             GridBagConstraints.NORTHWEST, 0,
                                             new Insets(0, 5, 0, 0), 0, 0));
        wifiPanel.add(wifiStrengthSlider, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                                                                 GridBagConstraints.NORTHWEST,
                                                                 GridBagConstraints.HORIZONTAL,
                                                                 new Insets(0, 5,
                                                                            0, 0),
                                                                 0, 0));
        wifiPanel.add(wifiStrengthSpinner,
                      new GridBagConstraints(2, 0, 1, 1, 0, 0,
                                             GridBagConstraints.NORTHWEST, 0,
                                             new Insets(0, 5, 0, 0), 0, 0));
        wifiPanel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY, WIFI_UI_KEY,
                                             STRENGTH_UI_KEY, PERCENTAGE_UI_KEY)),
                      new GridBagConstraints(3, 0, 1, 1, 0, 0,
                                             GridBagConstraints.NORTHWEST, 0,
                                             new Insets(0, 2, 0, 5), 0, 0));

        // SSID row under the strength row.
        wifiPanel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY, WIFI_UI_KEY,
                                             SSID_UI_KEY)),
                      new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                             GridBagConstraints.WEST, 0,
                                             new Insets(5, 5, 5, 0), 0, 0));
        wifiPanel.add(wifiSSIDField, new GridBagConstraints(1, 1, 3, 1, 1, 0,
                                                            GridBagConstraints.WEST,
                                                            GridBagConstraints.HORIZONTAL,
                                                            new Insets(5, 5, 5,
                                                                       5), 0, 0));
        // The SSID reaches the model only on the field's action event, as on Enter.
        wifiSSIDField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                accessPoint.setWifiSSID(wifiSSIDField.getText());
            }

        });

    }

    /**
     * Stores the model at once, on the calling thread, then fills the controls on the event
     * dispatch thread. The store comes first, so listeners fired while the controls are filled
     * write into the new model. Each call registers one more PanelPropertyChangeListener on the
     * given model.
     */
    public void bind(final AccessPointModel accessPoint) {
        this.accessPoint = accessPoint;

        final Runnable uiSetup = new Runnable() {

            @Override
            public void run() {
                // With assertions enabled, this fails if the runnable is ever run off the event
                // dispatch thread.
                assert SwingUtilities.isEventDispatchThread();

                accessPoint.addPropertyChangeListener(new PanelPropertyChangeListener());

                // Setting text, values and selections fires the document, change and combo
                // listeners above, which write the same values back into the model. The user name,
                // password and SSID fields are set without a write-back because they react only to
                // action events.
                nameField.setText(accessPoint.getName());
                serviceTypeField.setText(accessPoint.getServiceType());
                prioritySpinner.setValue(accessPoint.getPriority());
                bearerTypeCombo.setSelectedItem(accessPoint.getBearerType());
                networkTypeCombo.setSelectedItem(accessPoint.getNetworkType());
                networkInterface.setSelectedItem(accessPoint.getNetworkInterface());

                httpProxyField.setText(accessPoint.getHttpProxy());
                httpsProxyField.setText(accessPoint.getHttpsProxy());

                useHttpProxyAuthCheckBox.setSelected(accessPoint.isUseHttpProxyAuth());
                httpProxyUserNameField.setText(accessPoint.getHttpProxyUserName());
                httpProxyPasswordField.setText(accessPoint.getHttpProxyPassword());

                // Through the spinner listener this also moves the slider to the model's strength.
                wifiStrengthSpinner.setValue(accessPoint.getWifiStrength());
                wifiSSIDField.setText(accessPoint.getWifiSSID());

                // Set here directly instead of relying on the bearer combo's action listener to
                // have run during setSelectedItem.
                wifiPanel.setVisible(bearerTypeCombo.getSelectedItem()
                                     == BearerType.WIFI); // need to update Wifi
                // setSelected fires no action event on the checkbox, so the credentials group's
                // enabled state is copied from the checkbox here.
                setContainerEnabled(proxyAuthPanel,
                                    useHttpProxyAuthCheckBox.isSelected());

                // Showing or hiding the Wi-Fi group changes the panel's layout, so layout is
                // redone and the panel repainted.
                invalidate();
                validate();
                repaint();
            }

        };

        // On the event thread the setup runs before bind returns. From any other thread it is
        // queued and runs later.
        if (SwingUtilities.isEventDispatchThread()) {
            uiSetup.run();
        } else {
            SwingUtilities.invokeLater(uiSetup);
        }
    }

    /**
     * Joins the keys with a dot only between segments, so ACCESS_POINT, WIFI, STRENGTH becomes
     * ACCESS_POINT.WIFI.STRENGTH and a single key is used unchanged. The joined key is then looked
     * up in ToolkitResources.
     */
    private static String getUiString(String... keys) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                key.append(".");
            }
            key.append(keys[i]);
        }

        return ToolkitResources.getString(key.toString());

    }

    /**
     * Builds an integer spinner over min to max in steps of 1, with a digits-only editor whose
     * text is committed to the model as the user types.
     */
    private static JSpinner createNumberSpinner(int min, int max, int defaultValue) {
        // The model starts at max, so the preferred size read below is measured while the spinner
        // holds its largest value. The requested default is applied afterwards.
        JSpinner result = new JSpinner(new SpinnerNumberModel(max, min, max, 1));

        // The # pattern formats without grouping separators, so 1000 is shown as 1000, not 1,000.
        final JSpinner.NumberEditor editor = new JSpinner.NumberEditor(result, "#");

        final JFormattedTextField editorField = editor.getTextField();
        final Dimension preferredSize = result.getPreferredSize();
        // Width is capped at 100 while the measured height is kept.
        result.setPreferredSize(new Dimension(
                Math.min(100, preferredSize.width), preferredSize.height));

        result.setValue(defaultValue);
        result.setEditor(editor);

        // hook up the text field events on the number editor text field
        editorField.getDocument().addDocumentListener(new DocumentListener() {

            // Deferred with invokeLater because the text field's document cannot be changed during
            // its own change notification, and commitEdit may rewrite the text in the editor's
            // format. The caret offset is saved and restored around the commit so typing continues
            // at the same place. A successful commit sets the spinner model and fires the panel's
            // spinner listeners, so typing 7 into the priority editor stores 7 in the model
            // without pressing Enter.
            private void commitValue() {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            int position = editorField.getCaretPosition();
                            result.commitEdit();
                            editorField.setCaretPosition(position);
                        } catch (ParseException parseException) {
                            // the document does not have a valid number format
                        }
                    }

                });
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                commitValue();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                commitValue();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                commitValue();
            }

        });

        return result;
    }

    /**
     * Sets the enabled flag on the container and on its direct children only; components nested
     * deeper keep their own state. For the credentials group that reaches both labels and both
     * fields.
     */
    private static void setContainerEnabled(Container container, boolean enabled) {
        Component[] components = container.getComponents();
        for (final Component component : components) {
            component.setEnabled(enabled);
        }

        container.setEnabled(enabled);
    }

    /**
     * Registered on the bound model by bind. It handles events named network only and ignores all
     * other property names.
     */
    class PanelPropertyChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("network".equals(evt.getPropertyName())) {
                // Selecting the new value fires the combo's action listener, which passes the
                // selection to the model's setNetworkInterface again.
                networkInterface.setSelectedItem(evt.getNewValue());
            }
        }

    }
}
