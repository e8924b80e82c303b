/*
 * Modal dialog that edits one record of a named data source in a form and saves it through that
 * data source. showField picks the edit mode from the constructor arguments, and showTool adds
 * Save and Cancel buttons. Both are protected and called from the constructor, so an overriding
 * subclass method runs before that subclass's own fields are set.
 */
package com.welmeria.docsafe.client.util;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.welmeria.docsafe.client.I18nMsgUtil;

import java.util.Map;

/**
 * 数据修改窗体
 * 
 */
public class DataSourceEditDialog extends Dialog {

	public DynamicForm form; // 表单
	public Record record; // 记录
	public boolean isNewRecord; // 是否新记录
	public DataSourceEditDialog(Record record,String dsname,boolean isNewRecord){
		this.record=record;
		this.isNewRecord=isNewRecord;
		this.setIsModal(true);//模式
		this.setTitle(I18nMsgUtil.getI18nMsg().DataSourceEditDialog_1());
		this.setWidth(300);
		this.setHeight(200);
		
		this.form = new DynamicForm();
		this.form.setWidth("95%");
		this.form.setHeight100();
		DataSource dataSource=DataSource.get(dsname);
		this.form.setDataSource(dataSource);
		
		showField();
		addItem(this.form);
		
		showTool();
	}
	
	/**
	 * With no record a blank new record is edited; with isNewRecord the record's values are copied
	 * into a new record, so saving adds a row; otherwise the record itself is edited and saved as
	 * an update.
	 */
	protected void showField(){
		if(this.record==null){
			this.form.editNewRecord();//编辑空白新记录
		}else{
			if(isNewRecord){
				Map map=JSOHelper.convertToMap(record.getJsObj());
				// Removes the __ref entry that the conversion carries over from the JavaScript
				// object, so it is not copied into the new record.
				map.remove("__ref");
				this.form.editNewRecord(map);//编辑当前记录为新记录
			}else{
				this.form.editRecord(record);//编辑当前记录
			}
		}
		//输入项宽度自适应
		FormItem items[] = this.form.getFields();
		for(FormItem item : items){
			item.setWidth("*");			
		}
	}
	
	protected void showTool(){
		//工具栏
		IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
		okBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// okClick runs only from the save reply, so it follows the server response and not
				// the click itself.
				form.saveData(new DSCallback(){

					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						okClick();						
					}});
			}
		});
		
		IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
		cancelBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				cancelClick();
			}
		});
		
		this.setToolbarButtons(okBtn,cancelBtn);
	}
}
