/*
 * Maps each named screen query to the service path string it calls, read back through
 * getMethodName; each constant fixes its path once, at construction.
 */
package com.ixleria.sqlsafe.service.rest;

public enum RestMethods {

    /*policies tab*/
    GET_POLICIES_SUMMARY("/IPolicyService/GetFilteredPolicyInformationForPolicesPage"),
    /*dashboard*/
    GET_INSTANCES_SUMMARY("/instances"),
    GET_BIGGEST_DATABSES_BY_SIZE("/IBackupJobService/GetBigestDatabasesBySize"),
    /*admin sqlsafeapplication preferences*/
    GET_ADMINISTRATION_GENERAL_BASIC_PREFERENCES("/ISettingsService/GetBasicApplicationSettings"),
    /*admin sqlsafe managment service settings*/
    GET_ADMINISTRATION_MANAGMENT_SERVICE_COMPUTER_NAME("/ISettingsService/GetBasicApplicationSettings"),
    /*admin sqlsafe repository managment service settings*/
    GET_ADMINISTRATION_REPOSITORY_MANAGMENT_SERVICE_SETTINGS("/ISettingsService/GetBasicApplicationSettings");

    String methodName;

    RestMethods(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
