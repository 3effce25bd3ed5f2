package in.live.radiofm.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowLog;

/**
 * The AdMob loads the stand-ins wrote to the log (tag "Ads") in this test, e.g.
 * "App open ad load AdRequest{AdMobAdapter={npa=1}}: no fill".
 */
public final class AdLoads {
    private static final Pattern LOAD = Pattern.compile("(.*) load (AdRequest\\{.*\\}): no fill");
    private static final Map<String, String> KINDS = Map.of("App open ad", "open",
            "Interstitial ad", "interstitial", "Banner ad", "banner", "Native ad", "native");

    private AdLoads() {
    }

    /** "open", "interstitial", "banner" or "native", in the order the app asked. */
    public static List<String> kinds() {
        List<String> kinds = new ArrayList<>();
        for (Matcher load : loads()) kinds.add(KINDS.get(load.group(1)));
        return kinds;
    }

    /** The requests, in the same order, e.g. "AdRequest{AdMobAdapter={npa=1}}". */
    public static List<String> requests() {
        List<String> requests = new ArrayList<>();
        for (Matcher load : loads()) requests.add(load.group(2));
        return requests;
    }

    /** The npa value a request carries, or null. */
    public static String npa(String request) {
        Matcher npa = Pattern.compile("npa=([^,}]*)").matcher(request);
        return npa.find() ? npa.group(1) : null;
    }

    public static void clear() {
        ShadowLog.clear();
    }

    private static List<Matcher> loads() {
        List<Matcher> loads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            Matcher load = LOAD.matcher(item.msg);
            if (load.matches()) loads.add(load);
        }
        return loads;
    }
}
