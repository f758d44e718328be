/*
 * Builds one Dropbox API client shared through a static field, using OAuth tokens read from a
 * dropbox.auth file in a local folder, then refreshes its access token once.
 */
package de.dalvatec.web;

import com.dropbox.core.DbxAuthInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.json.JsonReader;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;

public class DropboxCommon {
    /**
     * Static, so the first auth call that gets past loading sets it for every instance; null means
     * not yet built.
     */
    protected static DbxClientV2 dbxClient = null;

    public static final String APP_KEY="YOUR_APP_KEY";
    public static final String APP_SECRET="YOUR_APP_SECRET";

    protected void auth(final String localPath, final String dropboxPath) {
        System.out.println("auth");

        if (dbxClient != null ) {
            // already authenticated
            return;
        }

        // For example, localPath /data gives /data/dropbox.auth on Unix.
        String authFile = localPath + File.separator + "dropbox.auth";
        DbxAuthInfo authInfo;
        try {
            authInfo = DbxAuthInfo.Reader.readFromFile(authFile);
        }
        catch (JsonReader.FileLoadException ex) {
            System.err.println("Error loading <auth-file>: " + ex.getMessage());
            // Returns with dbxClient still null, so a later call reads the file again.
            return;
        }

        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("dalvatec").build();
        // The stored access token, expiry time and refresh token, together with APP_KEY, let the
        // SDK renew the access token.
        DbxCredential credentials = new DbxCredential( authInfo.getAccessToken(), authInfo.getExpiresAt(),  authInfo.getRefreshToken(),APP_KEY);
        dbxClient = new DbxClientV2(requestConfig, credentials);
        try {
            // A failed refresh is only logged; dbxClient stays set, so later auth calls return
            // early.
            dbxClient.refreshAccessToken();
        } catch (DbxException e) {
            System.err.println("Cannot refresh AccessToken: " + e.getMessage());
        }

    }
}
