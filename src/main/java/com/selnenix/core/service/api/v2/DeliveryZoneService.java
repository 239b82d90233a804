/*
 * Queries delivery zones from the REST API, filtered by paging, branch, postal code, coordinates
 * and several city and area names. Every filter is optional: null numbers and blank strings are
 * left out, and the rest are added in a fixed order to a UriComponentsBuilder query. The built URI
 * passes through CommonUtil.getDecodeUrl before the GET, and an empty reply becomes an empty list
 * instead of null.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class DeliveryZoneService extends GenericRestTemplate {

	private static final String BASE_URL = "https://prod-api.foodshop.example/api/v2/deliveryzones";

	public DeliveryZoneService() {
		super();
	}

	public Collection<DeliveryZone> findDeliveryZones(Integer offset, Integer limit, String type, Integer branchID,  String zipcode, String latitude, String longitude, String city, String cityName1, String cityName2, 
			String cityName3, String area, String areaName1, String areaName2, String areaName3, String zipcode2) {
		RestTemplate restTemplate = getRestTemplate();

		StringBuilder url = new StringBuilder(BASE_URL );

		// Parameters enter the query in insertion order. For example, offset 0, limit 10 and
		// zipcode "1000" with all else null give "?offset=0&limit=10&zipcode=1000".
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if (offset != null) params.add("offset", String.valueOf(offset));
		if (limit != null) params.add("limit", String.valueOf(limit));
		if (StringUtils.hasText(type)) params.add("type", type);
		if (branchID != null) params.add("branchID", String.valueOf(branchID));
		if (StringUtils.hasText(zipcode)) params.add("zipcode", zipcode);
		// Latitude and longitude travel as strings in whatever format the caller passes. Each is
		// checked on its own, so one may be sent without the other.
		if (StringUtils.hasText(latitude)) params.add("latitude", latitude);
		if (StringUtils.hasText(longitude)) params.add("longitude", longitude);
		if (StringUtils.hasText(city)) params.add("city", city);
		if (StringUtils.hasText(cityName1)) params.add("cityName1", cityName1);
		if (StringUtils.hasText(cityName2)) params.add("cityName2", cityName2);
		if (StringUtils.hasText(cityName3)) params.add("cityName3", cityName3);
		if (StringUtils.hasText(area)) params.add("area", area);
		if (StringUtils.hasText(areaName1)) params.add("areaName1", areaName1);
		if (StringUtils.hasText(areaName2)) params.add("areaName2", areaName2);
		if (StringUtils.hasText(areaName3)) params.add("areaName3", areaName3);
		if (StringUtils.hasText(zipcode2)) params.add("zipcode2", zipcode2);

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		DeliveryZone[] deliveryZoneArray = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), DeliveryZone[].class);

        // Collections.emptyList() is immutable and Arrays.asList is fixed-size, so the caller
        // cannot grow either result.
        return deliveryZoneArray == null ? Collections.emptyList() : Arrays.asList(deliveryZoneArray);
	}

}
