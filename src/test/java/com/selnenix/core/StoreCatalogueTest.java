/*
 * Checks lookups of branches, menus, products, options, categories, geography and delivery zones
 * for company 189 against expected ids and names. ids maps a collection to one field in iteration
 * order, so expected lists check order too; same does this for branch ids. query builds a
 * MultiValueMap from alternating name and value arguments, and notFound expects a 404. MALL and
 * MANCHESTER are the starting points of the radius searches.
 */
package com.selnenix.core;

import com.google.android.gms.maps.model.LatLng;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.service.api.v1.GeoDatabaseService;
import com.selnenix.core.service.api.v2.AreaService;
import com.selnenix.core.service.api.v2.BranchService;
import com.selnenix.core.service.api.v2.BusinessCategoryService;
import com.selnenix.core.service.api.v2.BusinessSubCategoryService;
import com.selnenix.core.service.api.v2.CityService;
import com.selnenix.core.service.api.v2.CompanyService;
import com.selnenix.core.service.api.v2.DeliveryZoneService;
import com.selnenix.core.service.api.v2.MenuService;
import com.selnenix.core.service.api.v2.OptionService;
import com.selnenix.core.service.api.v2.ProductService;
import com.selnenix.core.util.GenericRestTemplate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.stream.Collectors;

import stub.StubServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** Branches, catalogue, geography, delivery zones. */
public class StoreCatalogueTest {
    private static final LatLng MALL = new LatLng(51.501009, -0.141588);
    private static final LatLng MANCHESTER = new LatLng(53.480845, -2.242476);

    @BeforeClass
    public static void start() throws Exception {
        StubServer.startShared();
    }

    private static <T> List<Object> ids(Collection<T> list, Function<T, Object> id) {
        return list.stream().map(id).collect(Collectors.toList());
    }

    private static void same(List<Integer> expected, Collection<Branch> found) {
        assertEquals(expected, ids(found, Branch::getId));
    }

    /**
     * kv must have an even length; an odd count throws ArrayIndexOutOfBoundsException at kv[i +
     * 1].
     */
    private static MultiValueMap<String, String> query(String... kv) {
        MultiValueMap<String, String> m = new LinkedMultiValueMap<>();
        for (int i = 0; i < kv.length; i += 2) m.add(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * fail throws an AssertionError, which the catch doesn't take, so a call that returns normally
     * fails the test. Any other client error fails at the status check.
     */
    private static void notFound(Callable<?> call) throws Exception {
        try {
            call.call();
            fail("expected 404");
        } catch (HttpClientErrorException e) {
            assertEquals(404, e.getRawStatusCode());
        }
    }

    @Test
    public void branchesByEveryQueryType() throws Exception {
        BranchService s = new BranchService();
        same(asList(201), s.findBranches("CITYAREA", null, null, "Manchester", "Northern Quarter", 189, 10, 0));
        same(asList(103), s.findBranches("ZIPCODE", "EC2R 8AH", null, null, null, 189, 10, 0));
        same(asList(101), s.findBranches("ZIPCODE2", null, "SW1A 1AA", null, null, 189, 10, 0));
        // ANY with the trailing arguments 2 and 1 returns exactly 102 and 103.
        same(asList(102, 103), s.findBranches("ANY", null, null, null, null, 189, 2, 1));
        Collection<Branch> page = s.findBranches("RADIUS_MILES", null, null, null, null, 189, 1, 0);
        // A radius page from this overload carries no payment methods.
        assertNull(page.iterator().next().getPaymentMethods());
        same(asList(102), s.findBranches("ZIPCODE2", null, "WC2N 5DU", null, null, 189));
        same(asList(101), s.findBranches("ZIPCODE", "SW1A", null, null, null, 189));
        same(asList(101, 102, 103, 104), s.findBranches("CITYAREA", null, null, "London", null, 189));

        Collection<Branch> near = s.findBranches("RADIUS_MILES", MALL.latitude, MALL.longitude, 189);
        // Expected in this order around the Mall. The first branch, 101, has "distance" metadata
        // of "0.56".
        same(asList(101, 104, 102), near);
        same(asList(201), s.findBranches("RADIUS_KILOMETRES", MANCHESTER.latitude, MANCHESTER.longitude, 189));
        assertEquals(3, (int) s.countBranches(189, "RADIUS_MILES", MALL.latitude, MALL.longitude));
        // (0, 0) counts 5 branches, against 3 near the Mall.
        assertEquals(5, (int) s.countBranches(189, "RADIUS_MILES", 0, 0));
        assertEquals("0.56", near.iterator().next().getLocationMetaDatas().stream().filter(m -> m.getParamName().equals("distance")).findFirst().get().getParamValue());

        same(asList(102), s.findBranches(189, "RADIUS_MILES", "Vegan", null, null, MALL));
        same(asList(101, 103), s.findBranches(189, "CITYAREA", "American", "London", null, null));
        same(asList(102), s.findBranches(189, "Covent", "RADIUS_MILES", 0, 0));
        same(asList(201), s.findBranches(189, "Evnelia", "RADIUS_MILES", MANCHESTER.latitude, MANCHESTER.longitude));
        // A name containing "&" must find nothing, both in the radius search and in the name
        // search below.
        same(asList(), s.findBranches(189, "Soho & Mayfair", "RADIUS_MILES", 0, 0));
        same(asList(), s.findBranches(189, null, null, null, null, "Soho & Mayfair"));
        same(asList(102), s.findBranches(189, 1, asList(13), null, null, ""));
        same(asList(101), s.findBranches(189, 1, asList(12, 13), MALL, "RADIUS_MILES", "Westminster"));
        same(asList(201), s.findBranches(189, 2, null, MANCHESTER, "RADIUS_MILES", true));
        same(asList(101, 102, 103, 201), s.findBranches(189, 1, asList(11, 12, 13), null, null, false));
        same(asList(101), s.findBranches(189));
        same(asList(101, 102), s.findBranches(true, query("companyID", "189", "offline", "0", "limit", "2")));
        same(asList(103), s.findBranches(query("name", "City")));
        // The PORTAL listing carries no services.
        assertNull(s.findBranchesByCompanyId(189, "PORTAL").iterator().next().getServices());
    }

    @Test
    public void catalogue() throws Exception {
        assertEquals(2, new CompanyService().findById(189).getBusinessCategories().size());
        MenuService menus = new MenuService();
        assertEquals("All Day Menu", menus.findMenuByID(801, "", 0).getName());
        // Menu 802 isn't found by id, yet the listing with last argument 0 returns it, while 1
        // returns 801.
        notFound(() -> menus.findMenuByID(802, null, null));
        assertEquals(asList(801), ids(menus.findMenus(0, 10, 189, 101, null, 1), m -> m.getId()));
        assertEquals(asList(802), ids(menus.findMenus(0, 10, 189, 101, null, 0), m -> m.getId()));
        ProductService products = new ProductService();
        assertEquals(0, new BigDecimal("10.5").compareTo(products.findProductByProductId(903).getPrice()));
        notFound(() -> products.findProductByProductId(905));
        // Products 901 and 902 are returned when the eighth argument is 1, and none when it is 0.
        assertEquals(asList(901, 902), ids(products.findProducts(true, 0, 10, 101, 801, 1, null, 1, 0, null), p -> p.getId()));
        assertEquals(asList(), ids(products.findProducts(true, 0, 10, 101, 801, 1, null, 0, 0, null), p -> p.getId()));
        // The search "Mar" at branch 101 finds only product 901.
        assertEquals(asList(901), ids(products.findProductsSearch(null, null, 101, null, 1, "Mar"), p -> p.getId()));
        OptionService options = new OptionService();
        assertEquals("Toppings", options.findOptionByID(1101).getOptionGroups().get(0).getName());
        notFound(() -> options.findOptionByID(1104));
        BusinessCategoryService categories = new BusinessCategoryService();
        assertEquals("Restaurants", categories.findBusinessCategories(1).getName());
        // "Groc" matches only category 2, and the map query for company 189 returns both
        // categories in order.
        assertEquals(asList(2), ids(categories.findBusinessCategories(189, "Groc"), c -> c.getId()));
        assertEquals(asList(1, 2), ids(categories.findBusinessCategories(query("companyID", "189")), c -> c.getId()));
        BusinessSubCategoryService subs = new BusinessSubCategoryService();
        assertEquals("Burgers", subs.findBusinessSubCategories(12).getName());
        assertEquals(asList(11, 13), ids(subs.findBusinessSubCategories(1, 102, null), c -> c.getId()));
        assertEquals(asList(21), ids(subs.findBusinessSubCategories(null, null, "bak"), c -> c.getId()));
        assertEquals(asList(21), ids(subs.findBusinessSubCategories(query("businessCategoryID", "2")), c -> c.getId()));
    }

    @Test
    public void geography() throws Exception {
        assertEquals(asList("Dublin"), ids(new CityService().getCitiesFromCountryAndCompany(2, 189), c -> c.getName()));
        assertEquals(asList("Westminster", "City of London", "Covent Garden"), ids(new AreaService().getAreasFromCompanyAndCity(189, 1), a -> a.getName()));
        GeoDatabaseService geo = new GeoDatabaseService();
        geo.setRestTemplate(new GenericRestTemplate().getRestTemplate());
        assertEquals("GB", geo.findCountryByID(1).getCode());
        assertEquals(asList("Ireland"), ids(geo.findCountries(query("code", "IE")), c -> c.getName()));
        assertEquals("Manchester", geo.findCityByID(2).getName());
        assertEquals(asList(1, 2), ids(geo.findCities(query("countryID", "1")), c -> c.getId()));
        assertEquals("Northern Quarter", geo.findAreaByID(4).getName());
        assertEquals(asList(4), ids(geo.findAreas(query("cityID", "2")), a -> a.getId()));
        assertEquals("M1", geo.findZipCodeByID(4).getZipcode());
        assertEquals(asList("SW1A", "EC2R", "WC2N"), ids(geo.findZipCodes(query("cityID", "1")), z -> z.getZipcode()));
        assertEquals("SW1A 2", geo.findZipCode2ByID(2).getZipcode2());
        // findZipCodes2 returns the zip code strings themselves, so no ids mapping is needed.
        assertEquals(asList("SW1A 1", "SW1A 2", "EC2R 8"), geo.findZipCodes2(query("cityID", "1")));
    }

    @Test
    public void deliveryZones() {
        DeliveryZoneService zones = new DeliveryZoneService();
        Function<DeliveryZone, Object> id = DeliveryZone::getId;
        // A point lookup by latitude and longitude strings returns zones 701, 702 and 704.
        assertEquals(asList(701, 702, 704), ids(zones.findDeliveryZones(null, null, null, null, null, "51.508039", "-0.128069",
                null, null, null, null, null, null, null, null, null), id));
        List<DeliveryZone> city = (List<DeliveryZone>) zones.findDeliveryZones(null, null, "RADIUS_MILES", null, "EC2R", null, null,
                "London", null, null, null, "", null, null, null, null);
        assertEquals(asList(703), ids(city, id));
        assertEquals(0, new BigDecimal("3").compareTo(city.get(0).getDeliveryFee()));
        // With paging 0 and 5, branch 201 has zone 705 only.
        assertEquals(asList(705), ids(zones.findDeliveryZones(0, 5, null, 201, null, null, null, null, null, null, null, null, null, null, null, null), id));
        // The last argument "WC2N 5" alone selects zone 702.
        assertEquals(asList(702), ids(zones.findDeliveryZones(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "WC2N 5"), id));
    }
}
