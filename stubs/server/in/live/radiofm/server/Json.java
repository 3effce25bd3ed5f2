// Stand-in for the maker's API server: the tiny JSON reader and writer the local replacement uses.
package in.live.radiofm.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON. {@link #parse} gives LinkedHashMap, ArrayList, String, Long, Double, Boolean or
 * null; {@link #write} turns the same kinds (any Number, any Collection) back into text.
 */
final class Json {
    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    static Object parse(String text) {
        Json reader = new Json(text);
        Object value = reader.value();
        if (reader.peek() != 0) {
            throw reader.error("text after the value");
        }
        return value;
    }

    /** A request body as an object; an empty, invalid or non-object body gives an empty map. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String text) {
        try {
            Object value = parse(text);
            return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
        } catch (IllegalArgumentException e) {
            return new LinkedHashMap<>();
        }
    }

    private Object value() {
        char c = peek();
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            if (!close('}')) {
                do {
                    peek();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (next('}'));
            }
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos++;
            if (!close(']')) {
                do {
                    list.add(value());
                } while (next(']'));
            }
            return list;
        }
        if (c == '"') {
            return string();
        }
        for (Object literal : new Object[] {true, false, null}) {
            if (text.startsWith(String.valueOf(literal), pos)) {
                pos += String.valueOf(literal).length();
                return literal;
            }
        }
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        try {
            String n = text.substring(start, pos);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        } catch (NumberFormatException e) {
            throw error("bad value");
        }
    }

    private String string() {
        expect('"');
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return out.toString();
            } else if (c != '\\' || pos >= text.length()) {
                out.append(c);
            } else if ((c = text.charAt(pos++)) == 'u' && pos + 4 <= text.length()) {
                out.append((char) Integer.parseInt(text.substring(pos, pos += 4), 16));
            } else {
                int i = "bfnrt".indexOf(c);
                out.append(i >= 0 ? "\b\f\n\r\t".charAt(i) : c);
            }
        }
        throw error("unterminated string");
    }

    /** The next non-space character (0 at the end), not consumed. */
    private char peek() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    /** True (consumed) if the container closes right away. */
    private boolean close(char end) {
        boolean closed = peek() == end;
        pos += closed ? 1 : 0;
        return closed;
    }

    /** After an element: true on a comma, false once the closing character is consumed. */
    private boolean next(char end) {
        if (peek() == ',') {
            pos++;
            return true;
        }
        expect(end);
        return false;
    }

    private void expect(char c) {
        if (peek() != c) {
            throw error("'" + c + "' expected");
        }
        pos++;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + pos);
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            out.append(d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d));
        } else if (value == null || value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map || value instanceof Collection) {
            boolean isMap = value instanceof Map;
            out.append(isMap ? '{' : '[');
            String sep = "";
            for (Object item : isMap ? ((Map<?, ?>) value).entrySet() : (Collection<?>) value) {
                out.append(sep);
                sep = ",";
                if (isMap) {
                    quote(String.valueOf(((Map.Entry<?, ?>) item).getKey()), out);
                    out.append(':');
                    item = ((Map.Entry<?, ?>) item).getValue();
                }
                write(item, out);
            }
            out.append(isMap ? '}' : ']');
        } else {
            quote(value.toString(), out);
        }
    }

    private static void quote(String s, StringBuilder out) {
        out.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }
}
