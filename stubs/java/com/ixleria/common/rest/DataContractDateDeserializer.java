package com.ixleria.common.rest;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

/**
 * Stand-in for the Ixleria Dashboard host's DataContractDateDeserializer: reads WCF DataContract dates
 * "/Date(ms)/" or "/Date(ms+hhmm)/" (the offset is informational, ms is already UTC). Lenient: the slashes are
 * optional and surrounding spaces are ignored; null or empty gives null.
 */
public class DataContractDateDeserializer extends JsonDeserializer<Date> {
	private static final Pattern DATE = Pattern.compile("/?Date\\((-?\\d+)(?:[+-]\\d{4})?\\)/?");

	@Override
	public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		String text = parser.getValueAsString();
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		Matcher m = DATE.matcher(text.trim());
		if (!m.matches()) {
			return (Date) context.handleWeirdStringValue(Date.class, text, "not a /Date(ms)/ value");
		}
		return new Date(Long.parseLong(m.group(1)));
	}
}
