/*
 * Implements AgentsService by turning each call into one HTTP request through the shared
 * SQLSafeRestClient singleton. The endpoint comes from a SQLSafeRestMethods constant. Arguments go
 * either in the URL or as the POST body, and a Jackson TypeReference tells the client which type
 * to build from the reply. No state is kept between calls, so the methods can be called in any
 * order. Every RestException is rethrown as a ServiceException with the same message and the
 * original as cause, so callers handle a single exception type.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.data.agents.AgentProperties;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.AgentsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AgentsServiceRest implements AgentsService
{
    @Override
    public List<Agent> getAllAgents(Map<String, Object> filterRequest) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.GET_AGENTS.getMethodName();
            // The filter map is sent as the request body. The ArrayList target type is given
            // through an anonymous TypeReference, so the element type Agent survives erasure and
            // reaches the JSON reader.
            return SQLSafeRestClient
                    .getInstance().postProductRestResponseCore( url, filterRequest, new TypeReference<ArrayList<Agent>>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void refreshAgents(Object[] agents) throws ServiceException {

        try
        {
            String url = SQLSafeRestMethods.REFRESH_AGENTS.getMethodName();
            // The reply is read as a plain Object and dropped; only success or a RestException
            // matters to the caller.
            SQLSafeRestClient
                    .getInstance().postProductRestResponseCore( url, agents, new TypeReference<Object>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e);
        }
    }

    @Override
    public AgentProperties getAgentProperties(Long serverId) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.GET_AGENT_PROPERTIES.getMethodName();
            // String concatenation turns the Long into text, so id 15 gives "?serverId=15" and a
            // null id gives "?serverId=null".
            url += "?serverId=" + serverId;
            return SQLSafeRestClient.getInstance()
                    .getProductRestResponseCore( url, new TypeReference<AgentProperties>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public void saveAgentProperties( AgentProperties properties ) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.SAVE_AGENT_PROPERTIES.getMethodName();
            // The properties object is posted whole and the reply, read as a String, is discarded.
            SQLSafeRestClient.getInstance()
                .postProductRestResponseCore( url, properties, new TypeReference<String>(){} );
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public void setInstantRestoreOnServers( Map request ) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.SET_INSTANT_RESTORE_ON_SERVERS.getMethodName();
            SQLSafeRestClient.getInstance()
                    .postProductRestResponseCore( url, request, new TypeReference<String>(){} );
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public void restartAgents( List<Integer> serverIds ) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.RESTART_AGENT.getMethodName();
            // The whole id list goes in one request body; no separate request is made per server.
            SQLSafeRestClient.getInstance()
                    .postProductRestResponseCore( url, serverIds, new TypeReference<Object>(){} );
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public Long getInstanceFromServer(int serverId) throws ServiceException
    {
        try
        {
            // The id is appended straight to the method name with no separator, so id 7 yields
            // that name followed by "7". Any path or query syntax must already end the name.
            String url = SQLSafeRestMethods.GET_INSTANCE_FOR_SERVER_AGENT.getMethodName() + serverId;
            return SQLSafeRestClient.getInstance()
                    .getProductRestResponseCore( url, new TypeReference<Long>() {} );
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

}
