/*
 * Holds two script texts, a T-SQL script and a command-line script, mapped from the TsqlScript and
 * CliScript JSON properties.
 */
package com.ixleria.sqlsafe.data.dialogs.backup;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ScriptStorage {
    @JsonProperty("TsqlScript")
    private String tsqlScript;

    @JsonProperty("CliScript")
    private String cliScript;

    public String getTsqlScript() {
        return tsqlScript;
    }

    public void setTsqlScript(String tsqlScript) {
        this.tsqlScript = tsqlScript;
    }

    public String getCliScript() {
        return cliScript;
    }

    public void setCliScript(String cliScript) {
        this.cliScript = cliScript;
    }
}
