/*
 * Button handler for adding a gateway-policy row to the strategy held by the owning
 * StrategyParaOLE. With no strategy chosen it only shows a prompt. Otherwise it opens a new-record
 * edit dialog tied to that panel's grid.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;

class StrategyParaOLE$4
  implements ClickHandler
{
  final StrategyParaOLE owner;

  /**
   * Keeps the panel so each click reads its current strategy id and grid.
   */
  StrategyParaOLE$4(StrategyParaOLE ole)
  {
    owner = ole;
  }

  public void onClick(ClickEvent event)
  {
    if (owner.strategyid == 0L) {
      SC.say("请先选择一个策略");
    } else {
      ListGridRecord record = new ListGridRecord();
      // Seeds the blank record with the strategy id so the saved row belongs to that strategy.
      record.setAttribute("policyid", (double) owner.strategyid);
      // The true flag marks a new record for the dialog.
      StrategyParaGatewayPolicyEditDialog dialog = new StrategyParaGatewayPolicyEditDialog(record, "sm_strategygatewaypolicy", true);
      dialog.setListGrid(StrategyParaOLE.getProcessListGrid(owner));
      dialog.show();
    }
  }
}
