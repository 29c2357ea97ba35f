/*
 * Shows one synth as a JTree in an internal frame on the app's desktop, and turns tree cut, copy
 * and paste into undoable ReplaceEdits posted to the shared undo support. Swing's transfer handler
 * drives the flow: createTransferable hands out a clone of the selected element, exportDone after
 * a move blanks the original through cut, and importData pastes a clone over the selected element.
 * Each frame keeps a primary port link and an optional secondary one. When it closes, it clears
 * the app's synthFrame or libraryFrame reference if that points at it.
 */
package common;

import common.synth.Synth;
import common.synth.SynthObject;
import common.synth.port.SynthLink;
import common.synth.port.SynthPort;
import common.undo.ReplaceEdit;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoableEditSupport;

/**
 * A window showing a synth document as a tree, with cut, copy and paste of its elements and its
 * links to the MIDI ports.
 */
public class DocumentFrame extends JInternalFrame {
  protected final LibrarianApp app;
  protected final UndoableEditSupport undoSupport;
  protected Synth synth;
  protected File file;
  protected final SynthModel model;
  protected final JTree tree;
  /**
   * Every frame gets a primary link; the secondary one exists only when the app supports a second
   * port, so secondaryLink may be null.
   */
  private final SynthLink primaryLink = new SynthLink(SynthPort.PRIMARY);
  private final SynthLink secondaryLink;

  public DocumentFrame(LibrarianApp app, Synth synth, File file, UndoableEditSupport undoSupport, JDesktopPane desktop, int width, int height, boolean maximise, boolean iconify, boolean considerDefaults, boolean setDefaults) {
    super("", true, true, true, true);
    this.app = app;
    this.synth = synth;
    this.file = file;
    this.undoSupport = undoSupport;
    secondaryLink = app.supportsSecondary() ? new SynthLink(SynthPort.SECONDARY) : null;
    setTitle(getWindowName(false));
    model = app.createModel();
    model.setRoot(synth);
    tree = new JTree(model);
    tree.setTransferHandler(new SynthTransferHandler());
    tree.setDragEnabled(true);
    tree.setSelectionRow(0);
    add(new JScrollPane(tree));
    // With considerDefaults the frame takes the given size; otherwise pack sizes it from the
    // tree's preferred size.
    if (considerDefaults)
      setSize(width, height);
    else
      pack();
    // With setDefaults, every resize of this frame is written to LibrarianApp's static frameWidth
    // and frameHeight.
    if (setDefaults)
      addComponentListener(new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
          LibrarianApp.frameWidth = getWidth();
          LibrarianApp.frameHeight = getHeight();
        }
      });
    addInternalFrameListener(new InternalFrameAdapter() {
      @Override
      public void internalFrameActivated(InternalFrameEvent e) {
        app.updateStatus(DocumentFrame.this);
      }

      @Override
      public void internalFrameClosed(InternalFrameEvent e) {
        // Clears the app's reference only if it points at this frame, so closing another window
        // leaves synthFrame and libraryFrame intact.
        if (app.synthFrame == DocumentFrame.this)
          app.synthFrame = null;
        if (app.libraryFrame == DocumentFrame.this)
          app.libraryFrame = null;
        app.updateStatus(null);
      }
    });
    // Cascades new frames by 24 pixels per frame already on the desktop, wrapping every 10: with
    // 13 frames open, 13 % 10 * 24 places this one at 72, 72.
    int offset = desktop.getAllFrames().length % 10 * 24;
    setLocation(offset, offset);
    desktop.add(this);
    setVisible(true);
    try {
      setMaximum(maximise);
      setIcon(iconify);
      setSelected(true);
    } catch (PropertyVetoException e) {
      // the frame keeps its state
    }
  }

  public LibrarianApp getApp() {
    return app;
  }

  public Synth getSynth() {
    return synth;
  }

  public File getFile() {
    return file;
  }

  public JTree getTree() {
    return tree;
  }

  /**
   * Without a file the synth's name is used; with one, full gives the path and otherwise only the
   * file name.
   */
  public String getWindowName(boolean full) {
    if (file == null)
      return synth.getName();
    return full ? file.getPath() : file.getName();
  }

  public SynthLink getPrimaryLink() {
    return primaryLink;
  }

  public SynthLink getSecondaryLink() {
    return secondaryLink;
  }

  public boolean isPrimaryDisabled() {
    return primaryLink.isDisabled();
  }

  public boolean hasSecondary() {
    return secondaryLink != null;
  }

  /**
   * Reports disabled when there is no secondary link, so callers need not check hasSecondary
   * first.
   */
  public boolean isSecondaryDisabled() {
    return secondaryLink == null || secondaryLink.isDisabled();
  }

  /**
   * The element selected in the tree, or the synth itself.
   */
  public SynthObject getSelectedObject() {
    TreePath path = tree.getSelectionPath();
    return path == null ? synth : (SynthObject) path.getLastPathComponent();
  }

  /**
   * Shows the document's current contents and state.
   */
  public void reload() {
    model.reload();
    app.updateStatus(this);
  }

  /**
   * Puts a pasted object in place of the target, which must be of the same kind, as one undoable
   * edit.
   */
  protected boolean paste(SynthObject target, SynthObject incoming) {
    // Refuses a paste across classes, and onto an object without a parent such as the root synth;
    // false tells importData the paste failed.
    if (target.getClass() != incoming.getClass() || target.getParent() == null)
      return false;
    undoSupport.postEdit(new ReplaceEdit("paste " + incoming.getName(), target, incoming).done());
    reload();
    return true;
  }

  /**
   * Called when the element is cut or copied.
   */
  protected void copied(SynthObject original) {
  }

  /**
   * Takes the content out of an element that was cut: a reset copy takes its place, as one
   * undoable edit.
   */
  protected void cut(SynthObject original) {
    // Works on a clone so the original is not reset in place; the reset clone is what the edit
    // puts in the original's place.
    SynthObject empty = (SynthObject) original.clone();
    empty.reset();
    undoSupport.postEdit(new ReplaceEdit("cut " + original.getName(), original, empty).done());
    reload();
  }

  /**
   * Copies the selected element; a cut element is taken out by cut. Pasting goes to the selected
   * element.
   */
  private class SynthTransferHandler extends TransferHandler {
    @Override
    public int getSourceActions(JComponent c) {
      return COPY_OR_MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
      SynthObject selected = getSelectedObject();
      // The root synth cannot be dragged or copied: returning null makes Swing start no transfer.
      if (selected == synth)
        return null;
      copied(selected);
      return (Transferable) selected.clone();
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
      // Swing calls this after a cut or a drag-move export; only MOVE blanks the selected element,
      // while a copy leaves it.
      if (action == MOVE)
        cut(getSelectedObject());
    }

    @Override
    public boolean canImport(TransferSupport support) {
      return true;
    }

    @Override
    public boolean importData(TransferSupport support) {
      SynthObject target = getSelectedObject();
      try {
        // Tries each offered flavor in turn and pastes the first data that is a SynthObject,
        // passing its clone rather than the transferred object; any exception is logged and the
        // import reports false.
        for (DataFlavor flavor : support.getDataFlavors()) {
          Object data = support.getTransferable().getTransferData(flavor);
          if (data instanceof SynthObject)
            return paste(target, (SynthObject) ((SynthObject) data).clone());
        }
      } catch (Exception e) {
        ErrorLog.log("Paste failed", e);
      }
      return false;
    }
  }
}
