package de.dalvatec.web;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;

import de.dalvatec.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class stores files in Dropbox
 * 
 * @see com.dropbox.core.v2
 *
 */
public class DropboxUpload extends DropboxCommon {

    /**
     * Upload a file of the given subfolder of the local folder into the remote folder,
     * an existing remote file is overwritten
     * 
     * @param localPath     Absolute address of the local folder
     * @param localFile     File to upload
     * @param dropboxPath   Address of the remote folder or ""
     * @return              0: no error
     *                      1: error
     */
	public int uploadFile(String localPath, String localFile, String dropboxPath) {
        // Called before dbxClient is used below, with the same two paths this upload uses.
        auth(localPath, dropboxPath);

        // Examples for a file "a.txt": "" gives "/a.txt", "/" gives "/a.txt" because a length of 1
        // gets no second slash, and "/Backup" gives "/Backup/a.txt".
        String remoteFileWithPath = dropboxPath.isEmpty() ? "/" : dropboxPath;
        if (dropboxPath.length() > 1) 
            remoteFileWithPath += "/";
        remoteFileWithPath += localFile;

        String localFileWithPath = Utils.extractLocalAddress(localPath + File.separator + localFile);
         try {
             System.out.println("Upload " + localFileWithPath + " to " + remoteFileWithPath);
             InputStream in = new FileInputStream(localFileWithPath);

             // Upload the file.
             try {
                 // OVERWRITE replaces a remote file of the same name instead of failing on the
                 // conflict.
                 dbxClient.files().uploadBuilder(remoteFileWithPath).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
             } catch (DbxException ex) {
                 System.err.println("Error uploading to Dropbox: " + ex.getMessage());
                 // The finally block still closes the stream. A failing close() lands in the
                 // IOException handler, which also returns 1.
                 return 1;
             } finally {
                 in.close();
             }

         } catch (IOException ex) {
             System.err.println("Error reading file \"" + localFileWithPath + "\": " + ex.getMessage());
             return 1;
         }

		 return 0;
	 }

}
