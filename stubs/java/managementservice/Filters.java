// Stand-in for the SQL Safe management service: matching of the console's grid filter maps.
package managementservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixleria.sqlsafe.utils.SQLSafeConstants;

/**
 * A filter map as CommonGridViewModel.applyFilterData builds it: OPTIONS and TEXT filters hold comma separated values,
 * DIGIT_RANGE filters come as keyFrom and keyTo. An absent key lets everything through.
 */
class Filters {
    private final JsonNode filter;

    Filters(JsonNode filter) {
        this.filter = filter;
    }

    /** OPTIONS: the code is one of the values. */
    boolean option(String key, int code) {
        for (String value : values(key)) {
            if (value.equals(String.valueOf(code))) {
                return true;
            }
        }
        return values(key).length == 0;
    }

    /** TEXT: the text contains one of the values, ignoring case. */
    boolean text(String key, String text) {
        String lower = text == null ? "" : text.toLowerCase();
        for (String value : values(key)) {
            if (lower.contains(value.toLowerCase())) {
                return true;
            }
        }
        return values(key).length == 0;
    }

    /** DIGIT_RANGE: keyFrom <= number <= keyTo. */
    boolean range(String key, long number) {
        JsonNode from = filter.path(key + "From");
        JsonNode to = filter.path(key + "To");
        return (!from.isNumber() || number >= from.asLong()) && (!to.isNumber() || number <= to.asLong());
    }

    private String[] values(String key) {
        String text = filter.path(key).asText("").trim();
        if (text.isEmpty()) {
            return new String[0];
        }
        String[] values = text.split(SQLSafeConstants.FILTER_VALUES_SEP_REGEXP);
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }
}
