/*
 * Orders agents by computer name using case-sensitive String.compareTo and maps the result to -1,
 * 0 or 1, so "SQL02" sorts before "SQL10".
 */
package com.ixleria.sqlsafe.data.agents;

import java.util.Comparator;

public class SortAgents implements Comparator<Agent>{
	
	@Override
	public int compare(Agent o1, Agent o2) {
		
		String serverName1 = o1.getComputerName();
		String serverName2 = o2.getComputerName();
				
		if(serverName1.compareTo(serverName2) > 0 ) {
			return 1;
		} else if(serverName1.compareTo(serverName2) < 0 ) {
			return -1;
		}
		
		return 0;
	}
}
