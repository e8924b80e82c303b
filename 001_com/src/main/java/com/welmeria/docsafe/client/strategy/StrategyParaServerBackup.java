/*
 * Panel that edits one server-backup settings record per strategy (file server address, port,
 * username and password), bound to the sm_strategyserverbackup data source. refreshData must be
 * called with the selected strategy's id first; it stores the id and fetches that strategy's
 * settings into the form. The save button does nothing but prompt while the id is 0; otherwise it
 * stamps the id onto the form, saves through the data source, then confirms and logs the change.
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
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.PasswordItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.IntegerRangeValidator;
import com.smartgwt.client.widgets.form.validator.IsIntegerValidator;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.VStack;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

public class StrategyParaServerBackup extends VLayout implements StrategyParaItem {

	/**
	 * Single form used by the constructor, setDisable and refreshData; its item names are the data
	 * source fields it reads and writes.
	 */
	final DynamicForm dynamicForm = new DynamicForm();
	/**
	 * Id of the strategy last passed to refreshData; it is 0 until then, which the save handler
	 * treats as no strategy selected.
	 */
	private long strategyid;
	private Button save;

	public StrategyParaServerBackup() {
		dynamicForm.setDataSource(DataSource.get("sm_strategyserverbackup"));
		dynamicForm.setNumCols(2);
		dynamicForm.setWidth(350);
		dynamicForm.setMargin(10);

		TextItem fileserverip = new TextItem("fileserverip", I18nMsgUtil.getI18nMsg().StrategyParaServerBackup_1());
		// Required, so validation rejects an empty server address.
		fileserverip.setRequired(true);
		
		TextItem fileserverport = new TextItem("fileserverport", I18nMsgUtil.getI18nMsg().StrategyParaServerBackup_2());
		fileserverport.setLength(6);
		fileserverport.setWrapTitle(false);
		fileserverport.setRequired(true);
		IntegerRangeValidator fileserverportValidator = new IntegerRangeValidator();
		fileserverportValidator.setMin(1);
		fileserverportValidator.setMax(65535);
		// The port must be an integer from 1 to 65535; setLength(6) only
		// caps how many characters can be typed.
		fileserverport.setValidators(new IsIntegerValidator(), fileserverportValidator);
		
		// Username and password are optional; only their length is capped, at 50 characters.
		TextItem fusername = new TextItem("fusername", I18nMsgUtil.getI18nMsg().StrategyParaServerBackup_3());
		fusername.setLength(50);
		
		PasswordItem fpassword = new PasswordItem("fpassword", I18nMsgUtil.getI18nMsg().StrategyParaServerBackup_4());
		fpassword.setLength(50);
		
		dynamicForm.setFields(fileserverip, fileserverport, fusername, fpassword);

		save = new Button(I18nMsgUtil.getI18nMsg().common_save());
		save.setWidth(50);
		save.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// 0 is the field's unset default, so a save before any refreshData only shows the
				// choose-strategy prompt.
				if(strategyid == 0){
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
					return;
				}
				// The foreign key is set just before each save from the last refreshData call.
				dynamicForm.setValue("policyid", strategyid);
				dynamicForm.saveData(new DSCallback() {
					@Override
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						SC.say(I18nMsgUtil.getI18nMsg().common_save_success());
						// Code 2 is logged whether this save created or updated the record.
						SysLogUtil.strategyParaManageLog(2, I18nMsgUtil.getI18nMsg().strategysort_ServerBackup());
					}
				});
			}
		});
		save.setAlign(Alignment.CENTER);

		//设置按扭位置
		HLayout hlayout = new HLayout();
		hlayout.setAlign(Alignment.CENTER);
		save.setAlign(com.smartgwt.client.types.Alignment.CENTER);
		hlayout.addMember(save);
		hlayout.setMembersMargin(10);

		VStack fromStack = new VStack(10);
		fromStack.setWidth(350);
		fromStack.addMember(dynamicForm);
		fromStack.addMember(hlayout);
		
		this.setLayoutMargin(70);
		this.addMember(fromStack);
	}

	@Override
	public void setDisable(boolean disable) {
		// The fields and the save button are disabled together.
		for (FormItem item : dynamicForm.getFields()) {
			item.setDisabled(disable);
		}
		save.setDisabled(disable);
	}
	
	@Override
	public void refreshData(long strategyid) {
		this.strategyid = strategyid;
		Criteria c = new Criteria();
		c.addCriteria("policyid", strategyid + "");
		// Dropping cached results makes the fetch go to the server, so switching back to a
		// strategy shows its current stored values.
		dynamicForm.invalidateCache();
		dynamicForm.fetchData(c);
	}
}
