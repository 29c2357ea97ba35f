/*
 * Writes a SyPatchSource's extra section to a file as that section's bytes alone, reads it back
 * from the whole file, and recognizes such files by defaultHeader at offset zero.
 */
package dumpfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import mitaVik.SyPatchSource;

/**
* Single-block file holding the raw extra section data.
*/
public final class RawFormat extends FileCodecBase {
	
	public final void write(File f, SyPatchSource p) throws IOException {
		FileOutputStream o=new FileOutputStream(f);
		writeExtraSection(o,p.midiRecordings());
		o.close();
	}
	
	public final void read(File f, SyPatchSource p) throws IOException {
		FileInputStream i=new FileInputStream(f);
		// Sized to the file length so the whole file reaches loadExtraSection.
		byte[] data=new byte[(int)f.length()];
		i.read(data);
		loadExtraSection(p.midiRecordings(), data);
		i.close();
	}
	
	public static boolean matches(File f) throws IOException {
		return headerMatches(f,defaultHeader,0);
	}
	
}
