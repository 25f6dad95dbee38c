package mazz.i18n;

/**
 * Stand-in for the mazz i18n logging library's LoggerFactory: hands out log4j-backed loggers. Never throws.
 */
public class LoggerFactory {
	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz != null ? clazz : LoggerFactory.class);
	}
}
