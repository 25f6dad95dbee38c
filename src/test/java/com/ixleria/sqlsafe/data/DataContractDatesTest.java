/*
 * Checks that a Policy's LastOperation date is read from the service's "/Date(ms)/" text and
 * written back in that form, using a plain Jackson ObjectMapper in both directions.
 */
package com.ixleria.sqlsafe.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixleria.sqlsafe.data.policies.Policy;

/** The management service's dates travel as "/Date(ms)/", as the console's data classes read and write them. */
public class DataContractDatesTest {

	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	public void readsTheServiceDateFormsAsTheSameInstant() throws Exception {
		// Every variant must give the same millisecond count, so the "+0300" suffix, the
		// surrounding spaces and the missing slashes are all expected to change nothing.
		for (String date : new String[] { "/Date(1480000000000)/", "/Date(1480000000000+0300)/", " /Date(1480000000000)/ ", "Date(1480000000000)" }) {
			Policy policy = mapper.readValue("{\"LastOperation\":\"" + date + "\"}", Policy.class);
			assertEquals(1480000000000L, policy.getLastDateTime().getTime(), date);
		}
		assertEquals(-86400000L, mapper.readValue("{\"LastOperation\":\"/Date(-86400000)/\"}", Policy.class).getLastDateTime().getTime());
		// An empty string reads as no date rather than failing.
		assertNull(mapper.readValue("{\"LastOperation\":\"\"}", Policy.class).getLastDateTime());
	}

	@Test
	public void writesDatesInTheServiceForm() throws Exception {
		Policy policy = new Policy();
		policy.setLastDateTime(new Date(1480000000000L));
		ObjectNode json = mapper.valueToTree(policy);
		assertEquals("/Date(1480000000000)/", json.get("LastOperation").asText());
		// A failure date that was never set is written as JSON null, not as an empty string.
		assertTrue(json.get("LastOperationFailure").isNull());
	}
}
