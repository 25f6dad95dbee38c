/*
 * Wraps ZK's DefaultTreeNode so a file tree can show each node by the name of its data object. The
 * constructors only forward to the parent. toString checks the data type and returns the database
 * name, file group name or file name, with a fixed text for anything else.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import com.ixleria.sqlsafe.data.dialogs.backup.FileGroup;
import com.ixleria.sqlsafe.data.dialogs.backup.RestDatabaseFile;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;

import java.util.Collection;

import org.zkoss.zul.DefaultTreeNode;
import org.zkoss.zul.TreeNode;

public class FileDefaultTreeNode<T>  extends DefaultTreeNode
{
    public FileDefaultTreeNode(T data, Collection children)
    {
        super(data, children);
    }

    public FileDefaultTreeNode(T data, Collection children, boolean nullAsMax)
    {
        super(data, children, nullAsMax);
    }

    public FileDefaultTreeNode(T data, TreeNode[] children)
    {
        super(data, children);
    }

    public FileDefaultTreeNode(T data)
    {
        super(data);
    }

    public FileDefaultTreeNode(T data, boolean nullAsMax)
    {
        super(data, nullAsMax);
    }

    @Override
    public String toString()
    {
        // Checks run in this order and the first matching type wins; null data matches none and
        // falls through to the fixed text.
        if (getData() instanceof FullDatabaseInfo)
        {
            return ((FullDatabaseInfo) getData()).getDatabaseName();
        }
        else if(getData() instanceof FileGroup)
        {
            return ((FileGroup) getData()).getGroupName();
        }
        else if(getData() instanceof RestDatabaseFile)
        {
            return ((RestDatabaseFile) getData()).getFileName();
        }
        else
        {
            return "Unrecognized type of data";
        }
    }
}
