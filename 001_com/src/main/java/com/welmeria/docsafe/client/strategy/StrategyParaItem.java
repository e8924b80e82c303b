/*
 * Contract for a strategy parameter panel: toggle editing and reload by strategy id.
 */
package com.welmeria.docsafe.client.strategy;

public interface StrategyParaItem {
	public void setDisable(boolean disabled);
	public void refreshData(long strategyid);
}
