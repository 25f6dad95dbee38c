/*
 * Holds one wizard step's sidebar tab: its label, owning step, sort order, width and a progress
 * state. Each mark method sets a TabState and calls the matching base model update (setActive,
 * setCompleted or setInactive), then returns the tab so calls can be chained. Tabs compare and
 * hash by label text alone, so two tabs with the same label count as the same tab.
 */
package com.ixleria.sqlsafe.ui.wizard;

import com.google.common.base.Objects;
import com.ixleria.server.web.component.zul.wizard.SideBarModel;

public class WizardTab extends SideBarModel {

    /**
     * Tabs built without an order get -1, so they sort ahead of any tab with order 0 or more and
     * show "-1" as icon text.
     */
    public static final int DEFAULT_ORDER_NUM = -1;
    public static final String DEFAULT_WIDTH = "80px";


    /**
     * Each state pairs the style classes for the tab item with the class for its progress marker;
     * only ACTIVE adds the active item class, and ACTIVE reuses the complete progress class.
     */
    public static enum TabState {

        ACTIVE(" wizard-item margin-all-0 padding-all-0 wizard-item-active " ,  "wizard-item-progress-complete") ,
        PROGRESS_INCOMPLETE(" wizard-item margin-all-0 padding-all-0 " ,  "wizard-item-progress-incomplete"),
        PROGRESS_COMPLETED(" wizard-item margin-all-0 padding-all-0 " ,  "wizard-item-progress-complete"),
        DISABLED_INCOMPLETE(" wizard-item margin-all-0 padding-all-0 " , "wizard-item-progress-incomplete"),
        DISABLED_COMPLETED(" wizard-item margin-all-0 padding-all-0 " ,"wizard-item-progress-complete");

        private String sClass;
        private String sClassProgress;

        TabState(String sClass, String sClassProgress ) {
            this.sClass = sClass;
            this.sClassProgress = sClassProgress;
        }

        public String getSClass() {
            return sClass;
        }

        public String getSClassProgress() {
            return sClassProgress;
        }
    }

    private TabState state;
    private IStep owner;
    private int order;

    private String width;


    public WizardTab(String label, IStep owner, int order, String width) {
        this.owner = owner;
        this.order = order;
        this.width = width;

        // The starting state follows the owner's enable flag at construction time, so the owner
        // must not be null and a disabled step's tab starts as DISABLED_INCOMPLETE.
        if (owner.isEnable()) {
            markIncomplete();
        } else {
            markDisabledIncomplete();
        }

        setText(label);
        // the order number is shown as the tab's icon text
        setIconText(""+order);
    }

    public WizardTab(String label, IStep owner, int order) {
        this(label, owner, order, DEFAULT_WIDTH);
    }

    public WizardTab(String label, IStep owner ) {
        this(label, owner, DEFAULT_ORDER_NUM);
    }


    public TabState getTabState() {
        return state;
    }

    public void setTabState(TabState state) {
        this.state = state;
    }

    public IStep getOwner() {
        return owner;
    }

    public void setOwner(IStep owner) {
        this.owner = owner;
    }

    public int getOrder() {
        return order;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public WizardTab markActive() {
        state = TabState.ACTIVE;
        setActive();
        return this;
    }

    public WizardTab markCompleted() {
        state = TabState.PROGRESS_COMPLETED;
        setCompleted();
        return this;
    }

    public WizardTab markIncomplete() {
        state = TabState.PROGRESS_INCOMPLETE;
        setInactive();
        return this;
    }

    public WizardTab markDisabledIncomplete() {
        state = TabState.DISABLED_INCOMPLETE;
        setInactive();
        return this;
    }

    /**
     * Pairs a disabled state with the base model's completed look, the same base call
     * markCompleted makes.
     */
    public WizardTab markDisabledCompleted() {
        state = TabState.DISABLED_COMPLETED;
        setCompleted();
        return this;
    }

    /**
     * True when the owning step is disabled, whatever the state, or when the state is either
     * disabled value; a tab marked disabled still reports disabled after its step is re-enabled.
     */
    public boolean isDisabled() {
        return !owner.isEnable() || TabState.DISABLED_COMPLETED.equals(state)
                || TabState.DISABLED_INCOMPLETE.equals(state);
    }

    /**
     * Equality uses only the label text, not order, owner or state; the manager finds list tabs
     * through this, so two tabs with one label cannot be told apart there.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WizardTab wizardTab = (WizardTab) o;
        return Objects.equal(getText(), wizardTab.getText());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getText());
    }
}
