/*
 * Answers agent service calls with hard-coded values instead of contacting any agent. getAllAgents
 * and getAgentProperties parse JSON literals through the inherited getObjectFromJson and rethrow
 * any IOException as ServiceException.cannotMapToObject. Neither of them reads its argument. The
 * save, refresh, restart and instant-restore methods do nothing, so nothing passed in shows up in
 * a later read, and getInstanceFromServer returns null. The class declares no fields, so calls
 * need no order.
 */
package com.ixleria.sqlsafe.service.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.data.agents.AgentProperties;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.AgentsService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class AgentsServiceStub extends SQLSafeServiceStub implements AgentsService {
    @Override
    public List<Agent> getAllAgents(Map<String, Object> filterRequest) throws ServiceException {
        // Seven agents with ServerId 1 to 7. IsOnline is 0 for ids 1 and 3 and 1 for the rest, and
        // only id 7 has a different ManagementServer; every other field is the same in all
        // entries. The filter map is never read, so every filter, even null, returns all seven.
        String mockData = "["
                        + "{ \"ServerId\":1,"
                        + " \"IsOnline\":0,"
                        + " \"ServerName\":\"Sirius\","
                        + " \"Version\":\"3\","
                        + " \"ManagementServer\":\"MS 34\","
                        + " \"MaxLoad\":234,"
                        + " \"Priority\":14,"
                        + " \"SendStatusInterval\":\"In progress\","
                        + " \"SqlTimeout\":45,"
                        + " \"VdiTransLimit\":631,"
                        + " \"VdiBuffers\":3,"
                        + " \"VdiBlockSize\":25,"
                        + " \"VdiTimeout\":43 },"
                        + "{ \"ServerId\":2,"
                        + " \"IsOnline\":1,"
                        + " \"ServerName\":\"Sirius\","
                        + " \"Version\":\"3\","
                        + " \"ManagementServer\":\"MS 34\","
                        + " \"MaxLoad\":234,"
                        + " \"Priority\":14,"
                        + " \"SendStatusInterval\":\"In progress\","
                        + " \"SqlTimeout\":45,"
                        + " \"VdiTransLimit\":631,"
                        + " \"VdiBuffers\":3,"
                        + " \"VdiBlockSize\":25,"
                        + " \"VdiTimeout\":43 },"
                        + "{ \"ServerId\":3,"
                        + " \"IsOnline\":0,"
                        + " \"ServerName\":\"Sirius\","
                        + " \"Version\":\"3\","
                        + " \"ManagementServer\":\"MS 34\","
                        + " \"MaxLoad\":234,"
                        + " \"Priority\":14,"
                        + " \"SendStatusInterval\":\"In progress\","
                        + " \"SqlTimeout\":45,"
                        + " \"VdiTransLimit\":631,"
                        + " \"VdiBuffers\":3,"
                        + " \"VdiBlockSize\":25,"
                        + " \"VdiTimeout\":43 },"
                        + "{ \"ServerId\":4,"
                        + " \"IsOnline\":1,"
                        + " \"ServerName\":\"Sirius\","
                        + " \"Version\":\"3\","
                        + " \"ManagementServer\":\"MS 34\","
                        + " \"MaxLoad\":234,"
                        + " \"Priority\":14,"
                        + " \"SendStatusInterval\":\"In progress\","
                        + " \"SqlTimeout\":45,"
                        + " \"VdiTransLimit\":631,"
                        + " \"VdiBuffers\":3,"
                        + " \"VdiBlockSize\":25,"
                        + " \"VdiTimeout\":43 },"
                        + "{ \"ServerId\":5,"
                        + " \"IsOnline\":1,"
                        + " \"ServerName\":\"Sirius\","
                        + " \"Version\":\"3\","
                        + " \"ManagementServer\":\"MS 34\","
                        + " \"MaxLoad\":234,"
                        + " \"Priority\":14,"
                        + " \"SendStatusInterval\":\"In progress\","
                        + " \"SqlTimeout\":45,"
                        + " \"VdiTransLimit\":631,"
                        + " \"VdiBuffers\":3,"
                        + " \"VdiBlockSize\":25,"
                        + " \"VdiTimeout\":43 },"
                        + "{ \"ServerId\":6,"
                        + " \"IsOnline\":1,"
                        + " \"ServerName\":\"Sirius\","
                        + " \"Version\":\"3\","
                        + " \"ManagementServer\":\"MS 34\","
                        + " \"MaxLoad\":234,"
                        + " \"Priority\":14,"
                        + " \"SendStatusInterval\":\"In progress\","
                        + " \"SqlTimeout\":45,"
                        + " \"VdiTransLimit\":631,"
                        + " \"VdiBuffers\":3,"
                        + " \"VdiBlockSize\":25,"
                        + " \"VdiTimeout\":43 },"
                        + "{ \"ServerId\":7,"
                        + " \"IsOnline\":1,"
                        + " \"ServerName\":\"Sirius\","
                        + " \"Version\":\"3\","
                        + " \"ManagementServer\":\"MS 36\","
                        + " \"MaxLoad\":234,"
                        + " \"Priority\":14,"
                        + " \"SendStatusInterval\":\"In progress\","
                        + " \"SqlTimeout\":45,"
                        + " \"VdiTransLimit\":631,"
                        + " \"VdiBuffers\":3,"
                        + " \"VdiBlockSize\":25,"
                        + " \"VdiTimeout\":43 }]";
        try {
            // The anonymous TypeReference subclass keeps List<Agent> as the target type at runtime
            // despite erasure, and the parsed list is returned whole.
            return getObjectFromJson(mockData,
                    new TypeReference<List<Agent>>(){});
        } catch (IOException e) {
            // Parse failures become ServiceException, the only checked exception this override
            // declares.
            throw ServiceException.cannotMapToObject(e);
        }
    }
    
    /**
     * Does nothing with the array, so the IsOnline values in getAllAgents never change.
     */
    @Override
    public void refreshAgents(Object[] agent) throws ServiceException {
    }
    
    @Override
    public AgentProperties getAgentProperties(Long serverId) throws ServiceException {
        // A single object with a nested DebugProperties object. serverId is never read, so every
        // id, even null, gets ServerIds containing only 1 and the same limits such as MaxLoad 32
        // and VdiTransferLimit 333333.
        String mockData = "{\n"
                        + "    \"DebugProperties\": {\n"
                        + "        \"BackupServiceEngine\": false,\n"
                        + "        \"BackupServiceIO\": false,\n"
                        + "        \"FilterServiceDriver\": false,\n"
                        + "        \"FilterServiceEngine\": false,\n"
                        + "        \"LogFileRecycleLimit\": 12,\n"
                        + "        \"LogFileSizeLimit\": 33554432,\n"
                        + "        \"MapGeneration\": false,\n"
                        + "        \"MoreDetailedMessages\": false\n"
                        + "    },\n"
                        + "    \"HasDebugProperties\": false,\n"
                        + "    \"ManagementServer\": \"localhost\",\n"
                        + "    \"MaxLoad\": 32,\n"
                        + "    \"Priority\": 1,\n"
                        + "    \"SendStatus\": false,\n"
                        + "    \"SendStatusInterval\": 33,\n"
                        + "    \"ServerIds\": [\n"
                        + "        1\n"
                        + "    ],\n"
                        + "    \"SqlTimeout\": 33,\n"
                        + "    \"VdiBlockSize\": 33333,\n"
                        + "    \"VdiBuffers\": 33,\n"
                        + "    \"VdiTimeout\": 33,\n"
                        + "    \"VdiTransferLimit\": 333333\n"
                        + "}";
        try {
            // Parsed straight to AgentProperties because the literal is an object, not an array.
            return getObjectFromJson(mockData,
                    new TypeReference<AgentProperties>(){});
        } catch (IOException e) {
            throw ServiceException.cannotMapToObject(e);
        }
    }
    
    /**
     * Discards the properties, so a later getAgentProperties still returns the literal values.
     */
    @Override
    public void saveAgentProperties(AgentProperties agentProperties) throws ServiceException {
    }
    
    /**
     * The raw Map is ignored entirely, so its key and value types are never checked.
     */
    @Override
    public void setInstantRestoreOnServers(Map inputData) throws ServiceException {
    }
    
	/**
	 * No servers are touched and the list is not read, so a null list is accepted too.
	 */
	@Override
	public void restartAgents(List<Integer> serverIds) throws ServiceException {
	}

	/**
	 * Unlike the other methods here, this one declares no ServiceException. It returns null for
	 * every id, so unboxing the result into a primitive long throws NullPointerException.
	 */
	@Override
	public Long getInstanceFromServer(int idServer) {
		return null;
	}
	
}
