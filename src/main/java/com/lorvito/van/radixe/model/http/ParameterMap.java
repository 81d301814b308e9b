package com.lorvito.van.radixe.model.http;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * Keys iterate in ascending String order, which gives parameterToString a stable output.
 */
public class ParameterMap extends TreeMap<String, String> implements Comparator<String> {
    /**
     * Dictionary ascending order of keys.
     */
    @Override
    public int compare(String o1, String o2) {
        return o1.compareTo(o2);
    }

    /**
     * Get parameter string from the map, skipping empty values.
     *
     * @return combined parameter string
     */
    public String parameterToString() {
        StringBuilder sb = new StringBuilder();
        for (String key : this.keySet()) {
            // Keys with empty values are left out entirely.
            if ("".equals(this.get(key))) continue;
            sb.append(String.format("%s=%s&", key, this.get(key)));
        }
        // Returns "" when the map is empty or every value is empty.
        if (this.isEmpty() || sb.length() == 0) return "";
        // Drops the trailing '&', so {a=1, b=, c=3} gives "a=1&c=3".
        return sb.toString().substring(0, sb.length() - 1);
    }
}
