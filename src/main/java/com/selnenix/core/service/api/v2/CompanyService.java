/*
 * Fetches a single company by id from the v2 companies endpoint and reads the response body into a
 * Company.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.Company;
import com.selnenix.core.util.GenericRestTemplate;

public class CompanyService extends GenericRestTemplate {

    public CompanyService() {

    }

    public Company findById(Integer companyId) {
        String url = "https://api.food-ordering.example/api/v2/companies/"+companyId;
        return getRestTemplate().getForObject(url, Company.class);
    }

}
