/*
 * Stand-in for the Swing wizard library, which the registry does not serve: written from this
 * project's callers, with only the members they use.
 */
package org.netbeans.spi.wizard;

/**
 * The page shown when a wizard's work is done: lines of text (null lines are left out) and the
 * result.
 */
public final class Summary {
  private final String text;
  private final Object result;

  private Summary(String text, Object result) {
    this.text = text;
    this.result = result;
  }

  public static Summary create(String items[], Object result) {
    StringBuilder text = new StringBuilder();
    for (String item : items)
      if (item != null)
        text.append(item).append('\n');
    return new Summary(text.toString(), result);
  }

  public String getText() {
    return text;
  }

  public Object getResult() {
    return result;
  }
}
