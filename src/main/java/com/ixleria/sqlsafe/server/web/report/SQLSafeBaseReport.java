/*
 * Gives each SQL Safe report its branding. The constructor hands title, subtitle and name to the
 * shared base report, and the override fills the inherited image, logo and product-name fields
 * from SQLSafeBaseReportPreferences, so those values are changed in that one class.
 */
package com.ixleria.sqlsafe.server.web.report;

import com.ixleria.server.web.report.IxleriaBaseReport;

import mazz.i18n.LoggerFactory;

import mazz.i18n.Logger;

/**
 * Base class for SQL Safe reports; sets the product's images, logos and name.
 */
public abstract class SQLSafeBaseReport extends IxleriaBaseReport {

    /**
     * Both loggers are static and keyed to this class, so every subclass report logs under this
     * class name.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(SQLSafeBaseReport.class);

    protected static final org.apache.log4j.Logger debug = org.apache.log4j.Logger.getLogger(SQLSafeBaseReport.class);

    public SQLSafeBaseReport(String reportTitle, String reportSubTitle, String reportName) {
        super(reportTitle, reportSubTitle, reportName);
    }

    /**
     * Assigns only inherited fields and adds no logic. A subclass overriding this again replaces
     * all of these values unless it calls super.
     */
    @Override
    protected void initProperties() {
        imagesPath = SQLSafeBaseReportPreferences.IMAGES_PATH;
        imagesExt = SQLSafeBaseReportPreferences.IMAGES_EXT;
        ixleriaLogoPath = SQLSafeBaseReportPreferences.IXLERIA_LOGO_PATH;
        ixleriaLogoWidth = SQLSafeBaseReportPreferences.IXLERIA_LOGO_WIDTH;
        ixleriaLogoHeight = SQLSafeBaseReportPreferences.IXLERIA_LOGO_HEIGHT;
        ixleriaProductLogoPath = SQLSafeBaseReportPreferences.IXLERIA_PRODUCT_LOGO_PATH;
        ixleriaProductLogoWidth = SQLSafeBaseReportPreferences.IXLERIA_PRODUCT_LOGO_WIDTH;
        ixleriaProductLogoHeight = SQLSafeBaseReportPreferences.IXLERIA_PRODUCT_LOGO_HEIGHT;
        ixleriaProductName = SQLSafeBaseReportPreferences.IXLERIA_PRODUCT_NAME;
    }
}
