/*
 * Reads and creates the backend's record linking a shop customer id to a StripeUser, through the
 * inherited getRestTemplate().
 */
package com.selnenix.core.paymentgateway.stripe.service;

import com.selnenix.core.paymentgateway.stripe.model.StripeUser;
import com.selnenix.core.util.GenericRestTemplate;

public class StripeUserService extends GenericRestTemplate {

	public StripeUser findStripeUserByCustomerID(Integer customerID) throws Exception {
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/stripeuser/");
		// A null customerID is appended as the text "null", giving .../stripeuser/null.
		URL.append(customerID);
		return getRestTemplate().getForObject(URL.toString(), StripeUser.class);
	}

	public StripeUser createStripeUser(StripeUser stripeUser) throws Exception {
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/stripeuser");
		return getRestTemplate().postForObject(URL.toString(), stripeUser, StripeUser.class);
	}

}
