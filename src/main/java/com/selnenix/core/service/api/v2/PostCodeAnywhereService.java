/*
 * Checks postcodes against the backend and geocodes an address string through the public Maps
 * geocoding service. The first call builds its query URL with UriComponentsBuilder. The second
 * concatenates its URL directly and returns the raw JSON text.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.Success;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Locale;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class PostCodeAnywhereService extends GenericRestTemplate {

	public Success isFullPostCode(Locale companyLocale, String postCode) {
		MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
		requestParams.add("postCode", postCode);
		// Country is the locale's ISO code, e.g. Locale.UK gives "GB". A locale without a country
		// sends an empty value.
		requestParams.add("countryCode", companyLocale.getCountry());

		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("postcodes");
		uri.append("/");
		uri.append("validate");

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uri.toString()).queryParams(requestParams).build();

		return getRestTemplate().getForObject(uriComponents.toUri(), Success.class);
	}

	public String hitGoogleMapAPI(String code, String googleApiKey, Company company) {
		String uri = "https://maps.googleapis.com/maps/api/geocode/json?address=" + code + "&components=country:GB&key=" + googleApiKey;

		// The GB country filter is replaced only when the company, its locale and that locale's
		// country are all non-null. An empty country string still passes this check.
		if (company != null && company.getCompanyLocale() != null && company.getCompanyLocale().getCountry() != null) {
			uri = "https://maps.googleapis.com/maps/api/geocode/json?address=" + code + "&components=country:" + company.getCompanyLocale().getCountry() + "&key=" + googleApiKey;
		}

		return getRestTemplate().getForObject(uri, String.class);
	}

}
