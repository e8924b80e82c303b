/*
 * Button handler for editing the gateway-policy row selected in the owning StrategyParaOLE's grid.
 * It stops with a prompt when no strategy is chosen or no row is selected. Otherwise it opens an
 * edit dialog on that row, bound to the same grid.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;

class StrategyParaOLE$5
  implements ClickHandler
{
  final StrategyParaOLE owner;

  StrategyParaOLE$5(StrategyParaOLE ole)
  {
    owner = ole;
  }

  public void onClick(ClickEvent event)
  {
    if (owner.strategyid == 0L) {
      SC.say("请先选择一个策略");
    } else {
      ListGridRecord selectedRecord = StrategyParaOLE.getProcessListGrid(owner).getSelectedRecord();
      // getSelectedRecord returns null when nothing is selected, so a prompt is shown and no
      // dialog opens.
      if (selectedRecord == null) {
        SC.say("请选择要修改的记录！");
        return;
      }
      // The false flag makes the dialog update the selected row rather than create one.
      StrategyParaGatewayPolicyEditDialog dialog = new StrategyParaGatewayPolicyEditDialog(selectedRecord, "sm_strategygatewaypolicy", false);
      dialog.setListGrid(StrategyParaOLE.getProcessListGrid(owner));
      dialog.show();
    }
  }
}
