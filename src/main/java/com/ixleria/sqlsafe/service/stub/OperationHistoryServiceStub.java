/*
 * Serves fixed operation history data without contacting the management service. The two read
 * methods parse canned JSON text into the same model types the service interface returns, using
 * getObjectFromJson inherited from SQLSafeServiceStub, and turn a parse failure into a
 * ServiceException. The three write methods accept their calls and change nothing, so repeated
 * reads keep returning the same records.
 */
package com.ixleria.sqlsafe.service.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.sqlsafe.data.operationhistory.OperationDetails;
import com.ixleria.sqlsafe.data.operationhistory.OperationHistory;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.OperationHistoryService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class OperationHistoryServiceStub extends SQLSafeServiceStub implements OperationHistoryService {
	@Override
	public List<OperationHistory> getAllOperationHistory(Map<String, Object> filterConditions) throws ServiceException {
		// The same two records are returned whatever filterConditions holds. The four backslashes
		// in the Java source become two in the JSON text, which Jackson reads as one, so the
		// second instance name holds a single backslash.
		String mockData = "["
				+ "{ \"ActionId\":1, \"Status\":\"2\", \"ProgressValue\":\"100\", \"Instance\":\"Sirius\", \"Database\":\"Sales\","
				+ " \"Operation\":\"0\", \"BackupType\":\"0\", \"Policy\":\"Nightly\", \"Compressed\":120.5, \"Uncompressed\":512,"
				+ " \"Ratio\":76.5, \"DatabaseSize\":600, \"Compression\":\"ispeed\", \"Encryption\":\"None\", \"Duration\":42,"
				+ " \"StartTime\":\"/Date(1480000000000)/\", \"EndTime\":\"/Date(1480000042000)/\", \"Threads\":2, \"EventStatuses\":\"2\" },"
				+ "{ \"ActionId\":2, \"Status\":\"3\", \"ProgressValue\":\"40\", \"Instance\":\"Vega\\\\SALES\", \"Database\":\"Orders\","
				+ " \"Operation\":\"1\", \"BackupType\":\"0\", \"Policy\":\"\", \"Compressed\":0, \"Uncompressed\":0,"
				+ " \"Ratio\":0, \"DatabaseSize\":300, \"Compression\":\"None\", \"Encryption\":\"None\", \"Duration\":12,"
				+ " \"StartTime\":\"/Date(1480100000000)/\", \"EndTime\":\"/Date(1480100012000)/\", \"Threads\":1, \"EventStatuses\":\"3\" }]";
		try {
			// The anonymous TypeReference subclass keeps the generic List<OperationHistory> type
			// at run time, which a plain class literal could not.
			return getObjectFromJson(mockData, new TypeReference<List<OperationHistory>>(){});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public OperationDetails getOperationDetails(long id) throws ServiceException {
		// The file path is escaped the same way as the instance name above and reaches the model
		// with single backslashes; the same details come back whatever id is asked for.
		String mockData = "{ \"Compressed\":120.5, \"Uncompressed\":512, \"Ratio\":76.5, \"DatabaseSize\":600,"
				+ " \"StorageOptions\":\"Single file\", \"BackupSetName\":\"Sales full\", \"BackupSetDescription\":\"\","
				+ " \"ResultText\":\"The backup completed.\", \"FileNames\":[\"C:\\\\Backups\\\\Sales_full.safe\"] }";
		try {
			return getObjectFromJson(mockData, new TypeReference<OperationDetails>(){});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public void setProgressTo(long id, int progress) throws ServiceException {
	}

	@Override
	public void cancelOperation(long id) throws ServiceException {
	}

	@Override
	public void cancelRestoreByActionIds(List<Long> ids) throws ServiceException {
	}
}
