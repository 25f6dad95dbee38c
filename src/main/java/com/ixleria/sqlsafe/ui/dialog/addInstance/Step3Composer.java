/*
 * Fills the summary step of the add-instance wizard. initialize reads the shared wizard data from
 * the execution attribute and puts two texts on links: the instance names, cut to
 * MAX_SUMMARY_CHARACTERS, and the credentials summary that the previous step stored. save puts the
 * same data object back.
 */
package com.ixleria.sqlsafe.ui.dialog.addInstance;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.ui.dialog.AddInstanceComposer;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;

public class Step3Composer extends SelectorComposer<Div> implements IWizardStep {

   public static final int MAX_SUMMARY_CHARACTERS = 100;

   @Wire
   public A instanceNameSummaryItem;

   @Wire
   public A sqlServerCredentialsSummaryItem;

   private AddInstanceComposer.WizardData wizardData;

   @Override
   public void doAfterCompose(Div comp) throws Exception {
      super.doAfterCompose(comp);
   }

   @Override
   public void initialize() {
      wizardData = (AddInstanceComposer.WizardData) Executions.getCurrent().getAttribute("addInstanceWizardData");

      // The instance names are the raw semicolon-separated string, so a long list is shortened
      // here.
      instanceNameSummaryItem.setLabel(getTrimmedString(wizardData.getInstanceNames()));

      sqlServerCredentialsSummaryItem.setLabel(wizardData.getSqlServerCredentialsSummary());
   }

   @Override
   public void validate() {
      // No need to validate on 3rd step
   }

   private String getTrimmedString(String value) {
      if(value != null && value.length() > MAX_SUMMARY_CHARACTERS) {
         // A 150-character string becomes its first 100 characters plus the localized ellipsis
         // text; a null value or one of 100 characters or fewer is returned as it is.
         return value.subSequence(0, MAX_SUMMARY_CHARACTERS) + ELFunctions.getMessage("Labels.sql-safe.space-with-three-dots");
      }
      return value;
   }

   public void setSQLServerCredentialsSummaryListener(final EventListener evt){
      // The caller supplies the handler, which runs whenever the credentials summary link is
      // clicked.
      sqlServerCredentialsSummaryItem.addEventListener(Events.ON_CLICK, evt);
   }

   @Override
   public void save() {
      Executions.getCurrent().setAttribute("addInstanceWizardData", wizardData);
   }
}
