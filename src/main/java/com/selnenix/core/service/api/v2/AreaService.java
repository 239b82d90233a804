/*
 * Fetches the areas for a company within a city from the v2 geodatabase endpoint and returns them
 * as a fixed-size list.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.Area;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;

public class AreaService extends GenericRestTemplate {
    public AreaService() {
    }

    public Collection<Area> getAreasFromCompanyAndCity(int companyID, int cityID) throws Exception {
        // Both IDs are primitive ints, so they are always present in the query.
        String url = "https://api.food-ordering.example/api/v2/geodatabase/areas?companyID=" + companyID + "&cityID=" + cityID;
        return Arrays.asList(getRestTemplate().getForObject(url, Area[].class));
    }
}
