/*
 * Holds help page addresses as string constants, so callers refer to one name instead of repeating
 * an address.
 */
package com.ixleria.sqlsafe.utils;

/**
 * Links to the online help wiki.
 */
public interface HelpLinks {
  String TIPS_AND_TRICKS = "http://wiki.vendor.example/x/G4QlB";
  String VDB_SETTINGS =  "http://wiki.vendor.example/x/HYQlB";
  String ATTACH_FULL_BACKUP = "https://wiki.vendor.example/x/7x6LCQI";
  String ATTACH_MULTIPLE_BACKUPS = "https://wiki.vendor.example/x/8R6LCQI";
}
