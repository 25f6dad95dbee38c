/*
 * A one-way ZK binding converter: for an Agent it returns the small-size image URL of the agent's
 * status icon, any other value becomes an empty string, and UI-to-bean conversion always yields
 * null.
 */
package com.ixleria.sqlsafe.ui.agents.converter;

import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class AgentIconURLConverter implements Converter{

    @Override
    public Object coerceToBean(Object obj, Component comp, BindContext ctx) {
        return null;
    }

    @Override
    public Object coerceToUi(Object obj, Component comp, BindContext ctx) {
        if (obj != null && obj instanceof Agent) {
            Agent agent = (Agent) obj;
            return ELFunctions.getImageURL(agent.getStatus().getIconURL(), "small");
        } else { return ""; }
    }
}
