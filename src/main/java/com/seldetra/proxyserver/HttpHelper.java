/*
 * Callers supply the client, so connection reuse and cookies belong to them; any network or HTTP
 * error propagates as an exception.
 */
package com.seldetra.proxyserver;

import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * POSTs form parameters and returns the response body.
 */
public final class HttpHelper {
	static String request(List params, String url, DefaultHttpClient client) throws Exception {
		HttpPost post = new HttpPost(url);
		// Items must be NameValuePair objects; they are sent as a UTF-8 form body.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return EntityUtils.toString(client.execute(post).getEntity());
	}
}
