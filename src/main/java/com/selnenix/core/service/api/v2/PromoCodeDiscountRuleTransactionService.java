/*
 * Lists the recorded uses of promo-code discount rules from the backend, optionally narrowed by
 * rule and by customer.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.rule.transaction.PromoCodeDiscountRuleTransaction;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class PromoCodeDiscountRuleTransactionService extends GenericRestTemplate {

	public Collection<PromoCodeDiscountRuleTransaction> findPromoCodeDiscountRuleTransactions(Integer promoCodeDiscountRuleId, Integer customerId) throws Exception {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("promocodediscountruletransactions");
		MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
		// Both filters are optional. Passing rule 7 and customer 42 gives
		// promoCodeDiscountRuleID=7&customerID=42 in that order, and passing neither sends no
		// query string.
		if (promoCodeDiscountRuleId != null) {
			requestParams.add("promoCodeDiscountRuleID", String.valueOf(promoCodeDiscountRuleId));
		}

		if (customerId != null) {
			requestParams.add("customerID", String.valueOf(customerId));
		}

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uri.toString()).queryParams(requestParams).build();

		// The URI goes through CommonUtil.getDecodeUrl before the GET, and the array reply is
		// wrapped as a fixed-size list.
		return Arrays.asList(getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PromoCodeDiscountRuleTransaction[].class));
	}
}
