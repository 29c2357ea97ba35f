/*
 * Applies what CopyBuffer holds to the pannings of a patch source and records each change as an
 * undoable edit. Paste methods lock the buffer to the target, drop to mode 1 when mixing is not
 * allowed, collect changes in a NamedCompoundEdit and post it through the given
 * UndoableEditSupport. The add*Edit helpers build a PanEdit, call redo on it and add it to a
 * compound edit, but only while SynthSettings.panUndo is set. copyPans and copyPanSelection map
 * source pan numbers to target pan numbers in two 32-slot arrays, create a new pan for pans the
 * target lacks, then record the mapping as one PanEdit.
 */
package mitaVik.panning;

import edits.PanEdit;

import common.CopyBuffer;
import common.PasteParent;
import common.synth.SynthElement;
import common.synth.SynthSettings;
import common.undo.NamedCompoundEdit;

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

    public static void paste(PasteParent par, SyPatchSource s, int pasteMode, Transferable tr, Pan targetPan, UndoableEditSupport undoSupp) {
	CopyBuffer.lock(targetPan, s);
	// The title is built from the requested pasteMode before the next line may reset it, so a
	// forced mode 1 paste still carries the requested mode's title.
	String title = editTitle(pasteMode) + ((SynthElement)CopyBuffer.contents()).getName();
	if (!CopyBuffer.mixAllowed()) pasteMode = 1;
	NamedCompoundEdit edit = new NamedCompoundEdit(title);
	if (tr.isDataFlavorSupported(Pan.FLAVOR)) {
	    Pan copy = (Pan)CopyBuffer.contents();
	    if (PanningSupport.checkPaste(par, s.pans(), copy)) {
		// Members before the paste, compared with the members after it to build a move edit when
		// pasting back into the buffer's origin in mode 2.
		SynthElement[] cs = targetPan.getMembers().toArray();
		PanningSupport.pasteInto(pasteMode, copy, targetPan, edit);
		if (CopyBuffer.isOrigin(targetPan.getSource()))
		{ if (pasteMode == 2) addMoveEdit((SyPatchSource)targetPan.getSource(), edit, cs, targetPan.getMembers().toArray()); }
	    }
	} else if (tr.isDataFlavorSupported(PanClip.FLAVOR)) {
	    PanClip clip = (PanClip)CopyBuffer.contents();
	    if (PanningSupport.checkPaste(par, s.pans(), clip))
		applyPan(pasteMode, clip, targetPan, edit);
	} else if (tr.isDataFlavorSupported(PanSource.FLAVOR)) {
	    PanSource m = (PanSource)CopyBuffer.contents();
	    if (checkPaste(par, s.pans(), m))
		PanApply.apply(pasteMode, m, targetPan, edit);
	} else if (tr.isDataFlavorSupported(PanGroupSource.FLAVOR)) {
	    PanGroupSource pans = (PanGroupSource)CopyBuffer.contents();
	    if (PanningSupport.checkPaste(par, s.voices(), pans))
		PanApply.apply(pasteMode, pans, targetPan, edit);
	}
	// A rejected check or an unmatched flavor leaves the edit empty, so isSignificant fails and
	// nothing reaches the undo history.
	edit.end();
	if (edit.isSignificant()) 
	    undoSupp.postEdit(edit);
    }

    public static void pasteAll(SyPatchSource s, int pasteMode, Transferable tr, PanSet pans, UndoableEditSupport undoSupp) {
	CopyBuffer.lock(pans, s);
	String title = editTitle(pasteMode) + " all PanDatas";
	if (!CopyBuffer.mixAllowed()) pasteMode = 1;
	// Only a PanSet flavor does anything here; once matched, the edit is posted whether or not it
	// changed anything.
	if (tr.isDataFlavorSupported(PanSet.FLAVOR)) {
	    NamedCompoundEdit ce = new NamedCompoundEdit(title);
	    PanSet clip = (PanSet)CopyBuffer.contents();
	    PanSet targetPans = s.pans();
	    PanningSupport.pasteInto(pasteMode, clip, targetPans, ce);
	    ce.end();
	    undoSupp.postEdit(ce);
	}
    }

    public static boolean isPastable(SyPatchSource s, Object copy) {
	// A SyPatchSource copy needs a target that is not the buffer's origin and is copyable; a
	// PanSet copy needs only a target that is not the origin; anything else is refused.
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
	    // The pan count is passed as the insert position, so the check is for inserting after the
	    // last pan.
	    return canInsertAt(source, clip, (SynthElement)copyable, source.pans().size(), pasteMode);
	} else return false;
    }

    public static boolean canMove(SyPatchSource s, Object copyable, int pasteMode) {

	if (copyable instanceof Pan) {
	    // A Pan is refused only when the target is the origin and the Pan is the very object in
	    // the buffer; a PanItem moves only within its origin and never in mode 2.
	    if (CopyBuffer.isOrigin(s)) {
		if (copyable == CopyBuffer.contents()) return false;
		else return true;
	    } else return true;
	} else if (copyable instanceof PanItem) {
	    if (!CopyBuffer.isOrigin(s)) return false;
	    if (pasteMode == 2) return false;
	    else return true;
	}
	else return false; 
    }

    public static void applyAll(int pasteMode, PanSet clip, PanSet targetPans, NamedCompoundEdit edit) {
	PanningSupport.pasteInto(pasteMode, clip, targetPans, edit);
    }

    public static void applyPan(int pasteMode, PanClip clip, Pan targetPan, NamedCompoundEdit edit) {
	SynthElement[] cs = targetPan.getMembers().toArray();
	PanningSupport.pasteInto(pasteMode, clip, targetPan, edit);
	if (CopyBuffer.isOrigin(targetPan.getSource()) && pasteMode == 2)
	    addMoveEdit((SyPatchSource)targetPan.getSource(), edit, cs, targetPan.getMembers().toArray());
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
	// The current pan count and the deleted indexes are turned into the index map that PanEdit
	// receives.
	int[] del1 = PanningSupport.mapDeleted(s.pans().size(), del);
	PanEdit pe = new PanEdit(s.voices(), del1, "delete Panning");
	pe.redo();
	edit.addEdit(pe);
    }

    public static void addInsertEdit(SyPatchSource s, NamedCompoundEdit edit, SynthElement[] before, SynthElement[] after) {
	if (!SynthSettings.panUndo) return;
	int[] ins = PanningSupport.mapInserted(s.pans().size(), before, after);
	PanEdit pe = new PanEdit(s.voices(), ins, "insert Panning");
	pe.redo();
	edit.addEdit(pe);
    }

    private static void addMoveEdit(SyPatchSource s, NamedCompoundEdit edit, SynthElement[] before, SynthElement[] after) {
	if (!SynthSettings.panUndo) return;
	// Unlike insert and delete, the move map is built from the member arrays alone, without the
	// pan count.
	int[] ins = PanningSupport.mapMoved(before, after);
	PanEdit pe = new PanEdit(s.voices(), ins, "move Pannings");
	pe.redo();
	edit.addEdit(pe);
    }

    public static void addSortEdit(SyPatchSource s, SynthElement[] before, SynthElement[] after, CompoundEdit edit) {
	if (!SynthSettings.panUndo) return;
	int[] ins = PanningSupport.mapSorted(before, after);
	PanEdit pe = new PanEdit(s.voices(), ins, "sort Pannings");
	pe.redo();
	edit.addEdit(pe);
    }

    // a pan already present in the target is mapped to its index there, any other is collected in oldp
    private static void copyPan(SyPatchSource sourceSource, SyPatchSource targetSource, PanClip oldp, PanItem pan, int[] copyIndexes, int[] pMap) {
	Pan sourcePan = null;
	// Only indexes below 32 are looked up, matching the 32-slot maps; a higher index, or one that
	// yields null, contributes nothing.
	if (pan.getPanIndex() < 32) sourcePan = sourceSource.pans().get(pan.getPanIndex());

	if (sourcePan == null) return;
	Pan target = null;
	// A pan whose key the target already has is mapped straight to that pan's number and is not
	// copied.
	if ((target = targetSource.pans().find(sourcePan.getKey())) != null) {
	    copyIndexes[sourcePan.getNumber()] = target.getNumber();
	    return;
	}

	// Each missing pan is collected once by key, and pMap keeps its position in oldp; for example
	// missing pans 3 and 7 give oldp [p3, p7], pMap[3] = 0 and pMap[7] = 1.
	if (oldp.find(sourcePan.getKey()) == null) oldp.add(sourcePan);
	pMap[sourcePan.getNumber()] = oldp.indexOf(sourcePan.getKey());
    }

    private static void copyPanGroup(SyPatchSource sourceSource, SyPatchSource targetSource, PanClip oldp, PanList pans, int[] copyIndexes, int[] pMap) {
	for (int i = 0; i < pans.size(); i++)
	    copyPan(sourceSource, targetSource, oldp, pans.get(i), copyIndexes, pMap);
    }

    private static boolean initPan(NamedCompoundEdit edit, SyPatchSource targetSource, PanClip oldp, int[] copyIndexes, int[] pMap) {
	// On success oldp is applied to the new pan in mode 1, then pMap positions are offset by its
	// number: with new pan 10, pMap[3] = 0 gives copyIndexes[3] = 10 and pMap[7] = 1 gives 11.
	Pan newPan = PanningSupport.createPan(targetSource.pans(), oldp.size(), 0, "INIT PAN");
	if (newPan != null) {
	    applyPan(1, oldp, newPan, edit);
	    //update copyIndexes
	    for (int i = 0; i < pMap.length; i++) {
		// Slots still -1 belong to pans that were never collected, so their copyIndexes entry is
		// left as it was.
		if (pMap[i] == -1) continue;
		copyIndexes[i] = pMap[i] + newPan.getNumber();
	    }
	} else return false;
	return true;
    }

    public static boolean copyPans(NamedCompoundEdit edit, SyPatchSource sourceSource, SyPatchSource targetSource, SynthElement copyable, boolean[] selection) {
	assert (copyable instanceof PanNode || copyable instanceof PanTarget || copyable instanceof PanLeaf);
	if (!SynthSettings.panCopy) return false;

	PanClip oldp = new PanClip();
	// One map for final target numbers, one for positions within oldp; initPan merges the second
	// into the first.
	int[] copyIndexes = newIndexMap(32);
	int[] pMap = newIndexMap(32);

	// A PanGroup is copied directly; otherwise each child is cast to PanNode, and only children
	// that are PanGroups add pans.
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

	// A new pan is created only when some selected pan was missing from the target.
	if (oldp.size() != 0) {
	    if (!initPan(edit, targetSource, oldp, copyIndexes, pMap)) return false;
	}

	// Recorded even when SynthSettings.panUndo is off, unlike the add*Edit helpers.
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

	// A single PanItem is copied alone; otherwise each child is cast to PanItem and copied in
	// order.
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
	// This constructor takes the pan index map and the selection flags, not a map with a label as
	// the add*Edit helpers use.
	PanEdit pe = new PanEdit(targetSource.voices(), copyIndexes, selection);
	pe.redo();
	edit.addEdit(pe);
    }

}
