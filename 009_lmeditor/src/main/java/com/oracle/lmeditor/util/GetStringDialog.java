/*
 * Shows a modal Swing dialog that asks for one string and returns it to the caller once the dialog
 * closes. Each open method builds a dialog and calls init, which stores the label, title, initial
 * text and forbidden values, builds the widgets, places the dialog and shows it. Because the
 * dialog is modal, setVisible blocks until a button handler disposes it, and open then reads the
 * stored value. While the user types, OK is enabled only for text that is a valid file name and is
 * not forbidden.
 */
package com.oracle.lmeditor.util;

import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/**
 * Dialog to get a string.
 */
public class GetStringDialog extends JDialog {
	private static Logger debug = Logger.getLogger(GetStringDialog.class);

	private String label = null;
	private String title = null;
	/**
	 * Holds the initial text until OK or Cancel overwrites it, so closing the window by its frame
	 * returns the initial text unchanged.
	 */
	private String value = null;
	/**
	 * Built by toList and checked on every key release; it always starts with the empty string.
	 */
	private List restrictedValues = null;

	// Characters not allowed in file names; at most 255 characters.
	private final String FILENAME_REGEXP =
		"^[^\\\\/:\\*\\?\\\"<>\\|]{1}[^\\\\/:\\*\\?\\\"<>\\|]{0,254}$";

	private JButton btnCancel;
	private JButton btnOk;
	private JPanel controlsPanel;
	private JLabel lblName;
	private JPanel mainPanel;
	private JTextField txtValue;
	
	private GetStringDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	private GetStringDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	/***********************************************************************/

	/*
	 * Public static open methods.
	 */

	public static String open(String lbl, String ttl, String init,
			Point location,	String[] restricted, Dialog owner) {
				
		// The dialog is modal, so init returns only after the dialog has been disposed.
		GetStringDialog dialog = new GetStringDialog(owner, true);
		dialog.init(lbl, ttl, init, location, restricted, owner);
		return dialog.getValue();
	}

	public static String open(String lbl, String ttl, String init,
			Point location, String[] restricted, Frame owner) {
		
		GetStringDialog dialog = new GetStringDialog(owner, true);
		dialog.init(lbl, ttl, init, location, restricted, owner);
		return dialog.getValue();
	}
    
    /***********************************************************************/

	private void init(String lbl, String ttl, String init, Point location,
		String[] restricted, Component owner) {

		title = ttl;
		label = lbl;
		value = init;
		restrictedValues = toList(restricted);

		// Must run after the fields above are set, because it reads title, label and value. Its
		// closing pack also gives the dialog the size that setLocationRelativeTo needs for
		// centring.
		initComponents();

		if (location != null) {
			setLocation(location);
		} else {
			setLocationRelativeTo(owner);
		}

		// Set the default button.
		getRootPane().setDefaultButton(btnOk);
		// Must stay the last step: on a modal dialog this call blocks until OK or Cancel calls
		// close.
		setVisible(true);
	}
	
	/***********************************************************************/

	private String getValue() {
		return value;
	}

	/***********************************************************************/	

	private void initComponents() {

		GridBagConstraints constraints;

		mainPanel = new JPanel();
		lblName = new JLabel();
		txtValue = new JTextField();
		controlsPanel = new JPanel();
		btnCancel = new JButton();
		btnOk = new JButton();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(title);
		setModal(true);
		setName("GetStringDialog");
		setResizable(false);
		mainPanel.setLayout(new GridBagLayout());

		mainPanel.setBorder(new EmptyBorder(new Insets(8, 8, 4, 8)));
		mainPanel.setMinimumSize(new Dimension(0, 0));
		mainPanel.setPreferredSize(new Dimension(350, 46));
		lblName.setText(label);									
		constraints = new GridBagConstraints();		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(0, 4, 0, 4);
		mainPanel.add(lblName, constraints);

		// A null initial value shows an empty field rather than the text "null".
		txtValue.setText((value == null) ? "" : value);
		txtValue.setPreferredSize(new Dimension(200, 20));
		txtValue.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				txtValuePropertyChange(evt);
			}
		});

		txtValue.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				txtValueKeyReleased(evt);
			}
		});
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(0, 4, 0, 0);
		mainPanel.add(txtValue, constraints);

		getContentPane().add(mainPanel, BorderLayout.CENTER);
		controlsPanel.setLayout(new GridBagLayout());
		controlsPanel.setBorder(new EmptyBorder(new Insets(4, 8, 8, 8)));

		ToolkitResources.setLocalizedText(btnCancel, 
			ToolkitResources.getString("CANCEL"));

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				GetStringDialog.this.actionPerformed(evt);
			}
		});
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.EAST;
		controlsPanel.add(btnCancel, constraints);

		ToolkitResources.setLocalizedText(btnOk, 
			ToolkitResources.getString("OK"));

		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				GetStringDialog.this.actionPerformed(evt);
			}
		});
		// OK sits in column 0 and takes all the extra width, anchored east, which pushes both
		// buttons to the right with OK to the left of Cancel.
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(0, 0, 0, 4);
		controlsPanel.add(btnOk, constraints);

		getContentPane().add(controlsPanel, BorderLayout.SOUTH);
		pack();
	}

	/***********************************************************************/

	private void txtValueKeyReleased(KeyEvent evt) {						
		String str = txtValue.getText();
		// Rechecked after each key, so the initial text is not validated until the first key is
		// released.
		btnOk.setEnabled(!this.isTextRestricted(str));
	}

	/***********************************************************************/

	private void txtValuePropertyChange(PropertyChangeEvent evt) {									
		btnOk.setEnabled(!this.isTextRestricted(txtValue.getText()));
	}

	/***********************************************************************/	

	/**
	 * OK or Cancel Button press
	 */ 
	private void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source == btnCancel) { // Cancel
			value = null;
			close();
		} else if (source == btnOk) { // OK	
			// The untrimmed text is returned, although validation looked at the trimmed text: "
			// abc " passes as "abc" but comes back with its spaces.
			value = txtValue.getText();
			// Empty text is reported as null, the same result as Cancel.
			if (value.length() == 0) {
				value = null;
			}
			close();
		}
	}

	/***********************************************************************/

	void close() {
		dispose();
	}

	/***********************************************************************/

	private boolean isTextRestricted(String str) {
		if (str == null) {
			str = "";
		}
		// Checks ignore leading and trailing blanks, so "   " counts as empty and is rejected.
		str = str.trim();

		// Text must be non-empty, a valid file name and not a restricted value.
		return (
			str.length() == 0
						|| !Pattern.matches(FILENAME_REGEXP, str)
						|| this.restrictedValues.contains(str));
	}

	/***********************************************************************/

	private List toList(String[] ary) {
		List lst = new ArrayList();
		// The empty string always comes first, so "" is treated as a forbidden value in addition
		// to the length check.
		lst.add(new String(""));
		for (int i = 0; i < ary.length; i++) {
			debug.debug(ary[i] != null ? ary[i] : "null");
			// Entries are copied in order, and null entries are kept as they are; the debug line
			// above logs them as "null".
			lst.add(ary[i]);
		}
		return lst;
	}
	
	/***********************************************************************/			

}
