package com.ixleria.sqlsafe.data.virtualDatabase;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A folder or file of a directory listing, with its children.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SafeTreeNode {

	@JsonProperty("Name")
	private String name;

	@JsonProperty("Path")
	private String path;

	@JsonProperty("IsFolder")
	private boolean folder;

	@JsonProperty("Childs")
	private List<SafeTreeNode> children;

	public SafeTreeNode() {
	}

	/** A root node that holds the nodes of a listing. */
	public SafeTreeNode(List<SafeTreeNode> children) {
		this.children = children;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public boolean isFolder() {
		return folder;
	}

	public List<SafeTreeNode> getChildren() {
		return children;
	}

	public int getChildCount() {
		return children == null ? 0 : children.size();
	}
}
