/*
 * Keeps a component's enabled state in step with a document: on every insert, remove or attribute
 * change, it passes the component and event to the condition and applies the returned flag through
 * setEnabled.
 */
package com.sun.kvem.util;

import java.awt.Component;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StateController implements DocumentListener {
	private final Component component;
	private final StateCondition condition;
	
	public StateController(Component cmp, StateCondition cond) {
		component = cmp;
		condition = cond;
	}
	
	public void changedUpdate(DocumentEvent e) {
		component.setEnabled(condition.enable(component, e));
	}
	public void insertUpdate(DocumentEvent e) {
		component.setEnabled(condition.enable(component, e));
	}
	public void removeUpdate(DocumentEvent e) {
		component.setEnabled(condition.enable(component, e));
	}
}
