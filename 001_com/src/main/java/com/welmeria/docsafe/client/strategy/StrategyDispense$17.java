/*
 * Record click handler that forwards the clicked record, with the fixed first argument 2, to the
 * owning StrategyDispense's scrollToRow method.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;

class StrategyDispense$17 implements RecordClickHandler {
	final StrategyDispense owner;

	StrategyDispense$17(StrategyDispense owner) {
		this.owner = owner;
	}

	public void onRecordClick(RecordClickEvent event) {
		this.owner.scrollToRow(2, event.getRecord());
	}
}
