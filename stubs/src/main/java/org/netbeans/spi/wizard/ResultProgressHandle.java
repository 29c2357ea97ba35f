/*
 * Stand-in for the Swing wizard library, which the registry does not serve: written from this
 * project's callers, with only the members they use.
 */
package org.netbeans.spi.wizard;

/**
 * Where a deferred result reports its progress and its end.
 */
public interface ResultProgressHandle {
  void setProgress(String description, int step, int steps);

  void finished(Object result);

  void failed(String message, boolean canNavigateBack);
}
