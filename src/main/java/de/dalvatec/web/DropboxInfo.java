package de.dalvatec.web;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.users.FullAccount;

/**
 * Connects to the current user on Dropbox and gives some
 * information of that user. 
 * 
 * @see com.dropbox.core.v2
 *
 */
@SuppressWarnings("deprecation")
public class DropboxInfo extends DropboxCommon {
	
	
	/**
     * Returns the user's name from the logged in account 
     * 
     * @param localPath     Absolute address of the local folder
     * @param dropboxPath   Address of the remote folder or ""
	 * @return	  User name
	 */
	public String getAccountName(String localPath, String dropboxPath) {
	    auth(localPath, dropboxPath);
	    String name = "";
	    try {
	        try {
	            FullAccount dbxAccountInfo = dbxClient.users().getCurrentAccount();
	            name = dbxAccountInfo.getName().getDisplayName();
	        } catch (DbxException ex) {
	            System.err.println("Error making API call: " + ex.getMessage());
	        }
	    } catch (Exception e) {
	        System.err.println("DbxException " + e.getLocalizedMessage());
	    }
	    return name;
	}

	/**
     * Returns the value of the maximum allocated memory on Dropbox 
     * 
     * @param localPath     Absolute address of the local folder
     * @param dropboxPath   Address of the remote folder or ""
	 * @return	  Size in GB
	 */
	public double getTotalSize(String localPath, String dropboxPath) {
        auth(localPath, dropboxPath);
        double dropboxSize = 0.0;
        try {
            long totalSpace = dbxClient.users().getSpaceUsage().getAllocation().getIndividualValue().getAllocated();
            dropboxSize = totalSpace*100.0/1024.0/1024.0/1024.0;
            long roundedValue = (long)dropboxSize;
            dropboxSize = roundedValue/100.0;

        } catch (DbxException ex) {
            System.err.println("Error making API call: " + ex.getMessage());
        }
        return dropboxSize;
    }

	/**
     * Gets the remaining free space on Dropbox 
     * 
     * @param localPath     Absolute address of the local folder
     * @param dropboxPath   Address of the remote folder or ""
	 * @return	Size in GB
	 */
	public double getFreeSpace(String localPath, String dropboxPath) {
        auth(localPath, dropboxPath);
        double dropboxSize = 0.0;
        try {
            long usedSpace = dbxClient.users().getSpaceUsage().getUsed();
            long totalSpace = dbxClient.users().getSpaceUsage().getAllocation().getIndividualValue().getAllocated();
            dropboxSize = (totalSpace-usedSpace)*100.0/1024.0/1024.0/1024.0;
            long roundedValue = (long)dropboxSize;
            dropboxSize = roundedValue/100.0;

        } catch (DbxException ex) {
            System.err.println("Error making API call: " + ex.getMessage());
        }
        return dropboxSize;
    }

}
