/*
 * Stand-in for the Swing wizard library, which the registry does not serve: written from this
 * project's callers, with only the members they use.
 */
package org.netbeans.api.wizard.displayer;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Summary;

/**
 * The progress panel a wizard shows while its deferred result runs.
 */
public class NavProgress extends JPanel implements ResultProgressHandle {
  private final JLabel description = new JLabel(" ");
  private final JProgressBar bar = new JProgressBar();
  private final JTextArea end = new JTextArea();

  public NavProgress() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(description);
    add(bar);
    end.setEditable(false);
    add(end);
  }

  /**
   * Adds a component of the result's own below the progress bar.
   */
  public void addComponent(Component component) {
    SwingUtilities.invokeLater(() -> {
      add(component, getComponentCount() - 1);
      revalidate();
    });
  }

  @Override
  public void setProgress(String text, int step, int steps) {
    SwingUtilities.invokeLater(() -> {
      description.setText(text);
      bar.setMaximum(steps);
      bar.setValue(step);
    });
  }

  @Override
  public void finished(Object result) {
    String text = result instanceof Summary ? ((Summary) result).getText() : String.valueOf(result);
    SwingUtilities.invokeLater(() -> end.setText(text));
  }

  @Override
  public void failed(String message, boolean canNavigateBack) {
    SwingUtilities.invokeLater(() -> end.setText("Failed: " + message));
  }
}
