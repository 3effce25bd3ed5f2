// Stand-in for the maker's API server: the JSON endpoints, computed from the station data.
package in.live.radiofm.server;

import in.live.radiofm.server.Catalog.Country;
import in.live.radiofm.server.Catalog.Station;
import in.live.radiofm.server.Catalog.State;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Replies to the app's POST requests. Each endpoint is served at "/api/" + its api_* name without
 * the "api_" prefix. Replies always carry "success" (int) and "message".
 */
final class Api {
    static final int PAGE_SIZE = 10;
    static final int RECOMMENDED_MAX = 15;
    static final int TRENDING_MAX = 10;
    static final List<String> ENDPOINTS = List.of("home_list", "countries", "country_stations", "genres_list",
            "languages_list", "language_stations", "recommended", "genre_stations", "states", "states_station",
            "festive_stations", "search", "trending_searches", "station_info", "user_device_id", "station_logs");

    /** One logged search text: how often it was asked and when last. */
    private static final class Search {
        String text;
        int count;
        long last;
        boolean found;
    }

    private final Catalog data;
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> stationLogs = new CopyOnWriteArrayList<>();
    private final Map<String, Search> searches = new LinkedHashMap<>();
    private long searchClock;

    Api(Catalog data) {
        this.data = data;
    }

    /** The reply for an endpoint name, or null when the name is not one of {@link #ENDPOINTS}. */
    Map<String, Object> reply(String endpoint, Map<String, Object> in, String base) {
        return switch (endpoint) {
            case "home_list" -> home(in, base);
            case "countries" -> countries(base);
            case "country_stations" -> countryStations(in, base);
            case "genres_list" -> genres(base);
            case "languages_list" -> languages();
            case "language_stations" -> languageStations(in, base);
            case "recommended" -> recommended(in, base);
            case "genre_stations" -> genreStations(in, base);
            case "states" -> states(in, base);
            case "states_station" -> stateStations(in, base);
            case "festive_stations" -> festive(in, base);
            case "search" -> search(in, base);
            case "trending_searches" -> trending();
            case "station_info" -> stationInfo(in, base);
            case "user_device_id" -> registerDevice(in, base);
            case "station_logs" -> stationLog(in);
            default -> null;
        };
    }

    // Previews of countries, genres, languages, states and recommended stations.
    private Map<String, Object> home(Map<String, Object> in, String base) {
        String cc = str(in, "cc");
        List<State> states = statesOrAll(cc);
        Map<String, Object> r = result(1, "Home");
        r.put("state_data", map(states, st -> state(st, base)));
        r.put("country", map(data.countries.values(), c -> country(c, base)));
        r.put("genre", genreList(base));
        r.put("language_data", map(data.languages, this::language));
        r.put("data", map(recommendedFor(cc, null), s -> station(s, base)));
        return r;
    }

    private Map<String, Object> countries(String base) {
        Map<String, Object> r = result(1, data.countries.size() + " countries");
        r.put("data", map(data.countries.values(), c -> country(c, base)));
        return r;
    }

    private Map<String, Object> countryStations(Map<String, Object> in, String base) {
        int page = page(in);
        Country c = data.country(str(in, "c_code"));
        if (c == null) {
            return pagedFailure("Unknown or missing country c_code", page, "");
        }
        return pagedStations(data.stations(s -> s.cc().equals(c.cc())), page, c.name(), base);
    }

    private Map<String, Object> genres(String base) {
        Map<String, Object> r = result(1, data.genres.size() + " genres");
        r.put("genre", genreList(base));
        return r;
    }

    private Map<String, Object> languages() {
        Map<String, Object> r = result(1, data.languages.size() + " languages");
        r.put("data", map(data.languages, this::language));
        return r;
    }

    // Every station of the language on one page.
    private Map<String, Object> languageStations(Map<String, Object> in, String base) {
        String lc = str(in, "lc");
        if (lc == null || data.languages.stream().noneMatch(l -> l.code().equalsIgnoreCase(lc))) {
            return stationList(0, "Unknown or missing language lc", List.of(), base);
        }
        return stationList(1, "Stations in " + lc, data.stations(s -> s.lc().equalsIgnoreCase(lc)), base);
    }

    private Map<String, Object> recommended(Map<String, Object> in, String base) {
        return stationList(1, "Recommended", recommendedFor(str(in, "cc"), str(in, "lc")), base);
    }

    // The name matches any comma-separated genre token.
    private Map<String, Object> genreStations(Map<String, Object> in, String base) {
        String genre = str(in, "search");
        if (genre == null || genre.isBlank()) {
            return stationList(0, "Missing genre search", List.of(), base);
        }
        return stationList(1, "Genre " + genre, countryFirst(data.stations(s -> s.hasGenre(genre)), str(in, "cc")), base);
    }

    // A country without states gets the states home shows (the States heading opens this list).
    private Map<String, Object> states(Map<String, Object> in, String base) {
        int page = page(in);
        Country c = data.country(str(in, "cc"));
        List<State> states = c == null ? List.of() : statesOrAll(c.cc());
        if (states.isEmpty()) {
            return pagedFailure(c == null ? "Unknown or missing country cc" : c.name() + " has no states", page, List.of());
        }
        Map<String, Object> r = result(1, c.name() + " states");
        int total = pages(states.size());
        r.put("curentpage", page);
        r.put("totalpages", total);
        if (page > total) {
            r.put("message", "No more states");
        }
        r.put("data", map(slice(states, page), st -> state(st, base)));
        return r;
    }

    private Map<String, Object> stateStations(Map<String, Object> in, String base) {
        int page = page(in);
        String cc = str(in, "cc");
        String name = str(in, "state");
        State state = name == null || cc == null ? null : data.statesOf(cc).stream()
                .filter(st -> st.name().equalsIgnoreCase(name.trim())).findFirst().orElse(null);
        if (state == null) {
            return pagedFailure("Unknown or missing state", page, "");
        }
        return pagedStations(data.stations(s -> s.cc().equals(state.cc()) && s.state().equals(state.name())),
                page, state.name(), base);
    }

    private Map<String, Object> festive(Map<String, Object> in, String base) {
        return stationList(1, "Festive", countryFirst(data.stations(s -> s.hasGenre("Festive")), str(in, "cc")), base);
    }

    // Matches name, genre or country name; the text is logged for the trending searches.
    private Map<String, Object> search(Map<String, Object> in, String base) {
        String text = str(in, "search");
        if (text == null || text.isBlank()) {
            Map<String, Object> r = result(0, "Missing search text");
            r.put("data", List.of());
            return r;
        }
        String q = text.trim().toLowerCase();
        List<Station> found = data.stations(s -> s.name().toLowerCase().contains(q)
                || s.genre().toLowerCase().contains(q) || data.countryName(s.cc()).toLowerCase().contains(q));
        found.sort(Comparator.comparing(s -> !s.name().toLowerCase().contains(q)));
        logSearch(text.trim(), q, !found.isEmpty());
        Map<String, Object> r = result(1, found.size() + " results for " + text.trim());
        r.put("data", map(found, s -> station(s, base)));
        return r;
    }

    // The most searched texts that found something, most recent first on a tie.
    private Map<String, Object> trending() {
        List<Map<String, Object>> tags = new ArrayList<>();
        synchronized (searches) {
            searches.values().stream()
                    .filter(s -> s.found)
                    .sorted(Comparator.comparingInt((Search s) -> -s.count).thenComparingLong(s -> -s.last))
                    .limit(TRENDING_MAX)
                    .forEach(s -> tags.add(obj("search_text", s.text, "count", s.count)));
        }
        Map<String, Object> r = result(1, tags.isEmpty() ? "No searches yet" : "Trending searches");
        r.put("data", tags);
        return r;
    }

    private Map<String, Object> stationInfo(Map<String, Object> in, String base) {
        String id = str(in, "station_id");
        Station s = id == null ? null : data.stations.get(id.trim());
        if (s == null) {
            return result(0, "Unknown or missing station_id");
        }
        Map<String, Object> r = result(1, "Station " + s.id());
        r.put("data", station(s, base));
        return r;
    }

    // a_id is derived from the token, so it is the same for a device on every run.
    private Map<String, Object> registerDevice(Map<String, Object> in, String base) {
        String token = str(in, "device_token") == null ? "" : str(in, "device_token");
        String aId = devices.computeIfAbsent(token, t ->
                UUID.nameUUIDFromBytes(("radiofm-device:" + t).getBytes(StandardCharsets.UTF_8)).toString());
        Map<String, Object> r = result(1, "Device registered");
        r.put("a_id", aId);
        r.put("splash_data", station(splashStation(str(in, "cc")), base));
        return r;
    }

    private Map<String, Object> stationLog(Map<String, Object> in) {
        String id = str(in, "station_id");
        if (id == null || !data.stations.containsKey(id)) {
            return result(0, "Unknown or missing station_id");
        }
        stationLogs.add(obj("station_id", id, "a_id", str(in, "a_id"), "cc", str(in, "cc"), "lc", str(in, "lc"),
                "time", Media.now()));
        Map<String, Object> r = result(1, "Station log recorded");
        r.put("plays", stationLogs.stream().filter(l -> id.equals(l.get("station_id"))).count());
        return r;
    }

    /** Logged plays, newest last: station_id, a_id, cc, lc, time. */
    List<Map<String, Object>> stationLogs() {
        return List.copyOf(stationLogs);
    }

    /** Registered devices: device_token to a_id. */
    Map<String, String> devices() {
        return Map.copyOf(devices);
    }

    private void logSearch(String text, String key, boolean found) {
        synchronized (searches) {
            Search s = searches.computeIfAbsent(key, k -> new Search());
            s.text = text;
            s.found = found;
            s.count++;
            s.last = ++searchClock;
        }
    }

    /** Stations of the country (scored 2) or language (1), plus featured ones (1), best first. */
    private List<Station> recommendedFor(String cc, String lc) {
        Function<Station, Integer> score = s -> (s.cc().equalsIgnoreCase(cc == null ? "" : cc) ? 2 : 0)
                + (s.lc().equalsIgnoreCase(lc == null ? "" : lc) ? 1 : 0) + (s.featured() ? 1 : 0);
        return data.stations(s -> score.apply(s) > 0).stream()
                .sorted(Comparator.comparing(score).reversed())
                .limit(RECOMMENDED_MAX)
                .collect(Collectors.toList());
    }

    /** A free, direct-stream station of the device's country (featured first), else station "3". */
    private Station splashStation(String cc) {
        return data.stations(s -> !s.paid() && !s.pls() && s.cc().equalsIgnoreCase(cc == null ? "" : cc)).stream()
                .min(Comparator.comparing(s -> !s.featured()))
                .orElse(data.stations.getOrDefault("3", data.stations.values().iterator().next()));
    }

    private List<Station> countryFirst(List<Station> stations, String cc) {
        stations.sort(Comparator.comparing(s -> !s.cc().equalsIgnoreCase(cc == null ? "" : cc)));
        return stations;
    }

    /** The country's states, or else every state of the countries that have them. */
    private List<State> statesOrAll(String cc) {
        List<State> states = data.statesOf(cc);
        return states.isEmpty()
                ? data.states.stream().filter(st -> hasStates(data.country(st.cc()))).collect(Collectors.toList())
                : states;
    }

    private static boolean hasStates(Country c) {
        return c != null && ("1".equals(c.levelOfState()) || "2".equals(c.levelOfState()));
    }

    // --- reply shapes ---

    private static Map<String, Object> result(int success, String message) {
        return obj("success", success, "message", message);
    }

    /** A whole list: data is the station array, or "" when there is none (the app's empty view). */
    private Map<String, Object> stationList(int success, String message, List<Station> stations, String base) {
        Map<String, Object> r = result(success, stations.isEmpty() && success == 1 ? "No stations" : message);
        r.put("data", stations.isEmpty() ? "" : map(stations, s -> station(s, base)));
        return r;
    }

    /** One page: curentpage echoes the request; data is "" when nothing matches, [] past the end. */
    private Map<String, Object> pagedStations(List<Station> all, int page, String what, String base) {
        int total = pages(all.size());
        Map<String, Object> r = result(1, "Stations of " + what);
        r.put("curentpage", page);
        r.put("totalpages", total);
        if (all.isEmpty()) {
            r.put("message", "No stations in " + what);
            r.put("data", "");
        } else {
            if (page > total) {
                r.put("message", "No more stations in " + what);
            }
            r.put("data", map(slice(all, page), s -> station(s, base)));
        }
        return r;
    }

    private static Map<String, Object> pagedFailure(String message, int page, Object emptyData) {
        Map<String, Object> r = result(0, message);
        r.put("curentpage", page);
        r.put("totalpages", 0);
        r.put("data", emptyData);
        return r;
    }

    private static int pages(int count) {
        return (count + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private static <T> List<T> slice(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    Map<String, Object> station(Station s, String base) {
        return obj("st_id", s.id(), "id", s.id(), "name", s.name(), "image", base + "/img/station/" + s.id() + ".png",
                "genre", s.genre(), "region", s.region(), "st_link", streamLink(s, base),
                "country_name", data.countryName(s.cc()), "paid_station", s.paid() ? "Y" : "N",
                "subscribe_type", s.paid() ? "premium" : "free");
    }

    static String streamLink(Station s, String base) {
        return s.pls() ? base + "/pls/" + s.id() + ".pls" : base + "/stream/" + s.id();
    }

    private Map<String, Object> country(Country c, String base) {
        return obj("cc", c.cc(), "image", base + "/img/flag/" + c.cc() + ".png",
                "total_radio_stations", String.valueOf(data.stations(s -> s.cc().equals(c.cc())).size()),
                "c_name", c.name(), "level_of_state", c.levelOfState());
    }

    private static Map<String, Object> state(State st, String base) {
        return obj("id", st.id(), "state_name", st.name(), "cc_code", st.cc(), "image", base + "/img/state/" + st.id() + ".png");
    }

    private List<Map<String, Object>> genreList(String base) {
        return map(data.genres, g -> obj("id", g.id(), "name", g.name(), "genre_image", base + "/img/genre/" + g.id() + ".png"));
    }

    private Map<String, Object> language(Catalog.Language l) {
        return obj("id", l.id(), "iso_lc_code3", l.code(), "lc_full_name", l.name(), "country_code", l.cc(),
                "colour_code", l.colour());
    }

    private static <T> List<Map<String, Object>> map(Iterable<T> items, Function<T, Map<String, Object>> f) {
        List<Map<String, Object>> out = new ArrayList<>();
        items.forEach(item -> out.add(f.apply(item)));
        return out;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    // --- request values ---

    /** The value as a string (numbers without a fraction), or null when absent. */
    static String str(Map<String, Object> in, String key) {
        Object v = in.get(key);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v == null ? null : v.toString();
    }

    /** "curentpage" as int or string; 1 when absent, invalid or below 1. */
    static int page(Map<String, Object> in) {
        try {
            return Math.max(1, Integer.parseInt(String.valueOf(str(in, "curentpage")).trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
