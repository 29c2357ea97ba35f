package alveVio;

import common.BackgroundTask;
import common.synth.Synth;
import common.synth.SynthSettings;
import common.synth.port.SynthPort;

import undo.UndoableSynthEdit;

import java.awt.Component;

/**
 * Task object required for the Apply or Transfer commands
 */
final class SynthEditTask extends BackgroundTask
{
    private AlveVio parent;	// Parent frame
    private Synth synth;	// The incoming data


    /**
     * Create the new Task object. It is called by the transferToSynth() method.
     */
    SynthEditTask(AlveVio parent, Component owner, Synth synth)
    {
        super(owner);
        this.parent = parent;
        this.synth = synth;
    }

    /**
     * The routine that runs in the background.
     */
    @Override
    public final void runTask()
    {
        // To transfer data to the current editor synth, create a pointer to the input class
        DxSynth incomingData = (DxSynth) synth;

        // Initialise the editor synth if it is null
        if (AlveVio.dxSynth == null) {
            AlveVio.initSynth();
        }

        // Build the undoable edit object.
        boolean modified = incomingData.isVoiceModified() | incomingData.isSetupModified();
        // An edit can count as significant only while undo is enabled.
        boolean significant = (incomingData.hasSignificantChange() & SynthSettings.undoEnabled);
        UndoableSynthEdit appliedEdit = new UndoableSynthEdit(parent, incomingData, AlveVio.dxSynth, modified, significant);

        // Apply the edit to the underlying editor synth
        appliedEdit.redo();
        AlveVio.dxSynth.send(parent, SynthPort.PRIMARY);

        // Only add to the undo list if the edit is not the same.
        if (AlveVio.dxSynth != incomingData && appliedEdit.isSignificant()) {
            parent.undoManager.postEdit(appliedEdit);
        }
    }


    /**
     * Runs on completion of the Transfer command; nothing to do.
     */
    @Override
    public final void finishTask()
    {
    }
}
