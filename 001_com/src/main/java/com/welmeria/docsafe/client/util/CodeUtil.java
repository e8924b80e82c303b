/*
 * Static client cache of code tables and department lists, filled by asynchronous RPC calls and
 * read by helpers that load them into select items, radio groups, labels and grid fields. The init
 * methods must run, and their replies arrive, before the setters are used; until then the getters
 * return null. initCodeMap loads all code tables and, only after that reply, derives the
 * "highSecretLevel" table, while the simple-edition flag is requested at the same time without
 * waiting. Department maps are loaded separately by initDeptMap and initAllDeptMap.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CodeUtil {

		private static DataSource codeDataSource = DataSource.get("sm_code");

		/** 
		* 下拉列表数据
		*/
		private static Map<String, LinkedHashMap> codeMap ;

		/** 
		* 部门Map
		*/
		private static LinkedHashMap<String, String> deptMap ;
		
		/**
		 * 所有部门Map
		 */
		private static LinkedHashMap<String, String> allDeptMap ;
		
		/** 
		* 部门MapID
		*/
		private static LinkedHashMap<String, String> allDeptIDMap ;
		
		/**
		 * Stays false until isSimpleInternet replies true; a failed call leaves it false.
		 */
		public static boolean SIMPLE_INTERNET = false;
		
		public static Map getCodeMap() {
			return codeMap;
		}

		/**
			初始化数据

		*/
		public static void initCodeMap(){		
			// 全局初始化
			DocSafeRemoteService.Util.getInstance().getCode(null,new AsyncCallback<Map>() {				
				@Override
				public void onSuccess(Map result) {
					// The whole cache is replaced first and the secret-level table is derived
					// after, so codeMap is loaded before initSecretLevelCodeMap reads it.
					codeMap = result;
					
					initSecretLevelCodeMap();
				}				
				@Override
				public void onFailure(Throwable caught) {
					SC.say(caught.getMessage());
				}
			});
			
			getSimpleInternetModule();
		}
		
		/** 
		* 安全级别下拉列表数据
		*/
		
		public static void initSecretLevelCodeMap(){	
			DocSafeRemoteService.Util.getInstance().getHighSecretLevel(new AsyncCallback<Integer>() {
				@Override
				public void onFailure(Throwable caught) {
					
				}

				@Override
				public void onSuccess(Integer result) {
					// Keeps only levels not above the server's highest level, in their original
					// order; e.g. keys 1 to 4 with result 2 keep 1 and 2. Keys must parse as
					// integers.
					LinkedHashMap map = getCodeMapByType("secretlevel");
					LinkedHashMap newmap = new LinkedHashMap();
					for(Object key:map.keySet()){
						if(Integer.valueOf(key.toString())<=result){
							newmap.put(key, map.get(key));
						}
					}
					// Stored inside codeMap so setSecretLevelCodeMap(SelectItem) can read it like
					// any other type.
					codeMap.put("highSecretLevel", newmap);
				}
			});
			

		}
		
		/** 
		* 是否是简易版
		*/
		public static void getSimpleInternetModule(){		
			// 全局初始化
			DocSafeRemoteService.Util.getInstance().isSimpleInternet(new AsyncCallback<Boolean>(){				
				@Override
				public void onSuccess(Boolean result) {
					SIMPLE_INTERNET = result;					
				}				
				@Override
				public void onFailure(Throwable caught) {
				}
			});

		}

		
		/**
			 根据type获取数据 
		*/
		public static LinkedHashMap getCodeMapByType(String type){
			
			// Needs codeMap set by initCodeMap's reply first; before that, or after a failed
			// load, this returns null. An unknown type returns null.
			return codeMap == null ? null : codeMap.get(type);
		}

		
		/** 
		* 获取部门Map
		* get deptMap. 
		* 
		* @return deptMap
		*/
		
		public static LinkedHashMap getDeptMap() {
			return deptMap;
		}

		/** 
		*  初始化部门Map
		*/
		public static void initDeptMap(){
			// Builds a map from key dept[5] to name dept[1]; a repeated key keeps its first
			// position but takes the later name. A failed call leaves deptMap unchanged.
			DocSafeRemoteService.Util.getInstance().getDept(new AsyncCallback<String[][]>() {	

	                @Override
	                public void onFailure(Throwable caught) {

	                }

	                @Override
	                public void onSuccess(String[][] result) {						
	                	LinkedHashMap linkedHashMap = new LinkedHashMap<String, String>();
	            		for (String[] dept : result) {
	            			linkedHashMap.put(dept[5], dept[1]);
	            		}	
	            		deptMap = linkedHashMap;
	                }          					
	    	});
		}
		
				
		
		public static LinkedHashMap getAllDeptMap() {
			return allDeptMap;
		}

		public static LinkedHashMap getAllDeptIDMap() {
			return allDeptIDMap;
		}

		/** 
		* 初始化所有部门Map
		* */
		public static void initAllDeptMap(){
			DocSafeRemoteService.Util.getInstance().getAllDept(new AsyncCallback<String[][]>() {	

	                @Override
	                public void onFailure(Throwable caught) {

	                }

	                @Override
	                public void onSuccess(String[][] result) {						
	                	LinkedHashMap linkedHashMap = new LinkedHashMap<String, String>();
	                	LinkedHashMap linkedHashMap2 = new LinkedHashMap<String, String>();
	            		for (String[] dept : result) {
	            			// Two views of the same rows: allDeptMap is keyed by column 5 and
	            			// allDeptIDMap by column 0, and both show the name from column 1.
	            			linkedHashMap.put(dept[5], dept[1]);
	            			linkedHashMap2.put(dept[0], dept[1]);
	            		}	
	            		allDeptMap = linkedHashMap;
	            		allDeptIDMap = linkedHashMap2;
	                }          					
	    	});
		}
		
		/**
		 * 下拉框赋值
		 * setCodeMap
		 * @param selectItem
		 * @param type
		 */
		public static void setCodeMap(SelectItem selectItem, String type) {
			// Reads the cache at call time, so the item does not pick up a table that loads later.
			selectItem.setValueMap(getCodeMapByType(type));
		}
		
		/**
		 * Same filtering as initSecretLevelCodeMap but with a level given by the caller, applied
		 * directly to the "secretlevel" table.
		 */
		public static void setSecretLevelCodeMap(SelectItem selectItem, int level ) {
			LinkedHashMap map = getCodeMapByType("secretlevel");
			LinkedHashMap newmap = new LinkedHashMap();
			for(Object key:map.keySet()){
				if(Integer.valueOf(key.toString())<=level){
					newmap.put(key, map.get(key));
				}
			}
			selectItem.setValueMap(newmap);
		}

		public static void setSecretLevelCodeMap(SelectItem selectItem) {
			selectItem.setValueMap(getCodeMapByType("highSecretLevel"));
		}
		
		/**
		 * Radio选择赋值
		 * setCodeMap
		 * @param radio
		 * @param type
		 */
		public static void setCodeMap(RadioGroupItem radio, String type){
			radio.setValueMap(getCodeMapByType(type));
		}


		/**
		 * 列表查询下拉框赋值
		 * setCodeMap
		 * @param selectItem
		 * @param type
		 */
		public static void setCodeMap(ListGridField selectItem, String type) {
			selectItem.setValueMap(getCodeMapByType(type));
		}


		/**
		选择下拉数据(以name显示)
		*/
		public static void setCodeMapByName(ListGridField selectItem, String type) {
			Map result = getCodeMapByType(type);

			// Uses each label as both key and value so the chosen value is the name; duplicate
			// labels collapse into one entry.
			LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();

			Iterator iterator = result.values().iterator();
			while (iterator.hasNext()) {
				String value = (String) iterator.next();
				m.put(value, value);
			}
			selectItem.setValueMap(m);
		}

		/**
		多选赋值：value：已选id值
		*/
		public static void setCodeMap(String value, Label selectItem, String type) {
			Map result = getCodeMapByType(type);

			StringBuilder sbu = new StringBuilder();

			// Wrapping in commas makes only whole ids match: value "1,12" becomes ",1,12,", so key
			// "2" (",2,") is not found while "12" is. Labels are joined in table order with a
			// trailing comma, e.g. "A,B,".
			String typeS = new StringBuilder(",").append(value).append(",").toString();

			Iterator iterator = result.keySet().iterator();
			Object key;
			while (iterator.hasNext()) {

				key = iterator.next();
				// 包含关系
				if (typeS.indexOf("," + key.toString() + ",")>-1 ) {
					sbu.append(result.get(key) + ",");
				}
			}

			Map map = new LinkedHashMap();
			map.put(type, sbu.toString());
			selectItem.setContents(sbu.toString());
		}
		
		/**
		 * 设置部门Map
		 * setDept
		 * @param selectItem
		 * @param hasDefault <是否带有默认值>
		 */
		public static void setDept(ListGridField selectItem, boolean hasDefault) {

			// With hasDefault the field also gets a filter editor that selects the first option,
			// so the filter starts with a value.
			if (hasDefault) {
				selectItem.setValueMap(getDeptMap());

				SelectItem item = new SelectItem();
				item.setDefaultToFirstOption(true);

				selectItem.setFilterEditorType(item);
			} else {
				selectItem.setValueMap(getDeptMap());
			}
		}

		/**
		 * 设置DeptID Map
		 * setDeptIDMap
		 * @param selectItem
		 * @param hasDefault <是否带有默认值>
		 */
		public static void setDeptIDMap(ListGridField selectItem, boolean hasDefault) {

			if (hasDefault) {

				selectItem.setValueMap(getAllDeptIDMap());

				SelectItem item = new SelectItem();
				item.setDefaultToFirstOption(true);

				selectItem.setFilterEditorType(item);

			} else {
				selectItem.setValueMap(getAllDeptIDMap());
			}

		}

		/**
		 * 设置DeptID Map
		 * setDeptIDMap
		 * @param selectItem
		 * @param hasDefault <是否带有默认值>
		 */
		public static void setDeptIDMap(SelectItem selectItem, boolean hasDefault) {

			if (hasDefault) {
				selectItem.setValueMap(getAllDeptIDMap());
				selectItem.setDefaultToFirstOption(true);
			} else {
				selectItem.setValueMap(getAllDeptIDMap());
			}

		}


		/**
		 * 设置所有部门Map
		 * setAllDept
		 * @param selectItem
		 * @param hasDefault <是否带有默认值>
		 */
		public static void setAllDept(ListGridField selectItem, boolean hasDefault) {
			if (hasDefault) {
				selectItem.setValueMap(getAllDeptMap());

				SelectItem item = new SelectItem();
				item.setDefaultToFirstOption(true);

				selectItem.setFilterEditorType(item);
			} else {
				selectItem.setValueMap(getAllDeptMap());
			}
		}

		/**
		 * 自定义赋值
		 * @param selectItem
		 * @param keysAndValues
		 */
		public static void setCodeMap(ListGridField selectItem, Object... keysAndValues) {

			// Arguments are read as key, value pairs, and an odd count leaves the field unchanged.
			// A repeated key keeps its last value, and because of the HashMap the options follow
			// hash order, not argument order.
			Map map = new HashMap();

			if ((keysAndValues.length) % 2 == 1) {
				//set nothing
				return;
			}

			for (int i = 0; i < keysAndValues.length; i = i + 2) {
				map.put(keysAndValues[i], keysAndValues[i + 1]);
			}

			selectItem.setValueMap(new LinkedHashMap(map));

		}

		/**
		 * Fixed table built once at class load; getPerviewMap returns this same map, so a change
		 * made by any caller is seen by all.
		 */
		private static Map<String,Integer> perviewMap = new HashMap<String,Integer>();

		static {
			perviewMap.put("1", 1);
			perviewMap.put("6", 2);
		} 

		public static Map<String,Integer> getPerviewMap(){
			return perviewMap;
		}
		

		
}
