package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the APK expansion zip library, which no registry serves. It reads the zip's central
 * directory and hands out descriptors over stored (uncompressed) entries inside the zip file.
 */
public class ZipResourceFile {

	private final File zipFile;
	private final Map<String, long[]> storedEntries = new HashMap<String, long[]>();

	public ZipResourceFile(String zipFileName) throws IOException {
		if (zipFileName == null) {
			throw new IOException("No expansion file");
		}
		zipFile = new File(zipFileName);
		RandomAccessFile raf = new RandomAccessFile(zipFile, "r");
		try {
			// The end-of-central-directory record is 22 bytes plus a comment of up to 64 KiB.
			int tailLength = (int) Math.min(raf.length(), 22 + 65535);
			ByteBuffer tail = read(raf, raf.length() - tailLength, tailLength);
			int end = tailLength - 22;
			while (end >= 0 && tail.getInt(end) != 0x06054b50) {
				end--;
			}
			if (end < 0) {
				throw new IOException("Not a zip file: " + zipFileName);
			}
			int count = tail.getShort(end + 10) & 0xffff;
			long directoryLength = tail.getInt(end + 12) & 0xffffffffL;
			long directoryOffset = tail.getInt(end + 16) & 0xffffffffL;
			ByteBuffer directory = read(raf, directoryOffset, (int) directoryLength);
			int pos = 0;
			for (int i = 0; i < count; i++) {
				int method = directory.getShort(pos + 10) & 0xffff;
				long length = directory.getInt(pos + 20) & 0xffffffffL;
				int nameLength = directory.getShort(pos + 28) & 0xffff;
				int extraLength = directory.getShort(pos + 30) & 0xffff;
				int commentLength = directory.getShort(pos + 32) & 0xffff;
				long headerOffset = directory.getInt(pos + 42) & 0xffffffffL;
				String name = new String(directory.array(), pos + 46, nameLength, StandardCharsets.UTF_8);
				if (method == 0) {
					ByteBuffer header = read(raf, headerOffset, 30);
					long dataOffset = headerOffset + 30 + (header.getShort(26) & 0xffff) + (header.getShort(28) & 0xffff);
					storedEntries.put(name, new long[] { dataOffset, length });
				}
				pos += 46 + nameLength + extraLength + commentLength;
			}
		} finally {
			raf.close();
		}
	}

	private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
		byte[] bytes = new byte[length];
		raf.seek(offset);
		raf.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Returns null when the entry is missing or compressed.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		long[] entry = storedEntries.get(assetPath);
		if (entry == null) {
			return null;
		}
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(zipFile, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry[0], entry[1]);
		} catch (IOException e) {
			return null;
		}
	}
}
