/*
 * Checks WildcardParser.like: % and * match any run of characters, _ exactly one, case is ignored,
 * the whole name must match, and other characters such as + count as plain text.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy;

import static com.ixleria.sqlsafe.utils.WildcardParser.like;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The wildcard rule that picks a backup policy's databases by name (LIKE style, case-insensitive). */
public class BackupPolicyRulesTest {

	@Test
	public void wildcardMatchesDatabaseNames() {
		assertTrue(like("Sales_Dev", "sales%"));
		assertTrue(like("CRM", "C_M"));
		assertTrue(like("Orders_Test", "*Test"));
		assertFalse(like("Orders", "S%"));
		assertFalse(like("master", "m_db"));
	}

	@Test
	public void wildcardReadsPatternTextLiterallyAndMatchesTheWholeName() {
		assertTrue(like("X11", "*1"));
		// Fails because the pattern ends at "def" while the name goes on with "g".
		assertFalse(like("abcXYZdefg", "abc*def"));
		assertTrue(like("a+b", "*+b"));
	}
}
