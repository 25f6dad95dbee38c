package com.ixleria.cwf.model;

/**
 * Stand-in for the Ixleria Dashboard host's Product: a product instance registered in the dashboard, with the
 * address of its REST service.
 */
public class Product {
	private final String name;
	private final String productNameWithoutInstanceName;
	private final String instanceName;
	private final int productId;
	private final String restUrl;

	public Product(String name, String productNameWithoutInstanceName, String instanceName, int productId, String restUrl) {
		this.name = name;
		this.productNameWithoutInstanceName = productNameWithoutInstanceName;
		this.instanceName = instanceName;
		this.productId = productId;
		this.restUrl = restUrl;
	}

	public String getName() {
		return name;
	}

	public String getProductNameWithoutInstanceName() {
		return productNameWithoutInstanceName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public int getProductId() {
		return productId;
	}

	/** @return the base address of the product's REST service, without a trailing slash */
	public String getRestUrl() {
		return restUrl;
	}
}
