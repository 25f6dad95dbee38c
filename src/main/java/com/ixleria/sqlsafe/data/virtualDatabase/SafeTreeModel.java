/*
 * Adapts a SafeTreeNode hierarchy to ZK's tree model, passing child counts and child lists through
 * to the nodes themselves. The root node goes to the superclass, and the selection mode is set
 * once, at construction.
 */
package com.ixleria.sqlsafe.data.virtualDatabase;

import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.List;

import org.zkoss.zul.AbstractTreeModel;

public class SafeTreeModel extends AbstractTreeModel<SafeTreeNode>  {
	public SafeTreeModel(SafeTreeNode  filesNode, boolean multipleSelection) throws ServiceException {
		super( filesNode );
        setMultiple( multipleSelection );
	}

	/* (non-Javadoc)
	 * @see org.zkoss.zul.TreeModel#getChildCount(java.lang.Object)
	 */
	@Override
	public int getChildCount(SafeTreeNode parent) {
		return parent.getChildCount();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.zkoss.zul.TreeModel#isLeaf(java.lang.Object)
	 */
	@Override
	public boolean isLeaf(SafeTreeNode node){
		// A node whose child count is 0 is shown as a leaf.
		return getChildCount(node) == 0;
	}

	/*
	 * (non-Javadoc)
	 * @see org.zkoss.zul.TreeModel#getChild(java.lang.Object, int)
	 */
	@Override
	public SafeTreeNode getChild(SafeTreeNode parent, int index) {
		List<SafeTreeNode> children = parent.getChildren();
		// A null child list, or an index outside 0 to size-1, returns null instead of throwing.
		if (children == null) {
			return null;
		}
		if (index < 0 || index >= children.size()) {
			return null;
		}
		return children.get(index);
	}

	/*
	 * (non-Javadoc)
	 * @see org.zkoss.zul.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int getIndexOfChild(SafeTreeNode parent, SafeTreeNode child) {
		// Returns -1 when the child is not in the list; matching relies on the nodes' equals.
		return parent.getChildren().indexOf(child);
	}
}
