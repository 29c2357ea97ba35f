package dumpfile;

import java.io.File;

/**
 * Exception generated for unsupported files.
 */

public final class UnsupportedFileException extends RuntimeException
{
	/**
	 * Create a standard UnsupportedFileException.
	 */
	public UnsupportedFileException()
	{
		super();
	}


	/**
	 * Create an UnsupportedFileException for the given file.
	 *
	 * @param file the file to report in the error
	 */
	public UnsupportedFileException(File file)
	{
		// The message names only the file name, not its path.
		super("Cannot Inport file: \"" + file.getName() + "\". Unsupported file type.");
	}
}
