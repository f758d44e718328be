package de.dalvatec.webstub;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;

/**
 * Stand-in plumbing for Dropbox: an HttpRequestor for the Dropbox SDK's DbxRequestConfig that sends
 * the SDK's requests for Dropbox's own hosts (https://api.dropboxapi.com, content.dropboxapi.com,
 * api.dropbox.com) to the local Dropbox stand-in (stubs/dropbox.py) at http://127.0.0.1:PORT, with the
 * SDK's own StandardHttpRequestor. The SDK offers no setting for its hosts, so a caller builds
 * <code>DbxRequestConfig.newBuilder("dalvatec").withHttpRequestor(new LocalHttpRequestor(port))</code>.
 * Requests for any other host are refused.
 */
public class LocalHttpRequestor extends HttpRequestor {
	private static final String[] HOSTS = { "https://api.dropboxapi.com/", "https://content.dropboxapi.com/",
			"https://api.dropbox.com/" };

	private final String base;
	private final HttpRequestor http = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE);

	public LocalHttpRequestor(int port) {
		base = "http://127.0.0.1:" + port + "/";
	}

	/** the URL of the stand-in for a URL of Dropbox */
	private String local(String url) throws IOException {
		for (String host : HOSTS)
			if (url.startsWith(host))
				return base + url.substring(host.length());
		throw new IOException("not a Dropbox API host: " + url);
	}

	@Override
	public Response doGet(String url, Iterable<Header> headers) throws IOException {
		return http.doGet(local(url), headers);
	}

	@Override
	public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
		return http.startPost(local(url), headers);
	}

	@Override
	public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
		return http.startPostInStreamingMode(local(url), headers);
	}

	@Override
	public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
		return http.startPut(local(url), headers);
	}
}
