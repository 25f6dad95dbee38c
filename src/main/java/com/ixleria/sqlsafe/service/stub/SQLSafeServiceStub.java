/*
 * Base class for the service stubs: parses a JSON string into the type a TypeReference names,
 * using a fresh Jackson ObjectMapper for each call, and throws IOException on failure.
 */
package com.ixleria.sqlsafe.service.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public abstract class SQLSafeServiceStub {
	protected <T> T getObjectFromJson(String data, TypeReference<T> responseObjectTypeReference) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(data, responseObjectTypeReference);
	}
}
