/*
 * Remote client for service records, with lookup by ID, filtered and paged search, create, update
 * and delete against one REST resource. Create posts and update puts a request envelope holding
 * the service, and both return the object the server sends back. Every call uses the RestTemplate
 * set through the setter beforehand.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Service;
import com.selnenix.core.request.api.v1.CreateServiceRequest;
import com.selnenix.core.request.api.v1.UpdateServiceRequest;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ServiceService {

    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Service findServiceByID(Integer serviceID) {

        // The ID is appended to the resource path, so a null ID becomes the segment null.
        String requestURL = "https://api.shop.example/api/v1/services/" + serviceID;
        return restTemplate.getForObject(requestURL, Service.class);

    }

    public Collection<Service> findServices(Integer offset,
                                            Integer limit,
                                            Integer branchID,
                                            String orderType,
                                            String timeZone)
            throws Exception {

        StringBuilder sb = new StringBuilder("https://api.shop.example/api/v1/services");

        // Each filter is added only if non-null, so zero values still go out: offset=0 and
        // limit=20 yield ?offset=0&limit=20, in the order the checks run.
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

        if (offset!= null) {
            parameters.add("offset", String.valueOf(offset));
        }

        if (limit != null) {
            parameters.add("limit", String.valueOf(limit));
        }

        if (branchID != null) {
            parameters.add("branchID", String.valueOf(branchID));
        }

        if (orderType != null) {
            parameters.add("orderType", orderType);
        }

        if (timeZone != null) {
            parameters.add("timeZone", timeZone);
        }
        UriComponents uriComponents = UriComponentsBuilder
                .fromHttpUrl(sb.toString()).queryParams(parameters)
                .build();

        // The URI goes through CommonUtil.getDecodeUrl before the GET, and Arrays.asList gives a
        // fixed-size list backed by the response array.
        Service[] services = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), Service[].class);

        return Arrays.asList(services);

    }

    public Service createService(Service service) {

        // The service travels inside a CreateServiceRequest envelope as the POST body.
        CreateServiceRequest request = new CreateServiceRequest();
        request.setService(service);

        String createServiceURL = "https://api.shop.example/api/v1/services";
        return restTemplate.postForObject(createServiceURL, request, Service.class);

    }

    public Service updateService(Service service) {

        UpdateServiceRequest request = new UpdateServiceRequest();
        request.setService(service);
        // Update uses the same URL as create, with no ID in the path, so only the request body
        // carries the service.
        String updateServiceURL = "https://api.shop.example/api/v1/services";

        HttpEntity<UpdateServiceRequest> requestEntity = new HttpEntity<>(request);

        // RestTemplate.put returns nothing, so exchange with HttpMethod.PUT is used to read the
        // updated service from the response body.
        ResponseEntity<Service> response = restTemplate.exchange(updateServiceURL, HttpMethod.PUT,
                requestEntity, Service.class);
        return response.getBody();

    }

    public void deleteServiceByID(Integer serviceID) {

        String deleteServiceURL = "https://api.shop.example/api/v1/services/" + serviceID;
        // The DELETE sends no body, and nothing from the response is returned.
        restTemplate.delete(deleteServiceURL);

    }

}
