/*
 * Asks the file system service whether the given credentials can reach a set of paths, and reduces
 * the per-file statuses to one boolean. Both methods build the same request from the credentials
 * and drop empty paths. They then call either the file test or the directory test, and return
 * false at the first status that is not SUCCESS. On a ServiceException they show an error box and
 * still return true.
 */
package com.ixleria.sqlsafe.utils;

import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.FileStatus;
import com.ixleria.sqlsafe.data.TestAccessToFilesRequest;
import com.ixleria.sqlsafe.data.TestAccessToFilesResult;
import com.ixleria.sqlsafe.enumerations.FileAccessStatus;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileAccess {
	/**
	 * @param credentials credentials, file paths and instances to test
	 * @return false if any file is not accessible, true otherwise (also when the check itself fails)
	 */
	
	public static boolean isDirectoryChildrenAccessPossible(FileLocationCredentials credentials) {
		TestAccessToFilesRequest request = new TestAccessToFilesRequest();
		request.setUser(credentials.getUserName());
		request.setPassword(credentials.getPassword());
		List<String> files = new ArrayList<String>();
		files.addAll(credentials.getFileName());
		// Removes every empty-string entry, e.g. ["a", "", "b"] becomes ["a", "b"]; strings
		// holding only spaces stay.
		files.removeAll(Collections.singletonList(""));
		request.setFilePathList(files);		
		List<Long> instanceIds = new ArrayList<Long>();
		instanceIds.addAll(credentials.getInstanceId());
		request.setInstanceIdList(instanceIds);
		// Passes on whether the service should store the credentials.
		request.setSaveCredentials(credentials.isSave());
		
		try {
			List<TestAccessToFilesResult> results = ServiceFactoryProducer.getServiceFactory().getFileSystemService()
					.testAccessToFiles(request);
			
			// An empty result list, or results with empty status lists, fall through to true.
			for (TestAccessToFilesResult result : results) {
				for (FileStatus fileStatus : result.getFileStatusList()) {
					if (fileStatus.getResultId() != FileAccessStatus.SUCCESS.getId()) {
						return false;
					}
				}
			}
		} catch (ServiceException e) {
			// After the message the catch block ends and the method returns true, the same as full
			// success.
			WebUtil.showErrorBox(e, "Messages.sql-safe.error-message.failed-to-verify-access-to-files");
		}
		
		return true;
	}
	
	/**
	 * Builds the request and checks statuses exactly as isDirectoryChildrenAccessPossible does,
	 * but calls testAccessToDirectory.
	 */
	public static boolean isDirectoryAccessPossible(FileLocationCredentials credentials) {		
		TestAccessToFilesRequest request = new TestAccessToFilesRequest();
		request.setUser(credentials.getUserName());
		request.setPassword(credentials.getPassword());
		List<String> files = new ArrayList<String>();
		files.addAll(credentials.getFileName());
		files.removeAll(Collections.singletonList(""));
		request.setFilePathList(files);		
		List<Long> instanceIds = new ArrayList<Long>();
		instanceIds.addAll(credentials.getInstanceId());
		request.setInstanceIdList(instanceIds);
		request.setSaveCredentials(credentials.isSave());
		 
		try {
			List<TestAccessToFilesResult> results = ServiceFactoryProducer.getServiceFactory().getFileSystemService()
					.testAccessToDirectory(request);
			
			for (TestAccessToFilesResult result : results) {
				for (FileStatus fileStatus : result.getFileStatusList()) {
					if (fileStatus.getResultId() != FileAccessStatus.SUCCESS.getId()) {
						return false;
					}
				}
			}
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Messages.sql-safe.error-message.failed-to-verify-access-to-files");
		}
		
		return true;
	}
}
