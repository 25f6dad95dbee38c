/*
 * Lists the log-roll choices, each pairing a label key with an int value. It also exposes a
 * read-only map from resolved label text to value for filling selection lists.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import com.ixleria.server.web.ELFunctions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public enum RollLog {
    NO("Labels.sql-safe.no", 0),
    KEEP_1_FILE("Labels.sql-safe-admin.general-basic-pref-rolllog-keep-1", 1),
    KEEP_6_FILES("Labels.sql-safe-admin.general-basic-pref-rolllog-keep-6", 6),
    KEEP_12_FILEs("Labels.sql-safe-admin.general-basic-pref-rolllog-keep-12", 12);

    private String label;
    private int value;
    private static final Map<String, Integer> rollLogMap;

    static
    {
        // Runs once, when the enum class initializes and after the constants exist, so labels are
        // resolved through ELFunctions.getLabel only at that moment.
        rollLogMap = Collections.unmodifiableMap(initializeMapping());
    }

    private RollLog(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    public static Map<String, Integer> getRollLogMap() {
        return rollLogMap;
    }

    private static Map<String, Integer> initializeMapping() {
        // LinkedHashMap keeps declaration order: NO, then keep 1, 6 and 12. If two labels resolved
        // to the same text, they would share one entry holding the later value.
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        for (RollLog rl : RollLog.values()) {
            map.put(convert(rl.label), rl.value);
        }
        return map;
    }

    private static String convert(String label) {
        return ELFunctions.getLabel(label);
    }
}
