/*
 * Wraps the customer orders REST endpoints in blocking calls, each taking a RestTemplate from the
 * inherited getRestTemplate() and mapping the JSON reply to CustomerOrder objects. Lookups build
 * their query either by string concatenation or with UriComponentsBuilder. The builder form adds
 * only the filters that are set and passes the URI through CommonUtil.getDecodeUrl. Writes POST
 * the order to the collection URL, and creating an order first strips option links from the
 * caller's order graph. No state is kept between calls beyond what the base class holds.
 */
package com.selnenix.core.service.api.v2;

import android.util.Log;

import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class CustomerOrderService extends GenericRestTemplate {

	private static final String BASE_URL = "https://prod-api.foodshop.example/api/v2/customerorders";
	public CustomerOrderService() {
		super();
	}

    public CustomerOrder findCustomerOrders(Integer id) {
		RestTemplate restTemplate = getRestTemplate();

		// The id is appended as is, so a null id asks for the path segment "null".
		String url = BASE_URL + "/" + id;

		return restTemplate.getForObject(url, CustomerOrder.class);
	}

    public Collection<CustomerOrder> findCustomerOrders(String transID, Customer customer) {
        RestTemplate restTemplate = getRestTemplate();

        // transID is concatenated unescaped into the query, and customer must be non-null because
        // its id is read here.
        String url = BASE_URL + "?transID=" + transID + "&limit=1&offset=0&customerID=" + customer.getId();

        CustomerOrder[] customerOrderArray = restTemplate.getForObject(url, CustomerOrder[].class);

        // Arrays.asList wraps the array in a fixed-size list, so callers cannot add or remove. An
        // empty body leaves the array null, and asList then throws NullPointerException.
        return Arrays.asList(customerOrderArray);
    }


	public CustomerOrder createCustomerOrder(CustomerOrder customerOrder) throws Exception {
	    // Drop the option/option group back references before the order is serialized
        for (OrderItem oi: customerOrder.getOrderItems()) {
            // Items with a null or empty option list are skipped. getOrderItems() itself and each
            // option's getOption() must be non-null or this loop throws.
            if (oi.getOrderItemOptions() != null && oi.getOrderItemOptions().size() != 0) {
                for (OrderItemOption oio: oi.getOrderItemOptions()) {
                    // These setters change the caller's objects, so after the call the order still
                    // lacks those option groups and parent group options.
                    oio.getOption().setOptionGroups(null);
                    if (oio.getParentOption() != null) {
                        oio.getParentOption().setOptionGroups(null);
                    }
                    if (oio.getParentOptionGroup() != null) {
                        oio.getParentOptionGroup().setOptions(null);
                    }
                }
            }
        }

        // This JSON is only printed; the request body is produced separately by the RestTemplate's
        // message converters.
        Gson gson = new Gson();
        String json = gson.toJson(customerOrder);

        System.out.println("//////////////////////////");
        System.out.println(json);

		RestTemplate restTemplate = getRestTemplate();

		// Returns the server's reply decoded as a new CustomerOrder, not the object passed in.
		return restTemplate.postForObject(BASE_URL, customerOrder, CustomerOrder.class);
	}

    public void updateCustomerOrderOrderDateAndStatus(CustomerOrder customerOrder) {
        Gson gson = new Gson();
        String json = gson.toJson(customerOrder);
        Log.d("customerOrder", json);

        RestTemplate restTemplate = getRestTemplate();

		// Posts to the same collection URL as createCustomerOrder and discards the response, so
		// the caller learns of a failure only through exceptions thrown by the template.
		restTemplate.postForEntity(BASE_URL, customerOrder, CustomerOrder.class);
    }

	public CustomerOrder findCustomerOrders(Integer customerOrderID, String excludeFields) {
		RestTemplate restTemplate = getRestTemplate();

		// Unlike the other lookups, this one reads a separate v1 customer orders URL rather than
		// BASE_URL.
		String url = "https://live.foodshop.example/api/v1/customerorders/" + customerOrderID;

			MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
			// Only null omits excludeFields, so an empty string is still sent, unlike the
			// many-filter lookup, which checks hasText.
			if (excludeFields != null) params.add("excludeFields", excludeFields);

			UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url).queryParams(params).build();

			return restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), CustomerOrder.class);
	}

    public Collection<CustomerOrder> getLastOrderDateByCustomerIdAndBranchId(Integer customerId, Integer branchId) throws Exception {
        RestTemplate restTemplate = getRestTemplate();

        // Uses fixed paging of limit 1 from offset 0 with excludeFields=all. Which order comes
        // first is left to the server.
        String url = BASE_URL + "?limit=1&offset=0&customerID=" + customerId + "&branchID=" + branchId + "&excludeFields=all";

        CustomerOrder[] customerOrderArray = restTemplate.getForObject(url, CustomerOrder[].class);

        return Arrays.asList(customerOrderArray);
    }

    public Collection<CustomerOrder> hasPlacedCustomerOrder(Integer customerId) throws Exception {
        RestTemplate restTemplate = getRestTemplate();

        // Sends the same one-record query without branch or field filters. The list is returned as
        // is, so callers judge the answer from its size.
        String url = BASE_URL + "?customerID=" + customerId + "&limit=1&offset=0";

        CustomerOrder[] customerOrderArray = restTemplate.getForObject(url, CustomerOrder[].class);

        return Arrays.asList(customerOrderArray);
    }

	public Collection<CustomerOrder> findCustomerOrders(Integer offset, Integer limit, Integer companyID, Integer branchID, Integer customerID, String transID, String orderByColumn, String order, String orderStatus, String orderConfirmationStatus, 
			String orderType, String paymentType, String source, String fromDate, String toDate, String excludeFields) {
		RestTemplate restTemplate = getRestTemplate();

		StringBuilder url = new StringBuilder(BASE_URL);

		// LinkedMultiValueMap keeps insertion order, so parameters appear in the query in the
		// order added here, with toDate before fromDate.
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if (offset != null) params.add("offset", String.valueOf(offset));
		if (limit != null) params.add("limit", String.valueOf(limit));
		if (companyID != null) params.add("companyID", String.valueOf(companyID));
		if (branchID != null) params.add("branchID", String.valueOf(branchID));
		if (customerID != null) params.add("customerID", String.valueOf(customerID));
		// hasText drops null, empty and whitespace-only strings, so a blank filter never reaches
		// the server. Example: offset 0, limit 20, customerID 7 and orderStatus " " give
		// "?offset=0&limit=20&customerID=7".
		if (StringUtils.hasText(transID)) params.add("transID", transID);
		if (StringUtils.hasText(orderByColumn)) params.add("orderByColumn", orderByColumn);
		if (StringUtils.hasText(order)) params.add("order", order);
		if (StringUtils.hasText(orderStatus)) params.add("orderStatus", orderStatus);
		if (StringUtils.hasText(orderConfirmationStatus)) params.add("orderConfirmationStatus", orderConfirmationStatus);
		if (StringUtils.hasText(orderType)) params.add("orderType", orderType);
		if (StringUtils.hasText(paymentType)) params.add("paymentType", paymentType);
		if (StringUtils.hasText(source)) params.add("source", source);
		if (StringUtils.hasText(toDate)) params.add("toDate", toDate);
		if (StringUtils.hasText(fromDate)) params.add("fromDate", fromDate);
		if (StringUtils.hasText(excludeFields)) params.add("excludeFields", excludeFields);

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		CustomerOrder[] customerOrderArray = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), CustomerOrder[].class);

		return Arrays.asList(customerOrderArray);
	}

}
