/*
 * Holds the size statistics and descriptive text of one operation, filled from JSON by Jackson,
 * which skips properties the class does not declare. There are no setters, so values arrive
 * through deserialization or subclasses. getStatistics turns the four size figures into a
 * printable summary.
 */
package com.ixleria.sqlsafe.data.operationhistory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OperationDetails {

    @JsonProperty("Compressed")
    protected double compressed;

    @JsonProperty("Uncompressed")
    protected double uncompressed;

    @JsonProperty("Ratio")
    protected double ratio;

    @JsonProperty("DatabaseSize")
    protected double databaseSize;

    @JsonProperty("StorageOptions")
    protected String storageOptions;

    @JsonProperty("BackupSetName")
    protected String backupSetName;

    @JsonProperty("BackupSetDescription")
    protected String backupSetDescription;

    @JsonProperty("ResultText")
    protected String resultText;

    @JsonProperty("FileNames")
    protected List<String> fileNames;

    public double getCompressed() {
        return compressed;
    }

    public double getUncompressed() {
        return uncompressed;
    }

    public double getRatio() {
        return ratio;
    }

    public double getDatabaseSize() {
        return databaseSize;
    }

    public String getStorageOptions() {
        return storageOptions;
    }

    public String getBackupSetName() {
        return backupSetName;
    }

    public String getBackupSetDescription() {
        return backupSetDescription;
    }

    public String getResultText() {
        return resultText;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    /**
     * Returns an empty string only when all four figures are exactly zero; any single nonzero
     * figure prints all four lines. Labels are padded to one column, sizes are shown in MB and the
     * ratio in %, with no newline after the last line. For example, databaseSize 100, uncompressed
     * 80, compressed 20 and ratio 75 give lines ending in 100.0 MB, 80.0 MB, 20.0 MB and 75.0 %,
     * because StringBuilder appends doubles in Double.toString form.
     */
    public String getStatistics(){
        if(databaseSize == 0 && uncompressed == 0 && compressed == 0 && ratio == 0){
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Database Size:          ").append(databaseSize).append(" MB").append("\n");
        stringBuilder.append("Uncompressed:           ").append(uncompressed).append(" MB").append("\n");
        stringBuilder.append("Compressed:             ").append(compressed).append(" MB").append("\n");
        stringBuilder.append("Compression Ratio:      ").append(ratio).append(" %");

        return stringBuilder.toString();
    }
}
