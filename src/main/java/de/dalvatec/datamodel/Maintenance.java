/*
 * Loads maintenance entries from a semicolon-separated text file, or from an http address, into
 * the public entries list, and writes the list back in the same field order. The file path is
 * built in the constructor from the data directory and a localized file name. It is kept with the
 * Localizer in static fields, so the most recently built instance decides where every instance
 * saves. updateEquip renames equipment in the entries and saves at once; other changes to entries
 * reach disk only through saveMaintenance().
 */
package de.dalvatec.datamodel;

import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class Maintenance {
	
	static String maintenance;
	public List<MaintenanceData> entries;
	private static Localizer local;
	private final String EQUIPSEP = "/";
	
	public Maintenance( Localizer argLocal, String dataDirectory ) {		
		local = argLocal;
		maintenance = dataDirectory + File.separator + local.getBundleStr("maintenancefile");
		entries = readMaintenance( maintenance );		
	}
	
/**
 * The string without the equip-version -> Zubehörbezeichnung in Erhaltungstabelle 
 * ist abhängig von der Version im Equipement-File!   
 */
	private String getEquipBaseName ( String argName ) {
		int pos;
		
		// Only a separator after the first character counts, so "bike/2" gives "bike", while "/2"
		// and a name without "/" come back whole.
		pos = argName.indexOf(EQUIPSEP);
		if (pos > 0)
			return argName.substring(0,pos);
		else
			return argName;
	}
	
	/**
	 * Each line yields date, equipment, reason, comment, type, active flag and distance in that
	 * order, and missing trailing fields keep the MaintenanceData defaults. StringTokenizer skips
	 * empty fields, so saveMaintenance writes a blank for an empty reason or comment to keep the
	 * field positions, and reason and comment are trimmed here.
	 */
	public List<MaintenanceData> readMaintenance( String filename ) {
	    
	 	List<MaintenanceData> result = new ArrayList<MaintenanceData>();	 	

	    try {
	        
	        BufferedReader br;
	        if( filename.startsWith("http:") ) {
	            URL url = new URL( filename );
	            URLConnection conn = url.openConnection();	            
	            br = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
	        } else {
		        // Datei mit den Erhaltungsdaten zum zeilenweisen lesen öffnen
	            FileInputStream source = new FileInputStream( filename );
			    br = new BufferedReader( new InputStreamReader(source));
	        }
		     
            String str;
		    StringTokenizer strTok; 
            
            // Datei in einer Schleife Zeile für Zeile durcharbeiten
		    while( (str = br.readLine()) != null ) {
		        MaintenanceData mtn = new MaintenanceData();
				strTok = new StringTokenizer( str, ";");
				// A line whose number fields do not parse is reported and skipped, while I/O
				// errors are passed on to the outer handlers.
				try {
				    if( strTok.hasMoreTokens() )
					    mtn.date = strTok.nextToken();		// Datum und Beschreibung hinzufügen 
				    if( strTok.hasMoreTokens() )
					    mtn.equip = strTok.nextToken();
				    if( strTok.hasMoreTokens() )
						mtn.reason = strTok.nextToken();
				    mtn.reason = mtn.reason.trim();
				    if( strTok.hasMoreTokens() ) {
				        mtn.comment = strTok.nextToken();
					    mtn.comment = mtn.comment.trim(); 
				    }
					if( strTok.hasMoreTokens() )
					    mtn.setType( Integer.valueOf( strTok.nextToken()).intValue() );	
					if( strTok.hasMoreTokens() ) {
					    if( "true".equals( strTok.nextToken() ) )
					        mtn.setActive( true );
					    else
					        mtn.setActive( false );
					}
					if( strTok.hasMoreTokens() ) {					
					    mtn.setDistance( Integer.valueOf( strTok.nextToken() ).intValue() );
					} 
					result.add( mtn );
				} catch( Exception e ) {
				    if( e instanceof java.io.FileNotFoundException || e instanceof java.io.IOException )
				        throw e;
				    else
				        System.err.println( "Invalid Entry from "+ mtn.date );
				}
		    }
		    br.close();		
        } catch( java.io.FileNotFoundException f ) {
            // A missing configured file is created empty, since opening failed before any line was
            // read; a missing file at any other path is only reported.
            if( filename.equals( maintenance ) )
                saveMaintenance( filename, result );
            else
                System.err.println( "FileNotFound: " + filename );
        } catch( IOException e ) {
            JOptionPane.showMessageDialog( null, local.getBundleStr( "errorRead" )+": " + maintenance, "Error", JOptionPane.ERROR_MESSAGE );
        } catch( Exception ex ) {
            JOptionPane.showMessageDialog( null, local.getBundleStr( "errorRead" )+": " + maintenance, "Error", JOptionPane.ERROR_MESSAGE );
        }

        return result;
    }

	public void updateEquip( String oldName, String newName ) {

        int traceEntry = Trace.entry( 3, "Maintenance.updateEquip()", newName );
	    
        // Zurückgelassene Wartungstabellen nicht anfassen
	    if( newName.equals("@DEL") ) 
	        return;
	    
	    // in der Wartungstabelle einen Vergleich ohne die Versionsnummer im 
	    // Equipment-File durchführen: 
	    String oldBaseName = getEquipBaseName( oldName );
	    String newBaseName = getEquipBaseName( newName );
	    
	    for( int i = 0; i < entries.size(); i++ ) {
            if( entries.get(i).equip.equals( oldBaseName ) ) { 
			    Trace.out( 3, traceEntry, "update successful from " + oldName + " to " + newName );
			    entries.get(i).equip = newBaseName;
			}
		}
	    saveMaintenance( maintenance, entries ); 
	    
        Trace.exit( traceEntry );
	}

	public void saveMaintenance() {
	    saveMaintenance( maintenance, entries );
	}
	
	/**
	 * Overwrites the file with one line per entry as
	 * date;equip;reason;comment;type;active;distance, the order readMaintenance expects. A failure
	 * is shown in a dialog and not passed on.
	 */
	public void saveMaintenance( String filename, List<MaintenanceData> mtnEntries ) {
	    
        int traceEntry = Trace.entry( 3, "Maintenance.saveMaintenance()", "" );	    

	 	BufferedWriter out = null;
	    
	    try {
		    FileOutputStream dest = new FileOutputStream( filename );
		    out = new BufferedWriter(new OutputStreamWriter(dest));
		    // Save all entries back into the file
		    Iterator<MaintenanceData> it = mtnEntries.iterator();
		    while( it.hasNext() ) {
		        MaintenanceData entry = it.next();
			    out.write( entry.date );
			    out.write( ";" );
			    out.write( entry.equip );
			    out.write( ";" );    
			    if( entry.reason.length() > 0 )
			        out.write( entry.reason );
			    else 
			        out.write( " " );
			    out.write( ";" );    
			    if( entry.comment.length() > 0 )
			        out.write( entry.comment );
			    else
			        out.write( " " );
				out.write( ";" );
				out.write( String.valueOf( entry.getType()) );
				out.write( ";" );
				if( entry.isActive() )
				    out.write( "true" );
				else 
				    out.write( "false" );
				out.write( ";" );
				out.write( String.valueOf( entry.getDistance()) );
				out.newLine();
		    }
		    out.close();	
	    } catch( Exception e ) {
            JOptionPane.showMessageDialog( null, local.getBundleStr( "errorWrite" )+": " + maintenance, "Error", JOptionPane.ERROR_MESSAGE );	        
	    }
        Trace.exit( traceEntry );	    
	}

}
