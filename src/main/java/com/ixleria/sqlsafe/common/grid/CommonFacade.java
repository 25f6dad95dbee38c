package com.ixleria.sqlsafe.common.grid;

import com.ixleria.sqlsafe.utils.SQLSafeConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class is made to return entities list for module.
 * It should be extended for creation of the same component
 * for other modules.
 * Default implementation return empty list. It should be overriden in childrens.
 *
 */
public class CommonFacade implements SQLSafeConstants {
	
	/**
	 * Return entities list for module. 
	 * Default implementation return empty list. The method should be overriden in childrens.
	 * @return list of entities
	 */
	public List<CommonGridEntity> getAllEntities(Map<String, Object> filterRequest){
		// Returns a new empty list, never null. The grid view treats a null result as a load
		// error.
		return new ArrayList<CommonGridEntity>();
	}

}
