/*
 * Wraps the backend's payment-method resource with a filtered GET that lists methods and a POST
 * that creates one. Both calls target the same /api/v2/paymentmethods URL through the inherited
 * RestTemplate.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.request.api.v1.CreatePaymentMethodRequest;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class PaymentMethodService extends GenericRestTemplate {

	public Collection<PaymentMethod> findPaymentMethods(Integer branchId, String channel, String orderType, String paymentType) throws Exception {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("paymentmethods");
		// LinkedMultiValueMap keeps insertion order, so the query always lists branchID, channel,
		// orderType, paymentType in that order, with skipped ones left out.
		MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
		if (branchId != null) {
			requestParams.add("branchID", String.valueOf(branchId));
		}
		// hasText skips null, empty and whitespace-only strings, so a channel of " " sends no
		// channel filter.
		if (StringUtils.hasText(channel)) {
			requestParams.add("channel", channel);
		}
		if (StringUtils.hasText(orderType)) {
			requestParams.add("orderType", orderType);
		}
		if (StringUtils.hasText(paymentType)) {
			requestParams.add("paymentType", paymentType);
		}

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uri.toString()).queryParams(requestParams).build();

		// The JSON array reply is wrapped by Arrays.asList into a fixed-size list backed by that
		// array, so add or remove on it throws.
		return Arrays.asList(getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PaymentMethod[].class));
	}

	public PaymentMethod createPaymentMethod(PaymentMethod paymentMethod) {
		// The method travels wrapped in a CreatePaymentMethodRequest rather than bare, and the
		// reply is mapped back into a PaymentMethod.
		CreatePaymentMethodRequest paymentMethodRequest = new CreatePaymentMethodRequest();
		paymentMethodRequest.setPaymentMethod(paymentMethod);

		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("paymentmethods");

		return getRestTemplate().postForObject(uri.toString(), paymentMethodRequest, PaymentMethod.class);
	}

}
