// Stand-in for the maker's API server: the station data the local replacement answers from.
package in.live.radiofm.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Countries, states, genres, languages and stations read once from stations.json. */
final class Catalog {
    /** Classpath resource, relative to this package: /in/live/radiofm/server/stations.json. */
    static final String RESOURCE = "stations.json";
    /** Fallback when the resource is not on the class path: the source file, from the repo root. */
    static final Path SOURCE_FILE = Path.of("stubs/server/in/live/radiofm/server/stations.json");

    record Country(String cc, String name, String levelOfState) {}

    record State(String id, String name, String cc) {}

    record Genre(String id, String name) {}

    record Language(String id, String code, String name, String cc, String colour) {}

    record Station(String id, String name, String genre, String region, String cc, String state,
                   String lc, boolean paid, boolean featured, boolean pls) {
        boolean hasGenre(String wanted) {
            for (String token : genre.split(",")) {
                if (token.trim().equalsIgnoreCase(wanted.trim())) {
                    return true;
                }
            }
            return false;
        }
    }

    final Map<String, Country> countries;
    final List<State> states;
    final List<Genre> genres;
    final List<Language> languages;
    final Map<String, Station> stations;

    private Catalog(Map<String, Object> root) {
        countries = index(read(root, "countries", m -> new Country(s(m, "cc"), s(m, "name"), s(m, "level_of_state"))), Country::cc);
        states = read(root, "states", m -> new State(s(m, "id"), s(m, "name"), s(m, "cc")));
        genres = read(root, "genres", m -> new Genre(s(m, "id"), s(m, "name")));
        languages = read(root, "languages", m -> new Language(s(m, "id"), s(m, "code"), s(m, "name"), s(m, "cc"), s(m, "colour")));
        stations = index(read(root, "stations", m -> new Station(s(m, "id"), s(m, "name"), s(m, "genre"), s(m, "region"),
                s(m, "cc"), s(m, "state"), s(m, "lc"), flag(m, "paid"), flag(m, "featured"), flag(m, "pls"))), Station::id);
    }

    static Catalog load() throws IOException {
        try (InputStream in = Catalog.class.getResourceAsStream(RESOURCE)) {
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : Files.readString(SOURCE_FILE);
            return new Catalog(Json.parseObject(text));
        }
    }

    List<Station> stations(Predicate<Station> filter) {
        return stations.values().stream().filter(filter).collect(Collectors.toList());
    }

    List<State> statesOf(String cc) {
        return states.stream().filter(st -> st.cc().equalsIgnoreCase(cc)).collect(Collectors.toList());
    }

    Country country(String cc) {
        return cc == null ? null : countries.get(cc.toUpperCase());
    }

    String countryName(String cc) {
        Country c = country(cc);
        return c == null ? "" : c.name();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> read(Map<String, Object> root, String key, Function<Map<String, Object>, T> make) {
        List<T> out = new ArrayList<>();
        for (Object item : (List<Object>) root.getOrDefault(key, List.of())) {
            out.add(make.apply((Map<String, Object>) item));
        }
        return out;
    }

    private static <T> Map<String, T> index(List<T> items, Function<T, String> key) {
        Map<String, T> map = new LinkedHashMap<>();
        items.forEach(item -> map.put(key.apply(item), item));
        return map;
    }

    private static String s(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static boolean flag(Map<String, Object> m, String key) {
        return Boolean.TRUE.equals(m.get(key));
    }
}
