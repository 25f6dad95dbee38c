/*
 * Describes one grid column: its id, label, width, sortable and visible flags, plus ascending and
 * descending comparators. Every constructor chains to the five-argument one. Nothing in this class
 * assigns the two comparator fields, so their getters return null unless a subclass sets them.
 */
package com.ixleria.sqlsafe.common.grid;

import java.util.Comparator;

/**
 * The class represents the column of the CommonGridView.
 * The CommonGridViewModule return a array CommonColumn which presents columns.
 * 
 *
 */
public class CommonColumn{
	protected String columnId;
	protected String label;
	protected int width;
	protected boolean sortable;
	protected boolean visible;
	protected Comparator ascComp;
	protected Comparator desComp;

	@Deprecated	
	public CommonColumn(String columnId, String label, boolean sortable) {
		// The visibility flag defaults to true here. The chained constructor then sets the width
		// to 0.
		this(columnId,label,sortable,true);
	}
	public CommonColumn(String columnId, String label,int width, boolean sortable) {
		this(columnId,label,width,sortable,true);
	}
	public CommonColumn(String columnId, String label, boolean sortable, boolean visible) {
		// A width of 0 is passed whenever the caller gives no width.
		this(columnId,label,0,sortable,visible);
	}
	public CommonColumn(String columnId, String label, int width,boolean sortable, boolean visible) {
		this.columnId = columnId;
		this.label = label;
		this.width = width;
		this.sortable = sortable;
		this.visible = visible;
	}


	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}






	public String getLabel() {
		return label;
	}



	public boolean isSortable() {
		return sortable;
	}



	public boolean isVisible() {
		return visible;
	}

	public Comparator getAscComp() {
		return ascComp;
	}


	public Comparator getDesComp() {
		return desComp;
	}
	
	
	

}
