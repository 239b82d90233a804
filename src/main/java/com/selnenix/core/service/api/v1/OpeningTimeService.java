/*
 * Asks the remote opening-times API whether a branch is serving right now for an order type. It
 * posts the query as a DTO and returns the server's Boolean answer.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.dto.IsBranchServingNowDTO;

import org.springframework.web.client.RestTemplate;

public class OpeningTimeService {

    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Boolean isBranchServingNow(Integer branchId,
                                      String orderType,
                                      Integer minsBeforeClose,
                                      String timeZoneId) throws Exception {

        // All four arguments, including minutes before closing and the time-zone ID, are copied
        // unchanged into the request body; none is validated here.
        IsBranchServingNowDTO model = new IsBranchServingNowDTO();
        model.setBranchId(branchId);
        model.setOrderType(orderType);
        model.setMinsBeforeClose (minsBeforeClose);
        model.setTimeZoneId(timeZoneId);

        String requestURL = "https://api.shop.example/api/v1/openingtimes/serving-now";
        return restTemplate.postForObject(requestURL, model, Boolean.class);

    }
}
