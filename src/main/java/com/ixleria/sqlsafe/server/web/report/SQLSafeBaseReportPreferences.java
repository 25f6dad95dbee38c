/*
 * Fixed branding values for reports. They are the image folder and extension, logo paths built
 * from that folder, logo width and height, and the product name.
 */
package com.ixleria.sqlsafe.server.web.report;

public class SQLSafeBaseReportPreferences {
	public static final String IMAGES_PATH = "/web/sqlsafe/images/";
	public static final String IMAGES_EXT = ".png";
	/**
	 * Built as IMAGES_PATH plus the file name, so changing IMAGES_PATH moves both logo paths with
	 * it.
	 */
	public static final String IXLERIA_LOGO_PATH = SQLSafeBaseReportPreferences.IMAGES_PATH + "ixleria-logo-new.png";
	public static final int IXLERIA_LOGO_WIDTH = 135;
	public static final int IXLERIA_LOGO_HEIGHT = 40;
	public static final String IXLERIA_PRODUCT_LOGO_PATH = SQLSafeBaseReportPreferences.IMAGES_PATH + "safe_logo_new.png";
	public static final int IXLERIA_PRODUCT_LOGO_WIDTH = 147;
	public static final int IXLERIA_PRODUCT_LOGO_HEIGHT = 40;
	public static final String IXLERIA_PRODUCT_NAME = "SQL Safe";
}
