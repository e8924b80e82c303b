/*
 * Serves as a data source callback that swaps the currently selected row of a grid for the first
 * record the response returns, then reloads the grid. Rows are matched by their "id" attribute
 * against the first selected row's "id". Every other row is copied across unchanged. When the grid
 * or the response has no records, the grid is left as it was.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGrid;

class ListRecordUpdater implements DSCallback {
	final StrategyPrintListEditDialog dialog;
    private final ListGrid listGrid;
	ListRecordUpdater(StrategyPrintListEditDialog dialog,final ListGrid grid) {
		this.dialog = dialog;
		this.listGrid = grid;
	}

	@Override
	public void execute(DSResponse response, Object rawData, DSRequest request) {
		Record[] recordArray = response.getData();
		Record[] listRecordArray = listGrid.getRecords();
		Record[] newListRecordArray = new Record[listRecordArray.length];
		int selectId = listGrid.getSelection()[0].getAttributeAsInt("id");
		// Replace the selected row with the first returned record
		if(listRecordArray.length>0&&recordArray.length>0){
			for(int i = 0; i<listRecordArray.length;i++){
				// A matching row gets recordArray[0]. If several rows share that id, each of them
				// gets the same returned record.
				if(listRecordArray[i].getAttributeAsInt("id").intValue()==selectId){
					newListRecordArray[i] = recordArray[0];
				}else{
					newListRecordArray[i] = listRecordArray[i];
				}
			}
			listGrid.setData(newListRecordArray);
		}
	}
}
