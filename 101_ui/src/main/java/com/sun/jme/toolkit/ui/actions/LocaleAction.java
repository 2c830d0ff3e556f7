/*
 * Lets the user pick a device locale in a modal dialog and passes the choice to the EventBridge.
 * The setters supply the dialog's parent frame, the bridge that receives localeChanged, and the
 * locale string that preselects the combo box; the bridge must be set before a choice is
 * confirmed. The nested LocaleDialog offers the JVM's available locales that have both a language
 * and a region, plus he-IL, sorted. On OK it splits the chosen code into language and region, and
 * actionPerformed reads both back once the modal dialog closes. The stored locale is then
 * rewritten in language-region form, so the next dialog opens on the same entry.
 */
package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.toolkit.ui.util.LocalizedAction;
import com.sun.kvem.midp.EventBridge;
import com.sun.kvem.util.ToolkitResources;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This action is responsible for changing the phone locale.
 *
 */
public class LocaleAction extends LocalizedAction {
    private JFrame frame;
    private EventBridge eventBridge;
    private String locale;
    private static final String LOCALE_CHANGE_MSG1 = "LOCALE_CHANGE_MSG1";
    private static final String LOCALE_CHANGE_TITLE = "LOCALE_CHANGE_TITLE";
    
    /**
     * Handle locale change action.
     */
    public void actionPerformed(ActionEvent event) {
        String languageCode;
        String regionalCode;
        LocaleDialog dialog = new LocaleDialog(frame, true, locale);
        // The dialog is modal, so setVisible blocks until OK, Cancel or closing the window
        // disposes it; only then are the codes read.
        dialog.setVisible(true);
        languageCode = dialog.getLanguageCode();
        regionalCode = dialog.getRegionalCode();
        // A null language code means Cancel, a closed window, or an OK whose entry failed the
        // pattern; in every such case nothing is sent and the stored locale is kept.
        if (languageCode != null) {
            eventBridge.localeChanged(languageCode, regionalCode);
            locale = languageCode;
            if (regionalCode != null) {
                // Rejoined with a hyphen, e.g. he and IL give he-IL, which matches the combo box
                // entries so binarySearch can preselect it next time.
                locale = locale + "-" + regionalCode;
            }
        }
    }
    
    public void setFrame(JFrame frame) {
        this.frame = frame;
    }
    
    public void setEventBridge(EventBridge eventBridge) {
        this.eventBridge = eventBridge;
    }
    
    public void setLocale(String locale) {
        this.locale = locale;
    }
    
    private static class LocaleDialog extends JDialog {
        private String languageCode;
        private String regionalCode;
        private String locale;
        /**
         * Two lowercase letters, optionally followed by _ or - and two uppercase letters; group 2
         * is null when the region is absent. An entry with a third segment does not match as a
         * whole.
         */
        private java.util.regex.Pattern localePattern = Pattern.compile("([a-z]{2})(?:[_-]([A-Z]{2}))?");
        private javax.swing.JPanel buttonPanel;
        private javax.swing.JButton cancelButton;
        private javax.swing.JComboBox localeComboBox;
        private javax.swing.JLabel msgLabel1;
        private javax.swing.JButton okButton;
        
        /**
         * Creates new form LocaleDialog
         */
        public LocaleDialog(java.awt.Frame parent, boolean modal, String locale) {
            super(parent, modal);
            this.locale = locale;
            initComponents();
            setLocationRelativeTo(parent);
        }
        
        public String getRegionalCode() {
            return regionalCode;
        }
        
        public String getLanguageCode() {
            return languageCode;
        }
        
        /**
         * Converts each Locale to a code with hyphens, e.g. en_US becomes en-US, keeps only codes
         * of at least five characters, and appends he-IL when the JVM does not offer it.
         */
        private List<String> getJ2SESupportedLocaleCodes() {
            List<String> localeCodes = new ArrayList<String>(100);
            Locale locales[] = Locale.getAvailableLocales();
            boolean hebrewInList = false;
            for (int i = 0; i < locales.length; i++) {
                String localeCode = locales[i].toString().replace('_', '-');
                // Some of the locales use just a language code (2 letters).
                // We need those that use both language and regional code --> length >= 5.
                if (localeCode.length() >= 5) {
                    // Tracks he-IL so the append below does not add it a second time.
                    if (localeCode.equals("he-IL")) {
                        hebrewInList = true;
                    }
                    localeCodes.add(localeCode);
                }
            }
            // Add Hebrew if it is not in the list
            if (!hebrewInList) {
                localeCodes.add("he-IL");
            }
            return localeCodes;
        }
        
        
        private void initComponents() {
            msgLabel1 = new JLabel();
            
            buttonPanel = new JPanel();
            okButton = new JButton();
            cancelButton = new JButton();
            
            // DISPOSE_ON_CLOSE makes closing the window end the modal wait in the same way as
            // Cancel, leaving both codes null.
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            setTitle(ToolkitResources.getString(LOCALE_CHANGE_TITLE));
            getContentPane().setLayout(new GridBagLayout());
            
            msgLabel1.setText(ToolkitResources.getString(LOCALE_CHANGE_MSG1));
            
            String localeCodes[] = getJ2SESupportedLocaleCodes().toArray(new String[0]);
            // The array must be sorted before binarySearch; a negative result means the current
            // locale is not in the list.
            Arrays.sort(localeCodes);
            int selectedIndex = Arrays.binarySearch(localeCodes, locale);
            if (selectedIndex < 0) {
                // Falls back to the JVM default locale in hyphen form, e.g. en_US becomes en-US;
                // if that is missing as well, the first sorted entry is selected.
                locale = java.util.Locale.getDefault().toString().replace('_', '-');
                selectedIndex = Arrays.binarySearch(localeCodes, locale);
            }
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            localeComboBox = new JComboBox(localeCodes);
            localeComboBox.setSelectedIndex(selectedIndex);
            
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(2, 5, 0, 5);
            getContentPane().add(msgLabel1, gridBagConstraints);
            
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(5, 5, 4, 5);
            getContentPane().add(localeComboBox, gridBagConstraints);
            
            buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            ToolkitResources.setLocalizedText(okButton, ToolkitResources.getString("OK"));
            okButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Split the selected code into language and regional code
                    Matcher localeMatcher = localePattern.matcher(localeComboBox.getSelectedItem().toString());
                    if (localeMatcher.matches()) {
                        languageCode = localeMatcher.group(1);
                        regionalCode = localeMatcher.group(2);
                    }
                    LocaleDialog.this.dispose();
                }
            });
            buttonPanel.add(okButton);
            
            ToolkitResources.setLocalizedText(cancelButton, ToolkitResources.getString("CANCEL"));
            cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Disposes without setting either code, so actionPerformed sends nothing to
                    // the bridge.
                    LocaleDialog.this.dispose();
                }
            });
            buttonPanel.add(cancelButton);
            
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.weightx = 1.0;
            getContentPane().add(buttonPanel, gridBagConstraints);
            
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 3;
            // Make it wider than other components
            getContentPane().add(Box.createHorizontalStrut(200), gridBagConstraints);
            
            pack();
        }
        
    }
    
    
}
