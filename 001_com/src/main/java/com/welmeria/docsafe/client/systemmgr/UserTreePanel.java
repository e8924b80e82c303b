/*
 * Left-side panel that shows the "computerusertree" data in a tree inside one expanded section and
 * drives the right-hand panel from it. Clicking a node sends its id and name, plus a deptid
 * criteria, to the panel stored by setRightLayout. setRightLayout must be called before such a
 * click, or right is null when it is used.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.welmeria.docsafe.client.I18nMsgUtil;

public class UserTreePanel extends SectionStack implements ILeftPanel{
	private IRefreshByTree right;
	public UserTreePanel(){
		SectionStackSection section = new SectionStackSection();
		section.setTitle(I18nMsgUtil.getI18nMsg().common_section_deptname());  
        section.setExpanded(true);
		final DataSource ds = DataSource.get("computerusertree");
		final TreeGrid treeGrid = new TreeGrid();
		treeGrid.setCanSort(false);
		treeGrid.setShowHeader(false);
		treeGrid.setDataSource(ds);
		// The whole tree is fetched in one request rather than node by node as branches open.
		treeGrid.setLoadDataOnDemand(false);
		treeGrid.setWidth(500);
		treeGrid.setHeight(400);
		treeGrid.fetchData(null, new DSCallback() {
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				// Every record the grid holds when the fetch returns gets the person.png icon.
				for (Record record : treeGrid.getRecords()) {
					treeGrid.setCustomNodeIcon(record, "person.png");
				}
			}
		});
		treeGrid.addClickHandler(new ClickHandler() {   
		            public void onClick(ClickEvent event) {   
		            final ListGridRecord record=treeGrid.getSelectedRecord();
		            if(record!=null){
		        		
		            	// Walks two parent levels up and scans that element's children. Each child
		            	// that implements IRefreshByTree triggers a refresh of the panel stored in
		            	// right, not of the matched child, so two matching children mean two
		            	// refreshes.
		            	Canvas canvass[] = ((TreeGrid)event.getSource()).getParentElement().getParentElement().getChildren();
		           		for (Canvas canvas : canvass) {
		           				if(canvas instanceof IRefreshByTree){
		           					right.setDeptmentID(record.getAttributeAsString("id"),record.getAttributeAsString("name"));
		           					// The right panel is filtered on deptid equal to the clicked
		           					// node's id.
		           					Criteria c = new Criteria();
		           					c.addCriteria("deptid", record.getAttributeAsString("id"));
		           					right.refreshByTree(c);
		           				}
		           		}
		            }
		            	else {
							// A click with no selected record only shows a message.
							SC.say(I18nMsgUtil.getI18nMsg().UserTreePanel_1());
						}   
		            }       
		}); 
		section.setItems(treeGrid);   
		this.setSections(new SectionStackSection[] { section }); 
	}
	public void setRightLayout(IRefreshByTree rightLayout) {
		this.right = rightLayout;
	}

	
}
