package common;

/**
 * The window a paste goes to, which can ask the user about it.
 */
public interface PasteParent {
  boolean confirmPaste(String question);
}
