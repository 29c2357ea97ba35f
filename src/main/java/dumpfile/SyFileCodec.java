package dumpfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import model.sybank.SyOperator;
import mitaVik.SyPatchSource;
import model.voice.Voice;
import model.voice.VoiceGroup;
import util.SyIoUtil;

/**
 * A Codec for SY Dump files
 */

public final class SyFileCodec extends FileCodecBase
{
	/**
	 * detectFormat tests these signatures in a fixed order, and the first match wins. A match also
	 * sets inputCompressed, which decides whether readFile runs the bytes through swapBytes.
	 */
	private static String headerSignatureA = new String("W7701     ");
	private static String headerSignatureB = new String("7W07 1    ");
	private static String headerSignatureC = new String("W7751     ");
	private static String headerSignatureD = new String("7W57 1    ");
	private static String headerSignatureE = new String("W7752     ");
	private static String headerSignatureF = new String("7W57 2    ");
	private static String headerSignatureG = new String("RSC3073   ");
	private static String headerSignatureH = new String("SR3C70 3  ");
	private static String headerSignatureI = new String("SY77     ");
	private static String headerSignatureJ = new String("ysf.caotyr");

	/**
	 * This flag is static and shared. detectFormat sets it and readFile reads it, so detectFormat
	 * must be called on the same file just before readFile.
	 */
	private static boolean inputCompressed = false;
	private static boolean compressOutput = true;

	/**
	 * These are fallback sizes in bytes (512 KiB, 1 MiB and 2 MiB). A file of exactly one of these
	 * sizes, with no known signature, is treated as swapped input.
	 */
	private static int sizeBulkSmall = 512 * 1024;
	private static int sizeBulkMedium = 1024 * 1024;
	private static int sizeBulkLarge = 2 * 1024 * 1024;


	/**
	 * Write out the patch source to a file.
	 *
	 * @param file          The destination file
	 * @param patchsrc      The patch source that contains the data.
	 * @exception IOException  Thrown if the destination file could not be written.
	 */
	public final void writeFile(File file, SyPatchSource patchsrc) throws IOException {

		ByteArrayOutputStream tmp = new ByteArrayOutputStream();

		tmp = writeBody(patchsrc, tmp);

		// Now write out the data
		FileOutputStream outfile = new FileOutputStream(file);
		// When compressOutput is set, the whole image passes through swapBytes. That is the same
		// transform readFile applies when inputCompressed is set.
		if (compressOutput == false) {
			outfile.write(tmp.toByteArray());
		} else {
			outfile.write(swapBytes(tmp.toByteArray()));
		}
		outfile.close();

		tmp.close();
	}


	/**
	 * This is an unsigned byte sum over the image writeBody builds, taken before any swap. If
	 * writeBody throws, the method returns 0.
	 */
	public final int computeChecksum(SyPatchSource patchsrc)
	{
		int checksum = 0;

		try {
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			tmp = writeBody(patchsrc, tmp);

			byte[] buf = tmp.toByteArray();

			for (int i = 0; i < buf.length; i++) {
				checksum += buf[i] & 0xff;
			}

		} catch (IOException e) {
		}

		return checksum;
	}


	/**
	 * Offsets and sizes here are in bytes. The lookup table and the voice data offsets are in
	 * 2-byte words. The image holds the header block padded to 512, then the VMEM block padded to
	 * 2048, then a 2048-byte block ending in two check bytes, then 0xff fill.
	 */
	private ByteArrayOutputStream writeBody(SyPatchSource patchsrc, ByteArrayOutputStream outfile)  throws IOException
	{
		int voice, op;
		VoiceGroup bank = patchsrc.voices();

		// By default all addresses are in Words (2 bytes)
		int headerOffset = 0;               // Offset of Header Block
		int headerSize = computeHeaderSize(bank);
		// paddingNeeded rounds up to the next multiple of the block size. For example, headerSize
		// 1000 needs 24 bytes to reach 1024, and an exact multiple needs 0.
		int headerBulk = paddingNeeded(headerSize, 512);

		int vmemOffset = headerOffset + headerSize + headerBulk;
		int vmemSize = bank.getDataWords() << 1;
		int vmemBulk = paddingNeeded(vmemOffset + vmemSize, 2048);

		int ptgrOffset = vmemOffset + vmemSize + vmemBulk;
		int ptgrSize = 512 * 4;
		// ptgrSize is exactly 2048, so this is always 0.
		int ptgrBulk = paddingNeeded(ptgrSize, 2048);

		// Write out the file signature
		outfile.write(patchsrc.getSignature());

		// Generate the Header
		SyIoUtil.writeShort(outfile, patchsrc.getHeaderWord());
		// This is the total image size in 512-byte units. For example, if ptgrOffset is 2048, the
		// value is (2048 + 2048 + 0) / 512 = 8.
		SyIoUtil.writeShort(outfile, (ptgrOffset + ptgrSize + ptgrBulk) / 512);
		SyIoUtil.writeShort(outfile, bank.size());
		outfile.write(patchsrc.getHeaderTable());
		outfile.write(patchsrc.getHeaderFlags());

		// Generate the voice offset lookup table (1 word for every voice)
		int offset = headerOffset + (2 * 8) + (2 * bank.size());
		// Entries are word offsets, since each step is half the byte size of a voice. readFile
		// shifts them left by one to get byte positions.
		for (voice = 0; voice < bank.size(); voice++) {
			SyIoUtil.writeOffset(outfile, offset);
			offset += (Voice.headerSize / 2) +
					((SyOperator.dataSize / 2) * bank.get(voice).getOperatorCount());
		}

		// Now write out the voice data blocks
		offset = (headerOffset + headerSize + headerBulk) / 2;

		for (voice = 0; voice < bank.size(); voice++) {
			offset = bank.get(voice).writeData(outfile, offset);
		}

		// This pads the header block out to a 512-byte boundary so the VMEM block starts at
		// vmemOffset.
		writeFill(outfile, paddingNeeded(headerOffset + headerSize, 512), 0);

		// Write out the operator data
		for (voice = 0; voice < bank.size(); voice++) {
			for (op = 0; op < bank.get(voice).getOperatorCount(); op++) {

				final SyOperator opr = bank.get(voice).getOperator(op);

				opr.write(outfile);
			}
		}

		// Write out the padding after the VMEM block
		writeFill(outfile, paddingNeeded(vmemOffset + vmemSize, 2048), 0);

		// Write out the check value
		writeFill(outfile, 2046, 0);
		// These two bytes follow 2046 zero bytes, so the check block totals exactly 2048 bytes.
		outfile.write(30);
		outfile.write(239);

		// Now write out the padding value for the rest of the block
		writeFill(outfile, paddingNeeded((ptgrOffset + ptgrSize) + paddingNeeded(ptgrOffset + ptgrSize, 2048), (patchsrc.voices().getBlockWords() << 1)), 0xff);

		return outfile;
	}


	/**
	 * Read in an SY77 file and load it into the SyPatchSource passed in.
	 * @param file                 The file to read
	 * @param patchsrc             The SyPatchSource to write into.
	 */
	public static void readFile(File file, SyPatchSource patchsrc) throws IOException {

		VoiceGroup synBank = patchsrc.voices();

		// Read the source file into the temporary byte array.
		long fileSize = file.length();
		// The whole file is read into memory. The cast to int assumes the file is under 2 GB.
		byte[] tmp = new byte[(int) fileSize];

		FileInputStream infile = new FileInputStream(file);
		infile.read(tmp);
		infile.close();

		if (inputCompressed) {
			tmp = FileCodecBase.swapBytes(tmp);
		}

		// Now parse the data.
		ByteArrayInputStream inStr = new ByteArrayInputStream(tmp);

		// Load the file signature
		inStr.read(patchsrc.getSignature());

		// Load the header information
		patchsrc.setHeaderWord(SyIoUtil.readWord(inStr));
		// The stored size word is skipped and never checked against the real file length.
		inStr.skip(2);                      // Skip the size word
		int numvoices = SyIoUtil.readWord(inStr);
		inStr.read(patchsrc.getHeaderTable());
		inStr.read(patchsrc.getHeaderFlags());

		// Read the Patch Offset tables
		int lookupTable[] = new int[numvoices];

		for (int voice = 0; voice < numvoices; voice++) {
			// Word offset shifted to a byte index into tmp. Each voice header is read from its own
			// stream, starting at that index and running to the end of the file.
			lookupTable[voice] = SyIoUtil.readOffset(inStr) << 1;
		}

		for (int voice = 0; voice < numvoices; voice++) {

			// Read in a block
			ByteArrayInputStream vceStr = new ByteArrayInputStream(
					tmp,
					lookupTable[voice],
					tmp.length - lookupTable[voice]);

			Voice tmpVce = new Voice(null, 0);
			tmpVce.readHeader(vceStr);
			synBank.add(tmpVce);
		}

		// Read the VMEM data
		for (int voice = 0; voice < numvoices; voice++) {
			// readData gets the whole file buffer, not a stream positioned at the voice.
			synBank.get(voice).readData(tmp);
		}

		// Finished.
	}


	/**
	 * Check if the file is an SY Dump file
	 *
	 * @param file                 The file to test
	 * @return                 true if the file is an SY file
	 */
	public static boolean detectFormat(File file) throws IOException {

		if (FileCodecBase.headerMatches(file, headerSignatureA, 14)) {
			inputCompressed = false;
			return true;
		}

		if (FileCodecBase.headerMatches(file, headerSignatureB, 14)) {
			inputCompressed = true;
			return true;
		}

		if (FileCodecBase.headerMatches(file, headerSignatureC, 14)) {
			inputCompressed = false;
			return true;
		}

		if (FileCodecBase.headerMatches(file, headerSignatureD, 14)) {
			inputCompressed = true;
			return true;
		}

		if (FileCodecBase.headerMatches(file, headerSignatureE, 14)) {
			inputCompressed = false;
			return true;
		}

		if (FileCodecBase.headerMatches(file, headerSignatureF, 14)) {
			inputCompressed = true;
			return true;
		}

		if (FileCodecBase.headerMatches(file, headerSignatureG, 14)) {
			inputCompressed = false;
			return true;
		}

		if (FileCodecBase.headerMatches(file, headerSignatureH, 14)) {
			inputCompressed = true;
			return true;
		}

		// Signature J is tested before I, so a file that could match both is reported with
		// inputCompressed true.
		if (FileCodecBase.headerMatches(file, headerSignatureJ, 14)) {
			inputCompressed = true;
			return true;
		}

		if (FileCodecBase.headerMatches(file, headerSignatureI, 14)) {
			inputCompressed = false;
			return true;
		}

		// Otherwise check the file size.
		if (file.length() == sizeBulkSmall ||
				file.length() == sizeBulkMedium ||
				file.length() == sizeBulkLarge) {

			inputCompressed = true;
			return true;
		}

		return false;
	}


	private static int computeHeaderSize(VoiceGroup bank)
	{
		int voice, size;

		// The fixed part is 24 + 8 bytes plus 4 bytes per voice. For example, 2 voices give 40
		// bytes before the per-voice headers and operator data are added.
		size = 24 + 8 + (bank.size() * 4);

		for (voice = 0; voice < bank.size(); voice++) {
			size += Voice.headerSize +
					(bank.get(voice).getOperatorCount() * SyOperator.dataSize);
		}
		return size;
	}


	/**
	 * Returns the bytes needed to reach the next multiple of block, in the range 0 to block - 1. A
	 * size of 0 returns 0. A block of 0 throws ArithmeticException.
	 */
	private static int paddingNeeded(int size, int block)
	{
		int blocks = size / block;

		if ((size % block) != 0) {
			blocks++;
		}

		return (blocks * block) - size;
	}
}
