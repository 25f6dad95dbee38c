/*
 * Collects shared constants for product identity, REST request building, filter parsing, grid
 * size, session keys, image paths and license models. As interface fields they are implicitly
 * public, static and final.
 */
package com.ixleria.sqlsafe.utils;

public interface SQLSafeConstants {
  String PRODUCT_VERSION                                     = "8.0.0.0";
  String PRODUCT_NAME                                        = "SQLSafe";

  //REST API interaction parameters and constants
  int    DEFAULT_TIMEOUT                                     = 30 * 60; // 30 minutes in seconds
  String GET_REQUEST_PARAM_SEPARATOR                         = "&";
  String GET_REQUEST_PARAM_VAL_PREF                          = "=";
  String FILTER_VALUES_SEP                                   = ",";
  /**
   * Regex form of the comma separator, for String.split; FILTER_RANGE_VALUES_SEP_REGEXP escapes
   * "--" in the same way.
   */
  String FILTER_VALUES_SEP_REGEXP                            = "\\,";
  String FILTER_RANGE_VALUES_SEP                             = "--";
  String FILTER_RANGE_VALUES_SEP_REGEXP                      = "\\-\\-";
  /**
   * The prefix and suffix wrap a date value in a filter request, giving the form /Date(value)/.
   */
  String DATE_FILTER_REQUEST_PREFIX                          = "/Date(";
  String DATE_FILTER_REQUEST_SUFIX                           = ")/";
  /**
   * Fallback pattern that DateUtils.getDateFormat returns when the locale pattern is empty or
   * cannot be read.
   */
  String DEFAULT_DATE_FORMAT                                 = "dd/MM/yyyy";

  // Grids settings
  int    DEFAULT_ROW_GRID_COUNT                              = 10;

  // Sessions variable constants
  String USER_STGS_SESSION_PARAM_NAME                        = "SqlSafeUserSetting";
  String PROD_INSTANCE_SESSION_PARAM_NAME                    = "currentSqlSafeProduct";

  // Images settings
  String BASE_IMAGE_URL                                      = "~./sqlsafe/images";
  String DEFAULT_IMAGE_EXT                                   = ".png";
  String ACTION_ICON_SINGLE                                  = "gray-gear-16x16";
  String ACTION_ICON_BULK                                    = "gray-gear-bulk-16x16";

  int     MULTI_INSTANCE_LICENSE_MODEL                       = 1;
  int     CENTRALIZED_LICENSE_MODEL                          = 0;

  String FAKE_INSTANCE_NAME                                  = "SQLsafe_FakeLicense";

  // E-mail address validation pattern
  String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
}
