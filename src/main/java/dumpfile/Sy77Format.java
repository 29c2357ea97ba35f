package dumpfile;

import common.ErrorLog;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import mitaVik.SyPatchSource;

public final class Sy77Format extends FileCodecBase {
	/**
	 * Four magic bytes followed by six header bytes. matches() compares all ten.
	 */
	private static byte[] header={1,1,'H',4,'S','Y','7','7',' ',' '};

	public final void write(File f,SyPatchSource p) throws IOException {
		FileOutputStream o=new FileOutputStream(f);
		// write magic numbers to identify this as an SY77 bulk performance file
		o.write(header);

		// 10 header bytes plus 22 fill bytes make the 32 that read() skips.
		writeFill(o, 22, 0xff);

		p.getPerformance().write(o);
		// Fills here are zero, not 0xff as in the SYN formats. read() skips them without checking.
		writeFill(o, 416, 0);
		writeProgramState(o,p.getPrimaryState(),false); // Write the ProgramState
		writeFill(o, 176, 0); // write 176 bytes of padding
		writeProgramState(o,p.getSecondaryState(),false); // Write the ProgramState
		writeFill(o, 320, 0); // write 320 bytes of padding

		writeProgramMap(o,p.getProgramMap()); // write the ProgamMap
		writeFill(o, 1376, 0); // write 1376 bytes of padding

		// write the effects portion of the patch data
		writeEffectData(o,p.getEffectData());

		// Nothing after the effect data is read back.
		writeFill(o, 512, 0); // pad out to end of block, with 0
		o.close();
	}
	public final void read(File f,SyPatchSource p) throws IOException {
		BufferedInputStream i=new BufferedInputStream(new FileInputStream(f), 200000);
		// ignore the header
		i.skip(32);

		p.getPerformance().read(i);
		i.skip(416);
		readProgramState(i,p.getPrimaryState(),false);
		i.skip(176);
		readSecondaryState(i,p.getSecondaryState());
		i.skip(320);
		readProgramMap(i, p.getProgramMap());
		i.skip(1376);

		readEffectData(i,p.getEffectData(),false);
		i.close();
	}
	public static boolean matches(File f) throws IOException {
		// A file shorter than ten bytes leaves zeros in b, so the comparison fails.
		byte[] b=new byte[header.length];
		try {
			FileInputStream i=new FileInputStream(f);
			i.read(b,0,header.length);
			i.close();
		} catch (IOException e) {
			ErrorLog.report("Error During File Read",e);
			// Logged and then rethrown, so callers still receive the IOException.
			throw e;
		}
		return Arrays.equals(header,b);
	}
}
