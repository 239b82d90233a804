/*
 * Wraps the v2 addresses endpoint: creating by POST, updating by PUT, deleting by id and listing
 * by customer page, each through the rest template inherited from GenericRestTemplate.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.Address;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;

public class AddressService extends GenericRestTemplate {
    public Address createAddress(Address address) {
        String url = "https://api.food-ordering.example/api/v2/addresses";
        return getRestTemplate().postForObject(url, address, Address.class);
    }

    public Integer deleteAddressByID(Integer addressID) throws Exception {
        String url = "https://api.food-ordering.example/api/v2/addresses/" + addressID;
        // Returns only the HTTP status code from the inherited requestDelete response, not an
        // address.
        return requestDelete(url).getStatusLine().getStatusCode();
    }

    public void updateAddress(Address address) {
        // The PUT targets the collection URL, with no id in the path.
        getRestTemplate().put("https://api.food-ordering.example/api/v2/addresses", address, Address.class);
    }

    public Collection<Address> findAddresses(Integer offset, Integer limit, Integer customerID) throws Exception {
        // Arguments are concatenated without encoding, so a null value is sent as the text null.
        String url = "https://api.food-ordering.example/api/v2/addresses?customerID="+customerID+"&limit="+limit+"&offset="+offset;
        return Arrays.asList(getRestTemplate().getForObject(url, Address[].class));
    }
}
