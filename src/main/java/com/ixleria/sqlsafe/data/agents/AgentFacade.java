/*
 * Combines the base facade's entities with the agents that the service returns for the same filter
 * request.
 */
package com.ixleria.sqlsafe.data.agents;

import com.ixleria.sqlsafe.common.grid.CommonFacade;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;

import java.util.List;
import java.util.Map;

public class AgentFacade extends CommonFacade{
	public List<CommonGridEntity> getAllEntities(Map<String, Object> filterRequest){
		List<CommonGridEntity> resultData = super.getAllEntities(filterRequest);
		try {
			resultData.addAll(ServiceFactoryProducer.getServiceFactory().getAgentsService().getAllAgents(filterRequest));
		} catch (ServiceException e) {
			// On a service failure the stack trace is printed and null is returned, not the
			// partial base list, so callers must handle null.
			e.printStackTrace();
			return null;
		}
		return resultData;
	}
}
