/*
 * Client for a remote geographic lookup API covering countries, cities, areas and two kinds of zip
 * codes. Each entity has a by-ID lookup, which appends the ID to the resource path. Each also has
 * a search, which copies caller-supplied query parameters onto the collection URL and turns the
 * returned JSON array into a list. All calls share one RestTemplate, which must be injected
 * through the setter first.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Area;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Country;
import com.selnenix.core.model.ZipCode;
import com.selnenix.core.model.ZipCode2;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class GeoDatabaseService {

    /**
     * Stays null until setRestTemplate is called, so any lookup made before that throws
     * NullPointerException.
     */
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Country findCountryByID(Integer countryID) {

        // String concatenation turns a null ID into the literal path segment null; no null check
        // happens here.
        String requestURL = "https://api.shop.example/api/v1/countries/" + countryID;
        return restTemplate.getForObject(requestURL, Country.class);

    }

    public Collection<Country> findCountries(MultiValueMap<String, String> parameters) {

        // Every key and value of the caller's map goes into the query string as given; an empty
        // map gives the bare collection URL.
        UriComponents uriComponents = UriComponentsBuilder
                .fromHttpUrl("https://api.shop.example/api/v1/countries")
                .queryParams(parameters).build();

        Country[] countries = restTemplate.getForObject(uriComponents.toUri(), Country[].class);
        // Arrays.asList wraps the response array, so the returned list is fixed-size and add or
        // remove throws UnsupportedOperationException.
        return Arrays.asList(countries);
    }

    public City findCityByID(Integer cityID) {

        String requestURL = "https://api.shop.example/api/v1/cities/" + cityID;
        return restTemplate.getForObject(requestURL, City.class);


    }

    public Collection<City> findCities(MultiValueMap<String, String> parameters) {

        UriComponents uriComponents = UriComponentsBuilder
                .fromHttpUrl("https://api.shop.example/api/v1/cities")
                .queryParams(parameters).build();

        City[] cities = restTemplate.getForObject(uriComponents.toUri(), City[].class);
        return Arrays.asList(cities);
    }

    public Area findAreaByID(Integer areaID) {

        String requestURL = "https://api.shop.example/api/v1/areas/" + areaID;
        return restTemplate.getForObject(requestURL, Area.class);

    }

    public Collection<Area> findAreas(MultiValueMap<String, String> parameters) {

        UriComponents uriComponents = UriComponentsBuilder
                .fromHttpUrl("https://api.shop.example/api/v1/areas")
                .queryParams(parameters).build();

        Area[] areas = restTemplate.getForObject(uriComponents.toUri(), Area[].class);
        return Arrays.asList(areas);

    }

    public ZipCode findZipCodeByID(Integer zipcodeID) {
        String requestURL = "https://api.shop.example/api/v1/zipcodes/" + zipcodeID;
        return restTemplate.getForObject(requestURL, ZipCode.class);
    }

    public Collection<ZipCode> findZipCodes(MultiValueMap<String, String> parameters) {

        UriComponents uriComponents = UriComponentsBuilder
                .fromHttpUrl("https://api.shop.example/api/v1/zipcodes")
                .queryParams(parameters).build();

        ZipCode[] zipcodes = restTemplate.getForObject(uriComponents.toUri(), ZipCode[].class);
        return Arrays.asList(zipcodes);

    }

    public ZipCode2 findZipCode2ByID(Integer zipcode2ID) {

        String requestURL = "https://api.shop.example/api/v1/zipcodes2/" + zipcode2ID;
        return restTemplate.getForObject(requestURL, ZipCode2.class);

    }

    public List<String> findZipCodes2(MultiValueMap<String, String> parameters) {
        UriComponents uriComponents = UriComponentsBuilder
                .fromHttpUrl("https://api.shop.example/api/v1/zipcodes2")
                .queryParams(parameters).build();


        // Unlike the other searches, this one reads the response as plain strings rather than
        // ZipCode2 objects.
        String[] zipCodes2 = restTemplate.getForObject(uriComponents.toUri(), String[].class);
        return Arrays.asList(zipCodes2);
    }

}
