/*
 * Toggles sectionStack between a collapsed height of 28 and an expanded height of 160 on each
 * header click.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickEvent;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickHandler;

class ComputerManagePanel$15 implements SectionHeaderClickHandler {
	final ComputerManagePanel panel;
	private final SectionStack sectionStack;

	ComputerManagePanel$15(ComputerManagePanel panel, SectionStack sectionStack) {
		super();
		this.panel = panel;
		this.sectionStack = sectionStack;
	}

	public void onSectionHeaderClick(SectionHeaderClickEvent event) {
		// Only an exact height of 28 expands: 28 becomes 160, while 160 or any other height, say
		// 300, becomes 28.
		int h = sectionStack.getHeight().intValue() == 28 ? 160 : 28;
		sectionStack.setHeight(h);
	}
}
