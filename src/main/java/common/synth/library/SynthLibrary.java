package common.synth.library;

import common.DocumentFrame;
import common.synth.Synth;

/**
 * A library of synth objects shown in a library window; its entries are its children.
 */
public abstract class SynthLibrary extends Synth {
  private transient DocumentFrame view;
  private boolean loaded;

  protected SynthLibrary() {
    name = "Library";
  }

  public final void setView(DocumentFrame view) {
    this.view = view;
  }

  /**
   * Shows the current entries in the library window.
   */
  public final void refreshView() {
    if (view != null)
      view.reload();
  }

  /**
   * Marks the library loaded and shows its state in the status bar.
   */
  public final void notifyLoaded() {
    loaded = true;
    if (view != null)
      view.getApp().updateStatus(view);
  }

  public final boolean isLoaded() {
    return loaded;
  }

  /**
   * Writes what is not saved yet.
   */
  public abstract void flush();

  @Override
  public String getDeviceName() {
    return "Library";
  }

  @Override
  public String getDeviceState() {
    return loaded ? size() + " entries" : "loading";
  }
}
