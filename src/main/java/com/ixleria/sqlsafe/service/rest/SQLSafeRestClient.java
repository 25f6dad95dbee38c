/*
 * Sends JSON requests to the management service and maps the JSON answers into the caller's type
 * with one shared Jackson mapper. The short GET and POST methods take the product from the current
 * ZK desktop and the credentials from the session, so they only work inside a ZK execution; the
 * explicit POST overload covers other callers. Every call goes through execute. It builds the
 * address, opens a new HTTP client, turns any status of 300 or more into a RestException, and
 * returns null for an empty answer.
 */
package com.ixleria.sqlsafe.service.rest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.server.web.SQLSafeWebConstants;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.utils.SQLSafeConstants;

/**
 * Client of the management service's REST API. The service's address is the
 * REST address of the current product (the desktop's "currentProduct"); calls made
 * away from the desktop pass the product and the user's credentials themselves.
 */
public class SQLSafeRestClient {

	/**
	 * The single shared instance; its mapper is configured once at creation and then only used,
	 * which is how Jackson's ObjectMapper may be shared between threads.
	 */
	private static final SQLSafeRestClient INSTANCE = new SQLSafeRestClient();

	/**
	 * Fields in an answer that the target class does not declare are skipped instead of failing
	 * the mapping. The same mapper also writes request bodies.
	 */
	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static SQLSafeRestClient getInstance() {
		return INSTANCE;
	}

	/**
	 * Needs a current ZK execution whose desktop holds a Product; otherwise getCurrentProduct
	 * throws before any request is sent.
	 */
	public <T> T getProductRestResponseCore(String url, TypeReference<T> type) throws RestException {
		return execute(getCurrentProduct(), SessionUtil.getCurrentUserCredentials(), new HttpGet(), url, type);
	}

	public <T> T postProductRestResponseCore(String url, Object body, TypeReference<T> type) throws RestException {
		return postProductRestResponseCore(getCurrentProduct(), SessionUtil.getCurrentUserCredentials(), url, body, type);
	}

	/**
	 * The body is serialized first, so a body Jackson cannot write fails as a RestException naming
	 * the url, and no request is made.
	 */
	public <T> T postProductRestResponseCore(Product product, Credentials credentials, String url, Object body,
			TypeReference<T> type) throws RestException {
		HttpPost post = new HttpPost();
		try {
			post.setEntity(new StringEntity(mapper.writeValueAsString(body), ContentType.APPLICATION_JSON));
		} catch (IOException e) {
			throw new RestException("Can't write the request to " + url + ": " + e.getMessage(), e);
		}
		return execute(product, credentials, post, url, type);
	}

	private Product getCurrentProduct() throws RestException {
		// Returns null outside a ZK request thread. The null check keeps that case from throwing a
		// NullPointerException and turns it into the same "No product is selected" error.
		Execution execution = Executions.getCurrent();
		Object product = execution == null ? null
				: execution.getDesktop().getAttribute(SQLSafeWebConstants.CURRENT_PRODUCT);
		if (!(product instanceof Product)) {
			throw new RestException("No product is selected");
		}
		return (Product) product;
	}

	private <T> T execute(Product product, Credentials credentials, HttpRequestBase request, String url,
			TypeReference<T> type) throws RestException {
		// The constant is multiplied by 1000 because RequestConfig takes milliseconds; the same
		// value bounds both connecting and waiting for data.
		int timeout = SQLSafeConstants.DEFAULT_TIMEOUT * 1000;
		BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		// With null credentials the provider stays empty, and the request goes out with no
		// authentication.
		if (credentials != null) {
			credentialsProvider.setCredentials(AuthScope.ANY, credentials);
		}
		// Only spaces are encoded. The path from SQLSafeRestMethods plus any appended id is placed
		// directly after getRestUrl().
		request.setURI(java.net.URI.create(product.getRestUrl() + url.replace(" ", "%20")));
		request.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build());
		// A new client is built per call and closed by try-with-resources, so no connection
		// outlives the call.
		try (CloseableHttpClient client = HttpClientBuilder.create().setDefaultCredentialsProvider(credentialsProvider).build()) {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status is checked because an error answer's text is
			// where readApiMessage finds the message.
			String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			// Redirects (3xx) count as failures just like 4xx and 5xx.
			if (status >= 300) {
				String apiMessage = readApiMessage(text);
				String message = apiMessage != null ? apiMessage : "The service answered " + status + " to " + url;
				// The same message sits at three levels of the cause chain, and the innermost
				// level also receives the raw API message, which may be null.
				throw new RestException(message, new RestException(message, new RestException(message, apiMessage)));
			}
			// Callers that expect no answer pass a null type. An empty body gives null even when a
			// type was asked for.
			if (type == null || text.isEmpty()) {
				return null;
			}
			// A body that does not fit the type throws a Jackson IOException, which the catch
			// below turns into a RestException naming the url.
			return mapper.readValue(text, type);
		} catch (IOException | IllegalArgumentException e) {
			throw new RestException("The request to " + url + " failed: " + e.getMessage(), e);
		}
	}

	/**
	 * For {"Message":"Access denied"} this gives "Access denied". A JSON answer without a Message
	 * field gives null, so execute falls back to its status text. A body that is not JSON is
	 * returned as it stands, and an unparseable empty body gives null.
	 */
	private String readApiMessage(String text) {
		try {
			JsonNode message = mapper.readTree(text).get("Message");
			return message == null ? null : message.asText();
		} catch (IOException e) {
			return text.isEmpty() ? null : text;
		}
	}
}
