/*
 * Fetches the idempotency keys stored for one customer with a single GET filtered by customerID,
 * and returns an empty list when the reply has no body.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.IdempotencyKey;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class IdempotencyKeyService extends GenericRestTemplate {

	private static final String IDEMPOTENCY_KEY_URL = "https://prod-api.foodshop.example/api/v2/idempotencykeys";

	public Collection<IdempotencyKey> findIdempotencyKeys(Integer customerID) {
		RestTemplate restTemplate = getRestTemplate();

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		// customerID is always added, so a null id becomes the text "null" in the query, as
		// String.valueOf renders a null Integer that way.
		params.add("customerID", String.valueOf(customerID));

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(IDEMPOTENCY_KEY_URL).queryParams(params).build();

		IdempotencyKey[] idempotencyKeyArray = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), IdempotencyKey[].class);

		// The empty case returns a mutable LinkedList, while the normal case gives the fixed-size
		// list from Arrays.asList, so only the former accepts adds.
		return idempotencyKeyArray == null ? new LinkedList<>() : Arrays.asList(idempotencyKeyArray);
	}
}
