/*
 * Lays out one tree row as a panel of checkbox, icon label and name label, arranged left to right
 * with two-pixel gaps. The renderer fills it in for each row and the editor hooks item listeners
 * onto its checkbox. Foreground and background colours reach only the name label. When the focus
 * flag is set, paint draws a rectangle around the name label in the look-and-feel's tree selection
 * border colour.
 */
package com.oracle.lmeditor.category;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class CheckboxNodeComponent extends JPanel {
  JLabel lblIcon = new JLabel();
  JLabel lblName = new JLabel();
  JCheckBox cbNode = new JCheckBox();
  boolean focused = false;
  /**
   * May be null when the look-and-feel defines no such key; paintFocus then draws nothing.
   */
  Color bfColor = UIManager.getColor("Tree.selectionBorderColor");

  public CheckboxNodeComponent() {
    // No border and no opaque fill, so the checkbox takes on the row's background instead of
    // painting its own.
    cbNode.setBorder(null);
    cbNode.setOpaque(false);
    cbNode.setFocusable(false);

    // Opaque so the background set by the renderer, such as the selection colour, actually fills
    // the name label.
    lblName.setOpaque(true);
    lblName.setFocusable(false);

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setFocusable(false);
    cbNode.setFocusable(false);
    add(cbNode);
    add(Box.createHorizontalStrut(2));
    add(lblIcon);
    add(Box.createHorizontalStrut(2));
    add(lblName);
    add(Box.createHorizontalStrut(2));
  }

  public String getText() {
    return lblName.getText();
  }

  public void setText(String text) {
    lblName.setText(text);
  }

  public boolean getSelected() {
    return cbNode.isSelected();
  }

  public void setSelected(boolean newValue) {
    cbNode.setSelected(newValue);
  }

  public void setFocus(boolean newValue) {
    focused = newValue;
  }

  public void setIcon(Icon icon) {
    lblIcon.setIcon(icon);
  }

  public void setForeground(Color fg) {
    // Field initializers run only after the JPanel constructor returns, and that constructor can
    // call these setters, so the labels may still be null here.
    if (cbNode == null || lblName == null || lblIcon == null) {
      return;    //that means we are now in the parent's constructor;
    }
    lblName.setForeground(fg);
  }

  public void setBackground(Color bg) {
    if (cbNode == null || lblName == null || lblIcon == null) {
      return;    //that means we are now in the parent's constructor;
    }

    lblName.setBackground(bg);
  }

  public void addItemListener(ItemListener il) {
    cbNode.addItemListener(il);
  }

  public void removeItemListener(ItemListener il) {
    cbNode.removeItemListener(il);
  }

  public void paint(Graphics g) {
    super.paint(g);
    // draw border if focused
    if (focused) {
      // The rectangle starts one pixel left of the label and is one pixel wider. Because drawRect
      // covers w+1 by h+1 pixels, the height is reduced by one to keep the bottom edge inside the
      // label.
      paintFocus(g, lblName.getX() - 1, lblName.getY(), lblName.getWidth() + 1,
                 lblName.getHeight()-1);
    }
  }

  /**
   * Draws the focus rectangle in the tree selection border color, if one is defined.
   */
  private void paintFocus(Graphics g, int x, int y, int w, int h) {
    if (bfColor != null) {
      g.setColor(bfColor);
      g.drawRect(x, y, w, h);
    }
  }
}
