/*
 * Holds the membership-step state for one instance: its selectable database types, wildcard text
 * and whether it is included, whether databases are being edited, and the link and message texts
 * shown with it. The link and message constants are localized once when the class is first loaded,
 * so they keep the label language active at that moment, and the empty constants act as blank
 * alternatives.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.data;

import com.ixleria.sqlsafe.data.SelectedInstance;
import com.ixleria.sqlsafe.enumerations.DatabaseType;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import org.zkoss.zul.ListModelList;

public class Membership {

    public static final String LINK_EXCLUDE = ELFunctions.getLabel("Labels.sql-safe.backup-policy.membership-step.exclude");
    public static final String LINK_INCLUDE = ELFunctions.getLabel("Labels.sql-safe.backup-policy.membership-step.include");
    public static final String LINK_EMPTY = "";
    public static final String MESSAGE_NO_DATABASES_EXCLUDED = ELFunctions.getLabel("Messages.sql-safe.backup-policy.membership-step.no-databases-excluded");
    /**
     * Localized text shown when no databases are included, the counterpart of the
     * no-databases-excluded message.
     */
    public static final String MESSAGE_NO_DATABASES_INCLUED = ELFunctions.getLabel("Messages.sql-safe.backup-policy.membership-step.no-databases-included");
    public static final String MESSAGE_EMPTY = "";
    /**
     * Joiner placed between items when several values are shown as one text.
     */
    public static final String SEPARATOR = ", ";

    private SelectedInstance instance;
    private ListModelList<DatabaseType> databaseTypes;
    private String link;
    private String message;
    private boolean editDatabases;
    private String wildCard;
    private boolean wildCardIncluded;

    /**
     * Each instance gets its own ListModelList, so selection made in one membership does not
     * appear in another; there is no setter, so the list object stays the same for the life of the
     * instance.
     */
    public Membership() {
        this.databaseTypes = new ListModelList<DatabaseType>(DatabaseType.getAll());
    }

    public SelectedInstance getInstance() {
        return instance;
    }

    public void setInstance(SelectedInstance instance) {
        this.instance = instance;
    }

    public ListModelList<DatabaseType> getDatabaseTypes() {
        return databaseTypes;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEditDatabases() {
        return editDatabases;
    }

    public void setEditDatabases(boolean editDatabases) {
        this.editDatabases = editDatabases;
    }

    public String getWildCard() {
        return wildCard;
    }

    public void setWildCard(String wildCard) {
        this.wildCard = wildCard;
    }

    public boolean isWildCardIncluded() {
        return wildCardIncluded;
    }

    public void setWildCardIncluded(boolean wildCardIncluded) {
        this.wildCardIncluded = wildCardIncluded;
    }
}
