package alveVio;

import common.BackgroundTask;
import common.ProgressDialog;

import java.awt.Component;

/**
 * Loads the DX Library file using a background task.
 */
final class LibraryLoadTask extends BackgroundTask
{
    private AlveVio parent;	// Pointer to the main class.


    /**
     * LibraryLoadTask constructor
     */
    LibraryLoadTask(AlveVio container, Component owner)
    {
        super(owner);
        parent = container;
    }


    /**
     * The task that runs in the background.
     */
    @Override
    public final void runTask()
    {
        ProgressDialog progress = new ProgressDialog(parent, "Creating Library");

        // Relies on AlveVio.library being set before the task starts, as initLibrary does.
        AlveVio.library.createLibrary();

        progress.setMessage("Connecting to Library");
        // If the connection fails, reading is skipped but the progress dialog is still hidden.
        if (AlveVio.library.connect()) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) { }

            // Now read in the library contents
            progress.setMessage("Reading Library");
            AlveVio.library.readLibrary();

            // Pause for a second.
            try {
                Thread.sleep(1000);
            } catch (Exception e) { }
        }

        progress.setVisible(false);
    }


    /**
     * Performs the work on task completion.
     */
    @Override
    public final void finishTask()
    {
        // Runs after runTask even when the connection failed.
        AlveVio.library.refreshView();
        AlveVio.library.notifyLoaded();
    }
}
