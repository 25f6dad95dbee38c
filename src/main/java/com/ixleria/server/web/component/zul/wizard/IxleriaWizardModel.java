/*
 * Plain holder that pairs a wizard step number with the ZUL file path for that step.
 */
package com.ixleria.server.web.component.zul.wizard;

public class IxleriaWizardModel {

    private int step;
    private String zulFile;

    /**
     * Defaults to step 1 with an empty file path.
     */
    public IxleriaWizardModel() {
        step = 1;
        zulFile = "";
    }

    public IxleriaWizardModel(int step, String zulFile) {
        this.step = step;
        this.zulFile = zulFile;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getZulFile() {
        return zulFile;
    }

    public void setZulFile(String zulFile) {
        this.zulFile = zulFile;
    }
}
