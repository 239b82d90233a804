/*
 * Talks to the backend's pre-ordering endpoints: one GET lists sessions for a branch, and two
 * POSTs book and confirm a time slot for a customer. All three methods share the
 * /api/v2/preorderings base and the inherited RestTemplate. Booking and confirming differ only in
 * path suffix and request class.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.PreOrderSession;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.request.api.v1.BookPreOrderTimeSlotRequest;
import com.selnenix.core.request.api.v1.ConfirmPreOrderTimeSlotRequest;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class PreOrderingService extends GenericRestTemplate {

	public Collection<PreOrderSession> getPreOrderingTimes(Integer branchId, String language, String orderType) throws Exception {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("preorderings");
		MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
		if (branchId != null) {
			requestParams.add("branchID", String.valueOf(branchId));
		}
		// These filters use plain null checks, not hasText, so an empty language or orderType is
		// still sent as an empty parameter.
		if (language != null) {
			requestParams.add("language", language);
		}
		if (orderType != null) {
			requestParams.add("orderType", orderType);
		}
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uri.toString()).queryParams(requestParams).build();

		// CommonUtil.getDecodeUrl turns the built URI into the value given to getForObject, and
		// the JSON array reply becomes a fixed-size list.
		return Arrays.asList(getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PreOrderSession[].class));
	}

	public Boolean bookPreOrderTimeSlot(Integer customerId, PreOrderTimeSlot preOrderTimeSlot) throws Exception {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("preorderings");
		uri.append("/");
		uri.append("bookpreordertimeslot");

		// Customer id and slot travel together in one request body, and the server's answer is
		// read as a Boolean.
		BookPreOrderTimeSlotRequest bookPreOrderTimeSlotRequest = new BookPreOrderTimeSlotRequest();
		bookPreOrderTimeSlotRequest.setCustomerId(customerId);
		bookPreOrderTimeSlotRequest.setPreOrderTimeSlot(preOrderTimeSlot);

		return getRestTemplate().postForObject(uri.toString(), bookPreOrderTimeSlotRequest, Boolean.class);
	}

	public Boolean confirmPreOrderTimeSlot(Integer customerId, PreOrderTimeSlot preOrderTimeSlot) throws Exception {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("preorderings");
		uri.append("/");
		uri.append("confirmpreordertimeslot");

		// The body has the same shape as booking but uses a separate request class and the
		// confirmpreordertimeslot path.
		ConfirmPreOrderTimeSlotRequest confirmPreOrderTimeSlotRequest = new ConfirmPreOrderTimeSlotRequest();
		confirmPreOrderTimeSlotRequest.setCustomerId(customerId);
		confirmPreOrderTimeSlotRequest.setPreOrderTimeSlot(preOrderTimeSlot);

		return getRestTemplate().postForObject(uri.toString(), confirmPreOrderTimeSlotRequest, Boolean.class);
	}
}
