/*
 * Loads a log database file into memory. readPDB checks the header name, reads the record index,
 * and calls readAppInfo to fill the category, equipment, activity and event name tables. It then
 * reads each record into a CyclLogRecord, resolves its codes to names through those tables,
 * filters some records and appends the rest to entries. Both the name tables and entries stay on
 * the object, so lookups depend on readAppInfo having run first.
 */
package de.dalvatec.datamodel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

class CyclistsLog {

	final int NUM_CAT = 16;
    final int NUM_ACT = 8;		
    final int NUM_EVT = 15;
    final int NUM_EQU = 15;

    public String[] categories;
    public String[] activities;
    public String[] events;
    public String[] equipments;
   	/**
   	 * Raw Vector of CyclLogRecord objects; readPDB only appends, so repeated calls accumulate
   	 * records.
   	 */
   	public Vector   entries = new Vector();  
   	private String selActivity;


	/**
	 * Every table slot starts as an empty string, so lookups in readPDB get "" rather than null
	 * for slots that readAppInfo leaves unread.
	 */
	CyclistsLog( String activ ) {
	    selActivity = activ;
	    categories  = new String[ NUM_CAT ];
	    activities  = new String[ NUM_ACT ];	    
	    events      = new String[ NUM_EVT ];
	    equipments  = new String[ NUM_EQU ];
 	    for( int i = 0; i < NUM_CAT; i++ )
 	        categories[i] = "";
 	    for( int i = 0; i < NUM_ACT; i++ )	    
 	        activities[i] = "";
 	    for( int i = 0; i < NUM_EVT; i++ )
 	        events[i] = "";
 	    for( int i = 0; i < NUM_EQU; i++ )
 	        equipments[i] = "";
 	}

   	
   	/**
   	 * Returns 0 on success, -1 for an unexpected header name or a read error, and -2 if the file
   	 * cannot be opened.
   	 */
   	int readPDB( String filename ) {
		// Variablendeklarationen															
		RandomAccessFile fin = null;

		try {			 
		    fin = new RandomAccessFile( filename, "r" );			
			DatabaseHeader pdbHeader = new DatabaseHeader();
		    pdbHeader.read( fin );			    
			if( !pdbHeader.name.equals("CyclistsLogDB") && !pdbHeader.name.equals("RunnersLogDB") ) {
			    fin.close();
			    return -1;
			}

		    // Record-Index lesen
			RecordIndex[] ri = new RecordIndex[pdbHeader.numRecords];		
			for( int i = 0; i < pdbHeader.numRecords; i++ ) {
				ri[i] = new RecordIndex();		
				ri[i].read( fin );
			}			
	
			// Reads and discards two bytes that lie between the record index and the rest of the
			// file.
			fin.readShort();		
			
			// Anwendungsinformationen hier auslesen
			readAppInfo( fin, pdbHeader.appInfoID );

			// Dateizeiger auf das erste Entry setzen
			if( ri.length > 0 )
				fin.seek( ri[0].fileOffset );
	    
			for( int i = 0; i < pdbHeader.numRecords; i++ ) {
			
				int recLen;
				// The last record runs to the end of the file; any other record ends where the
				// next one starts, e.g. offsets 100 and 160 give 60 bytes.
				if( i == ri.length - 1 ) // last index
					recLen = (int)fin.length() - ri[i].fileOffset;
				else
				    recLen = ri[i+1].fileOffset - ri[i].fileOffset;
				// einen Record einlesen 	
				fin.seek( ri[i].fileOffset );
				CyclLogRecord Record = new CyclLogRecord( recLen );
				fin.read( Record.buf );
				Record.encode();
				// The low four bits of the index attribute give 0 to 15, which always fits
				// NUM_CAT; attribute 0x43 gives category 3.
				Record.categorie = ri[i].attribute & 0xF;
				Record.catStr = categories[ Record.categorie ];
				Record.actStr = activities[ Record.activity ];
				Record.evtStr = Record.event < NUM_EVT ? events[ Record.event ] : ""; 
				// Gerätenummern auf die Equipment-Liste umsetzen
				if( Record.equipment == 14) Record.equipment = 5;
				if( Record.equipment == 16) Record.equipment = 7;
				if( Record.equipment == 15) Record.equipment = 6;
				if( Record.equipment == 17) Record.equipment = 8;
				Record.equStr = Record.equipment < NUM_EQU ? equipments[ Record.equipment ] : "";
				// Laufeinträge ab 2002 mit mehr als 1000 Distanz werden übersprungen,
				// übrige Laufeinträge erhalten ein festes Schuhmodell
				if( !(Record.actStr.equals("Laufen") && Record.yy >= 2002 && Record.distance > 1000) ) {   
				    if( Record.actStr.equals("Laufen") && !Record.equStr.equals("Brooks ADR.6")) 
				        Record.equStr = "Adidas Supernova";
				    entries.addElement( Record );
				}
			}	    
			fin.close();
			return 0;					
		} catch( FileNotFoundException e ) {
		    System.err.println( "File not found!" );
		    return -2;
		} catch( IOException e ) {
		    System.err.println( "File read error!" );
		    return -1;
		}
    }

    /**
     * Reads fixed-size text slots at fixed offsets from address: categories from offset 2 and
     * equipment from 276, both in 16-byte steps, then activities from 818 in 16-byte steps, and
     * events from 1234 in 13-byte steps. Slot 0 of equipment and events stays empty. An
     * IOException stops reading, so later slots keep their earlier values.
     */
    private void readAppInfo( RandomAccessFile in, int address ) {
        
		// Anwendungsinformationen hier auslesen
		try {
		    int offset = 2;
		    for( int i = 0; i < NUM_CAT; i++ ) {
		        in.seek( address + offset );
 			    categories[i] = getText( in );
 			    offset += 16;
		    }
		    offset = 276;
		    in.seek( address + offset );
	 	    equipments[0]= "";
		    for( int i = 1; i < NUM_EQU; i++ ) {
		        in.seek( address + offset );
	 		    equipments[i] = getText( in );
	 		    offset += 16;
		    }
		    offset = 818;
		    in.seek( address + offset );
		    for( int i = 1; i < NUM_ACT; i++ ) {
		        in.seek( address + offset );
			    // Tracing the loop: offset 818 fills activities[1], 834 fills activities[0] while
			    // slot 2 is fixed, and 850 fills activities[3].
			    if( i == 2 ) { 							// Entry 2 = Bike
	 		        activities[0] = getText( in );
	 		        activities[2] = "Bike";
			    } else {
	 			    activities[i] = getText( in );
			    }
			    offset += 16;
		    }
		    // Offset für die Event-Liste
		    offset = 1234;

		    in.seek(address+offset);
		    events[0]="";
		    for( int i=1; i<NUM_EVT; i++ )
		    {
		        in.seek(address+offset);
	 		    events[i]=getText(in);
 		        offset+=13;
	 	    }
 
 			return;		
 		} catch( IOException e ) {
 		    System.err.println( "IOException while reading AppInfo Block" );
    		return;
     	}
 	}


    /**
     * Reads bytes up to a zero terminator, dropping newlines and turning each byte directly into a
     * char. On a read error it returns the text read so far.
     */
    public String getText( RandomAccessFile in ) {
        int b;
        String buf = "";

        try {
             do {
              
              b = in.readUnsignedByte();
  
              if( b != 0 && (char) b != '\n' ) 
                  buf += (char)b;
  
              } while ( b != 0 );
              
          } catch ( IOException e ) {
              // bis dahin gelesenen Text zurückgeben
            }
        
        return buf;   
    }
    
}
