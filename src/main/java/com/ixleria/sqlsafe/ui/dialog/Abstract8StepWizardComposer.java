/*
 * Runs an eight-page wizard dialog on the same pattern as the six-page variant. Each page is a
 * tips Div, a content Div and a sidebar Vlayout, wrapped in a StepComponents and handed to the
 * inherited activate method. Clicking a page's sidebar link first validates every earlier page in
 * ascending order. The inherited next/previous flow instead asks getNextStep or getPrevStep, which
 * locate the active content Div and return its neighbour, validating only the page being left when
 * moving forward. Page eight is the summary page, refreshed through updateSummaryValues before it
 * appears. Subclasses implement the seven validation hooks, the summary refresh and saving.
 */
package com.ixleria.sqlsafe.ui.dialog;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

public abstract class Abstract8StepWizardComposer extends AbstractWizardComposer {
    
    static final long serialVersionUID = 1L;
    
    // Sidebar items (inner vlayouts)
    @Wire protected Vlayout step1Item;
    @Wire protected Vlayout step2Item;
    @Wire protected Vlayout step3Item;
    @Wire protected Vlayout step4Item;
    @Wire protected Vlayout step5Item;
    @Wire protected Vlayout step6Item;
    @Wire protected Vlayout step7Item;
    @Wire protected Vlayout step8Item;
    
    // Tips show / hide
    @Wire protected Div step1Tips;
    @Wire protected Div step2Tips;
    @Wire protected Div step3Tips;
    @Wire protected Div step4Tips;
    @Wire protected Div step5Tips;
    @Wire protected Div step6Tips;
    @Wire protected Div step7Tips;
    @Wire protected Div step8Tips;
    
    // Main content show / hide
    @Wire protected Div step1Content;
    @Wire protected Div step2Content;
    @Wire protected Div step3Content;
    @Wire protected Div step4Content;
    @Wire protected Div step5Content;
    @Wire protected Div step6Content;
    @Wire protected Div step7Content;
    @Wire protected Div step8Content;
    
    // Main links to activate steps
    @Wire protected A step1Link;
    @Wire protected A step2Link;
    @Wire protected A step3Link;
    @Wire protected A step4Link;
    @Wire protected A step5Link;
    @Wire protected A step6Link;
    @Wire protected A step7Link;
    @Wire protected A step8Link;

    //Custom save button
    @Wire protected Button saveButton;
    
    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);
        this.activate(new StepComponents(step1Tips, step1Content, step1Item));
    }

    /**
     * Page one needs no checks, so its link simply re-activates it; the selector targets the
     * custom hyperlink tag with id step1Link.
     */
    @Listen("onClick = ixleria-cwf-hyperlink#step1Link")
    public void activateStep1() {
        this.activate(new StepComponents(step1Tips, step1Content, step1Item));
    }

    /**
     * Page two requires page one to pass validateStep1; an exception from the hook skips activate,
     * so the view does not change.
     */
    @Listen("onClick = ixleria-cwf-hyperlink#step2Link")
    public void activateStep2() {
        validateStep1();
        this.activate(new StepComponents(step2Tips, step2Content, step2Item));
    }

    /**
     * Pages one and two are validated in that order before page three opens; a throwing hook halts
     * the chain there.
     */
    @Listen("onClick = ixleria-cwf-hyperlink#step3Link")
    public void activateStep3() {
        validateStep1();
        validateStep2();
        this.activate(new StepComponents(step3Tips, step3Content, step3Item));
    }

    /**
     * Validation runs over pages one to three, ascending, before page four is shown.
     */
    @Listen("onClick = ixleria-cwf-hyperlink#step4Link")
    public void activateStep4() {
        validateStep1();
        validateStep2();
        validateStep3();
        this.activate(new StepComponents(step4Tips, step4Content, step4Item));
    }

    /**
     * Four hooks, pages one to four, must pass before page five becomes active.
     */
    @Listen("onClick = ixleria-cwf-hyperlink#step5Link")
    public void activateStep5() {
        validateStep1();
        validateStep2();
        validateStep3();
        validateStep4();
        this.activate(new StepComponents(step5Tips, step5Content, step5Item));
    }
    
    /**
     * Pages one to five are checked in order; page six is activated only if none throws.
     */
    @Listen("onClick = ixleria-cwf-hyperlink#step6Link")
    public void activateStep6() {
        validateStep1();
        validateStep2();
        validateStep3();
        validateStep4();
        validateStep5();
        this.activate(new StepComponents(step6Tips, step6Content, step6Item));
    }
    
    /**
     * Six hooks, one per earlier page, guard the jump to page seven.
     */
    @Listen("onClick = ixleria-cwf-hyperlink#step7Link")
    public void activateStep7() {
        validateStep1();
        validateStep2();
        validateStep3();
        validateStep4();
        validateStep5();
        validateStep6();
        this.activate(new StepComponents(step7Tips, step7Content, step7Item));
    }

    /**
     * The summary page: all seven hooks run first, then updateSummaryValues refreshes page eight
     * before it is activated, so it never shows stale values.
     */
    @Listen("onClick = ixleria-cwf-hyperlink#step8Link")
    public void activateStep8() {
        validateStep1();
        validateStep2();
        validateStep3();
        validateStep4();
        validateStep5();
        validateStep6();
        validateStep7();
        updateSummaryValues();
        this.activate(new StepComponents(step8Tips, step8Content, step8Item));
    }

    /**
     * Maps the active content Div to the following page after validating only the page being left.
     * For example, active step7Content runs validateStep7 and then updateSummaryValues before
     * returning page eight. Active step3Content runs only validateStep3. The method returns null
     * on page eight or when the active Div matches none of the eight.
     */
    @Override
    protected StepComponents getNextStep() {
        Div activeDiv = getActiveMainContentDiv();
        if (step1Content.equals(activeDiv)) {
            validateStep1();
            return new StepComponents(step2Tips, step2Content, step2Item);
        } else if (step2Content.equals(activeDiv)) {
            validateStep2();
            return new StepComponents(step3Tips, step3Content, step3Item);
        } else if (step3Content.equals(activeDiv)) {
            validateStep3();
            return new StepComponents(step4Tips, step4Content, step4Item);
        } else if (step4Content.equals(activeDiv)) {
            validateStep4();
            return new StepComponents(step5Tips, step5Content, step5Item);
        } else if (step5Content.equals(activeDiv)) {
            validateStep5();
            return new StepComponents(step6Tips, step6Content, step6Item);
        } else if (step6Content.equals(activeDiv)) {
            validateStep6();
            return new StepComponents(step7Tips, step7Content, step7Item);
        } else if (step7Content.equals(activeDiv)) {
            validateStep7();
            updateSummaryValues();
            return new StepComponents(step8Tips, step8Content, step8Item);
        } else {
            return null;
        }
    }

    /**
     * Backward moves skip validation entirely; null is returned on page one or when the active Div
     * is not a known content Div.
     */
    @Override
    protected StepComponents getPrevStep() {
        Div activeDiv = getActiveMainContentDiv();
        if (step2Content.equals(activeDiv)) {
            return new StepComponents(step1Tips, step1Content, step1Item);
        } else if (step3Content.equals(activeDiv)) {
            return new StepComponents(step2Tips, step2Content, step2Item);
        } else if (step4Content.equals(activeDiv)) {
            return new StepComponents(step3Tips, step3Content, step3Item);
        } else if (step5Content.equals(activeDiv)) {
            return new StepComponents(step4Tips, step4Content, step4Item);
        } else if (step6Content.equals(activeDiv)) {
            return new StepComponents(step5Tips, step5Content, step5Item);
        } else if (step7Content.equals(activeDiv)) {
            return new StepComponents(step6Tips, step6Content, step6Item);
        } else if (step8Content.equals(activeDiv)) {
            return new StepComponents(step7Tips, step7Content, step7Item);
        } else {
            return null;
        }
    }

    /**
     * Page-one trio, identical to what doAfterCompose activates.
     */
    @Override
    protected StepComponents getFirstStep() {
        return new StepComponents(step1Tips, step1Content, step1Item);
    }

    /**
     * Page-eight trio, the summary page that updateSummaryValues fills.
     */
    @Override
    protected StepComponents getLastStep() {
        return new StepComponents(step8Tips, step8Content, step8Item);
    }
    
    /**
     * Pages one to seven each have a hook; the link handlers call them cumulatively and
     * getNextStep calls only the one for the page being left.
     */
    public abstract void validateStep1();

    public abstract void validateStep2();

    public abstract void validateStep3();

    public abstract void validateStep4();

    public abstract void validateStep5();
    
    public abstract void validateStep6();
    
    public abstract void validateStep7();
    
    /**
     * Invoked only on the way into page eight, from activateStep8 or from getNextStep on page
     * seven.
     */
    protected abstract void updateSummaryValues(); 

    public abstract void validate();
    
    /**
     * Listens for onDoSave on the window; the concrete wizard implements the save.
     */
    @Override
    @Listen("onDoSave = window")
    public abstract void onDoSave(Event event);
}
