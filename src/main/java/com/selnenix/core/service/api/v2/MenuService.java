/*
 * Reads menus from the REST API, either one by id or a page filtered by company and branch. Both
 * build their query with UriComponentsBuilder from optional values and run the URI through
 * CommonUtil.getDecodeUrl before the GET.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.Menu;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class MenuService extends GenericRestTemplate {

	private static final String BASE_URL = "https://prod-api.foodshop.example/api/v2/menus";

	public MenuService() {
		super();
	}

	public Menu findMenuByID(Integer menuId, String excludeFields, Integer archive) throws Exception {

		RestTemplate restTemplate = getRestTemplate();

		// A null menuId becomes the path segment "null".
		StringBuilder url = new StringBuilder(BASE_URL + "/" + menuId);

		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if (excludeFields != null) params.add("excludeFields", excludeFields);
		if (archive != null) params.add("archive", String.valueOf(archive));
		// The single-menu lookup always asks for active=1, whereas findMenus leaves active to the
		// caller. excludeFields and archive are sent only when non-null, so an empty excludeFields
		// still goes out.
		params.add("active", "1");

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		return restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), Menu.class);
	}

	/**
	 * active is sent as given, while null omits the filter. excludeFields is sent unless null.
	 */
	public Collection<Menu> findMenus(Integer offset, Integer limit, Integer companyId, Integer branchId,
			String excludeFields, Integer active) throws Exception {

		RestTemplate restTemplate = getRestTemplate();

		StringBuilder url = new StringBuilder(BASE_URL);

		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if (offset != null)
			params.add("offset", String.valueOf(offset));
		if (limit != null)
			params.add("limit", String.valueOf(limit));
		// branchID is added before companyID, so it comes first in the query string.
		if (branchId != null)
			params.add("branchID", String.valueOf(branchId));
		if (companyId != null)
			params.add("companyID", String.valueOf(companyId));
		if (excludeFields != null)
			params.add("excludeFields", excludeFields);
		if (active != null)
			params.add("active", String.valueOf(active));

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		Menu[] menuArray = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), Menu[].class);

		// A missing body yields an immutable empty list rather than null, while a filled reply
		// gives a fixed-size list.
		return menuArray == null ? Collections.emptyList() : Arrays.asList(menuArray);
	}
}
