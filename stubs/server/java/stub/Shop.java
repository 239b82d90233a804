/*
 * Routes each request by host, then by the path segment after the version (the second segment is
 * never checked, so any version is accepted), to handlers that read and change one shared Store;
 * paths with no dedicated handler fall through to generic find, create, update and delete. Sign-in
 * and sign-up put a random token in tokens, mapped to the customer's numeric id, and password
 * change or account deletion look up the Authorization bearer value there, so those calls need a
 * sign-in in the same process first. The constructor sets each pre-order slot's date to today in
 * its branch's zone plus _daysAhead, so the slots lie ahead of whatever day the server starts. The
 * discount and surcharge endpoints and order creation finish by calling total, which recomputes
 * total from the amounts written onto the order.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import stub.StubServer.Req;
import stub.StubServer.Res;

/**
 * Stand-in backend's ordering API (every /api/v1 and /api/v2 host) and Google's geocoder: generic
 * find / create / update / delete per collection, and the endpoints that compute (branch search by
 * distance and delivery zone, service status from opening times, postcode checks, sign-in,
 * password reset, discounts, surcharges, pre-order slots, transaction numbers).
 */
final class Shop {

    private static final Map<String, Pattern> POSTCODE = Map.of(
            "GB", Pattern.compile("^(GIR ?0AA|[A-Z]{1,2}[0-9][A-Z0-9]? ?[0-9][A-Z]{2})$"),
            "US", Pattern.compile("^[0-9]{5}(-[0-9]{4})?$"),
            "IE", Pattern.compile("^[A-Z][0-9][0-9W] ?[0-9AC-FHKNPRTV-Y]{4}$"),
            "CA", Pattern.compile("^[A-Z][0-9][A-Z] ?[0-9][A-Z][0-9]$"));

    /** Lists the branch view joins from other collections: field, collection, the child's field naming the branch. */
    private static final String[][] BRANCH_JOINS = {{"services", "services", "branchId"},
            {"dayOpeningTimes", "openingtimes", "branchId"}, {"paymentMethods", "paymentmethods", "branchId"},
            {"deliveryZones", "deliveryzones", "branchId"}, {"orderDiscountRules", "orderdiscountrules", "branchId"},
            {"promoCodeDiscountRules", "promocodediscountrules", "branchId"},
            {"businessSubCategories", "businesssubcategories", "branchIds"}};

    final Store store;
    final Map<String, Integer> tokens = new HashMap<>();

    Shop(Store store) {
        this.store = store;
        for (JsonObject slot : store.all("preordertimeslots")) {
            JsonObject branch = store.byId("branches", Store.str(slot, "branchId"));
            LocalDate day = LocalDate.now(zone(branch, null)).plusDays(Store.num(slot, "_daysAhead").longValue());
            slot.addProperty("date", day.toString());
        }
    }

    Res handle(Req r) {
        if (r.host.equals("maps.googleapis.com")) return geocode(r);
        if (r.host.equals("shop.example") && r.path.startsWith("/payments/")) {
            return Pay.html(200, "<html><body><p>" + (r.path.contains("success") ? "Payment complete" : "Payment not completed") + "</p></body></html>");
        }
        if (r.seg.length < 3 || !r.seg[0].equals("api")) return Res.error(404, "No such path: " + r.path);
        String[] s = Arrays.copyOfRange(r.seg, 2, r.seg.length);
        String c = s[0];
        String sub = s.length > 1 ? s[1] : "";
        switch (c) {
            case "branches":
                return branches(r, s);
            case "companies":
                return one(r, "companies", s);
            case "customers":
                return customers(r, s);
            case "customerpasswordresettokens":
                return resetToken(r);
            case "customerorders":
                return orders(r, s);
            case "postcodes":
                return postcode(r);
            case "openingtimes":
                if (sub.equals("serving-now")) return Res.ok(servingNow(r.json()));
                break;
            case "discounts":
                if (sub.equals("calculate-order-discount")) return Res.ok(orderDiscount(r.json()));
                if (sub.equals("calculate-promocode-discount")) return Res.ok(promoDiscount(r.json()));
                break;
            case "paymentmethodrules":
                if (sub.equals("charge-surcharge")) return Res.ok(surcharge(r.json()));
                break;
            case "preorderings":
                return preorders(r, sub);
            case "transactionsequences":
                return Res.ok(nextTransaction());
            case "reviews":
                if (sub.equals("count")) return Res.ok(store.filter(store.all("reviews"), r).size());
                if (r.is("POST", 3)) return review(r);
                break;
            case "geodatabase":
                return generic(r, Arrays.copyOfRange(s, 1, s.length));
            case "zipcodes2":
                if (r.is("GET", 3)) return Res.ok(store.find("zipcodes2", r, false).stream().map(z -> Store.str(z, "zipcode2")).collect(Collectors.toList()));
                break;
            case "deliveryzones":
                if (r.is("GET", 3)) return Res.ok(zones(r));
                break;
            default:
        }
        return generic(r, s);
    }

    /**
     * Plain collection of the seed (not the gateways' "_" ones): GET list or by id (404 when
     * missing or not matching the query), POST, PUT by body id, DELETE by id.
     */
    Res generic(Req r, String[] s) {
        String c = s[0];
        if (c.startsWith("_") || !store.data.containsKey(c)) return Res.error(404, "No such path: " + r.path);
        if (r.method.equals("GET") && s.length == 1) return Res.ok(store.find(c, r, false).stream().map(o -> view(c, o, r)).collect(Collectors.toList()));
        if (r.method.equals("GET") && s.length == 2) return one(r, c, s);
        if (r.method.equals("POST") && s.length == 1) return Res.ok(view(c, store.insert(c, unwrap(r.json())), null));
        if (r.method.equals("PUT") && s.length == 1) {
            JsonObject o = store.update(c, unwrap(r.json()));
            return o == null ? Res.error(404, c + " not found") : Res.ok(view(c, o, null));
        }
        if (r.method.equals("DELETE") && s.length == 2) return store.delete(c, s[1]) ? Res.ok("{}") : Res.error(404, c + " " + s[1] + " not found");
        return Res.error(404, "No such path: " + r.path);
    }

    Res one(Req r, String c, String[] s) {
        JsonObject o = s.length == 2 ? store.byId(c, s[1]) : null;
        if (o == null || store.filter(List.of(o), r).isEmpty()) return Res.error(404, c + " " + (s.length > 1 ? s[1] : "") + " not found");
        return Res.ok(view(c, o, r));
    }

    /** A create / update body wrapped in a request object ({"service": {...}}) is taken out of it. */
    static JsonObject unwrap(JsonObject body) {
        if (body.size() == 1) {
            JsonElement inner = body.entrySet().iterator().next().getValue();
            if (inner.isJsonObject()) return inner.getAsJsonObject();
        }
        return body;
    }

    JsonObject view(String c, JsonObject o, Req r) {
        if (c.equals("branches")) return branchView(o, r, null, null);
        if (c.equals("services")) return serviceView(o, r == null ? null : r.q("timeZone"));
        JsonObject v = Store.out(o, null);
        if (c.equals("companies")) v.add("businessCategories", Store.array(store.where("businesscategories", "companyId", Store.str(o, "id"))));
        return Store.out(v, r);
    }

    // ---- branches

    Res branches(Req r, String[] s) {
        if (r.method.equals("GET") && s.length == 1 || s.length == 2 && (s[1].equals("search") || s[1].equals("count"))) {
            List<Object[]> found = searchBranches(r);
            if (s.length == 2 && s[1].equals("count")) return Res.ok(found.size());
            return Res.ok(Store.page(found.stream().map(f -> branchView((JsonObject) f[0], r, (JsonObject) f[1], (Double) f[2]))
                    .collect(Collectors.toList()), r));
        }
        if (r.method.equals("GET") && s.length == 3 && s[2].equals("services")) {
            return Res.ok(store.where("services", "branchId", s[1]).stream().map(x -> serviceView(x, null)).collect(Collectors.toList()));
        }
        if (r.method.equals("GET") && s.length == 2) return one(r, "branches", s);
        return generic(r, s);
    }

    /**
     * Branches matching the query. With a geographic type (RADIUS_MILES, RADIUS_KILOMETRES, POLYGON,
     * CITYPOLYGON) and a point: unarchived branches with a delivery zone covering the point, nearest
     * first; ZIPCODE / ZIPCODE2 / CITYAREA: a zone serving that postcode or place; each as {branch, zone, km}.
     */
    List<Object[]> searchBranches(Req r) {
        List<JsonObject> list = store.filter(store.all("branches"), r);
        String category = r.q("businessCategoryID");
        String subs = r.q("businessSubCategoryID");
        String cuisines = r.q("cuisinetype");
        list.removeIf(b -> category != null && subCategories(b).stream().noneMatch(x -> Store.same(Store.get(x, "businessCategoryId"), category))
                || subs != null && subCategories(b).stream().noneMatch(x -> Store.matches(x.get("id"), subs, false))
                || cuisines != null && Arrays.stream(cuisines.split(",")).noneMatch(cu -> hasCuisine(b, cu.trim())));
        String type = r.q("type") == null ? "" : r.q("type");
        List<Object[]> out = new ArrayList<>();
        for (JsonObject b : list) {
            JsonObject zone = null;
            Double km = null;
            if (r.q("latitude") != null && r.q("longitude") != null && type.matches("RADIUS_MILES|RADIUS_KILOMETRES|POLYGON|CITYPOLYGON")) {
                if (Store.bool(b, "archive")) continue;
                double lat = Double.parseDouble(r.q("latitude"));
                double lng = Double.parseDouble(r.q("longitude"));
                for (JsonObject z : store.where("deliveryzones", "branchId", Store.str(b, "id"))) {
                    if (covers(z, b, lat, lng)) {
                        zone = z;
                        break;
                    }
                }
                if (zone == null) continue;
                km = distanceKm(Store.num(b, "latitude").doubleValue(), Store.num(b, "longitude").doubleValue(), lat, lng);
            } else if (type.matches("ZIPCODE|ZIPCODE2|CITYAREA")) {
                for (JsonObject z : store.where("deliveryzones", "branchId", Store.str(b, "id"))) {
                    if (zone == null && serves(z, type, r)) zone = z;
                }
                if (zone == null) continue;
            }
            out.add(new Object[]{b, zone, km});
        }
        out.sort(Comparator.comparingDouble(f -> f[2] == null ? 0 : (Double) f[2]));
        return out;
    }

    /** ZIPCODE: the zone's district is the postcode's outward code; ZIPCODE2: the postcode starts with the zone's sector; CITYAREA: same city (and area when given). */
    static boolean serves(JsonObject zone, String type, Req r) {
        if (type.equals("CITYAREA")) {
            return r.q("city") != null && Store.str(zone, "city").equalsIgnoreCase(r.q("city"))
                    && (r.q("area") == null || Store.str(zone, "area").equalsIgnoreCase(r.q("area")));
        }
        String code = r.q(type.toLowerCase()) == null ? "" : r.q(type.toLowerCase()).replaceAll("\\s", "").toUpperCase();
        String own = Store.str(zone, type.toLowerCase()).replaceAll("\\s", "").toUpperCase();
        if (own.isEmpty() || code.isEmpty()) return false;
        return type.equals("ZIPCODE2") ? code.startsWith(own) : own.equals(code.length() > 4 ? code.substring(0, code.length() - 3) : code);
    }

    static boolean hasCuisine(JsonObject branch, String cuisine) {
        JsonElement list = Store.get(branch, "cuisineTypes");
        if (list == null || !list.isJsonArray()) return false;
        for (JsonElement e : list.getAsJsonArray()) {
            if (Store.str(e.getAsJsonObject(), "name").equalsIgnoreCase(cuisine) || Store.str(e.getAsJsonObject(), "id").equals(cuisine)) return true;
        }
        return false;
    }

    List<JsonObject> subCategories(JsonObject branch) {
        return store.where("businesssubcategories", "branchIds", Store.str(branch, "id"));
    }

    boolean covers(JsonObject zone, JsonObject branch, double lat, double lng) {
        String type = Store.str(zone, "type");
        if (type.startsWith("RADIUS")) {
            double km = Store.num(zone, "radius").doubleValue() * (type.equals("RADIUS_MILES") ? 1.609344 : 1);
            return distanceKm(Store.num(branch, "latitude").doubleValue(), Store.num(branch, "longitude").doubleValue(), lat, lng) <= km;
        }
        JsonElement poly = Store.get(zone, "polygon");
        if (poly == null || !poly.isJsonArray()) return false;
        JsonArray p = poly.getAsJsonArray();
        boolean in = false;
        for (int i = 0, j = p.size() - 1; i < p.size(); j = i++) {
            double yi = p.get(i).getAsJsonArray().get(0).getAsDouble(), xi = p.get(i).getAsJsonArray().get(1).getAsDouble();
            double yj = p.get(j).getAsJsonArray().get(0).getAsDouble(), xj = p.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The branch with its services (status computed now), opening times, payment methods, zones,
     * discount rules and sub-categories, and locationMetaDatas: deliveryFee / minDeliveryAmount of
     * the zone that matched (else its first zone), reviewCount / averageReviewScore, distance.
     */
    JsonObject branchView(JsonObject b, Req r, JsonObject zone, Double km) {
        JsonObject v = Store.out(b, null);
        String id = Store.str(b, "id");
        for (String[] j : BRANCH_JOINS) {
            List<JsonObject> children = store.where(j[1], j[2], id);
            if (j[0].startsWith("orderDiscount") || j[0].startsWith("promoCode")) children.removeIf(x -> !Store.bool(x, "active") || Store.bool(x, "archive"));
            v.add(j[0], Store.array(children.stream().map(x -> j[1].equals("services") ? serviceView(x, null) : Store.out(x, null)).collect(Collectors.toList())));
        }
        List<JsonObject> zones = store.where("deliveryzones", "branchId", id);
        if (zone == null && !zones.isEmpty()) zone = zones.get(0);
        List<JsonObject> reviews = store.where("reviews", "branchId", id);
        JsonArray meta = new JsonArray();
        if (zone != null && Store.num(zone, "deliveryFee").signum() > 0) meta.add(meta("deliveryFee", Store.str(zone, "deliveryFee")));
        if (zone != null && Store.num(zone, "minDeliveryAmount").signum() > 0) meta.add(meta("minDeliveryAmount", Store.str(zone, "minDeliveryAmount")));
        meta.add(meta("reviewCount", String.valueOf(reviews.size())));
        if (!reviews.isEmpty()) {
            BigDecimal sum = reviews.stream().map(x -> Store.num(x, "score")).reduce(BigDecimal.ZERO, BigDecimal::add);
            meta.add(meta("averageReviewScore", sum.divide(BigDecimal.valueOf(reviews.size()), 1, RoundingMode.HALF_UP).toPlainString()));
        }
        if (km != null) meta.add(meta("distance", BigDecimal.valueOf(km).setScale(2, RoundingMode.HALF_UP).toPlainString()));
        v.add("locationMetaDatas", meta);
        v.addProperty("hasReviews", !reviews.isEmpty());
        return Store.out(v, r);
    }

    static JsonObject meta(String name, String value) {
        JsonObject m = new JsonObject();
        m.addProperty("paramName", name);
        m.addProperty("paramValue", value);
        return m;
    }

    // ---- services and opening times

    /**
     * The service with its status now: OFFLINE when its branch is offline, OPEN inside an opening
     * period, else PRE-ORDER when it takes orders for later, else CLOSED.
     */
    JsonObject serviceView(JsonObject service, String timeZone) {
        JsonObject v = Store.out(service, null);
        JsonObject branch = store.byId("branches", Store.str(service, "branchId"));
        String status = "CLOSED";
        if (branch != null && Store.bool(branch, "offline")) status = "OFFLINE";
        else if (branch != null && Store.bool(service, "active")) {
            if (openNow(branch, Store.str(service, "orderType"), zone(branch, timeZone), 0)) status = "OPEN";
            else if (Store.bool(service, "preOrder")) status = "PRE-ORDER";
        }
        v.addProperty("status", status);
        return v;
    }

    static ZoneId zone(JsonObject branch, String timeZone) {
        String id = timeZone != null ? timeZone : branch == null ? "" : Store.str(branch, "timeZoneId");
        return id.isEmpty() ? ZoneId.of("Europe/London") : ZoneId.of(id);
    }

    /**
     * True when now (in the zone) lies in one of the branch's opening periods for the order type
     * (an opening time without orderType serves every type) and the period lasts at least
     * minsBeforeClose longer. closeTime 24:00 ends at midnight; a closeTime before openTime ends the next day.
     */
    boolean openNow(JsonObject branch, String orderType, ZoneId zone, int minsBeforeClose) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        for (JsonObject t : store.where("openingtimes", "branchId", Store.str(branch, "id"))) {
            String type = Store.str(t, "orderType");
            if (!type.isEmpty() && !type.equalsIgnoreCase(orderType)) continue;
            DayOfWeek day = DayOfWeek.valueOf(Store.str(t, "dayOfWeek").toUpperCase());
            LocalTime open = LocalTime.parse(Store.str(t, "openTime"));
            String closeText = Store.str(t, "closeTime");
            for (int back = 0; back <= 1; back++) {
                LocalDate date = now.toLocalDate().minusDays(back);
                if (date.getDayOfWeek() != day) continue;
                ZonedDateTime start = date.atTime(open).atZone(zone);
                ZonedDateTime end = closeText.equals("24:00") ? date.plusDays(1).atStartOfDay(zone)
                        : LocalTime.parse(closeText).isAfter(open) ? date.atTime(LocalTime.parse(closeText)).atZone(zone)
                        : date.plusDays(1).atTime(LocalTime.parse(closeText)).atZone(zone);
                if (!now.isBefore(start) && now.plusMinutes(minsBeforeClose).isBefore(end)) return true;
            }
        }
        return false;
    }

    /** Serving now: the branch is active, online and unarchived, has an active service of the type and is open for at least minsBeforeClose more minutes. */
    boolean servingNow(JsonObject body) {
        JsonObject branch = store.byId("branches", Store.str(body, "branchId"));
        if (branch == null || !Store.bool(branch, "active") || Store.bool(branch, "offline") || Store.bool(branch, "archive")) return false;
        String type = Store.str(body, "orderType");
        boolean hasService = store.where("services", "branchId", Store.str(branch, "id")).stream()
                .anyMatch(x -> Store.bool(x, "active") && Store.str(x, "orderType").equalsIgnoreCase(type));
        String tz = Store.str(body, "timeZoneId");
        return hasService && openNow(branch, type, zone(branch, tz.isEmpty() ? null : tz), Store.num(body, "minsBeforeClose").intValue());
    }

    // ---- postcodes and geocoding

    /** Validates a full postcode by the country's format (any non-blank text for countries without one). */
    Res postcode(Req r) {
        String code = r.q("postCode") == null ? "" : r.q("postCode").trim().toUpperCase();
        String country = r.q("countryCode") == null ? "GB" : r.q("countryCode").toUpperCase();
        Pattern p = POSTCODE.get(country);
        boolean ok = !code.isEmpty() && (p == null || p.matcher(code).matches());
        JsonObject o = new JsonObject();
        o.addProperty("successful", ok);
        o.addProperty("message", ok ? "Valid postcode" : "Not a full postcode for " + country);
        return Res.ok(o);
    }

    /** Google geocode JSON for a postcode of the postcodes table (REQUEST_DENIED without a key, ZERO_RESULTS when unknown). */
    Res geocode(Req r) {
        JsonObject o = new JsonObject();
        o.add("results", new JsonArray());
        // Only the presence of a key is checked, so any value passes; Google also answers
        // REQUEST_DENIED for a key it does not accept.
        if (r.q("key") == null) {
            o.addProperty("error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
            o.addProperty("status", "REQUEST_DENIED");
            return Res.ok(o);
        }
        String address = r.q("address") == null ? "" : r.q("address").replaceAll("\\s", "").toUpperCase();
        String components = r.q("components") == null ? "" : r.q("components");
        // Only the country filter in components is applied; Google also honours other component
        // filters such as postal_code, route and locality, and these are ignored here.
        String country = components.matches(".*country:[A-Za-z]{2}.*") ? components.replaceAll(".*country:([A-Za-z]{2}).*", "$1").toUpperCase() : null;
        // An address is found only when, ignoring spaces and case, it equals a postcode in the
        // _postcodes table; Google also geocodes streets, places and partial addresses, which give
        // ZERO_RESULTS here.
        for (JsonObject pc : store.all("_postcodes")) {
            if (!Store.str(pc, "postcode").replaceAll("\\s", "").equalsIgnoreCase(address)) continue;
            if (country != null && !Store.str(pc, "country").equalsIgnoreCase(country)) continue;
            JsonArray parts = new JsonArray();
            parts.add(component(Store.str(pc, "postcode"), Store.str(pc, "postcode"), "postal_code"));
            if (!Store.str(pc, "street").isEmpty()) parts.add(component(Store.str(pc, "street"), Store.str(pc, "street"), "route"));
            parts.add(component(Store.str(pc, "town"), Store.str(pc, "town"), "postal_town"));
            String countryName = new Locale("", Store.str(pc, "country")).getDisplayCountry(Locale.ENGLISH);
            parts.add(component(countryName, Store.str(pc, "country"), "country"));
            JsonObject location = new JsonObject();
            location.add("lat", Store.get(pc, "latitude"));
            location.add("lng", Store.get(pc, "longitude"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            // Every result is marked APPROXIMATE, whereas Google reports ROOFTOP,
            // RANGE_INTERPOLATED or GEOMETRIC_CENTER, depending on how precise the match is.
            geometry.addProperty("location_type", "APPROXIMATE");
            JsonObject result = new JsonObject();
            result.add("address_components", parts);
            result.addProperty("formatted_address", (Store.str(pc, "street").isEmpty() ? "" : Store.str(pc, "street") + ", ")
                    + Store.str(pc, "town") + " " + Store.str(pc, "postcode") + ", " + countryName);
            result.add("geometry", geometry);
            // The place_id is built from the normalised address, so the same postcode always gives
            // the same id; Google returns opaque identifiers instead.
            result.addProperty("place_id", "pc_" + address);
            JsonArray types = new JsonArray();
            types.add("postal_code");
            result.add("types", types);
            o.getAsJsonArray("results").add(result);
        }
        o.addProperty("status", o.getAsJsonArray("results").size() > 0 ? "OK" : "ZERO_RESULTS");
        return Res.ok(o);
    }

    static JsonObject component(String longName, String shortName, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        if (type.equals("country")) types.add("political");
        c.add("types", types);
        return c;
    }

    List<JsonObject> zones(Req r) {
        List<JsonObject> list = store.find("deliveryzones", r, false);
        if (r.q("latitude") != null && r.q("longitude") != null) {
            list.removeIf(z -> !covers(z, store.byId("branches", Store.str(z, "branchId")),
                    Double.parseDouble(r.q("latitude")), Double.parseDouble(r.q("longitude"))));
        }
        return list;
    }

    // ---- customers

    Res customers(Req r, String[] s) {
        String sub = s.length > 1 ? s[1] : "";
        if (r.method.equals("POST") && (sub.equals("authenticate") || sub.equals("temporary_token"))) {
            JsonObject body = r.json();
            JsonObject c = customerByEmail(Store.str(body, "userName"), Store.str(body, "companyId"));
            if (c == null || !Store.str(c, "_password").equals(Store.str(body, "password"))) return Res.error(401, "Wrong email or password");
            return Res.ok(Store.out(c, null)).header("U-Token", token(c));
        }
        if (r.is("POST", 3)) {
            JsonObject body = r.json();
            if (Store.str(body, "email").isEmpty() || Store.str(body, "password").isEmpty()) return Res.error(400, "email and password are required");
            if (customerByEmail(Store.str(body, "email"), Store.str(body, "companyId")) != null) return Res.error(409, "A customer with this email already exists");
            body.add("_password", body.remove("password"));
            JsonObject c = store.insert("customers", body);
            return Res.ok(Store.out(c, null)).header("U-Token", token(c));
        }
        if (r.method.equals("GET") && sub.equals("count")) return Res.ok(store.filter(store.all("customers"), r).size());
        if (r.method.equals("PUT") && s.length == 1) {
            JsonObject body = r.json();
            body.remove("password");
            body.remove("_password");
            JsonObject c = store.update("customers", body);
            return c == null ? Res.error(404, "customer not found") : Res.ok(Store.out(c, null));
        }
        if ((r.method.equals("PATCH") || r.method.equals("DELETE")) && s.length == 1) {
            JsonObject body = r.json();
            String auth = r.header("Authorization") == null ? "" : r.header("Authorization").replaceFirst("^Bearer ", "");
            Integer owner = tokens.get(auth);
            JsonObject c = store.byId("customers", Store.str(body, "customerId"));
            if (c == null) return Res.error(404, "customer not found");
            if (owner == null || !Store.same(c.get("id"), String.valueOf(owner))) return Res.error(401, "Not signed in as this customer");
            String given = Store.str(body, r.method.equals("PATCH") ? "oldPassword" : "password");
            if (!Store.str(c, "_password").equals(given)) return Res.error(401, "Wrong password");
            if (r.method.equals("DELETE")) {
                store.delete("customers", Store.str(c, "id"));
                tokens.values().removeIf(v -> v.equals(owner));
                return Res.ok("{}");
            }
            if (Store.str(body, "newPassword").isEmpty()) return Res.error(400, "newPassword is required");
            c.add("_password", body.get("newPassword"));
            return Res.ok("{}");
        }
        return generic(r, s);
    }

    JsonObject customerByEmail(String email, String companyId) {
        for (JsonObject c : store.all("customers")) {
            if (Store.str(c, "email").equalsIgnoreCase(email.trim()) && (companyId.isEmpty() || Store.same(Store.get(c, "companyId"), companyId))) return c;
        }
        return null;
    }

    String token(JsonObject customer) {
        String t = "ut_" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, customer.get("id").getAsInt());
        return t;
    }

    /** A reset token for a customer of the company with that email; 404 for any other email. */
    Res resetToken(Req r) {
        JsonObject body = r.json();
        JsonObject c = customerByEmail(Store.str(body, "email"), Store.str(body, "companyId"));
        if (c == null) return Res.error(404, "No customer with this email");
        JsonObject t = new JsonObject();
        t.add("customerId", c.get("id"));
        t.add("email", c.get("email"));
        t.add("companyId", c.get("companyId"));
        t.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        t.addProperty("expiryDate", ZonedDateTime.now().plusDays(1).toOffsetDateTime().toString());
        return Res.ok(Store.out(store.insert("customerpasswordresettokens", t), null));
    }

    // ---- orders

    Res orders(Req r, String[] s) {
        if (r.is("POST", 3)) {
            JsonObject body = r.json();
            JsonObject o = store.update("customerorders", body);
            if (o == null) {
                body.remove("id");
                if (Store.str(body, "transId").isEmpty()) body.addProperty("transId", Store.str(nextTransaction(), "transId"));
                if (Store.str(body, "orderDate").isEmpty()) body.addProperty("orderDate", ZonedDateTime.now().toOffsetDateTime().toString());
                if (Store.str(body, "orderStatus").isEmpty()) body.addProperty("orderStatus", "PENDING");
                if (Store.get(body, "subTotal") == null) body.addProperty("subTotal", itemsTotal(body));
                total(body);
                o = store.insert("customerorders", body);
            }
            return Res.ok(Store.out(o, null));
        }
        if (r.is("GET", 3)) {
            List<JsonObject> list = store.find("customerorders", r, true);
            String from = r.q("fromDate"), to = r.q("toDate");
            list.removeIf(o -> from != null && Store.str(o, "orderDate").compareTo(from) < 0 || to != null && Store.str(o, "orderDate").compareTo(to) > 0);
            return Res.ok(list.stream().map(o -> Store.out(o, r)).collect(Collectors.toList()));
        }
        return generic(r, s);
    }

    static BigDecimal itemsTotal(JsonObject order) {
        BigDecimal sum = BigDecimal.ZERO;
        JsonElement items = Store.get(order, "orderItems");
        if (items != null && items.isJsonArray()) {
            for (JsonElement e : items.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                BigDecimal unit = Store.num(item, "price");
                JsonElement options = Store.get(item, "orderItemOptions");
                if (options != null && options.isJsonArray()) {
                    for (JsonElement oe : options.getAsJsonArray()) unit = unit.add(Store.num(oe.getAsJsonObject(), "price"));
                }
                sum = sum.add(unit.multiply(Store.get(item, "quantity") == null ? BigDecimal.ONE : Store.num(item, "quantity")));
            }
        }
        return sum;
    }

    /** total = subTotal - discount - promoCodeDiscount + deliveryFee + surcharge, never below 0. */
    static JsonObject total(JsonObject co) {
        BigDecimal t = Store.num(co, "subTotal").subtract(Store.num(co, "discount")).subtract(Store.num(co, "promoCodeDiscount"))
                .add(Store.num(co, "deliveryFee")).add(Store.num(co, "surcharge"));
        co.addProperty("total", t.max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP));
        return co;
    }

    static BigDecimal subTotal(JsonObject co) {
        if (Store.get(co, "subTotal") == null || Store.get(co, "subTotal").isJsonNull()) co.addProperty("subTotal", itemsTotal(co));
        return Store.num(co, "subTotal");
    }

    /** Best active order discount rule of the branch for the order type whose minimum (subTotal) the order reaches: its percentage of the subtotal. */
    JsonObject orderDiscount(JsonObject co) {
        BigDecimal sub = subTotal(co);
        BigDecimal best = BigDecimal.ZERO;
        JsonElement bestId = null;
        for (JsonObject rule : store.where("orderdiscountrules", "branchId", Store.str(co, "branchId"))) {
            if (!Store.bool(rule, "active") || Store.bool(rule, "archive") || !Store.str(rule, "orderType").equalsIgnoreCase(Store.str(co, "orderType"))) continue;
            if (sub.compareTo(Store.num(rule, "subTotal")) < 0) continue;
            BigDecimal d = sub.multiply(Store.num(rule, "discount")).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            if (d.compareTo(best) > 0) {
                best = d;
                bestId = rule.get("id");
            }
        }
        co.addProperty("discount", best);
        co.add("orderDiscountRuleId", bestId);
        return total(co);
    }

    /**
     * The promo code's rule (this branch's or company-wide, active, minimum subtotal reached, used
     * fewer than maxUsesPerCustomer times by this customer): PERCENTAGE of the subtotal or a FIXED amount.
     */
    JsonObject promoDiscount(JsonObject co) {
        BigDecimal sub = subTotal(co);
        String code = Store.str(co, "promoCode");
        BigDecimal amount = BigDecimal.ZERO;
        JsonElement ruleId = null;
        for (JsonObject rule : store.all("promocodediscountrules")) {
            if (code.isEmpty() || !Store.str(rule, "promoCode").equalsIgnoreCase(code) || !Store.bool(rule, "active") || Store.bool(rule, "archive")) continue;
            if (Store.get(rule, "branchId") != null && !Store.same(rule.get("branchId"), Store.str(co, "branchId"))) continue;
            if (sub.compareTo(Store.num(rule, "minSubTotal")) < 0) continue;
            long used = store.where("promocodediscountruletransactions", "promoCodeDiscountRuleId", Store.str(rule, "id")).stream()
                    .filter(t -> Store.same(Store.get(t, "customerId"), Store.str(co, "customerId"))).count();
            if (Store.get(rule, "maxUsesPerCustomer") != null && used >= Store.num(rule, "maxUsesPerCustomer").longValue()) continue;
            amount = Store.str(rule, "discountType").equalsIgnoreCase("FIXED") ? Store.num(rule, "discount").min(sub)
                    : sub.multiply(Store.num(rule, "discount")).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            ruleId = rule.get("id");
            break;
        }
        co.addProperty("promoCodeDiscount", amount);
        co.add("promoCodeDiscountRuleId", ruleId);
        return total(co);
    }

    /** The payment method's active surcharge rules: a FIXED amount or a PERCENTAGE of the subtotal. */
    JsonObject surcharge(JsonObject body) {
        JsonObject co = Store.obj(body, "customerOrder");
        JsonObject pm = Store.obj(body, "paymentMethod");
        BigDecimal sub = subTotal(co);
        BigDecimal charge = BigDecimal.ZERO;
        for (JsonObject rule : store.where("paymentmethodrules", "paymentMethodId", Store.str(pm, "id"))) {
            if (!Store.bool(rule, "active")) continue;
            charge = charge.add(Store.str(rule, "surchargeType").equalsIgnoreCase("FIXED") ? Store.num(rule, "surcharge")
                    : sub.multiply(Store.num(rule, "surcharge")).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
        }
        co.addProperty("surcharge", charge.setScale(2, RoundingMode.HALF_UP));
        return total(co);
    }

    /** The next transaction number: the sequence rises by one on every call. */
    JsonObject nextTransaction() {
        JsonObject seq = store.all("transactionsequences").get(0);
        long next = Store.num(seq, "sequence").longValue() + 1;
        seq.addProperty("sequence", next);
        seq.addProperty("transId", Store.str(seq, "prefix") + next);
        return Store.out(seq, null);
    }

    // ---- pre-ordering

    /**
     * GET: the branch's slots for the order type grouped by date, each with what is left of its
     * capacity; book: holds a place when one is left (or already held by the customer); confirm: a
     * held place is confirmed, else one is booked and confirmed when left; a full slot is refused (false).
     */
    Res preorders(Req r, String sub) {
        if (r.method.equals("GET") && sub.isEmpty()) {
            Map<String, JsonArray> byDate = new LinkedHashMap<>();
            store.filter(store.all("preordertimeslots"), r).stream().sorted(Comparator.comparing(x -> Store.str(x, "date") + Store.str(x, "startTime")))
                    .forEach(x -> byDate.computeIfAbsent(Store.str(x, "date"), d -> new JsonArray()).add(slotView(x)));
            List<JsonObject> sessions = new ArrayList<>();
            byDate.forEach((date, slots) -> {
                JsonObject session = new JsonObject();
                session.addProperty("branchId", r.q("branchID") == null ? null : Integer.valueOf(r.q("branchID")));
                session.addProperty("orderType", r.q("orderType"));
                session.addProperty("date", date);
                session.add("preOrderTimeSlots", slots);
                sessions.add(session);
            });
            return Res.ok(sessions);
        }
        if (r.method.equals("POST") && (sub.equals("bookpreordertimeslot") || sub.equals("confirmpreordertimeslot"))) {
            JsonObject body = r.json();
            JsonObject given = Store.obj(body, "preOrderTimeSlot");
            JsonObject slot = store.byId("preordertimeslots", Store.str(given, "id"));
            if (slot == null) return Res.error(404, "No such pre-order time slot");
            String customer = Store.str(body, "customerId").isEmpty() ? "guest-" + UUID.randomUUID() : Store.str(body, "customerId");
            JsonArray booked = slot.has("_booked") ? slot.getAsJsonArray("_booked") : new JsonArray();
            JsonArray confirmed = slot.has("_confirmed") ? slot.getAsJsonArray("_confirmed") : new JsonArray();
            slot.add("_booked", booked);
            slot.add("_confirmed", confirmed);
            if (!has(booked, customer)) {
                if (booked.size() >= Store.num(slot, "capacity").intValue()) return Res.ok(false);
                booked.add(customer);
            }
            if (sub.startsWith("confirm") && !has(confirmed, customer)) confirmed.add(customer);
            return Res.ok(true);
        }
        return Res.error(404, "No such path: " + r.path);
    }

    static boolean has(JsonArray list, String value) {
        for (JsonElement e : list) if (e.getAsString().equals(value)) return true;
        return false;
    }

    JsonObject slotView(JsonObject slot) {
        JsonObject v = Store.out(slot, null);
        int left = Store.num(slot, "capacity").intValue() - (slot.has("_booked") ? slot.getAsJsonArray("_booked").size() : 0);
        v.addProperty("available", left > 0);
        v.addProperty("remaining", Math.max(left, 0));
        return v;
    }

    // ---- reviews

    /** A review needs a rating from 1 to 5; it is stamped with its date. */
    Res review(Req r) {
        JsonObject body = r.json();
        int score = Store.num(body, "score").intValue();
        if (score < 1 || score > 5) return Res.error(400, "score must be 1 to 5");
        if (Store.str(body, "reviewDate").isEmpty()) body.addProperty("reviewDate", LocalDate.now().toString());
        body.remove("id");
        return Res.ok(Store.out(store.insert("reviews", body), null));
    }
}
