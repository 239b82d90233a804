/*
 * Calls the customer REST endpoints for lookup, counting, sign-up, login, profile update, password
 * change and deletion. Sign-up and both login calls copy the U-Token response header into the base
 * class through setJwt. The password change and deletion read it back with getJwt as their
 * Authorization header, so they send whatever token was last stored. Most calls use a
 * RestTemplate, while the PATCH and the DELETE with a body go through a short-lived Apache
 * HttpClient and return the raw status code. The inner MyDelete type makes the body-carrying
 * DELETE possible.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.Customer;
import com.selnenix.core.request.api.v1.AuthenticateCustomerRequest;
import com.selnenix.core.request.api.v1.CreateCustomerRequest;
import com.selnenix.core.request.api.v1.DeleteCustomerRequest;
import com.selnenix.core.request.api.v1.UpdateCustomerPasswordRequest;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

import timber.log.Timber;

public class CustomerService extends GenericRestTemplate {
	private static final String BASE_URL = "https://prod-api.foodshop.example/api/v2/customers";

	public CustomerService() {
		super();
	}

	public void update(Customer customer) throws Exception {
		RestTemplate restTemplate = getRestTemplate();

		// RestTemplate.put returns nothing, so this variant gives no reply. updateCustomerProfile
		// sends the same PUT and returns the body.
		restTemplate.put(BASE_URL, customer);
	}

	public Integer countCustomers(Integer companyID, Integer branchID) {
		RestTemplate restTemplate = getRestTemplate();

		StringBuilder url = new StringBuilder(BASE_URL + "/count");

		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if (companyID != null) params.add("companyID", String.valueOf(companyID));
		if (branchID != null) params.add("branchID", String.valueOf(branchID));
		// Null ids leave their parameter out, so with both null the count request carries no query
		// at all.
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		return restTemplate.getForObject(uriComponents.toUri(), Integer.class);
	}

    public Customer findCustomerByID(Integer customerID) throws Exception {

        RestTemplate restTemplate = getRestTemplate();

        // Reads from a separate v1 customers URL rather than BASE_URL, appending the id unescaped.
        String url = "https://live.foodshop.example/api/v1/customers/"+customerID;

        return restTemplate.getForObject(url, Customer.class);
    }

	public Collection<Customer> findCustomers(boolean noCache, Integer offset, Integer limit, String email, String customerType, Integer companyID, Integer branchID) throws Exception {

		RestTemplate restTemplate = getRestTemplate();

		StringBuilder url = new StringBuilder(BASE_URL);

		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// noCache, offset and limit are always sent. String.valueOf on a null Integer yields the
		// text "null", so a missing offset reaches the server as offset=null.
		params.add("noCache", String.valueOf(noCache));
		params.add("offset", String.valueOf(offset));
		params.add("limit", String.valueOf(limit));
		// isNotBlank treats null, empty and whitespace-only values alike and leaves them out of
		// the query.
		if (StringUtils.isNotBlank(email)) params.add("email", email);
		if (StringUtils.isNotBlank(customerType)) params.add("customerType", customerType);
		if (companyID != null) params.add("companyID", String.valueOf(companyID));
		if (branchID != null) params.add("branchID", String.valueOf(branchID));
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		// Unlike the order lookups, the URI is used directly, without CommonUtil.getDecodeUrl.
		Customer[] customers = restTemplate.getForObject(uriComponents.toUri(), Customer[].class);

		return Arrays.asList(customers);
	}

	public Customer authenticateCustomer(String email, String password, Integer companyId) throws Exception {
		// A new RestTemplate is built here instead of calling getRestTemplate(), so nothing the
		// base class adds to its template applies to this call.
		RestTemplate restTemplate = new RestTemplate();

		AuthenticateCustomerRequest authenticateCustomerRequest = new AuthenticateCustomerRequest();
		authenticateCustomerRequest.setUserName(email);
		authenticateCustomerRequest.setPassword(password);
		authenticateCustomerRequest.setCompanyId(companyId);

		ResponseEntity<Customer> responseEntity  = restTemplate.postForEntity(BASE_URL + "/authenticate", authenticateCustomerRequest, Customer.class);

		// A plain RestTemplate throws on 4xx and 5xx replies, so this check only separates 200
		// from other success or redirect codes. For those codes the body is still returned, but no
		// token is stored.
		if (responseEntity.getStatusCode().equals(HttpStatus.OK)) {
            // getFirst returns null when the header is absent, and setJwt then receives that null.
            setJwt(responseEntity.getHeaders().getFirst("U-Token"));
		}

		return responseEntity.getBody();
	}

    public Customer authenticateTemporaryToken(String email, String password, Integer companyId) throws Exception {
        RestTemplate restTemplate = new RestTemplate();

        AuthenticateCustomerRequest authenticateCustomerRequest = new AuthenticateCustomerRequest();
        authenticateCustomerRequest.setUserName(email);
        authenticateCustomerRequest.setPassword(password);
        authenticateCustomerRequest.setCompanyId(companyId);

        try {
            // A null response type makes the template skip reading the body. Success is therefore
            // reported with a placeholder Customer whose id is -1 rather than real data.
            ResponseEntity<Customer> responseEntity = restTemplate.postForEntity(BASE_URL + "/temporary_token", authenticateCustomerRequest, null);

            if (responseEntity.getStatusCode().equals(HttpStatus.OK)) {
                setJwt(responseEntity.getHeaders().getFirst("U-Token"));
                Customer customer = new Customer();
                customer.setId(-1);
                return customer;
            }
        } catch (RestClientException rce) {
            if (rce instanceof HttpStatusCodeException) {
                Timber.d(((HttpStatusCodeException) rce).getResponseBodyAsString());
            }
        }

        // Null means either a non-200 reply or a caught client error, and callers cannot tell
        // which.
        return null;
    }

	public Integer updateCustomerPassword(String oldPassword, String newPassword, Integer customerId) throws Exception {

		UpdateCustomerPasswordRequest updateCustomerPasswordRequest = new UpdateCustomerPasswordRequest();
		updateCustomerPasswordRequest.setOldPassword(oldPassword);
		updateCustomerPasswordRequest.setNewPassword(newPassword);
		updateCustomerPasswordRequest.setCustomerId(customerId);

		Gson gson = new Gson();
		String json = gson.toJson(updateCustomerPasswordRequest);

        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        HttpPatch request = new HttpPatch(BASE_URL);
        request.setHeader("Content-Type", "application/json");
        // The stored token is sent as the raw header value, with no scheme prefix added here.
        request.setHeader("Authorization", getJwt());

        // The text is encoded as UTF-8. The Content-Type header set above is the one sent.
        StringEntity stringEntity = new StringEntity(json, "UTF-8");
        request.setEntity(stringEntity);
        HttpResponse response = httpClient.execute(request);
        // The client is closed once the call returns. The status line was already parsed by
        // execute, so reading it afterwards still works.
        httpClient.close();

		return response.getStatusLine().getStatusCode();
	}

	public Integer deleteCustomer(String password, Integer customerId) throws Exception {

		DeleteCustomerRequest deleteCustomerRequest = new DeleteCustomerRequest();
		deleteCustomerRequest.setPassword(password);
		deleteCustomerRequest.setCustomerId(customerId);

		Gson gson = new Gson();
		String json = gson.toJson(deleteCustomerRequest);

        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        // MyDelete is an inner class, so it is created against this CustomerService instance.
        HttpPost request = new MyDelete(BASE_URL);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", getJwt());

        StringEntity stringEntity;
        try {
            // If UTF-8 were unsupported, the exception is printed and the request goes out with no
            // body.
            stringEntity = new StringEntity(json, "application/json", "UTF-8");
            request.setEntity(stringEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpResponse response = httpClient.execute(request);
        httpClient.close();

		return response.getStatusLine().getStatusCode();
	}

	public Customer createCustomer(Customer customer) throws Exception {

		CreateCustomerRequest customerReq = new CreateCustomerRequest();

		customerReq.setBranchId(customer.getBranchId());
		customerReq.setCompanyId(customer.getCompanyId());
		customerReq.setEmail(customer.getEmail());
		customerReq.setFirstName(customer.getFirstName());
		customerReq.setLastName(customer.getLastName());
		customerReq.setPassword(customer.getPassword());
		customerReq.setPhone(customer.getPhone());
		customerReq.setPromotionEmail(customer.getPromotionEmail());
		customerReq.setPromotionSms(customer.getPromotionSms());
		customerReq.setCustomerType(customer.getCustomerType());
		customerReq.setCountry(customer.getCountry());
		customerReq.setLanguage(customer.getLanguage());
        // CommonUtil.getIPAddress(true) supplies the address. The request carries only the fields
        // copied here, so anything else on customer, such as its id, is not sent.
        customerReq.setIpAddress(CommonUtil.getIPAddress(true));

		RestTemplate restTemplate = getRestTemplate();
		ResponseEntity<Customer> responseEntity  = restTemplate.postForEntity(BASE_URL, customerReq, Customer.class);

		// Any 2xx status stores the token, for example 201 as well as 200, unlike
		// authenticateCustomer, which needs exactly 200.
		if (responseEntity.getStatusCode().equals(HttpStatus.OK)
                || (responseEntity.getStatusCode().value() >= 200 && responseEntity.getStatusCode().value() <= 299)) {
            String jwt = responseEntity.getHeaders().getFirst("U-Token");
            setJwt(jwt);
        }

        return responseEntity.getBody();
	}

	public Customer updateCustomerProfile(Customer customer) throws Exception {
		RestTemplate restTemplate = getRestTemplate();

		HttpEntity<Customer> requestEntity = new HttpEntity<>(customer);

		// exchange with PUT is used instead of put so that the server's reply can be decoded and
		// returned.
		ResponseEntity<Customer> responseEntity = restTemplate.exchange(BASE_URL, HttpMethod.PUT, requestEntity, Customer.class);

		return responseEntity.getBody();
	}

    // POST request that goes out with the DELETE method, so a body can be sent
    class MyDelete extends HttpPost {

        public MyDelete(String url) {
            super(url);
        }

        /**
         * HttpClient writes the request line from getMethod(), so the request goes out as DELETE.
         * Extending HttpPost keeps setEntity available for the JSON body.
         */
        @Override
        public String getMethod() {
            return "DELETE";
        }
    }


}
