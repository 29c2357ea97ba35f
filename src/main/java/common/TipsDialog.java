/*
 * A modal dialog that reads the tip lines from the tips.txt resource beside this class and shows
 * one at a time. The caller passes in the stored tip index and start-up choice, then reads them
 * back through getCurrentTip and isShowOnStartup after the dialog closes, so it can keep them.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the tips, one line each of the tips file, starting at the current one.
 */
public class TipsDialog extends JDialog {
  private final Vector tips = new Vector();
  private final JTextArea text = new JTextArea(6, 40);
  private final JCheckBox showOnStartup = new JCheckBox("Show tips at start");
  private int currentTip;

  public TipsDialog(Frame owner, String title, boolean showTipsOnStartup, int currentTip) {
    super(owner, title, true);
    try (BufferedReader in = new BufferedReader(new InputStreamReader(TipsDialog.class.getResourceAsStream("tips.txt"), StandardCharsets.UTF_8))) {
      // Blank lines are skipped, so each tip is one non-blank line.
      for (String line; (line = in.readLine()) != null; )
        if (!line.isBlank())
          tips.add(line);
    } catch (IOException e) {
      ErrorLog.log("Tips not read", e);
    }
    // The stored index wraps to the tips read: with 7 tips, 9 becomes 2. With no tips the index is
    // 0 and the text stays empty.
    this.currentTip = tips.isEmpty() ? 0 : currentTip % tips.size();
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setEditable(false);
    showOnStartup.setSelected(showTipsOnStartup);
    JButton next = new JButton("Next Tip");
    next.addActionListener(e -> {
      // Next wraps past the last tip: with 7 tips, 6 goes to 0.
      this.currentTip = (this.currentTip + 1) % tips.size();
      showTip();
    });
    JButton close = new JButton("Close");
    // Closing only disposes the dialog; the index and the check box can still be read afterwards.
    close.addActionListener(e -> dispose());
    JPanel buttons = new JPanel();
    buttons.add(showOnStartup);
    buttons.add(next);
    buttons.add(close);
    add(new JScrollPane(text), BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    showTip();
    pack();
    setLocationRelativeTo(owner);
  }

  private void showTip() {
    text.setText(tips.isEmpty() ? "" : (String) tips.get(currentTip));
  }

  public int getCurrentTip() {
    return currentTip;
  }

  public boolean isShowOnStartup() {
    return showOnStartup.isSelected();
  }
}
