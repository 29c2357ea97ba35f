package dumpfile;

import app.extra.ExtraSection;
import app.samples.Sample;
import app.samples.SampleCollection;
import app.storage.StorageFormat;
import synth.wave.Wave;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import mitaVik.SyPatchSource;
import util.SyIoUtil;

/**
 * The 32-byte header carries the counts that read() uses to find the sequence data, wave data and
 * split files.
 */
public final class Sy80FullFormat extends FileCodecBase {
	private static String header = new String("SY80 ALL  ");
	/**
	 * 99 short offsets, as read from the file. Only the first 64 are used by applyTable.
	 */
	private int[] table=new int[99];
	
	public final void write(File f,SyPatchSource p) throws IOException {
		StorageFormat sf=p.waves();
		SampleCollection sc=p.samples();
		ExtraSection es=p.midiRecordings();
		int seqSize=p.sequencers().getDataSize();
		int seqLen=seqSize;

		// Rounds up to whole 9216-byte blocks without an extra block for exact multiples: 10000
		// becomes 18432, 9216 stays 9216, 0 stays 0.
		seqLen /= 9216;
		seqLen *= 9216;
		if ((seqSize % 9216)!=0) seqLen += 9216;

		int seqBlockTotal,wavBlockCount,wavBlockTotal;
		// In 1024-byte units, e.g. 18432 gives 18. read() multiplies it back by 1024 to skip past
		// the sequence data.
		seqBlockTotal=seqLen/1024;
		wavBlockCount=sc.getBlockCount();
		// blockCount<<9<<1 is blockCount*1024 bytes. With 20 blocks: 20480/9216=2, plus the slop
		// block gives 3.
		wavBlockTotal=wavBlockCount << 9;
		wavBlockTotal <<= 1;
		wavBlockTotal /= 9216; // get block count
		wavBlockTotal++; // get the "slop" block

		// no split files if the count is zero
		int splitCount=blocks(blockLimit(seqBlockTotal),wavBlockTotal);
		// Stored one above the number of split files. read() hands waveBlocks-1 to
		// collectSplitFiles.
		if (splitCount!=0) splitCount++;

		FileOutputStream o=new FileOutputStream(f);

		o.write(header.getBytes()); // generic header

		//
		// write sample block count
		//
		SyIoUtil.writeShort(o,sc.getBlockCount());
		//
		// write the wave/seq count
		//
		o.write(p.getPerformance().getWaveSeqCount());
		// write(int) keeps only the low 8 bits, so counts above 255 wrap.
		o.write(splitCount); // split files for the sample data (!=0 when subfiles exist)
		// Bytes 10-15 hold the block count, wave/seq count, split count and sequence block total.
		// read() takes them in the same order.
		SyIoUtil.writeShort(o,seqBlockTotal);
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
		writeFill(o,64,0x0);

		for (int i=0;i<p.sequencers().size();i++)
			p.sequencers().getSong(i).writeName(o);
		
		writeFill(o,944,0x0);
		// write the storage names
		for (int i=0;i<64;i++)
			sf.getEntry(i).writeName(o);

		writeFill(o, 5632, 0x0);
		// write sequencer data
		writeSequenceData(o,p.sequencers(),StreamKind.SY99_FILE_STREAM);
		writeFill(o,seqLen-seqSize,0xf8);
		//
		// write sampled wave data
		//
		if (sc.hasContent()) {
			o.write("SY80 WAVEA".getBytes());

			writeFill(o,6,0);
			SyIoUtil.writeShort(o,sc.getBlockCount());

			SyIoUtil.writeInt(o,4096*1024+sc.getTotalSize()+1);
			writeFill(o,1,0);

			p.samples().saveNames(o);
			writeFill(o,1,0);
			writeTable(p.waves(),o);

			// write the sample data, info, settings and extras
			sc.saveSampleData(o,sf);
			sc.saveInfo(o);
			sc.saveSettings(o);
			sc.saveExtras(o);

			// blank area after the sample settings
			writeFill(o,8192-4840,0x0);
		}
		// Raw sample data and the extra section go last, spilling into split files when the main
		// file is full.
		writeBlocks(f,o,sc,es,seqBlockTotal);
		o.close();
	}
	
	
	public final void read(File f,SyPatchSource p) throws IOException {
		int[] songSizes=new int[10];
		StorageFormat sf=p.waves();
		SampleCollection sc=p.samples();

		// get the song sizes
		readSongSizes(f,songSizes,10);
		BufferedInputStream i=new BufferedInputStream(new FileInputStream(f), 200000);
		i.skip(10); // skip ID header

		// read the counts for this file
		final int sampleTotalCount=((i.read() & 0xff) << 8) | (i.read() & 0xff);
		final int waveSeqCount=i.read(),waveBlocks=i.read(),seqBlocks=((i.read() & 0xff) << 8) | (i.read() & 0xff);

		i.skip(16); // skip padding

		p.getPerformance().read(i);
		readProgramState(i,p.getPrimaryState(),true); // initialize this puppy
		readSecondaryState(i,p.getSecondaryState());
		p.getPatchState().read(i);
		readEffectName(i,p.getPatchState()); // can now initialize name
		readEffectParameters(i,p.getPatchState());
		readEffectSettings(i,p.getPatchState());

		i.skip(82); // skip unused state data

		readProgramMap(i, p.getProgramMap()); // now we can do the map
		readEffectData(i,p.getEffectData(),true); // effect data
		// Skips the control map, padding, sequence names and their padding in one step. Unlike
		// Sy80AllFormat, the names are not restored.
		i.skip(2048);

		sf.read(i);
		i.skip(5632);

		// read the sequencer data
		// must check how much data was actually read!
		i.skip((seqBlocks << 10)-readSequenceData(i,p.sequencers(),songSizes,StreamKind.SY99_FILE_STREAM));
		//
		// read the wave data
		//
		if (sampleTotalCount!=0) {
			//
			// read wave info
			//
			i.skip(22);
			p.samples().loadNames(i);
			i.skip(1);
			readTable(i);
			sc.loadSampleData(i);
			sc.loadSampleInfo(i);
			sc.loadSampleSettings(i);
			sc.loadSampleExtras(i);
			i.skip(8192-4840);
			//
			// read data from one or more wave files
			//
			byte[] temp=readBlocks(f,i,waveBlocks);
			sc.setAllData(temp);			
			applyTable(sf,sc);
			sc.resetAll();
			if (waveSeqCount!=0) {
				// offset of the extra section: sample data rounded up to whole blocks
				int seqLen=(sampleTotalCount << 9) << 1;
				seqLen /= 9216;
				seqLen++;
				seqLen *= 9216;

				loadExtraSectionAt(p.midiRecordings(),temp,seqLen);
			}
			// finished reading
		} else if (waveSeqCount!=0) {
			// With no samples, everything left in the stream is treated as the extra section.
			byte[] wavData=new byte[i.available()];
			i.read(wavData);
			loadExtraSection(p.midiRecordings(),wavData);
		}		
		i.close();
	}
	
	public static boolean matches(File f) throws IOException {
		return headerMatches(f,header,0x0);
	}
	
	private void readTable(InputStream i) throws IOException {
		for (int x=0;x<99;x++) table[x]=SyIoUtil.readWord(i);
	}	

	private static void writeTable(StorageFormat s, OutputStream o) throws IOException {
		// Always 99 shorts, so readTable stays aligned. Entries 64-98 are written as zero.
		for (int x=0;x<99;x++) if (x<64) SyIoUtil.writeShort(o,s.getEntry(x).getOffset()); else SyIoUtil.writeShort(o,0);
	}

	private int startOf(int idx) {
		// Zero marks an empty entry. Otherwise (v-11232)/28+1 is a 1-based index: 11232 gives 1,
		// 11288 gives 3.
		int v=table[idx];
		if (v==0) return 0;
		v -= 11232;
		if (v!=0) v /= 28;
		v++;
		return v;
	}	
	
	private void applyTable(StorageFormat s,SampleCollection sc) {
		for (int x=0;x<64;x++) {
			Wave wave=s.getEntry(x);

			wave.setStartSample(startOf(x));
			int loc=startOf(x);
			int off=0;

			if (loc==0) wave.setEndSample(0);
			else {
				// end is the first flagged sample at or after the start
				loc--;
				// The end is the 1-based index of the first sample at or after the start with bit
				// 0x8000 set, or 0 when none is flagged.
				for (int y=loc;y<99;y++) if ((sc.getSample(y).getFlags() & 0x8000)!=0) {
					off=y+1;
					break;
				}
				wave.setEndSample(off);
			}
		}
	}	
	
	private void writeBlocks(File f,OutputStream o,SampleCollection sc,ExtraSection es,int totalBlocks) throws IOException {
		int written=0;

		Vector v=sc.getUsedSamples();
		ByteArrayOutputStream buf=new ByteArrayOutputStream(sc.getTotalSize());

		for (int x=0;x<v.size();x++) {
			Sample sa=(Sample)v.get(x);
			sa.writeSampleData(buf);

			// Two bytes per sample, rounded to 512 with a slop block always added. 300 samples
			// give 600 bytes, which becomes 1024 with 424 zero bytes of fill.
			int t=sa.getLength();
			t <<= 1;
			t /= 512; // get block count
			t++; // get the "slop" block
			t <<= 9; // end up with bytes

			written+=t;
			writeFill(buf, t-(sa.getLength() << 1), 0x00);
		}
		int padded=written;
		padded /= 9216;
		padded *= 9216;
		if ((written % 9216)!=0) padded += 9216;

		writeFill(buf,padded-written,0x0);

		// Appended after the 9216 padding, so it begins at a block boundary.
		if (es.hasContent()) writeExtraSection(buf,es);

		// The main file takes the first cur 9216-byte blocks. The rest goes to split files of 78
		// blocks (718848 bytes) each.
		int cur=blockLimit(totalBlocks);
		int blocks=padded/9216;
		if (blocks<=cur) o.write(buf.toByteArray());
		else {
			byte[] w=buf.toByteArray();
			int idx=0;

			o.write(w,idx,9216*cur);
			idx += (9216*cur);

			Vector fv=new Vector();

			if (blocks>cur) collectSplitFiles(fv,f,blocks(cur,blocks));

			for (Iterator i=fv.iterator();i.hasNext();) {
				File fi=(File)i.next();
				int len;

				if ((idx+(9216*78))<=w.length) len=9216*78;
				else len=w.length-idx;

				FileOutputStream on=new FileOutputStream(fi);
				on.write(w,idx,len);
				on.close();

				idx += len;
			}
		}
	}
	
	private static int blockLimit(int seqBlocks) {
		// With 18 sequence blocks: 18432+73728=92160, and 728064-92160=635904, which is 69 blocks;
		// minus one gives 68.
		seqBlocks <<= 10;	// space consumed by the sequence data
		seqBlocks += (8*9216);	// sample map
		seqBlocks = 728064 - seqBlocks;	// remaining blocks in file

		return (seqBlocks / 9216) - 1; // less one for "slop" at end of file 	
	}	

	private static byte[] readBlocks(File f,BufferedInputStream i,int splitSampleBlocks) throws IOException {
		// available() is taken as the remaining size of the main file. The split files' lengths
		// are added to it.
		long size=i.available();
		Vector v=new Vector();

		if (splitSampleBlocks!=0) collectSplitFiles(v,f,splitSampleBlocks-1);

		for (Iterator iter=v.iterator();iter.hasNext();) {
			File file=(File)iter.next();
			size += file.length();
		}

		byte[] temp=new byte[(int)size];
		int rem=i.available();

		i.read(temp,0,rem);

		for (Iterator iter=v.iterator();iter.hasNext();) {
			File file=(File)iter.next();
			int len=(int)file.length();
			FileInputStream s=new FileInputStream(file);
			s.read(temp,rem,len);
			s.close();
			rem += len;
		}
		return temp;
	}	

	private static void collectSplitFiles(Vector v,File f,int max) {
		String fname=f.getName();
		int start=-1;

		// A name ending in ".Tnn" yields split files ".Z" plus two digits, starting at nn+1, e.g.
		// SONG.T00 gives SONG.Z01, SONG.Z02. Without a match, start ends at 0 and nothing is
		// added.
		Pattern p=Pattern.compile("\\.T[0-9]{2}$",Pattern.CASE_INSENSITIVE);
		Matcher m=p.matcher(fname);

		if (m.find()) {
			fname=fname.substring(fname.length()-2);
			start=Integer.valueOf(fname).intValue();
		}
		start++;
		if (start!=0) {
			String name=f.getAbsolutePath();
			name=name.substring(0,name.length()-4);

			for (int i=0;i<max;i++) {
				StringBuffer b=new StringBuffer(50);
				if (start<10) b.append("0");
				b.append(start);
				File fn=new File(name+".Z"+b.toString());
				v.add(fn);
				start++;
			}
		}
	}	

	private static int blocks(int base,int total) {
		if (total>=base) {
			total -= base;
			// round up to whole split files of 78 blocks
			base = ((total/78) + ((total % 78)!=0 ? 1 : 0));
		} else base=0;

		return base;
	}
}
