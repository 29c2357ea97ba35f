package mitaVik.panning;

import common.PasteParent;
import common.synth.SynthElement;
import common.undo.NamedCompoundEdit;
import edits.PanDataEdit;
import edits.PanOrderEdit;
import mitaVik.SyPatchSource;
import mitaVik.pans.PanClip;
import model.pan.Pan;
import model.pan.PanSet;

import java.util.Arrays;
import java.util.List;

/**
 * The helpers of pan pasting: titles, checks, the pastes themselves and the index maps that point
 * the voices' elements at the pans' new numbers.
 */
public class PanningSupport {
  /**
   * The start of an edit's title for the paste mode: 2 moves, any other copies.
   */
  protected static String editTitle(int pasteMode) {
    return pasteMode == 2 ? "move " : "paste ";
  }

  /**
   * True when the clip's pans fit from the target on and are copied rather than moved.
   */
  protected static boolean canInsertAt(SyPatchSource source, PanClip clip, SynthElement target, int size, int pasteMode) {
    return clip != null && pasteMode != 2 && target.getNumber() + clip.size() <= size;
  }

  private static SyPatchSource sourceOf(Object o) {
    if (o instanceof PanClip && ((PanClip) o).size() > 0)
      o = ((PanClip) o).get(0);
    return o instanceof SynthElement ? (SyPatchSource) ((SynthElement) o).getSource() : null;
  }

  /**
   * A paste goes on when there is something to paste; pannings of the other SY model only when the
   * user agrees.
   */
  protected static boolean checkPaste(PasteParent parent, Object model, Object copy) {
    if (copy == null)
      return false;
    SyPatchSource from = sourceOf(copy);
    SyPatchSource to = sourceOf(model);
    if (from == null || to == null || from.model().isSy99() == to.model().isSy99())
      return true;
    return parent.confirmPaste("Paste pannings of an " + (from.model().isSy99() ? "SY99" : "SY77") + " document?");
  }

  /**
   * Copies the pan's settings onto the target, or in mode 2 moves the pan to the target's place.
   */
  protected static void pasteInto(int pasteMode, Pan copy, Pan target, NamedCompoundEdit edit) {
    if (pasteMode != 2) {
      edit.addEdit(new PanDataEdit(target, copy.getPanData(), copy.getName()).done());
      return;
    }
    PanSet set = target.getMembers();
    SynthElement before[] = set.toArray();
    List<SynthElement> after = new java.util.ArrayList<>(Arrays.asList(before));
    after.remove(copy);
    after.add(target.getNumber(), copy);
    edit.addEdit(new PanOrderEdit(set, before, after.toArray(new SynthElement[0]), "move " + copy.getName()).done());
  }

  /**
   * Copies every pan of the clip set onto the pan of the same number.
   */
  protected static void pasteInto(int pasteMode, PanSet clip, PanSet target, NamedCompoundEdit edit) {
    for (int i = 0; i < clip.size() && i < target.size(); i++)
      if (clip != target)
        pasteInto(1, clip.get(i), target.get(i), edit);
  }

  /**
   * Copies the clip's pans onto the target and the pans after it.
   */
  protected static void pasteInto(int pasteMode, PanClip clip, Pan target, NamedCompoundEdit edit) {
    for (int i = 0; i < clip.size() && target.getNumber() + i < target.getMembers().size(); i++)
      pasteInto(1, clip.get(i), target.getMembers().get(target.getNumber() + i), edit);
  }

  /**
   * The new numbers after the numbers in del were taken out; references to those go to pan 0.
   */
  protected static int[] mapDeleted(int size, int del[]) {
    int map[] = new int[size];
    for (int i = 0, shift = 0; i < size; i++) {
      boolean deleted = false;
      for (int d : del)
        deleted |= d == i;
      map[i] = deleted ? 0 : i - shift;
      if (deleted)
        shift++;
    }
    return map;
  }

  /**
   * Each pan's position in after; a pan no longer there maps to pan 0.
   */
  private static int[] positions(int size, SynthElement before[], SynthElement after[]) {
    int map[] = new int[size];
    for (int i = 0; i < size && i < before.length; i++)
      map[i] = Math.max(0, Arrays.asList(after).indexOf(before[i]));
    return map;
  }

  protected static int[] mapInserted(int size, SynthElement before[], SynthElement after[]) {
    return positions(size, before, after);
  }

  protected static int[] mapMoved(SynthElement before[], SynthElement after[]) {
    return positions(before.length, before, after);
  }

  protected static int[] mapSorted(SynthElement before[], SynthElement after[]) {
    return positions(before.length, before, after);
  }

  /**
   * The first of count unused pans from start on, named name; null when there are not so many in a
   * row.
   */
  protected static Pan createPan(PanSet set, int count, int start, String name) {
    for (int i = start; i + count <= set.size(); i++) {
      boolean free = true;
      for (int k = i; k < i + count; k++)
        free &= set.get(k).isEmpty();
      if (free) {
        for (int k = i; k < i + count; k++)
          set.get(k).setName(name);
        return set.get(i);
      }
    }
    return null;
  }

  /**
   * A map of n entries that change nothing (-1).
   */
  protected static int[] newIndexMap(int n) {
    int map[] = new int[n];
    Arrays.fill(map, -1);
    return map;
  }
}
