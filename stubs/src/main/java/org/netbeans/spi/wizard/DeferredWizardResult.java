/*
 * Stand-in for the Swing wizard library, which the registry does not serve: written from this
 * project's callers, with only the members they use.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

/**
 * A wizard result whose work runs on a background thread after Finish.
 */
public abstract class DeferredWizardResult {
  private final boolean canAbort;

  protected DeferredWizardResult(boolean canAbort) {
    this.canAbort = canAbort;
  }

  public abstract void start(Map settings, ResultProgressHandle progress);

  /**
   * Called when the user stops the work; only when the result can be aborted.
   */
  public void abort() {
  }

  public final boolean canAbort() {
    return canAbort;
  }
}
