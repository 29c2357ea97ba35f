package dumpfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import mitaVik.SyPatchSource;

public final class Sy99Format extends FileCodecBase {
	private static String header = new String("SY99  ");

	public final void write(File f,SyPatchSource p) throws IOException {
		FileOutputStream o=new FileOutputStream(f);
		
		// write magic numbers at the start of the file
		o.write(1);
		o.write(1);
		o.write('K');
		o.write(4);
		// identifies the file as an SY99 bulk performance data file
		o.write(header.getBytes()); 

		// 4 magic bytes, 6 header bytes, 6 zeros and 16 fill bytes give 32. read() skips 4, reads
		// 6, then skips 22.
		o.write(0);
		o.write(0);
		o.write(0);
		o.write(0);
		o.write(0);
		o.write(0);

		writeFill(o, 16, 0xff);

		p.getPerformance().write(o);
		writeProgramState(o,p.getPrimaryState(),true); // Write the ProgramState
		writeProgramState(o,p.getSecondaryState(),true); // Write the ProgramState

		p.getPatchState().write(o); // write the state
		// write the state part of the patch data

		writeEffectName(o,p.getPatchState());// effect name
		writeEffectParameters(o,p.getPatchState());
		writeEffectSettings(o,p.getPatchState());

		// write a bunch of unused bits
		writeFill(o,82,0xff);

		writeProgramMap(o,p.getProgramMap()); // write the ProgamMap
		writeEffectData(o,p.getEffectData()); // write the effect data
		o.close();
	}
	public final void read(File f,SyPatchSource p) throws IOException {
		BufferedInputStream i=new BufferedInputStream(new FileInputStream(f), 200000);
		// skip the magic numbers and check the header

		byte[] temp=new byte[header.length()];

		i.skip(4);
		i.read(temp,0,header.length());
		// found is true only when the text at offset 4 equals the header. It becomes the flag
		// given to readProgramState.
		boolean found=new String(temp,0,header.length()).compareTo(header)==0;
		i.skip(22);

		p.getPerformance().read(i);
		readProgramState(i,p.getPrimaryState(),found);
		readSecondaryState(i,p.getSecondaryState());
		p.getPatchState().read(i);
		readEffectName(i,p.getPatchState()); // can now initialize name
		readEffectParameters(i,p.getPatchState());
		readEffectSettings(i,p.getPatchState());

		i.skip(82);

		readProgramMap(i, p.getProgramMap());
		readEffectData(i,p.getEffectData(),true);
		i.close();
	}
	public static boolean matches(File f) throws IOException {
		// A file shorter than four bytes leaves zeros in temp, so the check fails at temp[0].
		FileInputStream i=new FileInputStream(f);
		byte[] temp=new byte[4];
		i.read(temp);
		i.close();

		if (temp[0]!=1) return false;
		if (temp[1]!=1) return false;
		if (temp[2]!='K') return false;
		if (temp[3]!=4) return false;

		return headerMatches(f,header,4);
	}
}
