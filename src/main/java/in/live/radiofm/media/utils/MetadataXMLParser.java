package in.live.radiofm.media.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pulls song title, genre and bitrate out of text wrapped in SHOUTCastMetadata or ContextMetadata
 * tags and returns them keyed by SONG_TITLE, GENRE and BITRATE.
 */
public class MetadataXMLParser {

    public static final int SONG_TITLE = 1101;
    public static final int BITRATE = 1104;
    public static final int GENRE = 1105;
    /**
     * A context line looks like "key = value". The key is letters and dashes, and the value runs
     * to the end of the line.
     */
    private static final String CONTEXT_META_PATTERN = "^([a-zA-Z-]+) = (.*)";
    private static final int TYPE_SC = 2210;
    private static final int TYPE_CONTEXT = 2211;
    /**
     * A title part looks like StreamTitle='text'. The value stops before the closing quote at the
     * end of the part, so a quote inside the text stays.
     */
    private static final String SC_PATTERN_META_TITLE = "^([a-zA-Z]+)='(.*?)'?$";
    /**
     * An icy part looks like "icy-br: 128". The key allows letters, digits and dashes.
     */
    private static final String SC_PATTERN_META_ICY = "^([a-z-A-Z0-9]+): (.*)";

    /**
     * The numeric-type argument is not used, so this behaves the same as the one-argument form.
     * Returns null for null input, for input without either tag, or on any exception.
     */
    public static Map<Integer, String> getDataFromXML(String well_formed_xml, int useMetadataNumericType) {
        try {
            if (well_formed_xml.contains("<SHOUTCastMetadata>")) {
                int _SC_OPEN_TAG_INDEX = well_formed_xml.indexOf("<SHOUTCastMetadata>"); // Gives starting index of tag(opening) in XML string
                int _SC_CLOSE_TAG_INDEX = well_formed_xml.indexOf("</SHOUTCastMetadata>"); // Gives starting index of tag(closing) in XML string
                // Extract actual inner content for parsing after SHOUTCastMetadata tags.
                String mTitle = well_formed_xml.substring(_SC_OPEN_TAG_INDEX + "<SHOUTCastMetadata>".length(), _SC_CLOSE_TAG_INDEX);
                // Remove any additional spaces from before and after the string content
                mTitle = mTitle.trim();
                // Return metadata parsed from string
                return generateMetadata(parsingSCMetadata(mTitle), TYPE_SC);
            } else if (well_formed_xml.contains("<ContextMetadata>")) {
                int _CTX_OPEN_TAG_INDEX = well_formed_xml.indexOf("<ContextMetadata>"); // Gives starting index of tag(opening) in XML string
                int _CTX_CLOSE_TAG_INDEX = well_formed_xml.indexOf("</ContextMetadata>"); // Gives starting index of tag(closing) in XML string
                // Extract actual inner content for parsing after ContextMetadata tags.
                String mTitle = well_formed_xml.substring(_CTX_OPEN_TAG_INDEX + "<ContextMetadata>".length(), _CTX_CLOSE_TAG_INDEX);
                // Remove any additional spaces from before and after the string content
                mTitle = mTitle.trim();
                // Return metadata parsed from string
                return generateMetadata(parsingContextMetadata(mTitle), TYPE_CONTEXT);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Map<Integer, String> getDataFromXML(String well_formed_xml) {
        try {
            if (well_formed_xml.contains("<SHOUTCastMetadata>")) {

                int _SC_OPEN_TAG_INDEX = well_formed_xml.indexOf("<SHOUTCastMetadata>"); // Gives starting index of tag(opening) in XML string
                int _SC_CLOSE_TAG_INDEX = well_formed_xml.indexOf("</SHOUTCastMetadata>"); // Gives starting index of tag(closing) in XML string
                // Extract actual inner content for parsing after SHOUTCastMetadata tags.
                String mTitle = well_formed_xml.substring(_SC_OPEN_TAG_INDEX + "<SHOUTCastMetadata>".length(), _SC_CLOSE_TAG_INDEX);
                // Remove any additional spaces from before and after the string content
                mTitle = mTitle.trim();
                // Return metadata parsed from string
                return generateMetadata(parsingSCMetadata(mTitle), TYPE_SC);
            } else if (well_formed_xml.contains("<ContextMetadata>")) {
                int _CTX_OPEN_TAG_INDEX = well_formed_xml.indexOf("<ContextMetadata>"); // Gives starting index of tag(opening) in XML string
                int _CTX_CLOSE_TAG_INDEX = well_formed_xml.indexOf("</ContextMetadata>"); // Gives starting index of tag(closing) in XML string
                // Extract actual inner content for parsing after ContextMetadata tags.
                String mTitle = well_formed_xml.substring(_CTX_OPEN_TAG_INDEX + "<ContextMetadata>".length(), _CTX_CLOSE_TAG_INDEX);
                // Remove any additional spaces from before and after the string content
                mTitle = mTitle.trim();
                // Return metadata parsed from string
                return generateMetadata(parsingContextMetadata(mTitle), TYPE_CONTEXT);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For SHOUTcast the keys map directly. For context metadata, title, artist and album are
     * joined with " - ", e.g. "Song - Band - LP". Absent parts are skipped, and the map is empty
     * when nothing matches.
     */
    private static Map<Integer, String> generateMetadata(Map<String, String> metadata, int type) {
        Map<Integer, String> retMeta = new HashMap<>();
        if (type == TYPE_SC) {
            if (metadata != null) {
                if (metadata.containsKey("StreamTitle")) {
                    Log.e("", "" + metadata.get("StreamTitle"));
                    retMeta.put(SONG_TITLE, metadata.get("StreamTitle"));
                }
                if (metadata.containsKey("icy-genre")) {
                    retMeta.put(GENRE, metadata.get("icy-genre"));
                }
                if (metadata.containsKey("icy-br")) {
                    retMeta.put(BITRATE, metadata.get("icy-br"));
                }
            }
            return retMeta;
        } else {
            if (metadata != null) {
                StringBuilder st = new StringBuilder();
                st.append("");
                if (metadata.containsKey("title")) {
                    st.append(metadata.get("title"));
                }
                if (metadata.containsKey("artist")) {
                    if (st.toString().length() > 0) {
                        st.append(" - " + metadata.get("artist"));
                    } else {
                        st.append(metadata.get("artist"));
                    }
                }
                if (metadata.containsKey("album")) {
                    if (st.toString().length() > 0) {
                        st.append(" - " + metadata.get("album"));
                    } else {
                        st.append(metadata.get("album"));
                    }
                }
                if (!TextUtils.isEmpty(st.toString().trim())) {
                    retMeta.put(SONG_TITLE, st.toString());
                }
                if (metadata.containsKey("genre")) {
                    retMeta.put(GENRE, metadata.get("genre"));
                }
            }
            return retMeta;
        }
    }

    public static Map<String, String> parsingContextMetadata(String well_formed_audio_data) {
        Map<String, String> retMeta = new HashMap<>();
        try {
            BufferedReader bufReader = new BufferedReader(new StringReader(well_formed_audio_data));
            String line;
            while ((line = bufReader.readLine()) != null) {
                // Each line is trimmed and matched on its own. When a key repeats, the last value
                // wins.
                Pattern c_pattern = Pattern.compile(CONTEXT_META_PATTERN);
                Matcher match = c_pattern.matcher(line.trim());
                if (match.find()) {
                    String key = match.group(1);
                    String value = match.group(2);
                    if (!TextUtils.isEmpty(key)) {
                        if (!TextUtils.isEmpty(value)) {
                            retMeta.put(key.trim(), value.trim());
                        } else {
                            retMeta.put(key, "");
                        }
                    } else {
                        String fullPattern = String.valueOf(match.group(0));
                        if (TextUtils.isEmpty(fullPattern)) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (retMeta.containsKey("")) {

        }
        return retMeta;
    }

    public static Map<String, String> parsingSCMetadata(String well_formed_audio_data) {
        Map<String, String> retMeta = new HashMap<>();
        try {
            BufferedReader bufReader = new BufferedReader(new StringReader(well_formed_audio_data));
            String line;
            while ((line = bufReader.readLine()) != null) {
                // Split value by ';'
                String[] splitStr = line.split(";");
                // Pattern to match ICY headers
                Pattern p_pattern = Pattern.compile(SC_PATTERN_META_ICY);
                // Pattern to match Title
                Pattern c_pattern = Pattern.compile(SC_PATTERN_META_TITLE);

                Matcher match;
                for (int i = 0; i < splitStr.length; i++) {
                    String currTag = splitStr[i].trim();
                    // Parts that start with icy- use the header pattern. All other parts must use
                    // the quoted key='value' form.
                    if (currTag.startsWith("icy-")) {
                        match = p_pattern.matcher(currTag);
                    } else {
                        match = c_pattern.matcher(currTag);
                    }

                    if (match.find()) {
                        String key = match.group(1);
                        String value = match.group(2);
                        if (!TextUtils.isEmpty(key)) {
                            if (!TextUtils.isEmpty(value)) {
                                retMeta.put(key.trim(), value.trim());
                            } else {
                                retMeta.put(key, "");
                            }
                        } else {
                            String fullPattern = String.valueOf(match.group(0));
                            if (!TextUtils.isEmpty(fullPattern)) {
                            } else {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (retMeta.containsKey("")) {

        }
        return retMeta;
    }
}
