/*
 * Returns a fixed list of four databases in place of a live DatabasesService, parsed by the
 * inherited getObjectFromJson into List<Database>. It accepts recovery-model changes without
 * acting on them.
 */
package com.ixleria.sqlsafe.service.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.sqlsafe.data.databases.Database;
import com.ixleria.sqlsafe.enumerations.RecoveryModelType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.DatabasesService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DatabasesServiceStub extends SQLSafeServiceStub implements DatabasesService {
	@Override
	public List<Database> getAllDatabases(Map<String, Object> filterRequest) throws ServiceException {
		// The same four rows come back for any filterRequest, including null. Backup dates are
		// quoted strings of the form " /Date(n)/ ", with slashes and padding spaces, unlike the
		// Date(n) form in the backup stub. The Database mapping has to accept that shape.
		String mockData = "[{ \"DatabaseId\":1, \"Status\":2, \"InstanceName\":\"Inst 15\", \"DatabaseName\":\"DB 5\", \"DatabaseType\":1, \"LastFullBackupDate\":\" /Date(828129800000)/ \", \"LastDiffBackupDate\":\" /Date(828129800000)/ \", \"LastLogBackupDate\":\" /Date(828129800000)/ \", \"NumberOfPolicies\":23, \"SpaceUsed\":43 },{ \"DatabaseId\":2, \"Status\":1, \"InstanceName\":\"Inst 14\", \"DatabaseName\":\"DB 3\", \"DatabaseType\":0, \"LastFullBackupDate\":\" /Date(828129800000)/ \", \"LastDiffBackupDate\":\" /Date(828129800000)/ \", \"LastLogBackupDate\":\" /Date(828129800000)/ \", \"NumberOfPolicies\":4, \"SpaceUsed\":354 },{ \"DatabaseId\":3, \"Status\":0, \"InstanceName\":\"Inst 17\", \"DatabaseName\":\"DB 8\", \"DatabaseType\":1, \"LastFullBackupDate\":\" /Date(828129800000)/ \", \"LastDiffBackupDate\":\" /Date(828129800000)/ \", \"LastLogBackupDate\":\" /Date(828129800000)/ \", \"NumberOfPolicies\":21, \"SpaceUsed\":987 },{ \"DatabaseId\":4, \"Status\":1, \"InstanceName\":\"Inst 11\", \"DatabaseName\":\"DB 34\", \"DatabaseType\":0, \"LastFullBackupDate\":\" /Date(828129800000)/ \", \"LastDiffBackupDate\":\" /Date(828129800000)/ \", \"LastLogBackupDate\":\" /Date(828129800000)/ \", \"NumberOfPolicies\":17, \"SpaceUsed\":487 }]";
		try {
			return getObjectFromJson(mockData, new TypeReference<List<Database>>() {
			});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	/**
	 * Returns without an exception and changes nothing, so a following getAllDatabases still shows
	 * the literal data.
	 */
	@Override
	public void setDatabaseRecoveryModel(String instanceName, String dbName, RecoveryModelType recoveryModelType)
			throws ServiceException {

	}

}
