package dumpfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import mitaVik.SyPatchSource;

public final class SysAllSeqFormat extends FileCodecBase {	
	private static String header = new String("SY1 ALL   ");	

	public final void write(File f,SyPatchSource p) throws IOException {
		FileOutputStream o=new FileOutputStream(f);
		
		// write header
		o.write(header.getBytes());
		// Header text, six bytes and 16 fill bytes make 32, matching the skip in read().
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
		writeFill(o, 250, 0xff); // write 250 bytes of padding
		// The tag sits 250 bytes into the 1376-byte gap. The next fill subtracts both, leaving
		// 1376-250-10=1116, so the gap stays 1376 bytes.
		o.write("SY1 SEQALL".getBytes());
		writeFill(o, 1376-250-"SY1 SEQALL".length(), 0xff); // pad out the rest of the 1376 bytes

		// write the effects portion of the patch data
		writeEffectData(o,p.getEffectData());

		// write control map, name list, and for controlMap,pad out to end with (0)s
		writeFill(o,512,0xff);
		writeControlMap(o,p.getEffectData(),p.getProgramMap());
		writeFill(o,64,0x0);
		//
		// write the sequencer data, padded out to whole blocks
		//
		writeFill(o,padLength(65<<10,writeSequenceData(o,p.sequencers(),StreamKind.SY77_FILE_STREAM),StreamKind.SY77_FILE_STREAM),0xf8);
		o.close();
	}	
	public final void read(File f,SyPatchSource p) throws IOException {
		int[] songSizes=new int[1];
		readSongSizes(f,songSizes,1);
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

		// 1536 covers the 512 fill plus the control map and 64 zero bytes. Sy80AllFormat skips
		// those last two as 1024, so this must change if any of them changes length.
		i.skip(1536);
		readSequenceData(i,p.sequencers(),songSizes,StreamKind.SY77_FILE_STREAM);
		i.close();
	}
	public static boolean matches(File f) throws IOException {
		return headerMatches(f,header,0x0);
	}
}
