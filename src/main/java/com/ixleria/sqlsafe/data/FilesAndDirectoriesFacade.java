/*
 * Static helpers that fetch directory listings as SafeTreeNode lists from the administration
 * service, which they obtain through ServiceFactoryProducer on every call. The two remote variants
 * URL-encode a non-empty path as UTF-8 and then pass it on, one with a username and encrypted
 * password and one without. The local file and directory variants pass the path unchanged. Any
 * ServiceException thrown by the service propagates to the caller.
 */
package com.ixleria.sqlsafe.data;

import com.ixleria.sqlsafe.data.virtualDatabase.SafeTreeNode;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.apache.commons.lang.StringUtils;

public class FilesAndDirectoriesFacade {

	private static final Logger logger = LoggerFactory.getLogger(FilesAndDirectoriesFacade.class);

	/**
	 * Search pattern constant that callers can pass as searchPattern to the remote listing
	 * methods.
	 */
	public static final String SEARCH_PATTERN_FOR_FOLDERS = "folders";

	public static List<SafeTreeNode> initializeRemoteFileList(Integer instanceId, String path, String searchPattern) throws ServiceException {
		// Null or empty paths skip encoding and reach the service as given. For example, C:\My
		// Backups becomes C%3A%5CMy+Backups.
		if (StringUtils.isNotEmpty(path)) {
			try {
				path = URLEncoder.encode(path, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Every JVM supports UTF-8, so this branch is not expected to run. If it does run,
				// the path is still unencoded, so it is logged and sent as is.
				logger.error(e, "Error occurred during encoding the path :" + path);
			}
		}
		return ServiceFactoryProducer.getServiceFactory().getAdministrationService().getRemoteDirectoryListForInstance(path, instanceId, searchPattern);
	}

	public static List<SafeTreeNode> initializeRemoteFileList(Integer instanceId, String path, String searchPattern, String username, String encryptedPassword)
			throws ServiceException {
		// Same encoding step as the overload above, and the credentials are forwarded untouched.
		if (StringUtils.isNotEmpty(path)) {
			try {
				path = URLEncoder.encode(path, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.error(e, "Error occurred during encoding the path :" + path);
			}
		}
		return ServiceFactoryProducer.getServiceFactory().getAdministrationService()
				.getRemoteDirectoryListForInstance(path, instanceId, searchPattern, username, encryptedPassword);
	}

	/**
	 * The path goes to the service without URL encoding, unlike in the remote variants.
	 */
	public static List<SafeTreeNode> initializeFileList(String path) throws ServiceException {
		return ServiceFactoryProducer.getServiceFactory().getAdministrationService().getFileList(path);
	}

	public static List<SafeTreeNode> initializeDirectoryList(String path) throws ServiceException {
		return ServiceFactoryProducer.getServiceFactory().getAdministrationService().getDirectoryList(path);
	}


}
