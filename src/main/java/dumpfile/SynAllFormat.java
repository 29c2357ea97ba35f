package dumpfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import mitaVik.SyPatchSource;

/**
 * File layout: a 32-byte header, then performance, two program states, program map and effect
 * data, each separated by fixed fill runs that read() skips by the same counts.
 */
public final class SynAllFormat extends FileCodecBase {	
	private static String header = new String("SY1 SYNALL");
	
	public final void write(File f,SyPatchSource p) throws IOException {
		FileOutputStream o=new FileOutputStream(f);
		// write header
		o.write(header.getBytes());
		// The 10-byte header text, these six bytes and the 16 fill bytes total 32, the amount
		// read() skips.
		o.write(0x0d);
		o.write(0x0e);
		o.write(0x0f);
		o.write(0x10);
		o.write(0x11);
		o.write(0x12);
		writeFill(o, 16, 0xff);

		p.getPerformance().write(o);
		writeFill(o, 416, 0xff);
		writeProgramState(o,p.getPrimaryState(),false); // Write the ProgramState
		writeFill(o, 176, 0xff); // write 176 bytes of padding
		writeProgramState(o,p.getSecondaryState(),false); // Write the ProgramState
		writeFill(o, 320, 0xff); // write 320 bytes of padding

		writeProgramMap(o,p.getProgramMap()); // write the ProgamMap
		writeFill(o, 1376, 0xff); // write 1376 bytes of padding

		// write the effects portion of the patch data
		writeEffectData(o,p.getEffectData());

		// write control map, name list, and for controlMap,pad out to end with (0)s
		writeFill(o,512,0xff);
		// read() stops after the effect data, so the control map and trailing zeros are written
		// but never loaded back.
		writeControlMap(o,p.getEffectData(),p.getProgramMap());
		writeFill(o,64,0x0);
		o.close();
	}	
	public final void read(File f,SyPatchSource p) throws IOException {
		BufferedInputStream i=new BufferedInputStream(new FileInputStream(f), 200000);
		// ignore the header
		i.skip(32);

		p.getPerformance().read(i);

		// Each skip must equal the matching writeFill length, or every later section is read at a
		// shifted offset.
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
		return headerMatches(f,header,0x0);
	}
}
