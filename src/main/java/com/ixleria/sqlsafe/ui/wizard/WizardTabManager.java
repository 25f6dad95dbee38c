/*
 * Keeps the sorted list of wizard tabs and the position of the active one, and moves tab states as
 * the user steps through the wizard. initTabs must run first, because it builds the list that
 * every other method indexes. Each mark method has a WithoutNotify form that only updates states
 * and returns whether it did; the plain form calls that and then tells the parent view model the
 * tab list changed. The markAll methods update a range of tabs and then notify, and whether the
 * parent is editable decides if disabled tabs show as completed or incomplete.
 */
package com.ixleria.sqlsafe.ui.wizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class WizardTabManager {

    private static final Logger logger = Logger.getLogger(WizardTabManager.class);

    public static final int INVALID_POSITION = -1;

    private AbstractWizardViewModel parentWizardViewModel ;

    private WizardTab activeTab;
    /**
     * Index of the active tab in wizardTabList; stays -1 until a tab is first activated, and the
     * range methods then treat every tab as coming after it.
     */
    private int activeTabPosition = INVALID_POSITION;
    private List<WizardTab> wizardTabList;

    WizardTabManager(AbstractWizardViewModel parentWizardViewModel) {
       if (parentWizardViewModel == null) {
           throw new IllegalArgumentException(" Parent parentWizardViewModel must not be null ");
       }
       this.parentWizardViewModel = parentWizardViewModel;
    }

    protected int initialStepCapacity() {
        // default initial step size
        return 10;
    }

    /**
     * Orders tabs by ascending order number; Collections.sort is stable, so tabs sharing a number
     * keep their registration order.
     */
    public class WizardTabOrderComparator implements Comparator<WizardTab> {
        @Override
        public int compare(WizardTab wizardTab1, WizardTab wizardTab2) {
            if(wizardTab1.getOrder() > wizardTab2.getOrder()) {
                return 1;
            }
            if(wizardTab1.getOrder() < wizardTab2.getOrder()) {
                return -1;
            }
            return 0;
        }
    }
    /**
     * Creates the tab list from the given steps, sorted by tab order.
     *
     * @param registeredSteps the registered wizard steps
     */
    void initTabs(List<IStep> registeredSteps) {
        if (registeredSteps == null) {
            throw new NullPointerException(" registeredSteps arg must not be null ");
        }

        // Steps whose getTab returns null get no tab. Example: tabs with orders 3, -1, 1 end up as
        // -1, 1, 3.
        wizardTabList = extractTabs(registeredSteps);
        Collections.sort(wizardTabList, new WizardTabOrderComparator());
    }


    private List<WizardTab> extractTabs(List<IStep> registeredSteps) {
        List<WizardTab> result = new ArrayList<>(registeredSteps.size());
        for(IStep step: registeredSteps) {
            if(step.getTab() != null) {
                result.add(step.getTab());
            }
        }
        return result;
    }


    public List<WizardTab> getWizardTabList() {
        return wizardTabList;
    }

    /**
     * Standard active tab marking
     * @param tab the tab to mark active
     */
    public void markActive(WizardTab tab) {
        boolean isUpdated =  markActiveWithoutNotify(tab);
        if(isUpdated) {
            parentWizardViewModel.notifyTabListChanged();
        }
    }


    public boolean markActiveWithoutNotify(WizardTab tab) {
        // Re-activating the current tab changes nothing and returns false, so no notify follows;
        // the argument must not be null.
        if(tab.equals(activeTab)) {
           return false;
        }
        int oldActiveTabPosition = activeTabPosition;

        // Every tab before the match is marked completed (or disabled-completed if its step is
        // off), and the loop stops at the match, leaving later tabs as they were.
        for(int i=0; i< wizardTabList.size(); i++) {
            WizardTab wizardTab = wizardTabList.get(i);
            if(wizardTab.equals(tab)) {
                wizardTab.markActive();
                // Stores the argument rather than the list element; the two are equal because
                // equality is by label.
                activeTab = tab;
                activeTabPosition = i;
                break;
            }else {
               if(wizardTab.getOwner().isEnable()) {
                   wizardTab.markCompleted();
               }
               else {
                   wizardTab.markDisabledCompleted();
               }
            }
        }
        // handle moving backwards in the wizard
        if(oldActiveTabPosition > activeTabPosition) {
            for(int i=activeTabPosition+1; i<= oldActiveTabPosition; i++) {
                WizardTab wizardTab = wizardTabList.get(i);

                if(wizardTab.getOwner().isEnable()) {
                    wizardTab.markIncomplete();
                }
                else {
                    wizardTab.markDisabledCompleted();
                }
            }
        }
        return true;
    }


    public boolean markDisabledWithoutNotify(WizardTab tab) {
        // Unlike markActiveWithoutNotify, this loop has no break, so every tab whose label matches
        // is updated.
        if(tab.equals(activeTab)) {
           return false;
        }
        for(int i=0; i< wizardTabList.size(); i++) {
            WizardTab wizardTab = wizardTabList.get(i);
            if(wizardTab.equals(tab)) {
                // this prevents completed tabs from toggling back to incomplete
                if( (i >= activeTabPosition ) && (!parentWizardViewModel.isEditable())) {
                    // Example: with the active position at 2, a disabled tab at 4 in a
                    // non-editable wizard becomes disabled-incomplete; at position 1, or in an
                    // editable wizard, it becomes disabled-completed.
                    wizardTab.markDisabledIncomplete();
                }
                else {
                    wizardTab.markDisabledCompleted();
                }
            }
        }

        return true;
    }


    public void markDisabled(WizardTab tab) {
        boolean isUpdated =  markDisabledWithoutNotify(tab);
        if(isUpdated) {
            parentWizardViewModel.notifyTabListChanged();
        }
    }



    public void markCompleted(WizardTab tab) {
        boolean isUpdated = markCompletedWithoutNotify(tab);
        if(isUpdated) {
            parentWizardViewModel.notifyTabListChanged();
        }
    }


    public boolean markCompletedWithoutNotify(WizardTab tab) {
        // Returns false for the active tab so it is never forced to completed; otherwise returns
        // true even if no tab matched.
        if(tab.equals(activeTab)) {
           return false;
        }
        for(int i=0; i< wizardTabList.size(); i++) {
            WizardTab wizardTab = wizardTabList.get(i);
            if(wizardTab.equals(tab)) {
                if(wizardTab.getOwner().isEnable()) {
                    wizardTab.markCompleted();
                }
                else {
                    wizardTab.markDisabledCompleted();
                }
                break;
            }
        }
        return true;
    }



    private boolean isActiveTabLast() {
        // With no active tab (-1) and an empty list this is true; with -1 and any tabs it is
        // false, so the callers' loops start at index 0.
        return  (activeTabPosition >= (wizardTabList.size() - 1));
    }

    public void markAllDisabledAfterActive() {
        if(isActiveTabLast()) {
            // active tab is last so no subsequent later
            return;
        }
        for(int i=(activeTabPosition+1); i< wizardTabList.size(); i++) {
            // Editable wizards show the later tabs as disabled-completed, others as
            // disabled-incomplete.
            if(parentWizardViewModel.isEditable()) {
                wizardTabList.get(i).markDisabledCompleted();
            }
            else {
                wizardTabList.get(i).markDisabledIncomplete();
            }
        }
        parentWizardViewModel.notifyTabListChanged();
    }

    /**
     * Applies the same editable rule to every tab, the active one included, and always notifies.
     */
    public void markAllDisabled() {
        for(int i=0; i< wizardTabList.size(); i++) {
            if(parentWizardViewModel.isEditable()) {
                wizardTabList.get(i).markDisabledCompleted();
            }
            else {
                wizardTabList.get(i).markDisabledIncomplete();
            }
        }
        parentWizardViewModel.notifyTabListChanged();
    }

    /**
     * Unlike markAllDisabledAfterActive, this ignores the step enable flags: every later tab
     * becomes PROGRESS_INCOMPLETE.
     */
    public void markAllIncompleteAfterActive() {
        if(isActiveTabLast()) {
            // active tab is last so no subsequent later
            return;
        }
        for(int i=(activeTabPosition+1); i< wizardTabList.size(); i++) {
            wizardTabList.get(i).markIncomplete();
        }
        parentWizardViewModel.notifyTabListChanged();
    }


    /**
     * Marks all the tabs after the current active tab as completed.
     */
    public void markAllCompletedAfterActive() {
        if(isActiveTabLast()) { // if last active tab there are no others to update
            return;
        }
        // Also ignores step enable flags, so later tabs of disabled steps become
        // PROGRESS_COMPLETED too.
        for(int i=(activeTabPosition+1); i< wizardTabList.size(); i++) {
            wizardTabList.get(i).markCompleted();
        }
        parentWizardViewModel.notifyTabListChanged();
    }

}
