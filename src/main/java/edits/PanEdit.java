package edits;

import common.undo.UndoEdit;
import model.nodes.PanItem;
import model.voice.VoiceGroup;

/**
 * Points the pan numbers of the voices' elements at other pans by an index map (old number to new
 * one, -1 for no change), and back on undo.
 */
public class PanEdit extends UndoEdit {
  private final VoiceGroup voices;
  private final int map[];
  private final boolean selection[];
  private final int before[][];

  /**
   * An edit of every voice.
   */
  public PanEdit(VoiceGroup voices, int map[], String title) {
    this(voices, map, null, title);
  }

  /**
   * An edit of the selected voices, after voices were copied.
   */
  public PanEdit(VoiceGroup voices, int copyIndexes[], boolean selection[]) {
    this(voices, copyIndexes, selection, "copy Pannings");
  }

  private PanEdit(VoiceGroup voices, int map[], boolean selection[], String title) {
    super(title);
    this.voices = voices;
    this.map = map;
    this.selection = selection;
    before = new int[voices.size()][];
    for (int v = 0; v < voices.size(); v++) {
      before[v] = new int[voices.get(v).size()];
      for (int e = 0; e < before[v].length; e++)
        before[v][e] = voices.get(v).get(e).getPanIndex();
    }
  }

  @Override
  protected void apply(boolean done) {
    for (int v = 0; v < before.length; v++) {
      if (selection != null && (v >= selection.length || !selection[v]))
        continue;
      for (int e = 0; e < before[v].length; e++) {
        PanItem item = voices.get(v).get(e);
        int old = before[v][e];
        item.setPanIndex(done && old < map.length && map[old] != -1 ? map[old] : old);
      }
    }
  }
}
