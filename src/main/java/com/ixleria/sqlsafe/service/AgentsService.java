/*
 * Contract for agent management. It lists agents that match filter conditions, refreshes and
 * restarts agents by id, reads and saves agent properties, and maps an instance id to a server
 * value.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.data.agents.AgentProperties;
import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.List;
import java.util.Map;

import mazz.i18n.LoggerFactory;

import mazz.i18n.Logger;

public interface AgentsService {

    Logger logger = LoggerFactory.getLogger(AgentsService.class);
    org.apache.log4j.Logger debug = org.apache.log4j.Logger.getLogger(AgentsService.class);

    List<Agent> getAllAgents(Map<String, Object> filterConditions) throws ServiceException;

    /**
     * Ids are an untyped Object array, while restartAgents takes a list of Integer and
     * getAgentProperties a single Long, so callers must convert between these forms.
     */
    void refreshAgents(Object[] ids) throws ServiceException;

    AgentProperties getAgentProperties(Long id) throws ServiceException;

    void saveAgentProperties(AgentProperties properties) throws ServiceException;

    /**
     * Takes a raw Map, so the compiler does not check its key and value types.
     */
    void setInstantRestoreOnServers(Map agentVersions) throws ServiceException;

    void restartAgents(List<Integer> ids) throws ServiceException;

    Long getInstanceFromServer(int instanceId) throws ServiceException;
}
