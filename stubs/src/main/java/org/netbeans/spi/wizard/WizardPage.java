/*
 * Stand-in for the Swing wizard library, which the registry does not serve: written from this
 * project's callers, with only the members they use.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

import javax.swing.JPanel;

/**
 * A page of a wizard. The value of each named component on it goes into the settings map under
 * its name.
 */
public class WizardPage extends JPanel {
  private final String title;

  public WizardPage(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Makes the wizard's result when the user presses Finish, and decides whether Cancel closes it.
   */
  public interface WizardResultProducer {
    Object finish(Map wizardData);

    boolean cancel(Map wizardData);
  }
}
