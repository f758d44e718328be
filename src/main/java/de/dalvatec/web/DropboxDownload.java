package de.dalvatec.web;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;

import de.dalvatec.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class retrieves files from Dropbox
 * 
 * @see com.dropbox.core.v2
 *
 */
public class DropboxDownload extends DropboxCommon {
    
    /**
     * Download a file from Dropbox in the remote folder to the local folder into
     * the given subfolder of the local path
     * 
     * @param localPath     Absolute address of the local folder
     * @param localFile     File to download 
     * @param dropboxPath   Address of the remote folder or ""
     * @return              0: no error
     *                      1: error
     */
	public int downloadFile(String localPath, String localFile, String dropboxPath) {
        auth(localPath, dropboxPath);
		
        // Builds the remote path: "" gives "/a.txt", "/" gives "/a.txt", and "/backup" with
        // "2011/a.txt" gives "/backup/2011/a.txt".
        String remoteFileWithPath = dropboxPath.isEmpty() ? "/" : dropboxPath;
        if (dropboxPath.length() > 1) 
            remoteFileWithPath += "/";
        remoteFileWithPath += localFile;
		
        // find path for local file
		String yearpath = "";
		// Only "/" separates the subfolder, and a slash at index 0 leaves yearpath empty, so no
		// directory is created then.
		int lastPos = localFile.lastIndexOf("/");
		if (lastPos > 0) 
			yearpath = localFile.substring(0, lastPos);

		// prepare localFileWithPath
        String localFileWithPath = Utils.extractLocalAddress(localPath + File.separator + localFile);
		// check path for local file and create if necessary
        if (yearpath.length() > 0) {
			File yeardir = new File(Utils.extractLocalAddress(localPath + File.separator + yearpath));
			if (! yeardir.exists()) {
				try {
					// mkdir creates a single level, so localPath must already exist.
					yeardir.mkdir();
				} catch (Exception e) {
					System.err.println("Cannot create directory : " + yearpath);
					return 1; // leave if error
				}
			}
		}
		
         try {
             System.out.println("Download " + remoteFileWithPath + " to " + localFileWithPath);
             // Opening the stream empties any existing local file before the download starts.
             OutputStream out = new FileOutputStream(localFileWithPath);
 
             // Download the file.
             try {
                 @SuppressWarnings("unused")
                FileMetadata metadata = dbxClient.files().downloadBuilder(remoteFileWithPath).download(out);
             } catch (DbxException ex) {
                 System.err.println("Error downloading from Dropbox: " + ex.getMessage());
                 return 1;
             } finally {
                 // Also runs before the DbxException return; an IOException from close lands in
                 // the outer catch and returns 1 as well.
                 out.close();
             }

         } catch (IOException ex) {
             System.err.println("Error writing to file \"" + localFileWithPath + "\": " + ex.getMessage());
             return 1;
         }

		 return 0;
	 }

}
