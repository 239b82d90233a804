/*
 * Reads business categories from the v2 businesscategories endpoint. It fetches one by id, or a
 * list filtered either by a caller-supplied parameter map or by company and name.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.BusinessCategory;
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

public class BusinessCategoryService extends GenericRestTemplate {
    public BusinessCategoryService() {
    }

    public BusinessCategory findBusinessCategories(Integer businessCategoryID) {
        // A null id is concatenated into the path as the text null.
        String url = "https://api.food-ordering.example/api/v2/businesscategories/" + businessCategoryID;
        return getRestTemplate().getForObject(url, BusinessCategory.class);
    }


    public List<BusinessCategory> findBusinessCategories(MultiValueMap<String, String> map) throws Exception {
        // The caller's map entries become the query parameters unchanged, and the URI goes through
        // CommonUtil.getDecodeUrl before the GET.
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl("https://api.food-ordering.example/api/v2/businesscategories").queryParams(map).build();
        return Arrays.asList(getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), BusinessCategory[].class));
    }

    public Collection<BusinessCategory> findBusinessCategories(Integer companyId, String title) throws Exception {
        StringBuilder url = new StringBuilder("https://api.food-ordering.example/api/v2/businesscategories");

        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

        // companyID is added only when given. name is added only when StringUtils.hasText finds a
        // non-whitespace character, so a null, empty or blank title sends no name filter.
        if (companyId != null) {
            parameters.add("companyID", String.valueOf(companyId));
        }

        if (StringUtils.hasText(title)) {
            parameters.add("name", title);
        }

        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(parameters).build();
        // When both filters are absent, the request goes to the bare endpoint with no query
        // string.
        return Arrays.asList(getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), BusinessCategory[].class));
    }
}
