/*
 * Checks SQLUtil.getInSqlString against a live MySQL-protocol table holding ids 1 to 1500. The
 * method turns the ids of a subquery, run through the session, into an "in" or "not in" condition;
 * count applies that condition to the same table. The session factory is built by hand from jdbc.*
 * system properties, and jdbc.url has no default.
 */
package com.welmeria.docsafe.server.util;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The in-list of getInSqlString against a real MariaDB table. */
public class SQLUtilTest {

	private static SessionFactory factory;
	private static Session session;

	@BeforeClass
	public static void open() {
		// Bean validation is off, so no validation provider is needed.
		factory = new Configuration()
				.setProperty("hibernate.connection.driver_class", "com.mysql.cj.jdbc.Driver")
				.setProperty("hibernate.connection.url", System.getProperty("jdbc.url"))
				.setProperty("hibernate.connection.username", System.getProperty("jdbc.username", "docsafe"))
				.setProperty("hibernate.connection.password", System.getProperty("jdbc.password", "docsafe"))
				.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect")
				.setProperty("javax.persistence.validation.mode", "none")
				.buildSessionFactory();
		session = factory.openSession();
		session.createSQLQuery("drop table if exists sqlutil_test").executeUpdate();
		session.createSQLQuery("create table sqlutil_test (id bigint primary key)").executeUpdate();
		StringBuilder values = new StringBuilder();
		for (int i = 1; i <= 1500; i++) {
			// Builds a single multi-row insert, "(1),(2),…,(1500)", with no comma before the first
			// row.
			values.append(i == 1 ? "" : ",").append('(').append(i).append(')');
		}
		session.createSQLQuery("insert into sqlutil_test values " + values).executeUpdate();
	}

	@AfterClass
	public static void close() {
		session.createSQLQuery("drop table sqlutil_test").executeUpdate();
		session.close();
		factory.close();
	}

	private long count(String where) {
		// A native count(*) on MySQL comes back as BigInteger.
		return ((BigInteger) session.createSQLQuery("select count(*) from sqlutil_test t where 1=1 " + where)
				.uniqueResult()).longValue();
	}

	@Test
	public void inListSplitsEvery999Values() {
		String in = SQLUtil.getInSqlString(session, "and", "t.id", "select id from sqlutil_test where id > 100", false, true);
		// Ids 101 to 1500 are 1400 values; at 999 per list they make 999 + 401, two " in "
		// clauses.
		assertEquals(2, in.split(" in ").length - 1);
		assertEquals(1400, count(in));
		String notIn = SQLUtil.getInSqlString(session, "and", "t.id", "select id from sqlutil_test where id > 100", true, true);
		// Negated, only ids 1 to 100 remain.
		assertEquals(100, count(notIn));
	}

	@Test
	public void emptyListMatchesNothingOrEverything() {
		// An empty subquery is expected to match no rows as "in" and all 1500 as "not in".
		assertEquals(0, count(SQLUtil.getInSqlString(session, "and", "t.id", "select id from sqlutil_test where id < 0", false, true)));
		assertEquals(1500, count(SQLUtil.getInSqlString(session, "and", "t.id", "select id from sqlutil_test where id < 0", true, true)));
	}
}
