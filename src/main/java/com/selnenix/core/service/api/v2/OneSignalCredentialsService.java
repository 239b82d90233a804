/*
 * Posts a OneSignalCredentials object to its REST endpoint and returns the server's reply decoded
 * as a new instance.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.OneSignalCredentials;
import com.selnenix.core.util.GenericRestTemplate;

import org.springframework.web.client.RestTemplate;

public class OneSignalCredentialsService extends GenericRestTemplate {

	private static final String BASE_URL = "https://prod-api.foodshop.example/api/v2/onesignalcredentials";

	public OneSignalCredentialsService() {
		super();
	}

	public OneSignalCredentials createOneSignalCredentials(OneSignalCredentials oneSignalCredentials) {

		RestTemplate restTemplate = getRestTemplate();

		// The object is serialized as given, and nothing is checked or changed before sending.
		return restTemplate.postForObject(BASE_URL, oneSignalCredentials, OneSignalCredentials.class);
	}

}
