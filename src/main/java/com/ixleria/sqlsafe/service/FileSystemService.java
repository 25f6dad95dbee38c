/*
 * Contract for testing access to files or to a directory. Both calls take the same request type
 * and return a list of results.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.sqlsafe.data.TestAccessToFilesRequest;
import com.ixleria.sqlsafe.data.TestAccessToFilesResult;
import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.List;

public interface FileSystemService {
    List<TestAccessToFilesResult> testAccessToFiles(TestAccessToFilesRequest request) throws ServiceException;

    List<TestAccessToFilesResult> testAccessToDirectory(TestAccessToFilesRequest filesRequest) throws ServiceException;
}
