package de.dalvatec.web;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * Utility to calls to HTTP URLs
 *
 */
public class HTTPService {
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	/**
	 * This is intended to read a textfile and return its non-empty
	 * lines in a map, each mapped to its line number
	 * 
	 * @param httpaddress   HTTP address to be called
	 * @return              Content on address
	 * 
	 */
	public Map readFromURL(String httpaddress) {
		// Keys are the line texts, so a repeated line keeps only its last number. Lines count from
		// 0, and blank lines are counted but not stored: "a", "", "a" gives {a=2}.
		Map result = new HashMap();
		try {    
			URL url = new URL(httpaddress);

			BufferedReader in = new BufferedReader(
					new InputStreamReader(url.openStream()));
			String line;
			int lineNumber = 0;
			while ((line = in.readLine()) != null) {
				if (line != null 
						&& line.trim().length() > 0)
				result.put(line, new Integer(lineNumber));
				lineNumber++;
			}
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		// After a read error the map holds the lines read so far, possibly none.
		return result;
	}

	
	/**
	 * Calls the given address and returns the first line
	 * of the response
	 * 
	 * @param httpaddress   HTTP address to be called
	 * @return  First line of the content on address, or null on error
	 * 
	 */
	public String execute(String httpaddress) {
		String result = null;
		try {    
			URL url = new URL(httpaddress);

			BufferedReader in = new BufferedReader(
					new InputStreamReader(url.openStream()));
			int i = 0;
			// Also null when the response has no content.
			result = in.readLine();
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * Try to call a URL and copy its content into the
	 * given local directory
	 * 
	 * @param httpaddress   source address
	 * @param localaddress  local path of destination folder
	 * @param filename      name of the file to be copied
	 * @param prot			Possible error messages during script execution
	 * @return 				false if successful, true on error
	 */
	public boolean copyFromURL(String httpaddress, String localaddress, String filename, StringBuffer prot) {
		try {    
			// filename may contain subfolders; they are kept both in the URL and in the local
			// target.
			URL url = new URL(httpaddress + "/" + filename);			
			URLConnection conn = url.openConnection();
			
			prot.append("copyFromURL: " + httpaddress + "/" + filename + "\n");

			// retrieve the filename 
			int pos1 = filename.lastIndexOf("/");
			// Either separator ends the directory part, and one at index 0 keeps filename whole;
			// basename is only logged.
			int pos2 = filename.lastIndexOf("\\");
			int pos = (pos1 > pos2) ? pos1 : pos2;
			String basename = (pos > 0) ? filename.substring(pos+1) : filename;
			prot.append("basename: " + basename + "\n");
			
			DataInputStream in = null;
			DataOutputStream out = null;
			File outFile = null;
			byte[] data = new byte[8192];
			
			outFile = new File(localaddress + File.separator + filename);
			// Canonical paths resolve ".." and links, so a filename like "../x" that points
			// outside localaddress is rejected before any stream is opened.
			if (!isInsideFolder(new File(localaddress + File.separator), outFile)) {
				throw new IOException("Target outside of destination folder: " + filename);
			}
			
			// initializing streams
			in  = new DataInputStream(url.openStream());
			// Creates the subfolders named in filename.
			outFile.getParentFile().mkdirs();
			// The nested finally blocks close both streams even when opening the file or copying
			// fails; any such error makes the method return true.
			try {
				out = new DataOutputStream(new FileOutputStream(outFile));
				try {
					int count;
					while ((count = in.read(data)) != -1) {
						out.write(data, 0, count);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return true;
		} catch(IOException e) {
			e.printStackTrace();
			return true;
		}
		return false; 
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		// The trailing separator keeps "/data/out" from matching "/data/outside/x".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 
	 * This upload routine posts the entity on the given httpaddress
	 * Example:
	 * <code>
	 *     FileBody bin = new FileBody(new File("c:\\myfile.txt"));
     *     StringBody comment = new StringBody("A binary file of some kind");
     *     MultipartEntity reqEntity = new MultipartEntity();
     *     reqEntity.addPart("bin", bin);
     *     reqEntity.addPart("comment", comment);
	 * </code>
	 * 
	 * @param httpaddress     target URL
	 * @param reqEntity       Prepared multipart entity
	 * @param prot            protocol of error and transmission messages
	 * @return 				  true if an error occured, false otherwise
	 */
	public boolean sendFileToURL(String httpaddress, MultipartEntity reqEntity, StringBuffer prot) {
	    boolean result = false;
	    prot.append("sendFileToURL: executing request " + httpaddress + "\n");
	    
	    HttpClient httpclient = new DefaultHttpClient();
	    try {
	        HttpPost httppost = new HttpPost(httpaddress);
	        httppost.setEntity(reqEntity);

	        prot.append("executing request " + httppost.getRequestLine() + "\n");
	        // An HTTP error status is only logged; result becomes true only when an exception is
	        // thrown.
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity resEntity = response.getEntity();

	        prot.append("----------------------------------------\n");
	        prot.append(response.getStatusLine() + "\n");
	        if (resEntity != null) {
	            prot.append("Response content length: " + resEntity.getContentLength() + "\n");
	            prot.append("Response content: " + resEntity.toString() + "\n");
	            prot.append("Chunked?: " + resEntity.isChunked() + "\n");
	        }
	        // Reads the rest of the response so the connection can be released.
	        EntityUtils.consume(resEntity);

	    } catch (Exception e) {
	        System.err.println("ERROR executing request ");
	        e.printStackTrace();
	        result = true;
	    }
	    
	    return result;
	}
	
	// Posts the credentials as form data and prints the response
	public void sendStreamToURL(String httpaddress, String username, String password) {
		try {
			URL url = new URL(httpaddress);
			URLConnection urlConn = url.openConnection();
            // Tell the URL connection object that we will be sending output
            urlConn.setDoOutput(true);
            // Tell the URL connection object that we will be receiving input
            urlConn.setDoInput(true);
            // Do not use a cached copy
            urlConn.setUseCaches(false);
            // Specify the content type
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // setDoOutput has to be set before this call, because getOutputStream connects.
            DataOutputStream output = new DataOutputStream(urlConn.getOutputStream());
            // Write the content
            String content = "username=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password)
            	+ "&dir=" + URLEncoder.encode("2011");
            // The single-argument URLEncoder.encode used for content encodes with the platform
            // default charset.
            output.writeBytes(content);
            // Flush and close the stream
            output.flush();
            output.close();
            
            // Get the response and print it
            DataInputStream input = new DataInputStream(urlConn.getInputStream());
            // The body has been written and closed before getInputStream, which completes the
            // request and waits for the reply.
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = in.readLine()) != null) {
            	System.out.println(line);
            }
            input.close();
			
            
		}catch (Exception e) {
			// Errors are only printed; the caller gets no result either way.
			System.err.println("ERROR sending stream to " + httpaddress);
			e.printStackTrace();
		}
	}

}
