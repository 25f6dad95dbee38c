package com.ixleria.common.dashboard.Composers;

import com.ixleria.cwf.model.Product;

/**
 * Stand-in for the Ixleria Dashboard host's widget configuration: the widget's id, its data path and its product.
 */
public class WidgetConfig {
	private final Integer id;
	private final String dataURI;
	private final Product product;

	public WidgetConfig(Integer id, String dataURI, Product product) {
		this.id = id;
		this.dataURI = dataURI;
		this.product = product;
	}

	public Integer getId() {
		return id;
	}

	/** @return the widget's data path, relative to the product's REST address */
	public String getDataURI() {
		return dataURI;
	}

	public Product getProduct() {
		return product;
	}
}
