package mazz.i18n;

/**
 * Stand-in for the mazz i18n logging library's Logger: logs the text (formatted with its arguments) and the
 * throwable through log4j 1.2. Never throws.
 */
public class Logger {
	private final org.apache.log4j.Logger delegate;

	Logger(Class<?> clazz) {
		delegate = org.apache.log4j.Logger.getLogger(clazz);
	}

	public void error(Throwable t, String msg, Object... args) {
		try {
			// The library takes msg as a resource bundle key, but this stub formats msg itself as
			// the text.
			delegate.error(format(msg, args), t);
		} catch (RuntimeException ignored) {
		}
	}

	public void warn(Throwable t, String msg, Object... args) {
		try {
			delegate.warn(format(msg, args), t);
		} catch (RuntimeException ignored) {
		}
	}

	private static String format(String msg, Object... args) {
		if (msg == null || args == null || args.length == 0) {
			return msg;
		}
		try {
			return java.text.MessageFormat.format(msg, args);
		} catch (IllegalArgumentException e) {
			return msg;
		}
	}
}
