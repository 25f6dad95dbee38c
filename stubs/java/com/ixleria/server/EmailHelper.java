package com.ixleria.server;

import java.util.regex.Pattern;

/**
 * Stand-in for the Ixleria Dashboard host's EmailHelper: e-mail address checks.
 */
public class EmailHelper {
	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
			+ "@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");

	/**
	 * @return true when the text is one plausible address (local part, @, a domain with a top-level part)
	 */
	public static boolean isValidEmailAddress(String address) {
		return address != null && address.length() <= 254 && EMAIL.matcher(address.trim()).matches();
	}
}
