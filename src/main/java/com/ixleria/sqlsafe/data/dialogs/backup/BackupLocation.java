/*
 * Holds a master backup path plus child paths kept in two forms. One is the list of key-value
 * settings that goes to and from JSON, and the other is an integer-keyed map for code use. Each
 * child-path setter rebuilds the other form from the one it receives, so the form set last decides
 * both. The map itself is never written to JSON.
 */
package com.ixleria.sqlsafe.data.dialogs.backup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.sqlsafe.data.dialogs.restore.CustomSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupLocation {

    @JsonProperty("MasterPath")
    private String masterPath;

    @JsonProperty("ChildPaths")
    private List<CustomSetting> childPathsSettings;

    @JsonIgnore
    private Map<Integer, String> childPathsMap;

    public String getMasterPath() {
        return masterPath;
    }

    public void setMasterPath(String masterPath) {
        this.masterPath = masterPath;
    }

    public List<CustomSetting> getChildPathsSettings() {
        return childPathsSettings;
    }

    /**
     * A null list clears the list but leaves the previously built map untouched. For a non-null
     * list the map is a snapshot, so later edits to the list do not reach it.
     */
    public void setChildPathsSettings(List<CustomSetting> settings) {
        this.childPathsSettings = settings;
        if(settings != null) {
            convertChildPathsSettingsToMap(settings);
        }
    }

    public Map<Integer, String> getChildPathsMap() {
        return childPathsMap;
    }

    /**
     * The caller's map is kept by reference, and a new list is built from it in the map's
     * iteration order. A null map is stored first and then throws NullPointerException at
     * entrySet.
     */
    public void setChildPathsMap(Map<Integer, String> childPathsMap) {
        this.childPathsMap = childPathsMap;
        this.childPathsSettings = new ArrayList<>();
        CustomSetting setting;
        for(Map.Entry<Integer,String> entry : childPathsMap.entrySet()){
            setting = new CustomSetting();
            setting.setKey(entry.getKey());
            setting.setValue(entry.getValue());
            this.childPathsSettings.add(setting);
        }
    }

    /**
     * Each key is cast to Integer and each value to String, so a setting holding another type
     * throws ClassCastException. Duplicate keys keep the last value: settings (1,"a") then (1,"b")
     * give {1="b"}.
     */
    private void convertChildPathsSettingsToMap(List<CustomSetting> settings) {
        this.childPathsMap = new HashMap<>();
        for(CustomSetting setting : settings) {
            this.childPathsMap.put((Integer)setting.getKey(), (String)setting.getValue());
        }
    }
}
