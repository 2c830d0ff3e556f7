/*
 * Stacks rows in a single column, each row being an optional label followed by components. Every
 * label is made as wide as the widest label text measured so far, so the components after the
 * labels start at the same x. addRow builds each row as its own panel and records label widths.
 * doLayout then applies that width to each row's leading label after every layout.
 */
package com.sun.kvem.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledComponentBlock extends JPanel {

    /**
     * Font and metrics of the block taken at construction and used to measure every label text;
     * maxLabelLen only ever grows.
     */
    Font labelFont;
    FontMetrics fm;
    int maxLabelLen = 0;

    public LabeledComponentBlock() {
        super();
        setLayout(new GridBagLayout());
        labelFont = getFont();
        fm = getFontMetrics(labelFont);
    }

    private void setLabelSizes() {
        Component[] comps = getComponents();
        for (Component pcomp : comps) {
            if (pcomp instanceof JPanel) {
                // A row added with no label and no components has an empty panel, and
                // is skipped.
                Component comp = ((JPanel) pcomp).getComponentCount() > 0
                        ? ((JPanel) pcomp).getComponent(0) : null;
                if (comp instanceof JLabel) {
                    Dimension dim = comp.getPreferredSize();
                    dim.width = maxLabelLen;
                    comp.setPreferredSize(dim);
            	    comp.setMinimumSize(dim);
                }
            }
        }
    }

    @Override public void doLayout() {
        super.doLayout();
        setLabelSizes();
    }

    public void addRow(String labelText, int[] compIndexes, JComponent... components) {
        boolean hasLabel = labelText != null;
        JLabel label = hasLabel ? new JLabel(labelText) : null;

        int index = 0;
        int gridX = 0;
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));

        if (hasLabel) {
            panel.add(label);
            int labelLen = fm.stringWidth(labelText);
            if (maxLabelLen < labelLen) {
                maxLabelLen = labelLen;
            }
        }
        for (JComponent comp : components) {
            GridBagConstraints gbc = new GridBagConstraints();
            // compIndexes must be ascending, since each entry is matched in turn against the
            // component position. For example, {0, 2} with three components stretches the first
            // and third, while {2, 0} stretches only the third.
            if (compIndexes.length > index && gridX == compIndexes[index]) {
                gbc.weightx = 1;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                ++index;
            }
            // A 6-pixel strut goes before every component except a first one with no label ahead
            // of it.
            if (hasLabel || gridX > 0) {
                panel.add(Box.createHorizontalStrut(6));
            }
            panel.add(comp, gbc);
            // The label is tied to the first component for mnemonics and accessibility.
            if (gridX == 0 && hasLabel) {
                label.setLabelFor(comp);
            }
            ++gridX;
        }
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // Each row fills the block's width in column 0, placed under the previous row.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        add(panel, gbc);
    }

    public void addRow(String labelText, JComponent... components) {
        // By default only the first component stretches.
        addRow(labelText, new int[] { 0 }, components);
    }

}
