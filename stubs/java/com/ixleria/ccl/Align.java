package com.ixleria.ccl;

/**
 * Stand-in for the Ixleria Dashboard host's Align: where a footer button sits.
 */
public enum Align {
	RIGHT
}
