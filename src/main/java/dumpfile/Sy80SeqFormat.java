package dumpfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import mitaVik.SyPatchSource;

public final class Sy80SeqFormat extends FileCodecBase {

private static String header = new String("SY80_SEQALL");

public final void write(File f,SyPatchSource p) throws IOException {
	// pad out to whole 9216-byte blocks
	int j=p.sequencers().getDataSize(),seqLen=((j/9216)+1)*9216;

	FileOutputStream o=new FileOutputStream(f);

	writeSequenceData(o,p.sequencers(),StreamKind.SY99_FILE_STREAM);
	writeFill(o,seqLen-j,0xf8);
	o.close();
}

public final void read(File f,SyPatchSource p) throws IOException {
	// Sized for ten songs, while the SY77 sequence formats pass a single one.
	int[] songSizes=new int[10];
	// get the song sizes
	readSongSizes(f,songSizes,10);
	BufferedInputStream i=new BufferedInputStream(new FileInputStream(f), 200000);
	readSequenceData(i,p.sequencers(),songSizes,StreamKind.SY99_FILE_STREAM);
	i.close();
}

public static boolean matches(File f) throws IOException {
	return headerMatches(f,header,0x0);
	}
}
