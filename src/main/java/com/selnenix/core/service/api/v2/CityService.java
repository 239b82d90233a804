/*
 * Fetches the cities available for a company in a country from the v2 geodatabase endpoint as a
 * fixed-size list.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.City;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;

public class CityService extends GenericRestTemplate {
    public CityService() {
    }

    public Collection<City> getCitiesFromCountryAndCompany(int countryID, int companyID) {
        // Both int IDs are always sent, countryID first and then companyID.
        String url = "https://api.food-ordering.example/api/v2/geodatabase/cities?countryID=" + countryID + "&companyID=" + companyID;
        return Arrays.asList(getRestTemplate().getForObject(url, City[].class));
    }

}
