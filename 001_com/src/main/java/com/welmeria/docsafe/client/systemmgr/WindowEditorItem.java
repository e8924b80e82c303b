/*
 * Opens a small window with a two-column editable grid whose rows are stored as one string in
 * "pa,lo;" form. setData has to be called before init, because init parses the stored string into
 * grid rows only once. After that, each cell save or row removal rebuilds the string from all rows
 * and writes it back through setData, so getData returns the grid's state after the last edit.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellSavedEvent;
import com.smartgwt.client.widgets.grid.events.CellSavedHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.welmeria.docsafe.client.I18nMsgUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 窗口配置
 * 
 */
public class WindowEditorItem extends Window {

	/**
	 * Serialised grid content, for example "a,b;c,;" for the rows (a,b) and (c, empty).
	 */
	private String data;
	boolean initFlag;
	String fieldName;

	public WindowEditorItem(String title, String fieldName) {
		super();
		this.setTitle(title);
		this.setSize("300", "180");
		this.fieldName = fieldName;
	}

	public void init() {

		final ListGrid grid = new ListGrid() {

			// Names of fields that already carry their handler.
			private final Set<String> hooked = new HashSet<String>();

			// Runs once per cell because components are shown by cell, but it only serves as a
			// hook: it attaches a handler to each field the first time that field is seen and
			// returns null every time, so no component is drawn.
			protected Canvas createRecordComponent(ListGridRecord record, Integer colNum) {
				ListGridField f = this.getField(colNum.intValue());
				// Set.add returns false for a field name already present, so later cells of the
				// same column add no second handler.
				if (!hooked.add(f.getName())) {
					return null;
				}
				boolean flag = f.getIsRemoveField();
				if (flag) {
					// The remove column, enabled by setCanRemoveRecords, re-serialises the grid
					// after the selected rows are deleted.
					f.addRecordClickHandler(new RecordClickHandler() {

						public void onRecordClick(RecordClickEvent event) {
							event.getViewer().removeSelectedData();
							saveRecord();
						}
					});
				} else {
					f.addCellSavedHandler(new CellSavedHandler() {

						public void onCellSaved(CellSavedEvent event) {
							saveRecord();
						}
					});
				}
				return null;
			}

			// 将表格记录拼成 "pa,lo;" 形式的字符串保存
			final void saveRecord() {
				// For example, rows (pa "x", lo null) and (pa "y", lo "z") give "x,;y,z;"; nulls
				// become empty text, so each row keeps its comma.
				ListGridRecord[] records = this.getRecords();
				StringBuilder sbu = new StringBuilder();
				for (ListGridRecord r : records) {
					String pa = r.getAttribute("pa");
					String lo = r.getAttribute("lo");
					sbu.append((pa == null ? "" : pa) + "," + (lo == null ? "" : lo) + ";");
				}
				WindowEditorItem.this.setData(sbu.toString());
			}
		};
		ListGridField f1 = new ListGridField("pa");
		ListGridField f2 = new ListGridField("lo");
		if (data != null) {
			// split(";") drops the trailing empty piece left by saveRecord's final ';', so
			// "x,;y,z;" yields two rows.
			String[] ss = data.split(";");
			ListGridRecord[] rs = new ListGridRecord[ss.length];
			for (int i = 0; i < ss.length; i++) {
				// The -1 limit keeps an empty lo, so "x," gives ["x",""]; each segment needs a
				// comma for aa[1] to exist.
				String[] aa = ss[i].split(",", -1);
				ListGridRecord record = new ListGridRecord();
				record.setAttribute("pa", aa[0]);
				record.setAttribute("lo", aa[1]);
				rs[i] = record;
			}
			grid.setData(rs);
		}
		grid.setFields(new ListGridField[] { f1, f2 });
		grid.setShowHeader(false);
		grid.setShowRecordComponents(true);
		grid.setShowRecordComponentsByCell(true);
		grid.setShowAllRecords(true);
		grid.setCanRemoveRecords(true);
		grid.setCanEdit(true);

		ToolStrip tool = new ToolStrip();
		ToolStripButton addButton = new ToolStripButton(I18nMsgUtil.getI18nMsg().WindowEditorItem_1());
		addButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				grid.startEditingNew();
			}
		});
		tool.setWidth100();
		tool.addButton(addButton);

		this.addItem(grid);
		this.addItem(tool);
		// Marks the window as built, so callers can check isInitFlag before calling init again.
		this.initFlag = true;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isInitFlag() {
		return initFlag;
	}

}
