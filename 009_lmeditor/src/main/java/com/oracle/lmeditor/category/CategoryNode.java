/*
 * Wraps a SelectableCategory as the user object of a Swing tree node and reports changes to its
 * viewed flag to registered listeners. Both constructors create the change support with the
 * category as event source, so listeners receive the SelectableCategory rather than the node.
 */
package com.oracle.lmeditor.category;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.tree.DefaultMutableTreeNode;

public class CategoryNode extends DefaultMutableTreeNode {
  private PropertyChangeSupport propChangeSupport = null;

  public CategoryNode(String name, boolean viewed) {
    SelectableCategory selectableCategory = new SelectableCategory(name, viewed);
    // The event source is the category object, not this node; TreeStoreModel passes that source on
    // in its tree events.
    propChangeSupport = new PropertyChangeSupport(selectableCategory);
    setUserObject(selectableCategory);
  }

  public CategoryNode(SelectableCategory category) {
    super(category);
    propChangeSupport = new PropertyChangeSupport(category);
  }

  public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
    propChangeSupport.addPropertyChangeListener(propertyChangeListener);
  }

  public boolean isViewed() {
    return ((SelectableCategory)getUserObject()).isViewed();
  }

  public void setViewed(boolean viewed) {
    ((SelectableCategory)getUserObject()).setViewed(viewed);
    // The old value is always the opposite of the new one, so an event fires on every call, even
    // when the flag already had that value.
    propChangeSupport.firePropertyChange("viewed", !viewed, viewed);
  }

  public String getText() {
    return getUserObject().toString();
  }
}
