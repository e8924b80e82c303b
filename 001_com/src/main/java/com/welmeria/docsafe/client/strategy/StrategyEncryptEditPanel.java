/*
 * Panel that edits the encryption-process settings of one strategy through a form bound to the
 * sm_strategyencryptprocess data source. refreshData remembers the strategy id and a description,
 * then fetches the row whose policyid matches that id. Save stamps that id into the form, saves
 * it, then shows a success message and writes a log entry using the stored description. Until
 * refreshData has run, the id is 0 and Save does nothing. setDisable switches every form item on
 * or off together.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.VStack;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

/**
 * 加密进程策略
 *
 */
public class StrategyEncryptEditPanel extends VLayout {

	/**
	 * Stays 0 until refreshData runs; the Save handler treats 0 as "no strategy group" and skips
	 * the save.
	 */
	private long strategyid;
	final DynamicForm dynamicForm;
	/**
	 * Description passed in by refreshData and used only for the log entry after a save.
	 */
	private String procdesc;
	
	public StrategyEncryptEditPanel() {
		this.setLayoutMargin(10);

		dynamicForm = new DynamicForm();
		dynamicForm.setDataSource(DataSource.get("sm_strategyencryptprocess"));
		// Six columns: the text fields span all six so each takes its own row, while the select
		// and the checkboxes share rows.
		dynamicForm.setNumCols(6); 
		dynamicForm.setWidth(500);
		dynamicForm.setHeight(300);

		TextAreaItem name = new TextAreaItem("name",I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_1());

		name.setRequired(true);
		name.setWidth(500);
		name.setHeight(50);
		name.setColSpan(6);
		name.setWrapTitle(false);

		SelectItem enopp=new SelectItem("enopp", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_2());
		// The select's options come from the "encryptopp" code table.
		CodeUtil.setCodeMap(enopp,"encryptopp");
		enopp.setWrapTitle(false);
		
		CheckboxItem antiinject = new CheckboxItem("antiinject", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_3());
		CheckboxItem trustchild = new CheckboxItem("trustchild", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_4());
		CheckboxItem allowdrop = new CheckboxItem("allowdrop", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_5());
		CheckboxItem renamemode = new CheckboxItem("renamemode", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_6());
		CheckboxItem netctl = new CheckboxItem("netctl", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_7());
		CheckboxItem superprocess = new CheckboxItem("superprocess", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_8());
		CheckboxItem nopecheck = new CheckboxItem("nopecheck", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_9());
		CheckboxItem encryptclip = new CheckboxItem("encryptclip", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_10());
		CheckboxItem compilemode = new CheckboxItem("compilemode", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_11());
		CheckboxItem startspeed = new CheckboxItem("startspeed", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_12());
		CheckboxItem safecheck = new CheckboxItem("safecheck", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_13());

		TextAreaItem insuff = new TextAreaItem("insuff", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_14());
		insuff.setWidth(500);
		insuff.setHeight(50);
		insuff.setColSpan(6);
		insuff.setWrapTitle(false);

		TextItem exsuff = new TextItem("exsuff", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_15());
		exsuff.setWidth(500);
		exsuff.setColSpan(6);
		exsuff.setWrapTitle(false);
		
		TextItem inPath = new TextItem("inpath", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_16());
		inPath.setWidth(500);
		inPath.setColSpan(6);
		inPath.setWrapTitle(false);
		
		TextItem exPath = new TextItem("expath", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_17());
		exPath.setWidth(500);
		exPath.setColSpan(6);
		exPath.setWrapTitle(false);

		TextAreaItem subProcess = new TextAreaItem("subprocess", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_18());
		subProcess.setWidth(500);
		subProcess.setHeight(35);
		subProcess.setColSpan(6);
		subProcess.setWrapTitle(false);
		
		TextAreaItem specialpath = new TextAreaItem("specialpath", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_19());
		specialpath.setWidth(500);
		specialpath.setHeight(35);
		specialpath.setColSpan(6);
		specialpath.setWrapTitle(false);
		
		TextAreaItem windowsclass = new TextAreaItem("windowsclass", I18nMsgUtil.getI18nMsg().StrategyEncryptEditPanel_20());
		windowsclass.setWidth(500);
		windowsclass.setHeight(35);
		windowsclass.setColSpan(6);
		windowsclass.setWrapTitle(false);


		// The order of this array sets the order in which the fields appear in the six-column
		// grid.
		dynamicForm.setFields(new FormItem[] {name,enopp,antiinject,trustchild,allowdrop,renamemode,netctl,superprocess,nopecheck,encryptclip,compilemode,startspeed,safecheck,insuff,exsuff,inPath,exPath,subProcess,specialpath,windowsclass });

		Button save = new Button(I18nMsgUtil.getI18nMsg().common_save());
		save.setWidth(50);

		save.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				//没有策略组，不保存
				if(strategyid==0){ 
					return;
				}
					
				// policyid is not a visible field; setting it here ties the saved row to the
				// strategy chosen in refreshData.
				dynamicForm.setValue("policyid", strategyid);
				// The success message and the log entry follow only when this callback runs.
				dynamicForm.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						SC.say(I18nMsgUtil.getI18nMsg().common_save_success()); 
						//保存成功后，记录操作日志。
						SysLogUtil.strategyEncryptProcessManageLog(procdesc);
					}
				});
			}
		});
        // The save button sits in a right-aligned 590-pixel row above the form.
        VStack  fromStack = new VStack(5);

		HLayout hlayout=new HLayout();
		hlayout.setWidth(590);
		hlayout.setHeight(20);
		hlayout.setAlign(Alignment.RIGHT);
		save.setAlign(Alignment.CENTER);
		hlayout.addMember(save); 
		fromStack.addMember(hlayout);
		fromStack.addMember(dynamicForm); 
		this.addMember(fromStack); 
	}

	/**
	 * Covers every form item, name included; the Save button is not a form item, so it is left as
	 * it is.
	 */
	public void setDisable(boolean disable) {
		for (FormItem item : dynamicForm.getFields()) {
			item.setDisabled(disable);
		}
	}

	/**
	 * For strategyid 12 the criteria become policyid="12". The id and description are stored first
	 * so that a later Save uses the same strategy.
	 */
	public void refreshData(long strategyid,String procdesc) {
		this.strategyid=strategyid; 
		this.procdesc=procdesc;
		Criteria c = new Criteria();
		c.addCriteria("policyid", strategyid+"");
		// Dropping the cache forces a new fetch instead of reusing rows cached for a previous
		// strategy.
		dynamicForm.invalidateCache();
		dynamicForm.fetchData(c);
	}
	

}
