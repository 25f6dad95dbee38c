/*
 * Lists the account kinds a policy can run under, each tied to a numeric id and a label key.
 * Jackson writes a constant as its id through getId and reads it back through getAccountType,
 * which uses a map built once when the enum loads. Display text is resolved from the key on every
 * getName call.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum AccountType {

    SQL_SERVER_AGENT_SERVICE_ACCOUNT(0, "Labels.sql-safe.restore-policy.source.agent-account"),
    WINDOWS_ACCOUNT(1, "Labels.sql-safe.backup-policy.windows-account"),
    SQL_SAFE_BACKUP_AGENT(2, "Messages.sql-safe.sql-safe-backup-agent-service-account");

    private int id;
    private String name;
    /**
     * Filled by the static block below rather than in the constructor, because enum constants are
     * built before the enum's static fields are initialised.
     */
    private static final Map<Integer, AccountType> lookup = new HashMap<>();

    static {
        for (AccountType accountType : AccountType.values()) {
            lookup.put(accountType.getId(), accountType);
        }
    }

    AccountType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return ELFunctions.getLabel(name);
    }

    @JsonValue
    public int getId() {
        return id;
    }

    @JsonCreator
    public static AccountType getAccountType(int id) {
        return lookup.get(id);
    }

    /**
     * Matches against the localized label, not the constant name, ignoring case; a null or
     * unmatched name gives null.
     */
    public static AccountType getByName(String name) {
        for (AccountType accountType : values()) {
            if (accountType.getName().equalsIgnoreCase(name)) {
                return accountType;
            }
        }
        return null;
    }

    public static List<AccountType> getAll() {
        return Lists.newArrayList(AccountType.values());
    }

    /**
     * Turns the flag into an int through Utils and reuses the id lookup, so the result is null
     * whenever that int is not 0, 1 or 2.
     */
    public static AccountType getByBooleanIndex(boolean booleanIndex) {
        return getAccountType(Utils.convertBooleanToInt(booleanIndex));
    }

}
