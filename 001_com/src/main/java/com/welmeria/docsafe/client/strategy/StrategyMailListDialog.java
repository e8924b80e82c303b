/*
 * A modal dialog that lets the user pick mail records from a grid bound to a data source and add
 * them to a list grid owned by the caller. The constructor builds the grid, a status radio filter,
 * add, edit, delete and upload tools, and a confirm button. refreshListGridFirst runs the first
 * fetch. The radio handler and the upload callback later run the filter again through
 * refreshListGrid. Edit and delete first check whether the record is in use, on the server and in
 * the caller's grid. The caller's grid is shared state: confirming puts the chosen records in
 * front of it, and deleting a record that is in use also drops it from that grid.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FileItem;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.validator.CustomValidator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.welmeria.docsafe.shared.Constant;

public class StrategyMailListDialog extends Dialog {
	/**
	 * Grid owned by the caller. Its ids are read to exclude records and to decide whether a record
	 * is in use, and its data is replaced on confirm and on deleting a record that is in use.
	 */
	private ListGrid listGrid;

	/**
	 * Looked up by name in the constructor and shared by mailGrid and setListValue.
	 */
	private DataSource ds;
	private ListGrid mailGrid;

	/**
	 * dsname names the data source. entity builds the server class name for the in-use check and
	 * is passed to the edit dialog. title goes into the dialog caption and the confirm messages.
	 */
	public StrategyMailListDialog(final String dsname, final String entity,
			final ListGrid listGrid, final String title) {
		this.setIsModal(true);
		this.setTitle(title);
		this.setWidth(400);
		this.setHeight(400);
		this.setShowToolbar(false);

		this.listGrid = listGrid;
		mailGrid = new ListGrid();
		ds = DataSource.get(dsname);
		mailGrid.setDataSource(ds);
		mailGrid.setHeight("*");

		// The checkbox column with SIMPLE selection makes each click toggle one row, so several
		// rows can be picked before confirming.
		mailGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		mailGrid.setSelectionType(SelectionStyle.SIMPLE);
		mailGrid.setShowFilterEditor(true);
		// These columns are one pixel wide, so they barely show. The status and id criteria set
		// below go into the filter editor on these fields.
		ListGridField identifyIDField = new ListGridField("id", 1);
		identifyIDField.setFilterOperator(OperatorId.EQUALS);
		ListGridField statusField = new ListGridField("status", 1);
		ListGridField notinids = new ListGridField("notinids", 1);
		ListGridField nameField = new ListGridField("mailname");
		nameField.setAlign(Alignment.CENTER);
		ListGridField authorField = new ListGridField("username", 100);
		authorField.setAlign(Alignment.CENTER);
		mailGrid.setFields(identifyIDField,nameField, authorField,statusField,notinids);

		// The first filter already holds a status criterion for the radio's first option, so the
		// grid and the default radio value match from the start.
		this.refreshListGridFirst();//列表显示"白名单"

		final IButton saveListBtn = new IButton(I18nMsgUtil.getI18nMsg().common_confirm());
		saveListBtn.setWidth(50);
		saveListBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// An empty selection only shows a message. Otherwise the selected records are put
				// in front of the caller's grid, and the dialog then closes through okClick.
				Record records[] = mailGrid.getSelection();
				if (records.length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().StrategyMailListDialog_1());
					return;
				}
				StrategyMailListDialog.this.setListValue(ds, records, listGrid);
				StrategyMailListDialog.this.okClick();
			}
		});

		HLayout folderH1 = new HLayout();
		folderH1.setWidth100();
		folderH1.setHeight(25);
		DynamicForm form = new DynamicForm();
		form.setWidth(150);

		RadioGroupItem showItem = new RadioGroupItem("show");
		showItem.setTitle(I18nMsgUtil.getI18nMsg().StrategyMailListDialog_3());
		showItem.setVertical(false);
		showItem.setWrap(false);
		showItem.setWrapTitle(false);
		showItem.setValueMap(I18nMsgUtil.getI18nMsg().StrategyMailListDialog_4(),I18nMsgUtil.getI18nMsg().StrategyMailListDialog_5());
		showItem.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
				// The confirm button is enabled only while the first status option is chosen, so
				// records can be added only from that view.
				if (event.getValue().equals(I18nMsgUtil.getI18nMsg().StrategyMailListDialog_4())) {
					saveListBtn.setDisabled(false);
				} else {
					saveListBtn.setDisabled(true);
				}
				// Reads the filter editor's criteria and works on the nested array stored under
				// "criteria".
				Criteria criteria = mailGrid.getFilterEditorCriteria();
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("value", event.getValue());
				map.put("fieldName", "status");
				map.put("operator", "iContains");				
				JavaScriptObject joMap = JSOHelper.convertMapToJavascriptObject(map);
				List<Object> criteriaList = JSOHelper.convertToList(criteria
						.getAttributeAsJavaScriptObject("criteria"));
				List<Map<?,?>> tempList= new ArrayList<Map<?,?>>();
				// Matching status entries are collected first and removed after the loop, because
				// removing them while iterating the same list would fail. Example: [id equals t,
				// status iContains A] with B chosen becomes [id equals t, status iContains B].
				for(Object obj : criteriaList){
					if (((Map)obj).get("fieldName")!=null && ((Map)obj).get("fieldName").toString().equals("status")){
						tempList.add((Map) obj);
					}
				}
				for (Object obj : tempList) {
					criteriaList.remove(obj);
				}
				// iContains matches a case-insensitive substring of the status value.
				criteriaList.add(joMap);
				criteria.setAttribute("criteria", JSOHelper
						.convertToJavaScriptArray(criteriaList.toArray()));
				mailGrid.setFilterEditorCriteria(criteria);
				// Fetches again using the filter editor criteria just written.
				refreshListGrid();
			}
		});
		form.setFields(showItem);
		// The default choice is the first option, which matches the enabled state of the confirm
		// button.
		form.setValue("show", I18nMsgUtil.getI18nMsg().StrategyMailListDialog_4());
		folderH1.addMember(form);

		HLayout folderH2 = new HLayout();
		folderH2.setWidth100();
		folderH2.setHeight(20);

		HTMLFlow htmlFollow = new HTMLFlow(
				"<DIV style=\"MARGIN-LEFT: 12px; LINE-HEIGHT: 20px; HEIGHT: 100%; TEXT-ALIGN: left\"><b align=\"left\"></b></div>");

		ImgButton add = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						// Opens the edit dialog on a new empty record with the flag set to true
						// and no list grid. Edit passes false and the caller's grid.
						ListGridRecord record = new ListGridRecord();
						StrategyMailListEditDialog dialog = new StrategyMailListEditDialog(
								record, dsname, entity, true,
								StrategyMailListDialog.this,null,title);
						dialog.show();
					}
				});
		ImgButton edit = MiscUtil.createImgButton("icon_edit.gif", I18nMsgUtil.getI18nMsg().common_modify(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						final Record selectedRecord[] = mailGrid.getSelection();
						// Exactly one selected row is needed. Zero rows or two or more rows only
						// show a message.
						if (selectedRecord == null || selectedRecord.length == 0|| selectedRecord.length > 1) {
							SC.say(I18nMsgUtil.getI18nMsg().StrategyMailListDialog_6());
							return;
						}
						// Asks the server whether the entity's ToUser class, for example
						// com.welmeria.docsafe.server.entity.XToUser for entity "X", has a row
						// whose mailid is the selected id. Long.valueOf throws
						// NumberFormatException if the id is not numeric.
						DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity."+entity+"ToUser", MiscUtil.createMap("mailid", Long.valueOf(selectedRecord[0].getAttributeAsString("id"))), new AsyncCallback<Boolean>() {
							@Override
							public void onFailure(Throwable caught) {
								SC.warn(String.valueOf(caught.getMessage()));
								
							}

							@Override
							public void onSuccess(Boolean result) {
								// A record counts as in use if the server reports it or if the
								// caller's grid already holds its id. Then the user must confirm
								// before the edit dialog opens.
								if (result || StrategyMailListDialog.this.isUsedByCurrentDU(selectedRecord[0].getAttributeAsString("id"))) {//邮件是否被其他角色使用
									SC.confirm(I18nMsgUtil.getI18nMsg().StrategyMailListDialog_7(title),
											new BooleanCallback() {
										@Override
										public void execute(Boolean value) {
			
											if (Boolean.TRUE.equals(value)) {
												StrategyMailListEditDialog dialog = new StrategyMailListEditDialog(
														selectedRecord[0], dsname,
														entity, false,StrategyMailListDialog.this, listGrid,title);
			
												dialog.show();
											}
										}
									});
									// Without this return, the unconfirmed path below would also
									// open the dialog.
									return;
								}
								// A record that is not in use opens for editing without a prompt.
								StrategyMailListEditDialog dialog = new StrategyMailListEditDialog(
										selectedRecord[0], dsname,
										entity, false,StrategyMailListDialog.this, listGrid,title);

								dialog.show();
							}
							
						});
					
					}
				});
		ImgButton delete = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil.getI18nMsg().common_delete(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						final Record selectedRecord[] = mailGrid.getSelection();
						
						if (selectedRecord == null || selectedRecord.length == 0 || selectedRecord.length > 1) {
							SC.say((I18nMsgUtil.getI18nMsg().StrategyMailListDialog_9()));
							return;
						}
						
						
						DocSafeRemoteService.Util.getInstance().isExist("com.welmeria.docsafe.server.entity."+entity+"ToUser", MiscUtil.createMap("mailid", Long.valueOf(selectedRecord[0].getAttributeAsString("id"))), new AsyncCallback<Boolean>() {
							@Override
							public void onFailure(Throwable caught) {
								SC.warn(String.valueOf(caught.getMessage()));
							}

							@Override
							public void onSuccess(Boolean result) {
								// The id and the in-use flag are captured as finals so the delete
								// callback can use them after the record is gone.
								final String selectedId=selectedRecord[0].getAttributeAsString("id");
								final boolean isUsed =  StrategyMailListDialog.this.isUsedByCurrentDU(selectedId);
								if (result || isUsed) {//邮件是否被其他角色使用或发件人使用							
									//删除确定提示开始
									SC.confirm(I18nMsgUtil.getI18nMsg().StrategyMailListDialog_10(title),
											new BooleanCallback() {
										@Override
										public void execute(Boolean value) {
									
											if (Boolean.TRUE.equals(value)) {
												// Deletes the record through the grid's data source.
												// The callback runs after the server responds.
												mailGrid.removeData(selectedRecord[0],new DSCallback() {
													@Override
													public void execute(DSResponse response,
															Object rawData, DSRequest request) {
														refreshListGrid();	
														// The policy version is reset only on this path,
														// where the deleted record was in use.
														SysLogUtil.resetPolicyVer(Constant.VER_MAIN);
														if(isUsed){							
															// Rebuilds the caller's grid without the deleted id.
															// The array is one shorter because isUsed means the
															// id was found there. Example: 3 records with one
															// match gives 2.
															Record[] listRecordArray = listGrid.getRecords();
															//在用户列表中也删除掉
															Record records[] = new Record[listRecordArray.length - 1];
															int j = 0;
															for (int i = 0; i < listRecordArray.length; i++) {
																if (!selectedId.equals(listRecordArray[i].getAttribute("id"))) {
																	records[j++] = listRecordArray[i];
																}
															}	
															listGrid.setData(records);		
														}									
													}
												});
											}
										}
									});
						    //删除确定提示结束						
						}else{	
								// A record that is not in use is deleted without confirmation, and
								// only mailGrid is refreshed.
								mailGrid.removeData(selectedRecord[0],new DSCallback() {
									@Override
									public void execute(DSResponse response,
											Object rawData, DSRequest request) {
										refreshListGrid();
									}
								});

							}	
							}
						});
						
					}
				});
		ImgButton upload = MiscUtil.createImgButton("icon_import.gif", I18nMsgUtil.getI18nMsg().common_upload(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {

						// Opens the spreadsheet upload dialog. On success it refreshes this
						// dialog's grid.
						UploadDialog dialog=new UploadDialog();
						dialog.show();
					}
				});


		// The left half holds the editing tools and the right half holds the confirm button.
		HLayout toolbarLayout1 = new HLayout();
		toolbarLayout1.setAlign(Alignment.LEFT);
		toolbarLayout1.setWidth("50%");
		toolbarLayout1.setHeight100();
		toolbarLayout1.setStyleName("OVERFLOWy");// 自动出现、去掉水平滚动条
		toolbarLayout1.setMembersMargin(8);

		toolbarLayout1.addMember(add);
		toolbarLayout1.addMember(edit);
		toolbarLayout1.addMember(delete);
		toolbarLayout1.addMember(upload);

		HLayout toolbarLayout2 = new HLayout();
		toolbarLayout2.setAlign(Alignment.RIGHT);
		toolbarLayout2.setWidth("50%");
		toolbarLayout2.setHeight100();
		toolbarLayout2.setStyleName("OVERFLOWy");// 自动出现、去掉水平滚动条
		toolbarLayout2.setMembersMargin(2);

		toolbarLayout2.addMember(saveListBtn);

		folderH2.addMember(toolbarLayout1);
		folderH2.addMember(toolbarLayout2);

		// Stacks the radio row, the toolbar row and the grid. The grid's "*" height lets it take
		// the remaining space.
		VLayout v2 = new VLayout();
		v2.setWidth100();
		v2.setHeight100();
		v2.setBorder("1px solid #c2c5c9");
		v2.addMember(folderH1);
		v2.addMember(folderH2);
		v2.addMember(mailGrid);
		this.addItem(v2);
	}
	/**
	 * Linear scan of the caller's grid comparing the id attribute as text. Returns false when that
	 * grid is empty.
	 */
	private boolean isUsedByCurrentDU(String id) {
		Record[] listRecordArray = listGrid.getRecords();
		for (Record listRecord : listRecordArray) {
			if(id.equals(listRecord.getAttribute("id"))){
				return true;
			}
		}
		return false;
		
	}
	/**
	 * Builds an AdvancedCriteria "and" of three parts: id equals the current time in milliseconds,
	 * status iContains the first radio option, and notinids with the caller's ids.
	 */
	public void refreshListGridFirst() {
		Criteria criteria = new Criteria();
		criteria.setAttribute("_constructor", "AdvancedCriteria");
		criteria.setAttribute("operator", "and");
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("value", System.currentTimeMillis());
		map.put("fieldName", "id");
		map.put("operator", "equals");
		Map<String, Object> map1=new HashMap<String, Object>();
		map1.put("value", I18nMsgUtil.getI18nMsg().StrategyMailListDialog_4());
		map1.put("fieldName", "status");
		map1.put("operator", "iContains");
		List<Object> list=new ArrayList<Object>();
		list.add(map);
		list.add(map1);
		// Joins the caller's ids with commas. Ids 5 and 9 give "5,9," before trimming.
		StringBuffer sb = new StringBuffer();
		for (Record record : listGrid.getRecords()) {
			sb.append(record.getAttributeAsString("id") + ",");
		}
		// Skipped for an empty grid. This avoids both a useless criterion and substring(0, -1),
		// which would throw.
		if (sb.length() > 0) {//过滤已经添加在列表中的邮件
			Map<String, Object> map2=new HashMap<String, Object>();
			map2.put("fieldName", "notinids");
			map2.put("operator", "iContains");
			map2.put("value", sb.substring(0, sb.length() - 1));
			JSOHelper.convertMapToJavascriptObject(map2);
			list.add(map2);
		}
		criteria.setAttribute("criteria", JSOHelper
				.convertToJavaScriptArray(list.toArray()));
		// Sends the first fetch with these criteria directly, not through the filter editor.
		mailGrid.filterData(criteria);
		// Added on every call to this method. It fires on each later data arrival.
		mailGrid.addDataArrivedHandler(new DataArrivedHandler() {
			@Override
			public void onDataArrived(DataArrivedEvent event) {
				// Same replace-after-loop pattern as the status handler: every id entry in the
				// filter editor criteria becomes id equals the current time.
				Criteria criteria = mailGrid.getFilterEditorCriteria();
					Map<String, Object> map=new HashMap<String, Object>();
				map.put("value", System.currentTimeMillis());
				map.put("fieldName", "id");
				map.put("operator", "equals");				
				JavaScriptObject joMap = JSOHelper.convertMapToJavascriptObject(map);
				List<Object> criteriaList = JSOHelper.convertToList(criteria
						.getAttributeAsJavaScriptObject("criteria"));
				List<Map<?,?>> tempList= new ArrayList<Map<?,?>>();
				for(Object obj : criteriaList){
					if (((Map)obj).get("fieldName")!=null && ((Map)obj).get("fieldName").toString().equals("id")){
						tempList.add((Map) obj);
					}
				}
				for (Object obj : tempList) {
					criteriaList.remove(obj);
				}
				criteriaList.add(joMap);
				criteria.setAttribute("criteria", JSOHelper
						.convertToJavaScriptArray(criteriaList.toArray()));
				mailGrid.setFilterEditorCriteria(criteria);
			}
		});
	}
	/**
	 * Fetches again with whatever criteria the radio and data-arrived handlers left in the filter
	 * editor.
	 */
	public void refreshListGrid(){
		mailGrid.filterByEditor();
	}

	/**
	 * Builds an array with the selected records first and the caller's existing records after
	 * them, then replaces the caller's data. Example: 2 selected and 3 existing give 5, with the
	 * selected records at indexes 0 and 1.
	 */
	private void setListValue(DataSource ds, Record records[],
			ListGrid listGrid) {
		Record listRecordArray[] = listGrid.getRecords();
		Record result[] = new Record[records.length
		                            + listRecordArray.length];

		for (int i = 0; i < records.length; i++) {
			result[i] = records[i];
		}

		for (int i = 0; i < listRecordArray.length; i++) {
			result[records.length + i] = listRecordArray[i];
		}

		listGrid.setData(result);
	}
	/**
	 * An inner class, not a static one, so its upload callback can refresh the outer dialog's
	 * grid.
	 */
	class UploadDialog extends Dialog{
		public UploadDialog() {
			setTitle(I18nMsgUtil.getI18nMsg().common_upload());
			setIsModal(true);
			setWidth(450);
			setHeight(350);
			setMembersMargin(10);
			VLayout mainLayout = new VLayout();
			mainLayout.setWidth100();
			mainLayout.setHeight100();
			//表单
			final DynamicForm fileForm = new DynamicForm();
			// Bound to a fixed data source, whatever dsname the outer dialog uses.
			fileForm.setDataSource(DataSource.get("sm_strategymailreceivelist"));
			fileForm.setWrapItemTitles(false);
			fileForm.setMargin(15);
			fileForm.setWidth(420);
			fileForm.setNumCols(2);
			fileForm.setLayoutAlign(Alignment.RIGHT);
			FileItem fileItem = new FileItem("content");
			fileItem.setTitle(I18nMsgUtil.getI18nMsg().StrategyMailListDialog_11());
			fileItem.setWrapTitle(false);
			
			fileItem.setRequired(true);//必选
			fileItem.setWidth(250);			
			//只能上传excel文件
			fileItem.setValidators(new CustomValidator() {
				@Override
				protected boolean condition(Object value) {
					// A case-sensitive suffix check on the file value. "list.xls" passes.
					// "list.XLS", "list.xlsx" or no file fails with a message.
					if(value!=null && value.toString().endsWith(".xls")){
						return true;
					}else{
						setErrorMessage(I18nMsgUtil.getI18nMsg().StrategyMailListDialog_12());
						return false;
					}
				}
			});
			fileForm.setFields(fileItem);
			// Help text with a sample two-column layout of the spreadsheet.
			HTMLFlow htmlFlow=new HTMLFlow(""+
					"<span style=\"color: #FF0000;font-weight: bold;\">"+I18nMsgUtil.getI18nMsg().StrategyMailListDialog_13()+"</span>"+
					"<table width=\"400\" border=\"1\">"+
					"  <tr>"+
					"    <td width=\"200\">"+I18nMsgUtil.getI18nMsg().StrategyMail_white_list()+"</td>"+
					"    <td width=\"200\">"+I18nMsgUtil.getI18nMsg().StrategyMail_white_desc()+"</td>"+
					"  </tr>"+
					"  <tr>"+
					"    <td>alice@mail.example</td>"+
					"    <td>"+I18nMsgUtil.getI18nMsg().StrategyMailListDialog_14()+"</td>"+
					"  </tr>"+
					"  <tr>"+
					"    <td>bob@mail.example</td>"+
					"    <td>"+I18nMsgUtil.getI18nMsg().StrategyMailListDialog_15()+"</td>"+
					"  </tr>"+
					"</table>");
			mainLayout.addMember(fileForm);//表单
			mainLayout.addMember(htmlFlow);//提示语
			this.addItem(mainLayout);

			final IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_upload());
			okBtn.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					// Stops when the file is missing or fails the suffix check.
					if(!fileForm.validate()){
						return;
					}
					// The operation id "upload" tells the data source which server operation
					// saveData runs.
					DSRequest request = new DSRequest();
					request.setOperationId("upload");
					Map<String, ?> map = (Map<String, ?>)fileForm.getValues(); 
					request.setData(map);
					fileForm.saveData(new DSCallback() {			
						@Override
						public void execute(DSResponse response, Object rawData, DSRequest request) {
							// "ok" shows the count from uploadSize, closes this dialog and
							// refreshes the outer grid. Any other value is shown to the user as
							// the message.
							if(response.getAttributeAsString("upload").equals("ok")){
								SC.say(I18nMsgUtil.getI18nMsg().StrategyMailListDialog_16(response.getAttributeAsInt("uploadSize")));
								cancelClick();
								StrategyMailListDialog.this.refreshListGrid();
							}else{
								SC.say(response.getAttributeAsString("upload"));
							}
						}
					},request);
				}
			});
			IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
			cancelBtn.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					cancelClick();
				}
			});
			HLayout hlayout = new HLayout();
			hlayout.setAlign(Alignment.CENTER);
			hlayout.setLayoutTopMargin(30);
			hlayout.setMembersMargin(10);
			okBtn.setAlign(Alignment.CENTER);
			cancelBtn.setAlign(Alignment.CENTER);
			hlayout.addMember(okBtn);
			hlayout.addMember(cancelBtn);

			// Both buttons go in the dialog's toolbar, centered with a 30-pixel top margin.
			this.setToolbarButtons(hlayout);
		}

	}
}
