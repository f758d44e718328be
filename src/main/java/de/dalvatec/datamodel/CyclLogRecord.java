/*
 * Decodes one fixed-layout binary log record held in buf into date, ride time, distance, name,
 * comment and coded ids. buf is sized by the constructor and filled by other package code before
 * encode runs. Two-byte numbers are read high byte first, and every byte goes through unsign, so
 * each byte counts as 0 to 255.
 */
package de.dalvatec.datamodel;

public class CyclLogRecord {

  	static final int DEF_LEN	= 4096;
	
 	public int condition,categorie,mm,yy,dd,distance,km,tmh,tmm,tms,commentlen,activity,heartrate,weight,equipment,event;
 	public String comment,name,catStr,evtStr,equStr,actStr;
 	
 	byte buf[] = null;
 	
 	CyclLogRecord() {
 		this(DEF_LEN);
 	}
 	
 	CyclLogRecord(int size) {
 		condition = categorie = 0;
 		
 		mm = dd = yy = 1;
 		distance = 0;
		km = 0;
		tmh = tmm = tms = 0;	// Zeit in Stunden, Minuten und Sekunden
		commentlen = 0;
		activity = heartrate = weight = 0;
		equipment = event = 0;
	 		

		comment = name = catStr = evtStr = equStr = actStr = "";
 	    
 		buf = new byte[ size ];
 		
 	}
 	
 	public int length() {
 		return buf.length;
 	}
 	
 	public void encode() {
    	condition = unsign( buf[0] );
    	km = condition & 2;
    	mm = unsign( buf[1] );
		dd = unsign( buf[2] );
    	// Years are stored as an offset, so a stored 100 yields 2004.
    	yy = 1904 + unsign( buf[3] );
		distance = unsign( buf[4] ) * 256;
		distance += unsign( buf[5] );
    	tmh =       unsign( buf[6] );
    	tmm =   	unsign( buf[7] );
    	tms =   	unsign( buf[8] );
    	name =		getText( buf, 9, 22 );
		commentlen = unsign( buf[31] );
		// Only the top two bits carry the activity, giving 0 to 3.
		activity =	unsign( buf[32] ) >>> 6;
		heartrate =	unsign( buf[33] );
    	weight =	unsign( buf[34] ) - 20;
    
    	equipment = unsign( buf[36] )*256;
    	equipment += unsign( buf[37] );
    	// Alte Variante mit festen Sportgeräten
		if( equipment == 6 )
			equipment = 4;
		else 
			if( equipment == 0 || equipment == 1 )
				equipment = 1;
			else
				if( equipment == 5 )
					equipment = 3;
		
    	// After the old fixed ids 6, 5, 0 and 1 are remapped to 4, 3 and 1, any id over 1000 is
    	// treated as invalid and set to 0.
    	if( equipment > 1000 ) 
    		equipment = 0;
    
    	event = unsign( buf[38] )*256; 
    	event += unsign( buf[39] );
    	if( event > 16 )
    		event = 0;
  
    	comment = getText( buf, 46, commentlen );
  }
 
 	/**
 	 * Reads at most len bytes from start and stops early at a zero byte or a newline; each byte
 	 * becomes the char with its unsigned value.
 	 */
 	private String getText( byte[] buf, int start, int len ) {
 		int i;
 		String text = "";
 
 		i = start;
 		// Text endet bei Nullbyte oder Zeilenumbruch
 		while( i < (start + len) && buf[i] != 0 && (char) buf[i] != '\n' ) {
 			text += (char)unsign( buf[i] );
 			i++;
 		}
 		return text;
 	}

 	/**
 	 * Maps a negative byte b to 256 + b, so -1 becomes 255, the same result as b & 0xFF.
 	 */
 	private int unsign( byte b ) {
 		int val = b;
 		if( val < 0 ) {
 			val = val * -1;					// absolute Wert
 			val = 128 - val + 128;			// positiver Wert der vorher negativ war   
 		}
 		return val;
 	}
 }
