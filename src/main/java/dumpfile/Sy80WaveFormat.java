package dumpfile;

import app.samples.Sample;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Sy80WaveFormat extends FileCodecBase {
	private static String header = new String("SY80 WAVE1");
	
	public final void writeWave(File f,Sample s) throws IOException {
		FileOutputStream o=new FileOutputStream(f);

		o.write(header.getBytes()); // generic header

		// 10 header bytes plus 5 zeros make the 15 bytes readWave skips before the sample header.
		writeFill(o,5,0x0);
		// write the sample header
		s.writeHeader(o);

		writeFill(o,948+10,0x0);
		// write the sample data
		s.writeSampleData(o);

		// pad the size out to a whole 9k block
		int pad=1024+(s.getLength()<<1);

		// An exact multiple still gets a full 9216 bytes of padding: a length of 4096 gives 9216
		// and then another 9216.
		pad = 9216-(pad % 9216);

		writeFill(o,pad,0x0);
		o.close();
	}
	
	public static void readWave(File f,Sample s) throws IOException {
		FileInputStream i=new FileInputStream(f);
		i.skip(15);

		s.readHeader(i);
		i.skip(948+10);
		s.readSampleData(i);
		// The name is the file name up to its first '.', or the whole name when it has none.
		s.setName(f.getName().replaceFirst("\\..*","").trim());
		i.close();
	}
	
	public static boolean matches(File f) throws IOException {
		return headerMatches(f,header,0x0);
	}
}
