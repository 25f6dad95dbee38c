/*
 * Wraps restore object data in a ZK tree node so that a tree can show each item with a readable
 * label. Every constructor passes its arguments straight to DefaultTreeNode, and the only added
 * behaviour is toString, which picks the label from the node's data.
 */
package com.ixleria.sqlsafe.ui.dialog.restore;

import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.DatabaseObjectInformation;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.DatabaseObjectTypeModel;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.ObjectLevelRecoveryModel;

import java.util.Collection;

import org.zkoss.zul.DefaultTreeNode;
import org.zkoss.zul.TreeNode;

public class DatabaseObjectTreeNode<T> extends DefaultTreeNode {

    public DatabaseObjectTreeNode(T data, Collection children) {
        super(data, children);
    }

    public DatabaseObjectTreeNode(T data, Collection children, boolean nullAsMax) {
        super(data, children, nullAsMax);
    }

    public DatabaseObjectTreeNode(T data, TreeNode[] children) {
        super(data, children);
    }

    public DatabaseObjectTreeNode(T data) {
        super(data);
    }

    public DatabaseObjectTreeNode(T data, boolean nullAsMax) {
        super(data, nullAsMax);
    }

    @Override
    public String toString() {
        // Checks the data type in a fixed order. A recovery model shows its target database name,
        // an object type model shows its type description, and object information shows its name.
        // Any other data, null included since instanceof fails on null, gets the fixed fallback
        // text.
        if (getData() instanceof ObjectLevelRecoveryModel)
            return ((ObjectLevelRecoveryModel)getData()).getTargetDatabaseName();
        else
            if (getData() instanceof DatabaseObjectTypeModel)
                return ((DatabaseObjectTypeModel)getData()).getType().getDescription();
            else
                if (getData() instanceof DatabaseObjectInformation)
                    return ((DatabaseObjectInformation)getData()).getName();
                else
                    return "Unrecognized type of data";
    }
}
