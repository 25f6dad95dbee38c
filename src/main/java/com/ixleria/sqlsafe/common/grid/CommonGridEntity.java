package com.ixleria.sqlsafe.common.grid;

/**
 * Entity for CommonGridView module
 * It should be overridden in childrens
 *
 */
public abstract class CommonGridEntity{}
