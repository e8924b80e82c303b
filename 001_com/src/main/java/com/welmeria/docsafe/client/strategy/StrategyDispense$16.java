/*
 * Strategy list grid that colors the name column from two boolean record attributes, apply and
 * group, and leaves every other column, and a null record, to the default styling.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;

class StrategyDispense$16
   extends ListGrid
 {
   final StrategyDispense owner;
 
   StrategyDispense$16(StrategyDispense owner) {
     this.owner = owner;
   }
 
   protected String getCellCSSText(ListGridRecord record, int rowNum, int colNum)
   {
     // Only the name column is restyled; the null record check comes after the field-name lookup.
     if (getFieldName(colNum).equals("name")) {
       if (record == null) return super.getCellCSSText(record, rowNum, colNum);
       // Both flags together are tested first because the single-flag tests below would otherwise
       // match that case: apply and group gives #660033, apply alone gives #22aa33, and group
       // alone gives #0066cc.
       if ((record.getAttributeAsBoolean("apply")) && (record.getAttributeAsBoolean("group")))
         return "color:#660033;";
       if (record.getAttributeAsBoolean("apply"))
         return "color:#22aa33;";
       if (record.getAttributeAsBoolean("group")) {
         return "color:#0066cc;";
       }
       return super.getCellCSSText(record, rowNum, colNum);
     }
 
     return super.getCellCSSText(record, rowNum, colNum);
   }
 }
