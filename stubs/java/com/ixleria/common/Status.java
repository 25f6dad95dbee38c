package com.ixleria.common;

/**
 * Stand-in for the Ixleria Dashboard host's Status: what the console's status enums have in common.
 */
public interface Status {
	/** @return the label key of the status */
	String getI18Nkey();
}
