/*
 * Builds branch queries against the v2 branches endpoints and returns the result as a Branch or a
 * fixed-size list of them. The overloads differ in how they assemble the URL. Some use
 * UriComponentsBuilder with a parameter map, most concatenate strings, and two expand a {name}
 * template so the search text is encoded. Several pass a tag such as STORE_SEARCH or
 * STORE_FILTERING_BY_NAME to getRestTemplate, chosen per overload or by a saveAppLog flag, and
 * several add a fixed excludeFields list.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.Branch;
import com.selnenix.core.util.GenericRestTemplate;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class BranchService extends GenericRestTemplate {

    public BranchService(){}

    public Branch findBranchByID(boolean noCache, Integer branchID, boolean saveAppLog) throws Exception {
        String url = "https://api.food-ordering.example/api/v2/branches/"+branchID;

        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

        // noCache is always sent, as true or false.
        parameters.add("noCache", String.valueOf(noCache));

        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url).queryParams(parameters).build();

        // When saveAppLog is true the tag STORE_SELECTED is passed to getRestTemplate; when false
        // an empty string is passed.
        return getRestTemplate(saveAppLog?"STORE_SELECTED":"" ).getForObject(uriComponents.toUri(), Branch.class);
    }

    public Collection<Branch> findBranches(boolean noCache, MultiValueMap<String, String> map) {
        // Adds noCache to the caller's own map. MultiValueMap.add appends, so reusing one map
        // across calls sends noCache more than once.
        map.add("noCache", String.valueOf(noCache));
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl("https://api.food-ordering.example/api/v2/branches").queryParams(map).build();
        return Arrays.asList(getRestTemplate().getForObject(uriComponents.toUri(), Branch[].class));
    }

    public Collection<Branch> findBranches(MultiValueMap<String, String> map){
        // Uses the /branches/search path, with the map's entries as the only query parameters.
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl("https://api.food-ordering.example/api/v2/branches/search").queryParams(map).build();
        return Arrays.asList(getRestTemplate().getForObject(uriComponents.toUri(), Branch[].class));
    }

    public Collection<Branch> findBranches(String queryType, String zipcode, String zipcode2, String city, String area, int companyId, int limit, int offset) throws Exception {
        String url;
        // queryType must be non-null, since equals is called on it. CITYAREA, ZIPCODE2 and ZIPCODE
        // each send only their own location fields together with type.
        if (queryType.equals("CITYAREA")) {
            url = "https://api.food-ordering.example/api/v2/branches?city=" + city + "&area=" + area + "&type=CITYAREA&companyID=" + companyId + "&limit=" + limit + "&offset=" + offset;
        } else if (queryType.equals("ZIPCODE2")) {
            url = "https://api.food-ordering.example/api/v2/branches?zipcode2=" + zipcode2 + "&type=ZIPCODE2&companyID=" + companyId + "&limit=" + limit + "&offset=" + offset;
        } else if (queryType.equals("ZIPCODE")) {
            url = "https://api.food-ordering.example/api/v2/branches?zipcode=" + zipcode + "&type=ZIPCODE&companyID=" + companyId + "&limit=" + limit + "&offset=" + offset;
        } else if (!queryType.equals("CITYPOLYGON") && !queryType.equals("POLYGON") && !queryType.equals("RADIUS_KILOMETRES") && !queryType.equals("RADIUS_MILES")) {
            url = "https://api.food-ordering.example/api/v2/branches?companyID=" + companyId + "&limit=" + limit + "&offset=" + offset;
        } else {
            url = "https://api.food-ordering.example/api/v2/branches?companyID=" + companyId + "&limit=" + limit + "&offset=" + offset;
            url += "&excludeFields=taxes,promoCodeDiscountRules,reviews,branchIntegrations,paymentMethods,dayOpeningTimes,dateOpeningTimes,spreedly,paypal,stripe,braintree";
        }
        // Every branch above carries limit and offset. For example, ZIPCODE with zipcode AB1,
        // company 5, limit 20 and offset 0 gives
        // ?zipcode=AB1&type=ZIPCODE&companyID=5&limit=20&offset=0.
        return Arrays.asList(getRestTemplate("STORE_SEARCH").getForObject(url, Branch[].class));
    }

    public Collection<Branch> findBranches(String queryType, String zipcode, String zipcode2, String city, String area, int companyId) throws Exception {
        String url;
        if (queryType.equals("CITYAREA")) {
            url = "https://api.food-ordering.example/api/v2/branches?city=" + city + "&area=" + area + "&type=CITYAREA&companyID=" + companyId;
        } else if (queryType.equals("ZIPCODE2")) {
            // In this unpaged overload, only ZIPCODE2 adds active=1&archive=0.
            url = "https://api.food-ordering.example/api/v2/branches?zipcode2=" + zipcode2 + "&type=ZIPCODE2&companyID=" + companyId + "&active=1&archive=0";
        } else if (queryType.equals("ZIPCODE")) {
            url = "https://api.food-ordering.example/api/v2/branches?zipcode=" + zipcode + "&type=ZIPCODE&companyID=" + companyId;
        } else if (!queryType.equals("CITYPOLYGON") && !queryType.equals("POLYGON") && !queryType.equals("RADIUS_KILOMETRES") && !queryType.equals("RADIUS_MILES")) {
            url = "https://api.food-ordering.example/api/v2/branches?companyID=" + companyId;
        } else {
            url = "https://api.food-ordering.example/api/v2/branches?companyID=" + companyId;
        }
        url += "&excludeFields=taxes,promoCodeDiscountRules,reviews,branchIntegrations,paymentMethods,dayOpeningTimes,dateOpeningTimes,spreedly,paypal,stripe,braintree";
        return Arrays.asList(getRestTemplate("STORE_SEARCH").getForObject(url, Branch[].class));
    }

    public Collection<Branch> findBranches(String queryType, double latitude, double longitude, int companyId) throws Exception {
        String url;
        // Only CITYPOLYGON, POLYGON, RADIUS_KILOMETRES and RADIUS_MILES send the coordinates and
        // type. Any other type sends companyID alone and ignores latitude and longitude.
        if (!queryType.equals("CITYPOLYGON") && !queryType.equals("POLYGON") && !queryType.equals("RADIUS_KILOMETRES") && !queryType.equals("RADIUS_MILES")) {
            url = "https://api.food-ordering.example/api/v2/branches?companyID=" + companyId;
        } else {
            url = "https://api.food-ordering.example/api/v2/branches?latitude=" + latitude + "&longitude=" + longitude + "&type=" + queryType + "&companyID=" + companyId;
        }
        url += "&excludeFields=taxes,promoCodeDiscountRules,reviews,branchIntegrations,paymentMethods,dayOpeningTimes,dateOpeningTimes,spreedly,paypal,stripe,braintree";
        return Arrays.asList(getRestTemplate().getForObject(url, Branch[].class));
    }

    public Collection<Branch> findBranches(Integer companyID, String queryType, String cuisines, String city, String area, LatLng latLng) throws Exception {
        String url = null;

        // With latLng, the coordinates are put ahead of the city, area, type and cuisine query;
        // without it the same query goes out without coordinates. Null strings are concatenated as
        // the text null.
        if (latLng != null)
            url = "https://api.food-ordering.example/api/v2/branches?" + "latitude=" + latLng.latitude + "&longitude=" +latLng.longitude + "&city="+ city + "&area="+ area + "&type=" + queryType + "&companyID=" + companyID + "&cuisinetype=" + cuisines;
        else {
            url = "https://api.food-ordering.example/api/v2/branches?city=" + city + "&area=" + area + "&type=" + queryType + "&companyID=" + companyID + "&cuisinetype=" + cuisines;
        }
        url += "&excludeFields=taxes,promoCodeDiscountRules,reviews,branchIntegrations,paymentMethods,dayOpeningTimes,dateOpeningTimes,spreedly,paypal,stripe,braintree";

        return Arrays.asList(getRestTemplate("STORE_FILTERING").getForObject(url, Branch[].class));
    }

    public Collection<Branch> findBranches(Integer companyId, String name, String queryType, double latitude, double longitude) throws Exception {
        // {name} is a URI template variable, filled in at the end by buildAndExpand.
        String url = "https://api.food-ordering.example/api/v2/branches?companyID=" + companyId + "&name={name}";

        url += "&type=" + queryType;

        // Coordinates are sent only when both are non-zero, so (51.5, 0.0) sends neither.
        if (latitude != 0 && longitude != 0) {
            url += "&latitude=" + latitude + "&longitude=" + longitude;
        }

        url += "&excludeFields=taxes,promoCodeDiscountRules,reviews,branchIntegrations,paymentMethods,dayOpeningTimes,dateOpeningTimes,spreedly,paypal,stripe,braintree";
        // Calling encode() before buildAndExpand encodes the expanded name as one value, so & or =
        // in a name is percent-encoded rather than read as a separator. For example, Fish & Chips
        // becomes Fish%20%26%20Chips.
        return Arrays.asList(getRestTemplate("STORE_FILTERING_BY_NAME").getForObject(UriComponentsBuilder.fromHttpUrl(url).encode().buildAndExpand(name).toUri(), Branch[].class));
    }

    /**
     * queryType is sent as the type parameter and active=1 is always added. Coordinates follow the
     * both-non-zero rule.
     */
    public Integer countBranches(Integer companyId, String queryType, double latitude, double longitude) throws Exception {
        // Unlike the list queries, no excludeFields and no tag are used, and the reply is read as
        // a single Integer.
        String url = "https://api.food-ordering.example/api/v2/branches/count?companyID=" + companyId + "&type=" + queryType;

        if (latitude != 0 && longitude != 0) {
            url += "&latitude=" + latitude + "&longitude=" + longitude;
        }
        url += "&active=1";
        return getRestTemplate().getForObject(url, Integer.class);
    }

    public Collection<Branch> findBranches(Integer companyId, Integer businessCategoryId, Collection<Integer> subCategoryIds, LatLng latLng, String queryType, String searchQuery) throws Exception {
        // As in the name search above, the {name} placeholder is later filled from searchQuery.
        String url = "https://api.food-ordering.example/api/v2/branches?companyID=" + companyId + "&name={name}";

        if (businessCategoryId != null) {
            url += "&businessCategoryID=" + businessCategoryId;
        }

        // A null or empty collection sends no sub-category filter.
        if (subCategoryIds != null && subCategoryIds.size() > 0) {
            StringBuilder id = new StringBuilder();
            // Joins the IDs with commas in iteration order, so [3, 7, 9] gives
            // businessSubCategoryID=3,7,9.
            for (int i = 0; i < subCategoryIds.size(); i++) {
                if (i != 0) {
                    id.append("," + subCategoryIds.toArray()[i]);
                } else {
                    id.append(subCategoryIds.toArray()[i]);
                }
            }
            url += "&businessSubCategoryID=" + id;
        }

        // type is sent only together with coordinates; without latLng, queryType is ignored.
        if (latLng != null) {
            url += "&latitude=" + latLng.latitude + "&longitude=" + latLng.longitude + "&type=" + queryType;
        }

        url += "&excludeFields=taxes,promoCodeDiscountRules,reviews,branchIntegrations,paymentMethods,dayOpeningTimes,dateOpeningTimes,spreedly,paypal,stripe,braintree";

        // searchQuery fills {name} through the same encode-then-expand step used by the name
        // search.
        return Arrays.asList(getRestTemplate("STORE_FILTERING_BY_NAME").getForObject(UriComponentsBuilder.fromHttpUrl(url).encode().buildAndExpand(searchQuery).toUri(), Branch[].class));
    }
    
    public Collection<Branch> findBranchesByCompanyId(Integer companyId, String url) throws Exception {
        // The url argument only selects the field set and is then replaced. A value ending in
        // PORTAL, such as x/PORTAL, gives excludeFields=all, and anything else excludes a fixed
        // list. A null url throws NullPointerException.
        if(url.endsWith("PORTAL")){
            url = "https://api.food-ordering.example/api/v2/branches?companyID=" + companyId + "&excludeFields=all";
        }
        else {
            url = "https://api.food-ordering.example/api/v2/branches?companyID=" + companyId + "&excludeFields=dayopeningtimes,dateopeningtimes,promocodediscountrules,deliveryzones,branchintegrations,paypal,spreedly,stripe,braintree";
        }
        return Arrays.asList(getRestTemplate().getForObject(url, Branch[].class));
    }

    public Collection<Branch> findBranches(Integer companyId) throws Exception {
        // Asks for a single active, unarchived branch with limit=1 and offset=0.
        String url = "https://api.food-ordering.example/api/v2/branches?companyID=" + companyId + "&limit=1&offset=0&active=1&archive=0";
        return Arrays.asList(getRestTemplate().getForObject(url, Branch[].class));
    }

    /**
     * queryType is sent as the type value, and only when latLng is set. active=1&archive=0 is
     * always added. saveAppLog picks STORE_FILTERING over STORE_SEARCH.
     */
    public Collection<Branch> findBranches(Integer companyId, Integer businessCategoryId, Collection<Integer> subCategoryIds, LatLng latLng, String queryType, boolean saveAppLog) throws Exception {
        // Builds the same filter chain as the name search but without the {name} template, so the
        // plain concatenated string is requested.
        String url = "https://api.food-ordering.example/api/v2/branches?companyID=" + companyId;

        if (businessCategoryId != null) {
            url += "&businessCategoryID=" + businessCategoryId;
        }

        // Comma-joins sub-category IDs as above, so [4, 8] gives businessSubCategoryID=4,8.
        if (subCategoryIds != null && subCategoryIds.size() > 0) {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < subCategoryIds.size(); i++) {
                if (i != 0) {
                    id.append("," + subCategoryIds.toArray()[i]);
                } else {
                    id.append(subCategoryIds.toArray()[i]);
                }
            }
            url += "&businessSubCategoryID=" + id;
        }
        if (latLng != null) {
            url += "&latitude=" + latLng.latitude + "&longitude=" + latLng.longitude + "&type=" + queryType;
        }
        url += "&active=1&archive=0&excludeFields=taxes,promoCodeDiscountRules,reviews,branchIntegrations,paymentMethods,dayOpeningTimes,dateOpeningTimes,spreedly,paypal,stripe,braintree";

        return Arrays.asList(getRestTemplate(saveAppLog?"STORE_FILTERING":"STORE_SEARCH").getForObject(url, Branch[].class));
    }

}
