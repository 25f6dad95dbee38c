package org.zkoss.chart.model;

import org.zkoss.zul.SimpleCategoryModel;

/**
 * Stand-in for ZK Charts' DefaultCategoryModel (not served): the in-memory model of ZK's SimpleCategoryModel.
 */
public class DefaultCategoryModel extends SimpleCategoryModel implements CategoryModel {
	private static final long serialVersionUID = 1L;
}
