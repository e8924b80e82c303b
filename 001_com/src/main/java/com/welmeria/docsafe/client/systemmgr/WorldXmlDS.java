/*
 * Client-only data source with a single text field "share" whose allowed values are six continent
 * names; getInstance creates one shared instance with the namespace "user" on first call and
 * returns it on every later call.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.welmeria.docsafe.client.I18nMsgUtil;

public class WorldXmlDS extends DataSource {

	// 单例
	private static WorldXmlDS instance = null;  
	  
    public static WorldXmlDS getInstance() {  
        if (instance == null) {  
            instance = new WorldXmlDS("user");  
        }  
        return instance;  
    }  
	
	/**
	 * Each direct constructor call builds a separate instance; only getInstance shares one.
	 */
	public WorldXmlDS(String id) {
		setServiceNamespace(id);  
        DataSourceTextField continentField = new DataSourceTextField("share", I18nMsgUtil.getI18nMsg().WorldXmlDS_1());
        
        continentField.setValueMap("Europe", "Asia", "North America", "Australia/Oceania", "South America", "Africa");
        
        setFields(continentField);  
        setClientOnly(true);
	}
}
