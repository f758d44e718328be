package de.dalvatec.datamodel;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One entry of the record list of a Palm OS database file (.pdb):
 * file offset (4 bytes), attributes (1 byte, low nibble = category), unique id (3 bytes).
 */
class RecordIndex {

	public int fileOffset = 0;
	public int attribute = 0;

	RecordIndex() {
	}

	void read( RandomAccessFile in ) throws IOException {
		fileOffset = in.readInt();
		attribute = in.readUnsignedByte();
		in.skipBytes( 3 );				// unique id
	}
}
