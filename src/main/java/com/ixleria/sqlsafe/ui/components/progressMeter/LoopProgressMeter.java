/*
 * Shows an endless progress animation driven by a client-side script. The constructor loads the
 * meter template into itself and wires its parts and listeners. When the template's curr_met
 * element is created, the server sends a showLoopProgress call with the animation speed, interval,
 * step and timeout. Every setter rejects zero or negative values with a UiException.
 */
package com.ixleria.sqlsafe.ui.components.progressMeter;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;

/**
 * Component for Infinite loop progress meter
 */

public class LoopProgressMeter extends Div{
	/**
	 * These fields start from the static defaults declared below. Static constants are initialized
	 * before any instance field, so these forward references are valid.
	 */
	private int interval = DEFAULT_INTERVAL;
	private int step = DEFAULT_STEP;
	private int timeout = DEFAULT_TIMEOUT_IN_MILLIS;
	
	public static final String JAVA_SCRIPT_FUNC = "showLoopProgress(%s, %s, %s, %s);";
	
	public static final int DEFAULT_ANIMATION_SPEED = 1;
	public static final int DEFAULT_INTERVAL = 10;
	public static final int DEFAULT_STEP = 10;
	public static final int DEFAULT_TIMEOUT_IN_MILLIS = 60000;
	
	public LoopProgressMeter(){
		createComponents();
		wireComponents();
		wireEventListeners();
	}
	
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
        if(interval <= 0)
            throw new UiException("Interval must be bigger than 0");

		this.interval = interval;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
        if(step <= 0)
		    throw new UiException("Step must be bigger than 0");

		this.step = step;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
        if(timeout <= 0)
            throw new UiException("Timeout must be bigger than 0");

		this.timeout = timeout;
	}

	private void createComponents(){
		Executions.createComponents("parts/components/progressMeter/loopProgressMeter.zul", this, null);
	}
	
	private void wireComponents(){
		Selectors.wireComponents(this, this, false);
	}
	
	private void wireEventListeners(){
		Selectors.wireEventListeners(this, this);
	}

    @Listen("onCreate=#curr_met")
	public void startProgressLoop(){
		// The fields are read when onCreate fires, so values set before that event are used. With
		// the defaults, the script sent is showLoopProgress(1, 10, 10, 60000);.
		String javaScriptFunc = String.format(JAVA_SCRIPT_FUNC, DEFAULT_ANIMATION_SPEED, interval, step, timeout);		
		Clients.evalJavaScript(javaScriptFunc);
	}
}
