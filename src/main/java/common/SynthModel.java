/*
 * Presents a SynthElement tree to Swing tree views. The child methods read the elements directly,
 * and reload tells every registered listener to rebuild from the root, which setRoot does after
 * each change of root.
 */
package common;

import common.synth.SynthElement;
import common.synth.SynthObject;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows a synth as a tree of its elements. An element that hides its contents shows as a leaf.
 */
public class SynthModel implements TreeModel {
  private SynthElement root;
  private final EventListenerList listeners = new EventListenerList();

  public void setRoot(SynthElement root) {
    this.root = root;
    reload();
  }

  /**
   * Tells the views that the whole tree may have changed.
   */
  public void reload() {
    TreeModelEvent e = new TreeModelEvent(this, new Object[] {root});
    for (TreeModelListener l : listeners.getListeners(TreeModelListener.class))
      l.treeStructureChanged(e);
  }

  @Override
  public Object getRoot() {
    return root;
  }

  @Override
  public Object getChild(Object parent, int index) {
    return ((SynthElement) parent).get(index);
  }

  @Override
  public int getChildCount(Object parent) {
    // An object whose contents are hidden reports no children, so it shows as a leaf and
    // getIndexOfChild finds nothing under it.
    if (parent instanceof SynthObject && ((SynthObject) parent).hidesContents())
      return 0;
    return ((SynthElement) parent).size();
  }

  @Override
  public boolean isLeaf(Object node) {
    return getChildCount(node) == 0;
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    // Children are matched by identity, not by equals, which compares content, so two equal
    // children still get their own index.
    for (int i = 0; i < getChildCount(parent); i++)
      if (getChild(parent, i) == child)
        return i;
    return -1;
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(TreeModelListener.class, l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(TreeModelListener.class, l);
  }
}
