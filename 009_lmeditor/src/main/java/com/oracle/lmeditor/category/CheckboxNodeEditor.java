/*
 * Edits a category tree row by showing a freshly built checkbox row and toggling the node's viewed
 * flag when its checkbox changes. The first item event flips the flag, ends editing and detaches
 * the listener. The edited SelectableCategory is then handed back as the editor value.
 */
package com.oracle.lmeditor.category;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;

import org.apache.log4j.Logger;

public class CheckboxNodeEditor extends AbstractCellEditor
    implements TreeCellEditor {
  private static Logger debug = Logger.getLogger(CheckboxNodeEditor.class);

  ItemListener itemListener;
  CheckboxNodeRenderer customRenderer;
  SelectableCategory scategory;

  public CheckboxNodeEditor() {
    super();
  }

  public Object getCellEditorValue() {
    return scategory;
  }

  protected boolean canEditImmediately(EventObject event) {
    return false;
  }

  public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
                                              boolean expanded, boolean leaf, int row) {
    // A new renderer on each edit gives the editor its own component, separate from the one the
    // tree uses to paint other rows.
    customRenderer = new CheckboxNodeRenderer();
    final CategoryNode node = (CategoryNode)value;
    final Component editor = customRenderer.getTreeCellRendererComponent(tree, value,
                                            isSelected, expanded, leaf, row, true);

    itemListener =
      new ItemListener() {
        public void itemStateChanged(ItemEvent itemEvent) {
          // Flips the node's stored flag rather than reading the checkbox, so CategoryNode fires
          // its viewed change event and the model's listener refreshes the tree.
          node.setViewed(!node.isViewed());
          debug.debug("NODE " + ((SelectableCategory)node.getUserObject()).getName() +
                      " has value: " + node.isViewed());
          // JTree then reads getCellEditorValue; with a DefaultTreeModel it stores that value as
          // the node's user object, which is the same category object.
          stopCellEditing();
          if (editor instanceof CheckboxNodeComponent) {
            ((CheckboxNodeComponent)editor).removeItemListener(itemListener);
          }
        }
      };

    if (editor instanceof CheckboxNodeComponent) {
      ((CheckboxNodeComponent)editor).addItemListener(itemListener);
    }

    // Kept for getCellEditorValue, so that editing ends with the node's own category and not a new
    // value.
    scategory = (SelectableCategory)node.getUserObject();
    return editor;
  }
}
