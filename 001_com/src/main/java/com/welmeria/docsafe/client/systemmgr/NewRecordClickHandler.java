/*
 * A click handler bound to one grid; each click starts inline editing of a new, blank row in that
 * grid.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;

class NewRecordClickHandler implements ClickHandler {

    private final ListGrid grid;

    NewRecordClickHandler(ListGrid grid) {
        this.grid = grid;
    }

    @Override
    public void onClick(ClickEvent event) {
        grid.startEditingNew();
    }
}
