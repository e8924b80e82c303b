/*
 * Defines a client-only data source with one text field, share, whose value map lists six region
 * names; setClientOnly keeps its records in the browser instead of fetching them from a server.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.welmeria.docsafe.client.I18nMsgUtil;

class ShareDataSource extends DataSource {

    public ShareDataSource(String id){
        super(id);
        
        DataSourceTextField continentField = 
            new DataSourceTextField("share"
                    ,I18nMsgUtil.getI18nMsg().ShareEditPanel_9());
        continentField.setValueMap("Europe", "Asia", "North America", "Australia/Oceania", "South America", "Africa");
        
        this.setFields(continentField);
        
        setClientOnly(true);
    }
}
