package com.ixleria.server.resourse;

import java.io.InputStream;

/**
 * Stand-in for the Ixleria Dashboard host's GetResource: opens class-path resources.
 */
public class GetResource {
	/**
	 * @param classpathPath path of a class-path resource, e.g. "/web/sqlsafe/images/x.png"
	 * @return a stream on the resource, or null when it is absent
	 */
	public static InputStream getResource(String classpathPath) {
		if (classpathPath == null) {
			return null;
		}
		String path = classpathPath.startsWith("/") ? classpathPath.substring(1) : classpathPath;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream in = loader != null ? loader.getResourceAsStream(path) : null;
		return in != null ? in : GetResource.class.getClassLoader().getResourceAsStream(path);
	}
}
