/*
 * Builds and edits a Swing tree model with the landmark store as root and one node per category,
 * and keeps the store's category list in step with the tree. createModel wraps each category the
 * store returns, so viewed changes made through the nodes change the store's objects. Added and
 * removed categories go to the store as well as the tree. One static listener on every category
 * node redraws the root whenever a viewed flag changes. It does this through the static model
 * field, which holds the model built most recently.
 */
package com.oracle.lmeditor.category;

import com.oracle.lmeditor.util.LandmarkStore;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeStoreModel extends DefaultTreeModel {

  /**
   * Set by each createModel call; the listener fires its events on this model only, even for nodes
   * of an earlier model.
   */
  private static TreeStoreModel model = null;
  private LandmarkStore landmarkStore;
  private static CategoryNodePropertyChangeListener nodeChangeListener;

  public TreeStoreModel(TreeNode root, LandmarkStore landmarkStore) {
    super(root);
    this.landmarkStore = landmarkStore;
  }

  public static TreeStoreModel createModel(LandmarkStore landmarkStore) {
    TreeNode realRoot;
    CategoryNode newNode;
    nodeChangeListener = new CategoryNodePropertyChangeListener();
    // The root uses the store's string form as its name, and no listener is attached to it.
    realRoot = new CategoryNode(landmarkStore.toString(), false);
    Iterator i = landmarkStore.getCategories().iterator();
    while(i.hasNext()) {
      newNode = new CategoryNode((SelectableCategory)i.next());
      newNode.addPropertyChangeListener(nodeChangeListener);
      ((DefaultMutableTreeNode)realRoot).add(newNode);
    }
    model = new TreeStoreModel(realRoot, landmarkStore);
    return model;
  }

  /**
   * Only direct children of the root are checked, by identity. For the root or any other path it
   * returns null.
   */
  public String getCategoryName(TreePath path) {
    CategoryNode catNode;
    for (int i=0; i<root.getChildCount(); i++){
      catNode = (CategoryNode)root.getChildAt(i);
      if (catNode != null &&
          catNode == path.getLastPathComponent()) {
        return ((SelectableCategory)catNode.getUserObject()).getName();
      }
    }
    return null;
  }

  public CategoryNode addCategory(String category) {
    // A null name gives a fake category with the default name.
    SelectableCategory sc = new SelectableCategory(category, false);
    landmarkStore.addCategory(sc);
    CategoryNode root = (CategoryNode)getRoot();
    CategoryNode newNode = new CategoryNode(sc);
    newNode.addPropertyChangeListener(nodeChangeListener);
    // Add the item to the tree.
    insertNodeInto(newNode, root, root.getChildCount());
    return newNode;
  }

  public void removeCategories(TreePath[] paths) {
    SelectableCategory selectedCategory;
    // Walks the paths from last to first, removing each node from the tree and then its category
    // from the store. The root has no parent, and removeNodeFromParent rejects it.
    for (int i = paths.length - 1; i >= 0; i--) {
      CategoryNode node = (CategoryNode)paths[i].getLastPathComponent();
      removeNodeFromParent(node);
      selectedCategory = (SelectableCategory)node.getUserObject();
      landmarkStore.removeCategory(selectedCategory);
    }
  }

  public String removeCategory(TreePath path) {
    SelectableCategory selectedCategory;
    String categoryName;
    CategoryNode node = (CategoryNode)path.getLastPathComponent();
    selectedCategory = (SelectableCategory)node.getUserObject();
    categoryName = selectedCategory.getName();
    // The name is read before removal so it can be returned afterwards.
    removeNodeFromParent(node);
    landmarkStore.removeCategory(selectedCategory);
    return categoryName;
  }

  static class CategoryNodePropertyChangeListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      // The source argument is the SelectableCategory set by CategoryNode. With only the root as
      // path and null child indices, the event reports the root as changed, so the tree redraws
      // from there.
      model.fireTreeNodesChanged(evt.getSource(), new Object[]{model.getRoot()}, null, null);
    }
  }
}
