/*
 * A small hand-written JSON reader that keeps one object's key/value pairs in two parallel arrays.
 * The string constructor wraps a top-level array under the key "json" and checks that curly braces
 * balance. parseFrom then scans for each quoted key, findValueEnd finds where its value stops, and
 * parseValue turns that slice into a String, an Object[] or a nested JsonObject built recursively.
 * Numbers and literals are never converted and stay trimmed strings. get and getArray read the
 * pairs back, and toString writes them out in a JSON-like form.
 */
package com.solsatra.android.ANMP.GloftJDHM;

public final class JsonObject {
    private String[] keys;    // Stores the keys of the object
    /**
     * values[i] belongs to keys[i]; both arrays grow together, five slots at a time.
     */
    private Object[] values;
    /**
     * Number of filled slots; slots from this index on are null.
     */
    private int size;
    /**
     * False when the source's curly braces don't balance, in which case no pairs are parsed.
     */
    private boolean valid;

    // Parses the key/value pairs of source; nested objects recurse through the constructor
    private void parseFrom(String source, int offset, int source_end) {
        // Any exception is printed and ends parsing, keeping the pairs read so far.
        try {
            // Each pass takes the next quoted text after offset as a key; a pass that finds none
            // ends the loop.
            while (true) {
                StringBuffer aux = new StringBuffer();
                boolean escaped = false;
                boolean inQuotes = false;
                int i = offset;
                String key = null;

                while (i < source_end) {

                    char ch = source.charAt(i);

                    // An escaped character is appended as is, or mapped for n, r, t, b and f, and
                    // it never toggles the quote state.
                    if (escaped) {
                        switch (ch) {
                            case '"':
                            case '\'':
                            case '\\':
                                aux.append(ch);
                                break;
                            case 'n':
                                aux.append('\n');
                                break;
                            case 'r':
                                aux.append('\r');
                                break;
                            case 't':
                                aux.append('\t');
                                break;
                            case 'b':
                                aux.append('\b');
                                break;
                            case 'f':
                                aux.append('\f');
                                break;
                            default:
                                aux.append(ch);
                                break;
                        }

                        escaped = false;
                        ++i;
                        continue;
                    }

                    switch (ch) {
                        case '\'':
                        case '"':
                            // Single and double quotes share one flag; the closing quote turns the
                            // collected text into the key and leaves the scan through the break
                            // below.
                            inQuotes = inQuotes == false;
                            if (!inQuotes) {
                                key = aux.toString();
                            } else {
                                ++i;
                                continue;
                            }

                            break;
                        case '\\':
                            escaped = true;
                            ++i;
                            continue;
                        default:
                            if (inQuotes) {
                                aux.append(ch);
                            }

                            ++i;
                            continue;
                    }

                    break;
                }

                if (key == null) {
                    break;
                }

                // The value starts one character past the key's text, skipping its closing quote:
                // in {"a":"x"} the key a is found at index 2, so offset becomes 4, the colon,
                // which parseValue skips before reading "x".
                offset = source.indexOf(key, offset) + key.length() + 1;
                int vEnd = findValueEnd(source, offset, source_end);
                Object value = this.parseValue(source, offset, vEnd);
                int index = this.indexOfKey(key);
                // A repeated key overwrites the earlier value in place, so the last occurrence
                // wins and size stays the same.
                if (index != -1) {
                    this.values[index] = value;
                } else {
                    this.keys[this.size] = key;
                    this.values[this.size] = value;
                    ++this.size;
                    // The arrays grow right after the last slot is filled, so the next insert
                    // always has room: 10 slots become 15, then 20.
                    if (this.size == this.keys.length) {
                        String[] newK = new String[this.size + 5];
                        Object[] newV = new Object[this.size + 5];
                        System.arraycopy(this.keys, 0, newK, 0, this.size);
                        System.arraycopy(this.values, 0, newV, 0, this.size);
                        this.keys = newK;
                        this.values = newV;
                    }
                }

                // The next key search starts where this value ended, so quoted text inside a value
                // is never taken as a key.
                offset = vEnd;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Private method
    private static void appendValue(StringBuffer sb, Object v) {
        // Only a String gets quotes, because its toString equals itself, and only when it has a
        // non-digit, so "12" is written bare; escapes aren't written back.
        boolean quotes = false;
        if (v.toString().equals(v)) {
            String vs = v.toString();

            for (int i = 0; i < vs.length(); ++i) {
                if (!Character.isDigit(vs.charAt(i))) {
                    quotes = true;
                    break;
                }
            }
        }

        if (quotes) {
            sb.append("\"");
        }

        sb.append(v);
        if (quotes) {
            sb.append("\"");
        }

    }

    // Private method
    private static int findValueEnd(String str, int start, int end) {
        // last holds the first opening delimiter seen (a quote, [ or {) and is never changed after
        // that. opened counts the nesting of that bracket kind, and quote tracks a string nested
        // in brackets. The method returns the index just past the value, or -1 when no end is
        // found.
        char last = 0;
        int opened = 0;
        int count = 0;
        char quote = 0;

        int i;
        for (i = start; i < end; ++i) {
            char ch = str.charAt(i);
            // Leading spaces, colons and commas don't set count, so a separator before the value
            // isn't taken as its end.
            if (ch != ' ' && ch != ':' && ch != ',' && ch != '}' && ch != ']') {
                count = 1;
            }

            // Inside a string nested in brackets, only an escape or the matching quote matters.
            if (quote != 0) {
                if (ch == '\\') {
                    ++i;
                } else if (ch == quote) {
                    quote = 0;
                }
                continue;
            }

            switch (ch) {
                case '"':
                case '\'':
                    // A quote as the first delimiter starts a plain string, which ends at the same
                    // quote; inside brackets, a quote starts a nested string whose brackets are
                    // ignored.
                    if (last == 0) {
                        last = ch;
                    } else if (ch == last) {
                        return i + 1;
                    } else if (last == '[' || last == '{') {
                        quote = ch;
                    }
                    break;
                case ',':
                    // A comma ends only a bare value such as a number; inside a string or brackets
                    // it belongs to the value.
                    if (last == 0 && count > 0) {
                        return i + 1;
                    }
                    break;
                case '[':
                case '{':
                    // Only the bracket kind that opened the value is counted; the other kind
                    // nested inside is ignored.
                    if (last != 0 && last != ch) {
                        break;
                    }

                    ++opened;
                    last = ch;
                    break;
                case '\\':
                    ++i;
                    break;
                case ']':
                    // 91, 123 and 34 are the codes of [, { and the double quote. A closing bracket
                    // ends the value once nesting is back to zero, or at once for a bare value, as
                    // when an object's final } follows a number.
                    if (last == 91) {
                        --opened;
                    }

                    if (opened == 0 && count > 0 && last != 34) {
                        return i + 1;
                    }
                    break;
                case '}':
                    if (last == 123) {
                        --opened;
                    }

                    if (opened == 0 && count > 0 && last != 34) {
                        return i + 1;
                    }
            }
        }

        i = -1;
        return i;
    }

    // Private method
    private Object parseValue(String value, int start, int end) {
        char first = 0;

        int n;
        for (n = start; n < end; ++n) {
            first = value.charAt(n);
            if (first != ' ' && first != ':' && first != ',') {
                break;
            }
        }

        Object result;
        switch (first) {
            case '"':
            case '\'':
                ++n;
                result = extractQuoted(value, n, end);
                break;
            case '[':
                Object[] array = null;

                ++n;
                // Count the elements first
                int numElements = 0;
                // In the counting pass, each call returns one element's end, which becomes the
                // next start, until -1. For {"a":[1,2]}, the ends fall past the comma and past the
                // ], and the next call finds nothing, so numElements is 2; for [] it is 0.
                for (int valEnd = n; (valEnd = findValueEnd(value, valEnd, end)) != -1; ++numElements) {
                    ;
                }

                if (numElements >= 0) {
                    result = array = new Object[numElements];
                    int idx;
                    int element = 0;

                    // The second pass repeats the same walk, so element i covers the text between
                    // end i-1 and end i; parseValue skips the leading comma of each slice, giving
                    // "1" and "2".
                    for (idx = findValueEnd(value, n, end); idx >= 0; idx = findValueEnd(value, idx, end)) {
                        array[element] = this.parseValue(value, n, idx);
                        n = idx;
                        ++element;
                    }
                } else {
                    result = null;
                }
                break;
            case '{':
                // The slice runs from the nested { to the value's end and is parsed by a new
                // JsonObject, which checks its own brace balance.
                result = new JsonObject(value.substring(n, end));
                break;
            default:
                // Numbers, true, false and null stay strings, trimmed and with the last character,
                // the delimiter that ended them, cut off: in {"n":12,"m":3} the slices 12, and 3}
                // give "12" and "3".
                result = extractString(value, n, end);
        }

        return result;
    }

    // Private method
    private static String extractString(String str, int start, int end) {
        // An empty or reversed range gives an empty string instead of a substring exception.
        if (end <= start) {
            return "";
        }
        String result = str.substring(start, end - 1);
        return result.trim();
    }

    // Private method
    private static String extractQuoted(String str, int start, int end) {
        // A quoted string keeps its spaces, and its escapes are read as in keys; the last
        // character is the closing quote.
        StringBuffer sb = new StringBuffer();
        for (int i = start; i < end - 1; ++i) {
            char ch = str.charAt(i);
            if (ch == '\\') {
                ch = str.charAt(++i);
                // The position in "nrtbf" picks the matching control character; any other escaped
                // character, such as a quote, is kept as is.
                int k = "nrtbf".indexOf(ch);
                if (k >= 0) {
                    ch = "\n\r\t\b\f".charAt(k);
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Counts only curly braces outside quoted strings; square brackets are not checked.
     */
    private static boolean isBalanced(String source) {
        int openBrackets = 0;
        char quote = 0;

        // A backslash inside quotes skips the next character, so an escaped quote doesn't end the
        // string and braces inside strings aren't counted.
        for (int i = 0; i < source.length(); ++i) {
            char ch = source.charAt(i);
            if (quote != 0) {
                if (ch == '\\') {
                    ++i;
                } else if (ch == quote) {
                    quote = 0;
                }
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
            } else if (ch == '{') {
                ++openBrackets;
            } else if (ch == '}') {
                --openBrackets;
            }
        }

        // An unmatched closing brace and an unclosed one both fail; text with no braces passes.
        return openBrackets == 0;
    }

    // Public constructor
    public JsonObject(String source) {
        // With a null source every field keeps its default: valid is false and size is 0, so get
        // returns null and toString gives {}.
        if (source != null) {
            size = 0;
            keys = new String[10];
            values = new Object[10];

            // A top-level array becomes the value of the key "json", so [1,2] reads as
            // {"json":[1,2]} and is fetched with get("json").
            if (source.startsWith("[")) {
                source = "{\"json\":" + source + "}";
            }

            valid = isBalanced(source);
            if (valid) {
                parseFrom(source, 0, source.length());
            }
        }
    }

    // Public constructor
    public JsonObject() {
        // An empty object that counts as valid, with the same initial capacity of 10.
        size = 0;
        keys = new String[10];
        values = new Object[10];
        valid = true;
    }

    // Private method
    private int indexOfKey(String key) {
        if (key == null) {
            return -1;
        } else {
            // Only filled slots are searched, in insertion order.
            for (int i = 0; i < size; ++i) {
                if (keys[i].equals(key)) {
                    return i;
                }
            }

            return -1;
        }
    }

    // Public method
    @Override
    public final String toString() {
        // Pairs are joined with ": " and ", ", and the output ends with "}\n"; a nested JsonObject
        // value prints through its own toString, newline included.
        StringBuffer sb = new StringBuffer();
        sb.append("{");

        for (int i = 0; i < size; ++i) {
            appendValue(sb, keys[i]);
            sb.append(": ");
            Object value = values[i];
            // Arrays are expanded one level deep, and each element goes through appendValue.
            if (value.getClass().isArray()) {
                Object[] a = (Object[]) value;
                sb.append("[");

                for (int j = 0; j < a.length; ++j) {
                    appendValue(sb, a[j]);
                    if (j < a.length - 1) {
                        sb.append(", ");
                    }
                }

                sb.append("]");
            } else {
                appendValue(sb, value);
            }

            if (i < size - 1) {
                sb.append(", ");
            }
        }

        sb.append("}\n");
        return sb.toString();
    }

    // Public method
    public final Object get(String key) {
        int index = indexOfKey(key);
        // Returns null both for a missing key and for an object built from null or unbalanced
        // text.
        return index != -1 ? values[index] : null;
    }

    // Public method
    public final JsonObject[] getArray(String key) throws Exception {
        // A missing key throws; otherwise the value must be an Object[] whose elements are all
        // JsonObject, so an array of plain values fails with ClassCastException.
        Object v = get(key);
        if (v == null) {
            throw new Exception("Key not found: " + key);
        } else {

            Object[] a = (Object[]) v;
            JsonObject[] jarr = new JsonObject[a.length];

            for (int i = 0; i < a.length; ++i) {
                jarr[i] = (JsonObject) a[i];
            }

            return jarr;
        }
    }
}
