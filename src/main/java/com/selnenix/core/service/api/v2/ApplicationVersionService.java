/*
 * Looks up application versions from the v2 applicationversions endpoint. Each non-null filter
 * becomes a query parameter, and the JSON array comes back as a fixed-size list.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.ApplicationVersion;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationVersionService extends GenericRestTemplate{

    public Collection<ApplicationVersion> findApplicationVersions(Integer applicationVersionType, String applicationId, Integer isForceUpdate, Integer offset, Integer limit){
        StringBuilder url = new StringBuilder( "https://api.food-ordering.example/api/v2/applicationversions");
        
        // LinkedMultiValueMap keeps insertion order, so parameters appear in the URL in the order
        // they are added below.
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        
        // Every filter is optional and a null argument leaves its parameter out entirely. For
        // example, type 1 and limit 10 with the rest null give ?applicationVersionType=1&limit=10.
        if(applicationVersionType != null){
            parameters.add("applicationVersionType", String.valueOf(applicationVersionType));
        }
        
        if(applicationId != null){
            parameters.add("applicationId", applicationId);
        }
        
        if(isForceUpdate != null){
            parameters.add("isForceUpdate", String.valueOf(isForceUpdate));
        }
        
        if(offset != null){
            parameters.add("offset", String.valueOf(offset));
        }
        
        if(limit != null){
            parameters.add("limit", String.valueOf(limit));
        }
        
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(parameters).build();
        // The built URI goes through CommonUtil.getDecodeUrl before the GET. Arrays.asList wraps
        // the response array in a list that cannot grow or shrink.
        return Arrays.asList(getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), ApplicationVersion[].class));
    }

}
