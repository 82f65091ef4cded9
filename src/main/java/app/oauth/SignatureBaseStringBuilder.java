package app.oauth;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import oauth.signpost.OAuth;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;

/**
 * Builds the OAuth 1.0 signature base string: method, normalized URL and normalized parameters
 * joined by '&', the last two percent-encoded (OAuth.percentEncode).
 */
public class SignatureBaseStringBuilder {
	
	public HttpRequest request;
	public HttpParameters requestParameters;


	public SignatureBaseStringBuilder(HttpRequest request, HttpParameters requestParameters) {
		this.request = request;
		this.requestParameters = requestParameters;
	}
	

	/**
	 * Build the signature base string from the data this instance was configured
	 * with.
	 * 
	 * @return the signature base string
	 * @throws OAuthMessageSignerException
	 *             when signing fails
	 */
	public String buildSignatureBaseString() throws OAuthMessageSignerException {
		try {
			String normalizedUrl = normalizeRequestUrl();
			String normalizedParams = normalizeParameters();

			return request.getMethod() + '&' + OAuth.percentEncode(normalizedUrl) + '&'
					+ OAuth.percentEncode(normalizedParams);
		} catch (Exception e) {
			// Any failure, including a malformed URL, reaches callers as the one signer exception.
			throw new OAuthMessageSignerException(e);
		}
	}
	
	public String normalizeParameters() throws IOException {
		// No parameters yields an empty parameter part rather than an error.
		if (requestParameters == null) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String key : this.requestParameters.keySet()) {
			// oauth_signature and realm never go into the base string.
			if ("oauth_signature".equals(key) || "realm".equals(key)) {
				continue;
			}

			if (i > 0) {
				sb.append("&");
			}
			
			sb.append(this.requestParameters.getAsQueryString(key, false));
			i++;
		}	
		return sb.toString();
	}

	/**
	 * Normalizes the request URL: lower-cases scheme and authority and drops
	 * the default port of http and https.
	 * 
	 * @return the normalized request URL
	 * @throws URISyntaxException
	 */
	public String normalizeRequestUrl() throws URISyntaxException {
		// getRequestUrl() must be an absolute URL; a missing scheme or authority throws here, and
		// through buildSignatureBaseString that becomes OAuthMessageSignerException.
		URI uri = new URI(request.getRequestUrl());
		// Scheme and authority are lower-cased; the path keeps its case and raw encoding.
		String scheme = uri.getScheme().toLowerCase();
		String authority = uri.getAuthority().toLowerCase();
		boolean dropPort = (scheme.equals("http") && uri.getPort() == 80)
				|| (scheme.equals("https") && uri.getPort() == 443);
		if (dropPort) {
			// The port follows the last colon; earlier colons can belong to user info.
			int port = authority.lastIndexOf(":");
			if (port >= 0) {
				authority = authority.substring(0, port);
			}
		}
		String path = uri.getRawPath();
		if (path == null || path.length() <= 0) {
			path = "/";
		}
		// we know that there is no query and no fragment here.
		return scheme + "://" + authority + path;
	}
}
