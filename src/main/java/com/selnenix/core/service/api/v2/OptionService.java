/*
 * Fetches a single Option by id from the options endpoint with one GET.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.Option;
import com.selnenix.core.util.GenericRestTemplate;

import org.springframework.web.client.RestTemplate;

public class OptionService extends GenericRestTemplate {

	private static final String BASE_URL = "https://prod-api.foodshop.example/api/v2/options";

	public OptionService() {
		super();
	}

	public Option findOptionByID(Integer optionId) {

		RestTemplate restTemplate = getRestTemplate();

        // The query is fixed, always asking for active=1 and excluding the allergies, ingredients,
        // nutritions and dietaries fields. A null id gives the path segment "null".
        String url = BASE_URL + "/" +optionId + "?active=1&excludeFields=allergies,ingredients,nutritions,dietaries" ;

		return restTemplate.getForObject(url, Option.class);
	}

}
