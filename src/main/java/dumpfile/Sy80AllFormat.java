package dumpfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import mitaVik.SyPatchSource;

public final class Sy80AllFormat extends FileCodecBase {	
	private static String header = new String("SY80 SYALL");
	
	public final void write(File f,SyPatchSource p) throws IOException {
		FileOutputStream o=new FileOutputStream(f);
		o.write(header.getBytes()); // generic header

		// 10 header bytes, 6 zeros and 16 fill bytes give 32. read() reads 10, then skips 22.
		o.write(0);
		o.write(0);
		o.write(0);
		o.write(0);
		o.write(0);
		o.write(0);
		writeFill(o, 16, 0xff);

		// Performance name plus padding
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

		// write control map, final padding
		writeControlMap(o,p.getEffectData(),p.getProgramMap());
		// The control map and these 64 zeros are skipped as a single 1024-byte run in read().
		writeFill(o,64,0x0);

		// read() takes 8 bytes per sequence name, so writeName must emit exactly 8.
		for (int i=0;i<p.sequencers().size();i++)
			p.sequencers().getSong(i).writeName(o);

		writeFill(o,944,0x0);
		// write the storage names
		for (int i=0;i<64;i++)
			p.waves().getEntry(i).writeName(o);

		writeFill(o, 5632, 0x0);
		o.close();
	}
	
	public final void read(File f,SyPatchSource p) throws IOException {
		BufferedInputStream i=new BufferedInputStream(new FileInputStream(f), 200000);
		// check the header
		byte[] temp=new byte[10];

		i.read(temp,0,10);
		boolean found=(new String(temp,0,10)).compareTo(header)==0;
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
		readEffectData(i,p.getEffectData(),true); // effect data
		i.skip(1024);
		for (int x=0;x<p.sequencers().size();x++) {
			byte [] n=new byte[8];
			i.read(n);
			// new String uses the platform charset and keeps any padding bytes inside the name.
			p.sequencers().getSong(x).setName(new String(n));
		}
		// skip the padding after the sequence names
		i.skip(944);

		for (int x=0;x<64;x++) {
			byte [] n=new byte[8];
			i.read(n);
			p.waves().getEntry(x).setName(new String(n));
		}
		i.close();
	}	
	public static boolean matches(File f) throws IOException {
		return headerMatches(f,header,0x0);
	}
}
