/*
 * Sets how often a notification fires: EVERY_TIME with id 2 or ONLY_ON_THE_INITIAL with id 1.
 * Jackson writes the id and restores the constant through getNotifyFrequency, which reads a map
 * built when the enum loads. Names are localized on each getName call.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum NotifyFrequency {
    /**
     * Declared with id 2 before id 1, so values() and getAll list EVERY_TIME first regardless of
     * id order.
     */
    EVERY_TIME(2, "Labels.sql-safe.restore-policy.notifications.every-time-selected-event-occurs"),
    ONLY_ON_THE_INITIAL(1, "Labels.sql-safe.restore-policy.notifications.only-on-the-initial-occurrence-event");

    private int id;
    private String name;
    private static final Map<Integer, NotifyFrequency> lookup = new HashMap<>();

    static {
        for (NotifyFrequency notifyFrequency : NotifyFrequency.values()) {
            lookup.put(notifyFrequency.getId(), notifyFrequency);
        }
    }

    NotifyFrequency(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return ELFunctions.getLabel(name);
    }

    @JsonValue
    public int getId() {
        return id;
    }

    @JsonCreator
    public static NotifyFrequency getNotifyFrequency(int id) {
        // Only ids 1 and 2 are in the map; 0 or any other id gives null.
        return lookup.get(id);
    }

    /**
     * Case-insensitive match on the resolved label; a null or unknown name yields null.
     */
    public static NotifyFrequency getByName(String name) {
        for (NotifyFrequency notifyFrequency : NotifyFrequency.values()) {
            if (notifyFrequency.getName().equalsIgnoreCase(name)) {
                return notifyFrequency;
            }
        }
        return null;
    }

    public static List<NotifyFrequency> getAll() {
        return Lists.newArrayList(NotifyFrequency.values());
    }
}
