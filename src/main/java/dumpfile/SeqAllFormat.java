package dumpfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import mitaVik.SyPatchSource;

public final class SeqAllFormat extends FileCodecBase {	
	private static String header = new String("SY1_SEQALL");	
    
	public final void write(File f,SyPatchSource p) throws IOException {
		// sequence data padded out to the end of the block
		FileOutputStream o=new FileOutputStream(f);
		// writeSequenceData returns the bytes it wrote. padLength turns that into the 0xf8 fill
		// needed to reach a whole 1024-byte block.
		writeFill(o,padLength(1024, writeSequenceData(o,p.sequencers(), StreamKind.SY77_FILE_STREAM), StreamKind.SY77_FILE_STREAM),0xf8);
		o.close();
	}	
	public final void read(File f,SyPatchSource p) throws IOException {
		int[] songSizes=new int[1];
		// One-element array so readSongSizes can fill in the size that readSequenceData needs.
		readSongSizes(f,songSizes,1);
		BufferedInputStream i=new BufferedInputStream(new FileInputStream(f), 200000);
		readSequenceData(i,p.sequencers(),songSizes,StreamKind.SY77_FILE_STREAM);
		i.close();
	}
	
	public static boolean matches(File f) throws IOException {
		return headerMatches(f,header,0x0);
	}
}
