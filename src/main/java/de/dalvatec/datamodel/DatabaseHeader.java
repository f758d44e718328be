package de.dalvatec.datamodel;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Header of a Palm OS database file (.pdb): 78 bytes, big-endian.
 * name[32], attributes, version, creation/modification/backup date,
 * modification number, appInfoID, sortInfoID, type[4], creator[4],
 * uniqueIDSeed, nextRecordListID, numRecords.
 */
class DatabaseHeader {

	public String name = "";
	public int appInfoID = 0;		// file offset of the application info block
	public int numRecords = 0;

	DatabaseHeader() {
	}

	void read( RandomAccessFile in ) throws IOException {
		byte[] buf = new byte[32];
		in.readFully( buf );
		int len = 0;
		while( len < buf.length && buf[len] != 0 )
			len++;
		name = new String( buf, 0, len, "ISO-8859-1" );
		in.skipBytes( 20 );				// attributes, version, dates, modification number
		appInfoID = in.readInt();
		in.skipBytes( 20 );				// sortInfoID, type, creator, uniqueIDSeed, nextRecordListID
		numRecords = in.readUnsignedShort();
	}
}
