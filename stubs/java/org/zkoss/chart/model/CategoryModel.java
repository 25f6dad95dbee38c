package org.zkoss.chart.model;

/**
 * Stand-in for ZK Charts' CategoryModel (not served): series x category -> Number, the same contract as ZK's own
 * org.zkoss.zul.CategoryModel.
 */
public interface CategoryModel extends org.zkoss.zul.CategoryModel {
}
