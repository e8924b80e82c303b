/*
 * Opens the modify dialog for the row selected in the parameter grid of the given
 * StrategyParameter, and passes that StrategyParameter on so the dialog can reach the grid again.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.I18nMsgUtil;

/**
 * 修改参数单击事件
 */
class ModifyParameterClickHandler implements ClickHandler {
	final StrategyParameter strategyParameter;

	/**
	 * 修改参数单击事件
	 */
	ModifyParameterClickHandler(StrategyParameter strategyParameter) {
		this.strategyParameter = strategyParameter;
	}

	public void onClick(ClickEvent event) {
		ListGridRecord selectedRecord = strategyParameter.parameterList
				.getSelectedRecord();
		// getSelectedRecord gives null when no row is selected; then only a message is shown and
		// no dialog opens.
		if (selectedRecord == null) {
			SC.say(I18nMsgUtil.getI18nMsg().StrategyParameter_5());
		} else {
			final StrategyParaModifyDialog dialog = new StrategyParaModifyDialog(
					selectedRecord, "sm_strategy");
			dialog.setListGrid(strategyParameter);
			dialog.show();
		}
	}
}
