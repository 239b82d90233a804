package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in backend's in-memory store: one list of JSON records per collection, seeded from
 * stub/seed.json. Fields starting with "_" are kept here and never sent out; collections starting
 * with "_" are the gateways' own and are not served as plain collections.
 */
final class Store {

    /** Query parameters that steer a search rather than name a field. */
    static final Set<String> STEERING = new HashSet<>(Arrays.asList("nocache", "offset", "limit", "excludefields",
            "orderbycolumn", "order", "type", "latitude", "longitude", "language", "startswith", "fromdate", "todate",
            "timezone", "cuisinetype"));

    final Map<String, List<JsonObject>> data = new LinkedHashMap<>();

    Store() throws Exception {
        try (Reader in = new InputStreamReader(Store.class.getClassLoader().getResourceAsStream("stub/seed.json"), StandardCharsets.UTF_8)) {
            JsonParser.parseReader(in).getAsJsonObject().entrySet().stream().filter(e -> e.getValue().isJsonArray()).forEach(e -> {
                List<JsonObject> list = new ArrayList<>();
                e.getValue().getAsJsonArray().forEach(x -> list.add(x.getAsJsonObject()));
                data.put(e.getKey(), list);
            });
        }
    }

    List<JsonObject> all(String c) {
        return data.computeIfAbsent(c, x -> new ArrayList<>());
    }

    JsonObject byId(String c, Object id) {
        for (JsonObject o : all(c)) if (o.has("id") && same(o.get("id"), String.valueOf(id))) return o;
        return null;
    }

    List<JsonObject> where(String c, String field, Object value) {
        return all(c).stream().filter(o -> matches(get(o, field), String.valueOf(value), false)).collect(Collectors.toList());
    }

    /** Adds the record, giving it the next numeric id when it has none. */
    JsonObject insert(String c, JsonObject o) {
        if (!o.has("id") || o.get("id").isJsonNull()) {
            long max = 0;
            for (JsonObject x : all(c)) {
                if (x.has("id") && x.get("id").isJsonPrimitive() && x.get("id").getAsJsonPrimitive().isNumber())
                    max = Math.max(max, x.get("id").getAsLong());
            }
            o.addProperty("id", max + 1);
        }
        all(c).add(o);
        return o;
    }

    /** Copies the given non-null fields onto the stored record with the same id; null when there is none. */
    JsonObject update(String c, JsonObject o) {
        JsonObject old = o.has("id") ? byId(c, o.get("id").getAsString()) : null;
        if (old == null) return null;
        o.entrySet().forEach(e -> {
            if (!e.getValue().isJsonNull()) old.add(e.getKey(), e.getValue());
        });
        return old;
    }

    boolean delete(String c, Object id) {
        JsonObject o = byId(c, id);
        return o != null && all(c).remove(o);
    }

    /**
     * Records of the collection matching every query parameter that names one of its fields
     * (compared without regard to case, branchID also finding a list branchIds; "name" matches a
     * part of the name, "startsWith" its start),
     * sorted by orderByColumn / order (else by id, newest first when newestFirst) and paged by
     * offset / limit.
     */
    List<JsonObject> find(String c, StubServer.Req r, boolean newestFirst) {
        List<JsonObject> out = filter(all(c), r);
        String column = r.q("orderByColumn") == null ? "id" : r.q("orderByColumn");
        boolean desc = r.q("order") == null ? newestFirst : r.q("order").equalsIgnoreCase("DESC");
        Comparator<JsonObject> cmp = Comparator.comparing(o -> key(get(o, column)));
        out.sort(desc ? cmp.reversed() : cmp);
        return page(out, r);
    }

    List<JsonObject> filter(List<JsonObject> records, StubServer.Req r) {
        Set<String> fields = new HashSet<>();
        for (JsonObject o : records) o.keySet().forEach(k -> fields.add(k.toLowerCase()));
        List<JsonObject> out = new ArrayList<>(records);
        r.query.forEach((k, v) -> {
            String want = r.q(k);
            String lk = k.toLowerCase();
            String field = fields.contains(lk) ? lk : fields.contains(lk + "s") ? lk + "s" : null;
            if (want == null || STEERING.contains(lk) || field == null) return;
            out.removeIf(o -> !matches(get(o, field), want, lk.equals("name")));
        });
        String start = r.q("startsWith");
        if (start != null) out.removeIf(o -> !str(o, "name").toLowerCase().startsWith(start.toLowerCase()));
        return out;
    }

    static List<JsonObject> page(List<JsonObject> list, StubServer.Req r) {
        int offset = r.q("offset") == null ? 0 : Integer.parseInt(r.q("offset"));
        int limit = r.q("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(r.q("limit"));
        return list.stream().skip(offset).limit(limit).collect(Collectors.toList());
    }

    /** A field value against a query value: any of a comma-separated list, inside arrays, 1/0 for booleans. */
    static boolean matches(JsonElement v, String want, boolean part) {
        if (v == null || v.isJsonNull()) return false;
        if (want.contains(",")) {
            for (String w : want.split(",")) if (matches(v, w.trim(), part)) return true;
            return false;
        }
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) if (matches(e.isJsonObject() ? e.getAsJsonObject().get("id") : e, want, part)) return true;
            return false;
        }
        if (v.isJsonObject()) return matches(v.getAsJsonObject().get("id"), want, part);
        if (part) return v.getAsString().toLowerCase().contains(want.toLowerCase());
        return same(v, want);
    }

    static boolean same(JsonElement v, String want) {
        if (v == null || !v.isJsonPrimitive()) return false;
        JsonPrimitive p = v.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean() == (want.equals("1") || want.equalsIgnoreCase("true"));
        if (p.isNumber()) {
            try {
                return p.getAsBigDecimal().compareTo(new BigDecimal(want)) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return p.getAsString().equalsIgnoreCase(want);
    }

    private static String key(JsonElement v) {
        if (v == null || !v.isJsonPrimitive()) return "";
        JsonPrimitive p = v.getAsJsonPrimitive();
        return p.isNumber() ? String.format("%030.6f", p.getAsDouble()) : p.getAsString();
    }

    /** A field looked up without regard to case (branchID finds branchId). */
    static JsonElement get(JsonObject o, String field) {
        if (o.has(field)) return o.get(field);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getKey().equalsIgnoreCase(field)) return e.getValue();
        return null;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = get(o, field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static BigDecimal num(JsonObject o, String field) {
        JsonElement e = get(o, field);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? BigDecimal.ZERO : e.getAsBigDecimal();
    }

    static boolean bool(JsonObject o, String field) {
        JsonElement e = get(o, field);
        return e != null && !e.isJsonNull() && (e.getAsString().equals("1") || e.getAsString().equalsIgnoreCase("true"));
    }

    static JsonObject obj(JsonObject o, String field) {
        JsonElement e = get(o, field);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A copy for sending: "_" fields dropped, then the fields named by excludeFields ("all": every list and object). */
    static JsonObject out(JsonObject o, StubServer.Req r) {
        JsonObject copy = o.deepCopy();
        copy.keySet().removeIf(k -> k.startsWith("_"));
        String ex = r == null ? null : r.q("excludeFields");
        if (ex != null) {
            Set<String> names = Arrays.stream(ex.split(",")).map(s -> s.trim().toLowerCase()).collect(Collectors.toSet());
            copy.entrySet().removeIf(e -> names.contains(e.getKey().toLowerCase())
                    || names.contains("all") && (e.getValue().isJsonArray() || e.getValue().isJsonObject()));
        }
        return copy;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
