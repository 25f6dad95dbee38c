package com.ixleria.common.rest;

import java.io.IOException;
import java.util.Date;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

/**
 * Stand-in for the Ixleria Dashboard host's DataContractUtcDateSerializer: writes a date as the WCF
 * DataContract string "/Date(ms)/" (UTC, no offset).
 */
public class DataContractUtcDateSerializer extends JsonSerializer<Date> {
	@Override
	public void serialize(Date value, JsonGenerator generator, SerializerProvider provider) throws IOException {
		generator.writeString("/Date(" + value.getTime() + ")/");
	}
}
