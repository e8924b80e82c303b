/*
 * Builds SQL IN or NOT IN predicates as text. Values come either from a native query's results or
 * from a list of longs. Values are split into groups of 999, joined with "or" for IN and "and" for
 * NOT IN, and the whole predicate is wrapped in parentheses after preS. For an empty value list,
 * IN yields a condition on -1 and NOT IN yields a blank string.
 */
package com.welmeria.docsafe.server.util;

import java.util.List;

import org.hibernate.Session;

public class SQLUtil
    {
	/*
	 * preS：where,and,or
	 * cloumn:字段名
	 * sql:返回一个字段的sql
	 * notIn :如果为是则做类似 not in(....)这样的查询
	 * isNum :是否为数值型，避免引号
	 */
    public static String getInSqlString(org.hibernate.Session session, String preS, String cloumn, String sql, boolean notIn, boolean isNum)
        {
	    // The query must return one column; each row is rendered with String.valueOf.
	    List list = session.createSQLQuery(sql).list();
	    if (list.size() > 0)
	        {

	        String qute = "";

	        if (!isNum) { //不是数字
	            qute = "'";
		    }

	        if (notIn) {
		             cloumn += " not in ";
		        }
	        else {
		             cloumn += " in ";
		        }
	        StringBuffer sb = new StringBuffer();

	        sb.append(" " + preS + " (" + cloumn + "(" + qute);
             
		    for (int i = 0; i < list.size(); i++) {
		        // Every 999 values the current group is closed and a new one opened; e.g. 1000
		        // numeric values with notIn false give "(col in (v1,...,v999)\n or col in (v1000)
		        // )".
		        if (i > 0 && i % 999 == 0) {
			    
			    // Drops the separator written after the previous value: "," for numbers, or "','"
			    // for strings.
			    sb.delete(sb.length() - qute.length() * 2 - 1 , sb.length()) ;
			    sb.append(qute + ")\n " + (notIn ? "and " : "or " )+ cloumn + "(" + qute);
			    
		            }

		        // For strings, single quotes inside a value are doubled; numbers are written
		        // unchanged.
		        sb.append((isNum ? String.valueOf(list.get(i)) : String.valueOf(list.get(i)).replace("'", "''")) + qute + "," + qute);
		        }

		    sb.delete(sb.length() - qute.length() * 2 - 1 , sb.length()) ;
		    if (isNum) {
		            sb.append(") ) ");
				}
		    else {
			      sb.append("') ) ");
				}
		    
		
	        return sb.toString();
		
	        }
	    // An empty result with notIn adds no condition at all.
	    if (notIn) {
		        return  " ";

		    }
	    else {
		    	  // Here cloumn is still the bare column name, since it was only extended inside
		    	  // the non-empty branch.
		    	  return  " " + preS + " " + cloumn + " in " + (isNum ? "(-1) " : "('-1') ");
			}

		}
    
    
	/*
	 * preS：where,and,or
	 * cloumn:字段名
	 * machineList:数值列表
	 * notIn :如果为是则做类似 not in(....)这样的查询
	 */
    public static String getMachineInSqlString(String preS, String cloumn, List<Long> machineList, boolean notIn)
    {
    
	    // A null list throws NullPointerException; the chunking works as in getInSqlString, but
	    // values are never quoted.
	    if (machineList.size() > 0)
	        {

	
	        if (notIn) {
		             cloumn += " not in ";
		        }
	        else {
		             cloumn += " in ";
		        }
	        StringBuffer sb = new StringBuffer();

	        sb.append(" " + preS + " (" + cloumn + "(");
             
		    for (int i = 0; i < machineList.size(); i++) {
		        if (i > 0 && i % 999 == 0) {
			    
			    sb.delete(sb.length() - 1 , sb.length()) ;
			    sb.append(")\n " + (notIn ? "and " : "or " )+ cloumn + "(" );
			    
		            }

		        // A null element is written as the text "null".
		        sb.append(machineList.get(i) +  ",");
		        }

		    sb.delete(sb.length() - 1, sb.length()) ;
		    sb.append(") ) ");
		    
		
	        return sb.toString();
		
	        }
	    if (notIn) {
		        return  " ";

		    }
	    else {
		    	  return  " " + preS + " " + cloumn + " in " + "(-1) ";
			}

		}
    
    }
