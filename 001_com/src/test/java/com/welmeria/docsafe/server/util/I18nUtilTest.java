package com.welmeria.docsafe.server.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The extraction of Chinese literals, line by line as generateI18NString feeds them. */
public class I18nUtilTest {

	@Test
	public void aBlockCommentHidesItsLiteralsUntilItEnds() {
		// One instance serves all four lines, because the open-comment state lives in it.
		I18nUtil util = new I18nUtil();
		assertEquals(Arrays.asList("保存"), util.getchineseStr("int a = 1; /* \"注释\" */ String s = \"保存\";"));
		assertEquals(Arrays.asList("删除"), util.getchineseStr("String t = \"删除\"; /* \"多行\""));
		assertEquals(Collections.emptyList(), util.getchineseStr("\"注释\" */ // \"行尾\""));
		assertEquals(Arrays.asList("取消"), util.getchineseStr("String u = \"取消\";"));
	}
}
