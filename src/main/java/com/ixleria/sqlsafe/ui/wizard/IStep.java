/*
 * Contract for one wizard page, typed by its view model and entity. The base view model calls
 * onShow for an enabled first step, onBeforeNotifyStepChanged on each change, onBeforeNext and
 * onFinish on finish, and onCancel after a confirmed cancel; isEnable lets the wizard skip a step
 * at start and isValid gates finishing.
 */
package com.ixleria.sqlsafe.ui.wizard;

import org.zkoss.zk.ui.Component;

public interface IStep<WVM extends AbstractWizardViewModel, WSE extends IWizardEntity> {

    public String getNextStepZul();

    public Component getRootStepComponent();

    public WVM getParentWizardViewModel();

    public void setVisible(boolean value);

    public void init(WVM parentWizardViewModel, Component rootComponent);

    public void onAfterWire();

    public boolean isFirst();

    public boolean isLast();

    public boolean isValid();

    public String getTips();

    public WizardTab getTab();

    public String getHelpUrl();

    public void onBeforePrev(WSE wizardEntity);

    public void onBeforeNext(WSE wizardEntity);

    public void onFinish(WSE wizardEntity);

    public void onCancel(WSE wizardEntity);

    public void onShow(WSE wizardEntity,boolean firstStep);

    public void onBeforeNotifyStepChanged();

    public boolean isEnable();

    public void setEnable(boolean value);

}
