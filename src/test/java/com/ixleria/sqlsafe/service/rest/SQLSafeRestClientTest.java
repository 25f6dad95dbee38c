package com.ixleria.sqlsafe.service.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.ServiceServer;
import com.ixleria.sqlsafe.data.agents.Agent;

/** The client against the management-service stand-in: answers become objects, refusals carry the service's message. */
public class SQLSafeRestClientTest {

	private static ServiceServer service;
	private static Product product;

	@BeforeAll
	public static void start() throws Exception {
		service = new ServiceServer();
		product = service.product;
	}

	@AfterAll
	public static void stop() throws Exception {
		service.stop();
	}

	@Test
	public void postsTheFilterAndReadsTheMatchingAgents() throws Exception {
		// The map is sent as the request body, and the list type reference turns the answer into
		// Agent objects; with ServerNames "dev" exactly one agent must come back.
		List<Agent> agents = SQLSafeRestClient.getInstance().postProductRestResponseCore(product, null,
				SQLSafeRestMethods.GET_AGENTS.getMethodName(), Map.of("ServerNames", "dev"), new TypeReference<List<Agent>>() {});
		assertEquals(1, agents.size());
		assertEquals("SQLDEV01", agents.get(0).getComputerName());
	}

	@Test
	public void aRefusalCarriesTheServiceMessageThreeCausesDeep() {
		RestException error = assertThrows(RestException.class, () -> SQLSafeRestClient.getInstance()
				.postProductRestResponseCore(product, null, SQLSafeRestMethods.GET_AGENT_PROPERTIES.getMethodName() + "?serverId=99", null, new TypeReference<Object>() {}));
		// The service's own exception sits two getCause() steps below the thrown one, and the
		// outer message must repeat its text.
		RestException cause = (RestException) error.getCause().getCause();
		assertEquals("Unknown agent 99", cause.getRestApiMessage());
		assertEquals("Unknown agent 99", error.getMessage());
	}
}
