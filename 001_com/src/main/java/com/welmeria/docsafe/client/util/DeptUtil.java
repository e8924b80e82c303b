/*
 * Builds a deptcode filter that ANDs a code match with a deptcode-not-null test. When children are
 * included the match is a prefix, so "001" matches both "001" and "001002"; otherwise only "001"
 * itself matches.
 */
package com.welmeria.docsafe.client.util;

import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.types.OperatorId;

public class DeptUtil {
	/**
	 * 返回部门查询条件
	 * @param deptCode 部门树选择的部门编码
	 * @param isContainChild 是否包含子部门
	 * @return AdvancedCriteria
	 */
	public static AdvancedCriteria getDeptFilterCriteria(String deptCode,boolean isContainChild){
		AdvancedCriteria deptCriteria=null;
		if(isContainChild){
			deptCriteria=new AdvancedCriteria("deptcode", OperatorId.STARTS_WITH, deptCode);
		}else{
			deptCriteria=new AdvancedCriteria("deptcode", OperatorId.EQUALS, deptCode);
		}	
		AdvancedCriteria deptNullCriteria=new AdvancedCriteria("deptcode", OperatorId.NOT_NULL);
		AdvancedCriteria criteria=new AdvancedCriteria(OperatorId.AND,new AdvancedCriteria[]{deptCriteria,deptNullCriteria});
		return criteria;
	}
}
