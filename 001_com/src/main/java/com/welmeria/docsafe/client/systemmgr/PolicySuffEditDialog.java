/*
 * Provides the add/edit dialog for one name entry that belongs to a policy and type, labelled as a
 * prefix or a suffix. The constructor captures the policy id, the type and, when editing, the
 * current name. showField binds the form to the record. showTool wires Save to a server existence
 * check on name, policyid and type, and only then saves the form through the data source. After a
 * save, the grid supplied through setListGrid is refetched with the same policyid and type filter,
 * so setListGrid has to be called before Save is clicked.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;

import java.util.Map;

public class PolicySuffEditDialog extends DataSourceEditDialog {
	private ListGrid listGrid;
	private Long policyid;
	/**
	 * Stays null for new records, which makes the duplicate check reject any name that already
	 * exists.
	 */
	private String oldName;
	private Long type; 
	private boolean isPer;
	public PolicySuffEditDialog(Record record, String dsname, int type,boolean isPer,boolean isNewRecord) {
		super(record, dsname, isNewRecord);
		if(!isNewRecord){
			this.oldName = record.getAttributeAsString("name");
		}
		// The record is dereferenced and its policyid parsed here, so a record without a numeric
		// policyid throws NumberFormatException during construction.
		this.policyid = Long.valueOf(record.getAttributeAsString("policyid"));
		// Widened from int and boxed, so it goes into the existence query and the refresh criteria
		// as a Long.
		this.type = (long)type;
		this.isPer = isPer;
		setMembersMargin(30);
		setHeight(150);
	}
	@Override
	protected void showField() {
		if(isNewRecord){
			setTitle("增加");
		}else{
			setTitle("修改");
		}
		
		if(record == null)
			form.editNewRecord();
		else{
			if(isNewRecord){
				// copy the record's values without its internal reference
				Map map = JSOHelper.convertToMap(record.getJsObj());  
				map.remove("__ref");  
				form.editNewRecord(map); 	
			} else
				form.editRecord(record); 
		}
		form.setNumCols(2); 

		// isPer only picks the label; the stored field is name in both cases.
		TextItem name = new TextItem("name", isPer?"前缀名":"后缀名");
		name.setRequired(true); 
		
		
		form.setFields(name);
	}
	@Override
	protected void showTool() {
		final IButton okBtn = new IButton("保存");
		okBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				form.getValue("name");
				
				if (!form.validate())
					return;
				// Uniqueness is scoped to the policy and type, so the same name may exist under
				// another policyid or type.
				DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity.EntitySuff",MiscUtil.createMap("name", form.getValue("name"),"policyid",policyid,"type",type), new AsyncCallback<Boolean>() {
					
					@Override
					public void onSuccess(Boolean result) {
						// an existing name is only rejected when it is not the edited record's own name
						if(result &&(oldName==null || !oldName.equals(form.getValue("name") ))){
							// Example: editing an entry named doc and saving it unchanged gets
							// true from the server, but oldName equals doc, so it falls through to
							// the save; renaming it to an existing xls shows this error.
							SC.say("错误",form.getValue("name")+"已经存在,请重新输入！");
						}else{
							form.saveData(new DSCallback() {
								
								@Override
								public void execute(DSResponse response, Object rawData, DSRequest request) {
									// Criteria values are sent as strings, e.g. policyid 5 and
									// type 0 become "5" and "0".
									Criteria criteria = new Criteria();  
									criteria.addCriteria("policyid", policyid+"");
									criteria.addCriteria("type", type+"");
									listGrid.fetchData(criteria);  
									okClick();
								}
							});
							
						}
						
					}
					
					@Override
					public void onFailure(Throwable caught) {					
						// A failed existence check blocks the save entirely, so nothing is
						// written.
						SC.say("错误", "保存失败：" + caught.getMessage());
					}
				});
				
				
				
			}
		});
		IButton cancelBtn = new IButton("取消");
		cancelBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				cancelClick();
			}
		});
		HLayout hlayout = new HLayout();
		hlayout.setAlign(Alignment.CENTER);
		okBtn.setAlign(Alignment.CENTER);
		cancelBtn.setAlign(Alignment.CENTER);
		hlayout.addMember(okBtn);
		hlayout.addMember(cancelBtn);
		hlayout.setMembersMargin(10);
		setToolbarButtons(hlayout);
	}
	public void setListGrid(ListGrid listGrid) {
		this.listGrid = listGrid;
	}
}
