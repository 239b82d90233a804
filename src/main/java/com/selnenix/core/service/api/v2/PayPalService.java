/*
 * Sends a charge to the backend's PayPal checkout endpoint as JSON and returns the parsed reply.
 * It does not use the inherited RestTemplate. Instead it builds a fresh Apache HTTP client for
 * each call and authorises it with the JWT from GenericRestTemplate.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.paymentgateway.paypal.model.Charge;
import com.selnenix.core.util.GenericRestTemplate;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class PayPalService extends GenericRestTemplate {

	public Map<String, Object> createTransaction(Charge charge) throws Exception {
		String chargeJson = new Gson().toJson(charge);

		CloseableHttpClient client = HttpClientBuilder.create().build();
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("paypal");
		uri.append("/");
		uri.append("checkout");
		HttpPost request = new HttpPost(uri.toString());
		request.setHeader("Content-Type", "application/json");
		// The Authorization header carries getJwt() exactly as returned, with no scheme prefix
		// added here.
		request.setHeader("Authorization", getJwt());
		request.setEntity(new StringEntity(chargeJson, "UTF-8"));
		HttpResponse response = client.execute(request);
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		String line = "";
		StringBuffer result = new StringBuffer();
		// Lines are joined without separators, which leaves JSON intact because newlines between
		// tokens are only whitespace.
		while ((line = bufReader.readLine()) != null) {
			result.append(line);
		}
		bufReader.close();
		client.close();
		System.out.println(result);
		// Gson parses into a raw Map, so JSON numbers come back as Double and nested objects as
		// further maps.
		Map<String, Object> reply = new Gson().fromJson(String.valueOf(result), Map.class);
		Boolean success = (Boolean) reply.get("success");

		return reply;
	}
}
