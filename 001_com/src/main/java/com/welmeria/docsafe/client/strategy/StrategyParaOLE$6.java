/*
 * Button handler for deleting the gateway-policy row selected in the owning StrategyParaOLE's
 * grid. It checks that a strategy is chosen and a row is selected, then removes the row through
 * the data source given at construction. No confirmation step and no completion callback are
 * involved.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;

class StrategyParaOLE$6
  implements ClickHandler
{
  final StrategyParaOLE owner;
  /**
   * Data source the removal goes through, supplied by whoever builds the handler.
   */
  private final DataSource gatewaypolicy;

  StrategyParaOLE$6(StrategyParaOLE ole, DataSource source)
  {
    owner = ole;
    gatewaypolicy = source;
  }

  public void onClick(ClickEvent event)
  {
    if (owner.strategyid == 0L) {
      SC.say("请先选择一个策略");
    } else {
      ListGridRecord selectedRecord = StrategyParaOLE.getProcessListGrid(owner).getSelectedRecord();
      if (selectedRecord == null) {
        SC.say("请选择要删除的记录！");
        return;
      }
      // Passes only the selected record, so the data source identifies the row from that record's
      // primary key.
      this.gatewaypolicy.removeData(selectedRecord);
    }
  }
}
