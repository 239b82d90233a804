/*
 * Requests a customer password reset token by posting an email and company id to the reset token
 * endpoint, and returns the server's reply as a CustomerPasswordResetToken.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.CustomerPasswordResetToken;
import com.selnenix.core.request.api.v2.ResetPasswordDTO;
import com.selnenix.core.util.GenericRestTemplate;

import org.springframework.web.client.RestTemplate;

public class CustomerPasswordResetTokenService extends GenericRestTemplate {

	private static final String BASE_URL = "https://prod-api.foodshop.example/api/v2/customerpasswordresettokens";

	public CustomerPasswordResetTokenService() {
		super();
	}

	public CustomerPasswordResetToken createCustomerPasswordResetToken(String email, Integer companyId) throws Exception {
		RestTemplate restTemplate = getRestTemplate();

		// The body holds just these two fields, and null values are passed through as set.
		ResetPasswordDTO resetPasswordDTO = new ResetPasswordDTO();
		resetPasswordDTO.setEmail(email);
		resetPasswordDTO.setCompanyId(companyId);

		return restTemplate.postForObject(BASE_URL, resetPasswordDTO,
				CustomerPasswordResetToken.class);
	}

}
