package de.dalvatec.web;

import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * This class looks for files in the app folder of the given 
 * Dropbox user and its subfolders
 * 
 * @see com.dropbox.core.v2
 *
 */
public class DropboxFileList extends DropboxCommon {

	
	/**
	 * Get a non-sorted list of all files in the sub folders of the
	 * remote folder in the form <code>'${year}/${filename}'</code>
	 * 
     * @param localPath     Absolute address of the local folder
     * @param dropboxPath   Address of the remote folder or ""
	 * @return				List of files in the subfolders of the
	 * 						remote folder, or null on error
	 */
	public List<String> getFiles(String localPath, String dropboxPath) {
		auth(localPath, dropboxPath);
		String remotePath = dropboxPath;
		List<String> files = new ArrayList<String>();

		// get all folder entries in remote folder 
        try { 
        	ListFolderResult result = dbxClient.files().listFolder(remotePath);

        	while (true) {
        	for (Metadata metadata : result.getEntries()) {
        		if (metadata instanceof FolderMetadata) {
        			// folder entry found: try to read content
        			ListFolderResult result2 = dbxClient.files().listFolder(metadata.getPathLower());
        			while (true) {
        			for (Metadata metadata2 : result2.getEntries()) {
            			if ((metadata2 instanceof FileMetadata) && 
                				! (metadata2 instanceof DeletedMetadata)) {
            				files.add(removeDropPath(metadata2.getPathDisplay(), dropboxPath));
        			    }
                    }
        			if (! result2.getHasMore()) break;
        			result2 = dbxClient.files().listFolderContinue( result2.getCursor() );
        			}
        		}
        	}
        	if (! result.getHasMore()) break;
        	result = dbxClient.files().listFolderContinue( result.getCursor() );
        	}
        } catch (Exception e) {
        	System.err.println("DBX Exception: " + e.getLocalizedMessage());
        	return null;
        }
		
	    return files;

	}
	
	/**
	 * Remove the Dropbox Path before the [remoteFolder] from the complete path
	 * 
	 * @param originalPath	complete path of the file on Dropbox
	 * @param dropboxPath	address of the remote folder
	 * @return				address of this file relative to the [remoteFolder]
	 * 						directory (in the form '2011/mymarker.cache' 
	 */
	private String removeDropPath(String originalPath, String dropboxPath) {
		if (originalPath.toLowerCase().indexOf(dropboxPath.toLowerCase()) == 0) 
			return originalPath.substring(dropboxPath.length() + 1);
		return originalPath;
	}

}
