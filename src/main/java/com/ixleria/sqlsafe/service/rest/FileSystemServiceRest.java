/*
 * Asks the server to test access to files or to a directory described by a
 * TestAccessToFilesRequest, posting the same request type to two endpoints through the shared
 * SQLSafeRestClient. Both methods return the list of TestAccessToFilesResult parsed from the
 * reply, and both rethrow RestException as ServiceException with the same message and cause.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.sqlsafe.data.TestAccessToFilesRequest;
import com.ixleria.sqlsafe.data.TestAccessToFilesResult;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.FileSystemService;

import java.util.List;

public class FileSystemServiceRest implements FileSystemService
{
    @Override
    public List<TestAccessToFilesResult> testAccessToFiles( TestAccessToFilesRequest request ) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.TEST_ACCESS_TO_FILES.getMethodName();
            // The request object goes whole into the POST body, and the parsed list is returned
            // without any check or filtering.
            return SQLSafeRestClient
                    .getInstance().postProductRestResponseCore(
                    url, request, new TypeReference<List<TestAccessToFilesResult>>(){}
            );
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public List<TestAccessToFilesResult> testAccessToDirectory( TestAccessToFilesRequest request )
            throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.TEST_ACCESS_TO_DIRECTORY.getMethodName();
            // Differs from testAccessToFiles only in the endpoint constant; the result is held in
            // a local variable before being returned.
            List<TestAccessToFilesResult> testAccessToFilesResults = SQLSafeRestClient.getInstance()
                .postProductRestResponseCore( url, request, new TypeReference<List<TestAccessToFilesResult>>() {} );
            return testAccessToFilesResults;
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }
}
