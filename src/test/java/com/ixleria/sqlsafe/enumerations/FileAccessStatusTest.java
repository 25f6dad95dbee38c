package com.ixleria.sqlsafe.enumerations;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** The access-test result codes that the management service answers, looked up by id. */
public class FileAccessStatusTest {

	@Test
	public void eachStatusIsFoundByItsOwnId() {
		for (FileAccessStatus status : FileAccessStatus.values()) {
			assertSame(status, FileAccessStatus.getById(status.getId()));
		}
	}
}
