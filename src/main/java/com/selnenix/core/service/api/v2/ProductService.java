/*
 * Reads products from the backend, either one by id with fixed filters or as lists through two
 * query builders. findProducts accepts the full filter set, including a cache-bypass flag.
 * findProductsSearch sends only paging, branch, menu, active and prefix filters. All three use the
 * inherited RestTemplate, and the list methods pass the built URI through CommonUtil.getDecodeUrl
 * before the GET.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.Product;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ProductService extends GenericRestTemplate {

	public Product findProductByProductId(Integer productId) {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("products");
		uri.append("/");
		// A null productId is appended as the text "null", giving a /products/null path.
		uri.append(productId);
		// The single-product lookup always excludes option groups and asks only for active,
		// unarchived records. Callers cannot change these filters.
		uri.append("?excludeFields=optionoptiongroups&active=1&archive=0");

		return getRestTemplate().getForObject(uri.toString(), Product.class);
	}

	public Collection<Product> findProducts(boolean noCache, Integer offset, Integer limit, Integer branchId, Integer menuId, Integer categoryId, String excludeFields, Integer active, Integer archive, String startsWith) throws Exception {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("products");
		MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
		// noCache is a primitive and is always sent, e.g. noCache=false when the caller passes
		// false.
		requestParams.add("noCache", String.valueOf(noCache));

		if (offset != null) {
			requestParams.add("offset", String.valueOf(offset));
		}

		if (limit != null) {
			requestParams.add("limit", String.valueOf(limit));
		}

		if (branchId != null) {
			requestParams.add("branchID", String.valueOf(branchId));
		}

		if (menuId != null) {
			requestParams.add("menuID", String.valueOf(menuId));
		}

		if (categoryId != null) {
			requestParams.add("categoryID", String.valueOf(categoryId));
		}

		// Only excludeFields is checked with hasText. startsWith is sent whenever it is non-null,
		// even if empty.
		if (StringUtils.hasText(excludeFields)) {
			requestParams.add("excludeFields", excludeFields);
		}

		if (active != null) {
			requestParams.add("active", String.valueOf(active));
		}

		if (archive != null) {
			requestParams.add("archive", String.valueOf(archive));
		}

		if (startsWith != null) {
			requestParams.add("startsWith", startsWith);
		}

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uri.toString()).queryParams(requestParams).build();
		CommonUtil.getDecodeUrl(uriComponents.toUri());

		// The reply array is wrapped as a fixed-size list. With every nullable filter null, the
		// query holds just noCache.
		return Arrays.asList(getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), Product[].class));

	}

	/**
	 * Unlike findProducts, this method never sends noCache, archive, categoryID or excludeFields.
	 * With all arguments null, the request goes out with no query string.
	 */
	public Collection<Product> findProductsSearch(Integer offset, Integer limit, Integer branchId, Integer menuId, Integer active, String startsWith) throws Exception {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("products");
		MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();

		if (offset != null) {
			requestParams.add("offset", String.valueOf(offset));
		}

		if (limit != null) {
			requestParams.add("limit", String.valueOf(limit));
		}

		if (branchId != null) {
			requestParams.add("branchID", String.valueOf(branchId));
		}

		if (menuId != null) {
			requestParams.add("menuID", String.valueOf(menuId));
		}

		if (active != null) {
			requestParams.add("active", String.valueOf(active));
		}

		if (startsWith != null) {
			requestParams.add("startsWith", startsWith);
		}

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uri.toString()).queryParams(requestParams).build();
		CommonUtil.getDecodeUrl(uriComponents.toUri());

		return Arrays.asList(getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), Product[].class));

	}

}
