/*
 * Paints each category tree row through one shared CheckboxNodeComponent, which is refilled on
 * every call. The root node gets the store icon and no checkbox. Every other node gets the
 * category icon and a checkbox showing its viewed flag. The tooltip depends on the row and the
 * checkbox state, and the selection colours apply when the row is selected or focused.
 */
package com.oracle.lmeditor.category;

import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.log4j.Logger;

public class CheckboxNodeRenderer extends DefaultTreeCellRenderer {
  private static Logger debug = Logger.getLogger(CheckboxNodeRenderer.class);
  /**
   * Icons are loaded from files in the toolkit's lib/images directory, not from classpath
   * resources.
   */
  private static final String IMAGE_RESOURCES = ToolkitDirs.LIB
      + File.separator + "images" + File.separator;
  /**
   * Indexes into icons: store for the root, category for every other node.
   */
  private static final int ICON_STORE = 0;
  private static final int ICON_CATEGORY = 1;
  private static final String IMAGE_NAME_STORE = "store.gif";
  private static final String IMAGE_NAME_CATEGORY = "category.gif";

  Color selectionForeground;
  Color selectionBackground;
  Color textForeground;
  CheckboxNodeComponent customComponent;
  ImageIcon icons[] = new ImageIcon[2];

  public CheckboxNodeRenderer() {
    super();
    customComponent = new CheckboxNodeComponent();
    Font treeFont = UIManager.getFont("Tree.font");
    if (treeFont != null) {
      customComponent.setFont(treeFont);
    }
    icons[0] = new ImageIcon(IMAGE_RESOURCES + IMAGE_NAME_STORE); //$NON-NLS-1$
    icons[1] = new ImageIcon(IMAGE_RESOURCES + IMAGE_NAME_CATEGORY); //$NON-NLS-1$
  }

  /**
   * Exposes the same component instance that getTreeCellRendererComponent returns.
   */
  protected CheckboxNodeComponent getRenderer() {
    return customComponent;
  }

  protected JCheckBox getCheckBox() {
    return customComponent.cbNode;
  }

  /**
   * Always reports no offset between the row origin and its checkbox.
   */
  public Dimension getCheckboxOffset() {
    return new Dimension(0, 0);
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus){
    // Lets the parent update its own label state; its returned component is discarded, and the
    // custom panel is returned instead.
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    CategoryNode node = (CategoryNode) value;

    debug.debug("drawing tree node: " + node.getText() +
                " selected=" + selected + " hasFocus=" + hasFocus);

    customComponent.setText(node.getText());
    customComponent.setSelected(node.isViewed());
    // Because one component is reused for every row, each property such as text, checkbox state,
    // icon, tooltip and colours is set again on every call.
    customComponent.setIcon(node.isRoot() ? icons[ICON_STORE] : icons[ICON_CATEGORY]);

    // row 0 is the store, row 1 the built-in category, the rest user categories
    if (row > 0) {
      // The tooltip key is the opposite of the current state: an unchecked row gets an ON text and
      // a checked one an OFF text. For example, a checked node on row 3 formats the OFF category
      // tooltip with its name.
      if (row==1) {
        if (!customComponent.cbNode.isSelected()) {
          customComponent.setToolTipText(ToolkitResources.getString(
                  "LOCATION_EXT.LMS_CATEGORY_BUILTIN_ON_TOOLTIP"));
        }
        else {
          customComponent.setToolTipText(ToolkitResources.getString(
                  "LOCATION_EXT.LMS_CATEGORY_BUILTIN_OFF_TOOLTIP"));
        }
      } else {
        if (!customComponent.cbNode.isSelected()) {
          customComponent.setToolTipText(ToolkitResources.format(
                  "LOCATION_EXT.LMS_CATEGORY_ON_TOOLTIP", node.getText()));
        }
        else {
          customComponent.setToolTipText(ToolkitResources.format(
                  "LOCATION_EXT.LMS_CATEGORY_OFF_TOOLTIP", node.getText()));
        }
      }
    }
    else {
      // Row 0 and any negative row get the store tooltip.
      customComponent.setToolTipText(ToolkitResources.getString(
              "LOCATION_EXT.LMS_STORE_TOOLTIP"));
    }

    // Focus alone also gives the selection colours; through CheckboxNodeComponent these reach only
    // the name label.
    if (selected || hasFocus) {
      customComponent.setForeground(getTextSelectionColor());
      customComponent.setBackground(getBackgroundSelectionColor());
    } else {
      customComponent.setForeground(getTextNonSelectionColor());
      customComponent.setBackground(getBackgroundNonSelectionColor());
    }

    // The root row hides its checkbox, so only categories can be toggled.
    customComponent.cbNode.setVisible(!node.isRoot());

    // Draws the focus rectangle on the next paint only when this row has focus.
    customComponent.setFocus(hasFocus);
    return customComponent;
  }
}
