package mitaVik.panning;

import edits.PanEdit;

import common.CopyBuffer;
import common.PasteParent;
import common.synth.SynthElement;
import common.synth.SynthSettings;
import common.undo.NamedCompoundEdit;
import common.undo.UndoEdit;

import transfer.PanApply;
import transfer.PanSource;

import model.nodes.PanGroup;
import model.nodes.PanItem;
import model.nodes.PanLeaf;
import model.nodes.PanList;
import model.nodes.PanNode;
import model.pan.Pan;
import model.pan.PanSet;

import java.awt.datatransfer.Transferable;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEditSupport;

import mitaVik.SyPatchSource;
import mitaVik.pans.PanClip;
import mitaVik.pans.PanGroupSource;
import mitaVik.pans.PanMaster;
import mitaVik.pans.PanTarget;

/**
 * Paste, move and copy operations for Pannings, recorded as undoable edits.
 */

public class PanningPaste extends PanningSupport {

    public static void paste(PasteParent par, SyPatchSource s, int pasteMode, Transferable tr, Pan istPan, UndoableEditSupport undoSupp) {
	CopyBuffer.lock(istPan, s);
	String title = canInsertAt(pasteMode) + ((SynthElement)CopyBuffer.contents()).getName();
	// The title is built from the requested mode before this line can force mode 1.
	if (!CopyBuffer.mixAllowed()) pasteMode = 1;
	NamedCompoundEdit edit = new NamedCompoundEdit(title);
	if (tr.isDataFlavorSupported(Pan.FLAVOR)) {
	    Pan copy = (Pan)CopyBuffer.contents();
	    if (PanningSupport.checkPaste(par, s.pans(), copy)) {
		// Members are taken before pasteInto so that a move can later be recorded as a before and
		// after ordering.
		SynthElement[] cs = istPan.getMembers().toArray();
		PanningSupport.pasteInto(pasteMode, copy, istPan, edit);
		if (CopyBuffer.isOrigin(istPan.getSource()))
		{ if (pasteMode == 2) addMoveEdit((SyPatchSource)istPan.getSource(), edit, cs, istPan.getMembers().toArray()); }
	    }
	} else if (tr.isDataFlavorSupported(PanClip.FLAVOR)) {
	    PanClip clip = (PanClip)CopyBuffer.contents();
	    if (PanningSupport.checkPaste(par, s.pans(), clip))
		applyPan(pasteMode, clip, istPan, edit);
	} else if (tr.isDataFlavorSupported(PanSource.FLAVOR)) {
	    PanSource m = (PanSource)CopyBuffer.contents();
	    if (checkPaste(par, s.pans(), m))
		PanApply.apply(pasteMode, m, istPan, edit);
	} else if (tr.isDataFlavorSupported(PanGroupSource.FLAVOR)) {
	    PanGroupSource pans = (PanGroupSource)CopyBuffer.contents();
	    if (PanningSupport.checkPaste(par, s.voices(), pans))
		PanApply.apply(pasteMode, pans, istPan, edit);
	}
	edit.end();
	// A paste that changed nothing posts no undo step.
	if (edit.isSignificant()) 
	    undoSupp.postEdit(edit);
    }

    public static void pasteAll(SyPatchSource s, int pasteMode, Transferable tr, PanSet pans, UndoableEditSupport undoSupp) {
	CopyBuffer.lock(pans, s);
	String title = canInsertAt(pasteMode) + " all PanDatas";
	if (!CopyBuffer.mixAllowed()) pasteMode = 1;
	if (tr.isDataFlavorSupported(PanSet.FLAVOR)) {
	    NamedCompoundEdit ce = new NamedCompoundEdit(title);
	    PanSet clip = (PanSet)CopyBuffer.contents();
	    PanSet istPans = s.pans();
	    PanningSupport.pasteInto(pasteMode, clip, istPans, ce);
	    ce.end();
	    // Unlike paste, this posts the edit even when nothing changed.
	    undoSupp.postEdit(ce);
	}
    }

    public static boolean isPastable(SyPatchSource s, Object copy) {
	if (copy instanceof SyPatchSource) {
	    if (!CopyBuffer.isOrigin(s) && s.isCopyable()) return true;
	} else if (copy instanceof PanSet) {
	    if (!CopyBuffer.isOrigin(s)) return true;
	}
	return false;
    }

    public static boolean canPasteAt(SyPatchSource source, Object copyable, int pasteMode) {
	if (copyable instanceof Pan) {
	    PanClip clip = (PanClip)CopyBuffer.contents();
	    return canInsertAt(source, clip, (SynthElement)copyable, source.pans().size(), pasteMode);
	} else return false;
    }

    public static boolean canMove(SyPatchSource s, Object copyable, int pasteMode) {

	if (copyable instanceof Pan) {
	    if (CopyBuffer.isOrigin(s)) {
		// Dropping the copied Pan onto itself within its origin is refused.
		if (copyable == CopyBuffer.contents()) return false;
		else return true;
	    } else return true;
	} else if (copyable instanceof PanItem) {
	    // Items move only within the source they came from, and never in mode 2.
	    if (!CopyBuffer.isOrigin(s)) return false;
	    if (pasteMode == 2) return false;
	    else return true;
	}
	else return false; 
    }

    public static void applyAll(int pasteMode, PanSet clip, PanSet istPans, NamedCompoundEdit edit) {
	PanningSupport.pasteInto(pasteMode, clip, istPans, edit);
    }

    public static void applyPan(int pasteMode, PanClip clip, Pan istPan, NamedCompoundEdit edit) {
	SynthElement[] cs = istPan.getMembers().toArray();
	PanningSupport.pasteInto(pasteMode, clip, istPan, edit);
	if (CopyBuffer.isOrigin(istPan.getSource()) && pasteMode == 2)
	    addMoveEdit((SyPatchSource)istPan.getSource(), edit, cs, istPan.getMembers().toArray());
    }

    public static boolean canInsertAt(Object copyable, int pasteMode) {
	if (copyable instanceof PanItem) {
	    if (pasteMode == 2) return false;
	    else return true;
	}
	else return false;
    }

    public static void addDeleteEdit(SyPatchSource s, NamedCompoundEdit edit, int[] del) {
	if (!SynthSettings.panUndo) return;
	int[] del1 = PanningSupport.mapDeleted(s.pans().size(), del);
	UndoEdit en = new PanEdit(s.voices(), del1, "delete Panning");
	PanEdit pe = (PanEdit)en;
	// redo() applies the change now, so the edit joins the compound edit in its done state. With
	// panUndo off, no PanEdit is created and nothing is run.
	pe.redo();
	edit.addEdit(pe);
    }

    public static void addInsertEdit(SyPatchSource s, NamedCompoundEdit edit, SynthElement[] before, SynthElement[] after) {
	if (!SynthSettings.panUndo) return;
	int[] ins = PanningSupport.mapInserted(s.pans().size(), before, after);
	UndoEdit en = new PanEdit(s.voices(), ins, "insert Panning");
	PanEdit pe = (PanEdit)en;
	pe.redo();
	edit.addEdit(pe);
    }

    private static void addMoveEdit(SyPatchSource s, NamedCompoundEdit edit, SynthElement[] before, SynthElement[] after) {
	if (!SynthSettings.panUndo) return;
	int[] ins = PanningSupport.mapMoved(before, after);
	UndoEdit en = new PanEdit(s.voices(), ins, "move Pannings");
	PanEdit pe = (PanEdit)en;
	pe.redo();
	edit.addEdit(pe);
    }

    public static void addSortEdit(SyPatchSource s, SynthElement[] before, SynthElement[] after, CompoundEdit edit) {
	if (!SynthSettings.panUndo) return;
	int[] ins = PanningSupport.mapSorted(before, after);
	UndoEdit en = new PanEdit(s.voices(), ins, "sort Pannings");
	PanEdit pe = (PanEdit)en;
	pe.redo();
	edit.addEdit(pe);
    }

    // a pan already present in the target is mapped to its index there, any other is collected in oldp
    private static void copyPan(SyPatchSource sourceSource, SyPatchSource targetSource, PanClip oldp, PanItem pan, int[] copyIndexes, int[] pMap) {
	Pan istPan = null;
	// Indexes of 32 or more are skipped, because copyIndexes and pMap have only 32 entries.
	if (pan.getPanIndex() < 32) istPan = sourceSource.pans().get(pan.getPanIndex());

	if (istPan == null) return;
	Pan target = null;
	if ((target = (Pan)targetSource.pans().find(istPan.getKey())) != null) {
	    copyIndexes[istPan.getNumber()] = target.getNumber();
	    return;
	}

	// A key already collected is not added twice, so several items naming the same pan share one
	// slot in oldp.
	if (oldp.find(istPan.getKey()) == null) oldp.add(istPan);
	pMap[istPan.getNumber()] = oldp.indexOf(istPan.getKey());
    }

    private static void copyPanGroup(SyPatchSource sourceSource, SyPatchSource targetSource, PanClip oldp, PanList pans, int[] copyIndexes, int[] pMap) {
	for (int i = 0; i < pans.size(); i++)
	    copyPan(sourceSource, targetSource, oldp, pans.get(i), copyIndexes, pMap);
    }

    /**
     * Builds one new pan in the target holding every collected pan, then points each collected
     * source index into it. Example: pMap[5] = 2 and the new pan's index 10 give copyIndexes[5] =
     * 12.
     */
    private static boolean initPan(NamedCompoundEdit edit, SyPatchSource targetSource, PanClip oldp, int[] copyIndexes, int[] pMap) {
	int pN = oldp.size();
	Pan newPan = (Pan)PanningSupport.createPan(targetSource.pans(), pN, 0, "INIT PAN");
	if (newPan != null) {
	    applyPan(1, oldp, newPan, edit);
	    //update copyIndexes
	    for (int i = 0; i < pMap.length; i++) {
		// A -1 entry was never collected into oldp, either because it already exists in the target
		// or because it was never visited, so its copyIndexes entry stays as copyPan left it.
		if (pMap[i] == -1) continue;
		copyIndexes[i] = pMap[i] + newPan.getNumber();
	    }
	} else return false;
	return true;
    }

    public static boolean copyPans(NamedCompoundEdit edit, SyPatchSource sourceSource, SyPatchSource targetSource, SynthElement copyable, boolean[] selection) {
	// Checked only when assertions are enabled.
	assert (copyable instanceof PanNode || copyable instanceof PanTarget || copyable instanceof PanLeaf);
	if (!SynthSettings.panCopy) return false;

	PanClip oldp = new PanClip();
	int[] copyIndexes = newIndexMap(32);
	int[] pMap = newIndexMap(32);

	// A single group is copied directly. Otherwise only the group children are copied, and every
	// child must be a PanNode.
	if (copyable instanceof PanGroup) {
	    copyPanGroup(sourceSource, targetSource, oldp, ((PanGroup)copyable).getPanList(), copyIndexes, pMap);
	} else {
	    for (int i = 0; i < copyable.size(); i++) {
		PanNode n = (PanNode)copyable.get(i);
		if (n instanceof PanGroup) {
		    copyPanGroup(sourceSource, targetSource, oldp, ((PanGroup)n).getPanList(), copyIndexes, pMap);
		}
	    }
	}

	if (oldp.size() != 0) {
	    if (!initPan(edit, targetSource, oldp, copyIndexes, pMap)) return false;
	}

	// Runs even when nothing new was collected, so pans already in the target are still remapped.
	addPanEdit(edit, targetSource, copyIndexes, selection);
	return true;
    }

    public static boolean copyPanSelection(NamedCompoundEdit edit, SyPatchSource sourceSource, SyPatchSource targetSource, SynthElement copyable, boolean[] selection) {
	assert (copyable instanceof PanItem || copyable instanceof PanMaster || copyable instanceof PanList);
	if (!SynthSettings.panCopy) return false;
	// oldp starts empty, as in copyPans, so it collects only the selected pans the target lacks.
	PanClip oldp = new PanClip();
	int[] copyIndexes = newIndexMap(32);
	int[] pMap = newIndexMap(32);

	if (copyable instanceof PanItem) copyPan(sourceSource, targetSource, oldp, (PanItem)copyable, copyIndexes, pMap);
	else {
	    for (int i = 0; i < copyable.size(); i++) 
	    	copyPan(sourceSource, targetSource, oldp, (PanItem)copyable.get(i), copyIndexes, pMap);
	}

	if (oldp.size() != 0) {
	    if (!initPan(edit, targetSource, oldp, copyIndexes, pMap)) return false;
	}

	addPanEdit(edit, targetSource, copyIndexes, selection);
	return true;
    }

    private static void addPanEdit(NamedCompoundEdit edit, SyPatchSource targetSource, int[] copyIndexes, boolean[] selection) {
	UndoEdit en = new PanEdit(targetSource.voices(), copyIndexes, selection);
	PanEdit pe = (PanEdit)en;
	pe.redo();
	edit.addEdit(pe);
    }

}
