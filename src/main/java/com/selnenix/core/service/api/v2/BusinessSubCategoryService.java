/*
 * Reads business sub-categories from the v2 businesssubcategories endpoint. It fetches one by id,
 * or a list filtered by a parameter map or by category, branch and name, following the same
 * pattern as the business category lookups.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.BusinessSubCategory;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class BusinessSubCategoryService extends GenericRestTemplate {
    public BusinessSubCategoryService() {
    }

    public BusinessSubCategory findBusinessSubCategories(Integer businessSubCategoryID) {
        String url = "https://api.food-ordering.example/api/v2/businesssubcategories/" + businessSubCategoryID;
        return getRestTemplate().getForObject(url, BusinessSubCategory.class);
    }

    public List<BusinessSubCategory> findBusinessSubCategories(MultiValueMap<String, String> map) {
        // Map entries are used as given. The built URI passes through CommonUtil.getDecodeUrl, and
        // the response array is wrapped as a fixed-size list.
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl("https://api.food-ordering.example/api/v2/businesssubcategories").queryParams(map).build();
        return Arrays.asList(getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), BusinessSubCategory[].class));
    }

    public Collection<BusinessSubCategory> findBusinessSubCategories(Integer businessCategoryID, Integer branchID, String title) {
        StringBuilder url = new StringBuilder("https://api.food-ordering.example/api/v2/businesssubcategories");

        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

        // Each filter is optional and is added in the order businessCategoryID, branchID, name;
        // LinkedMultiValueMap keeps that order in the query.
        if (businessCategoryID != null) {
            parameters.add("businessCategoryID", String.valueOf(businessCategoryID));
        }

        if (branchID != null) {
            parameters.add("branchID", String.valueOf(branchID));
        }

        // A blank title is dropped, because StringUtils.hasText rejects null, empty and
        // whitespace-only text; for example, a title of two spaces sends no name.
        if (StringUtils.hasText(title)) {
            parameters.add("name", title);
        }

        // With only branchID 12 set, the query is ?branchID=12.
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(parameters).build();
        return Arrays.asList(getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), BusinessSubCategory[].class));
    }
}
