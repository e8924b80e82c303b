/*
 * Limits a fetch to the current user's department and its sub-departments, then runs it through
 * the normal data source.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;

public class DeptPurviewDMI {

	public DSResponse fetch(DSRequest dsRequest) {
		DeptPurviewUtil.checkDept(dsRequest);
		try{
			return dsRequest.execute();
		}catch(Exception e){
			// Any checked failure from execute comes back as a RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
