/*
 * Turns an HTTP response for the opening screen into its body text, read with EntityUtils, when
 * the status is 200. Any other status yields null, so callers must treat null as a failed request.
 */
package jp.co.calrolio.esalon.world.ui;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

class OpeningResponseHandler implements ResponseHandler {

	final A11_Opening opening;

	OpeningResponseHandler(A11_Opening opening) {

		this.opening = opening;
	}

	public String parseResponse(final HttpResponse response) throws IOException {

		String result = null;

		switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				result = EntityUtils.toString(response.getEntity());
				break;
			default:
				break;
		}

		return result;
	}

	public Object handleResponse(HttpResponse response) throws IOException {

		return parseResponse(response);
	}
}
