/*
 * Empty base class that the Azure cloud storage settings in this package extend.
 */
package com.ixleria.sqlsafe.data;

public class AbstractCloudSettings {
}
