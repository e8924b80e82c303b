package com.welmeria.docsafe.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import com.welmeria.docsafe.server.entity.EntityCode;
import com.welmeria.docsafe.server.entity.EntityUserByDept;

/**
 * The sessionFactory of applicationContext.xml as DocSafeInitServlet takes it: the entity package
 * found on the class path and mapped, on the database of jdbc.url.
 */
public class ClasspathScanningAnnotationSessionFactoryBeanTest {

	@Test
	public void mapsTheEntityPackage() {
		FileSystemXmlApplicationContext cxt = new FileSystemXmlApplicationContext(
				"file:src/main/webapp/WEB-INF/applicationContext.xml");
		try {
			Configuration config = ((ClasspathScanningAnnotationSessionFactoryBean) cxt.getBean("&sessionFactory"))
					.getConfiguration();
			assertNotNull(config.getClassMapping(EntityCode.class.getName()));
			assertNotNull(config.getClassMapping(EntityUserByDept.class.getName()));
			Session session = ((SessionFactory) cxt.getBean("sessionFactory")).openSession();
			assertEquals(System.getProperty("jdbc.url").replaceAll(".*/(\\w+)\\?.*", "$1"),
					session.createSQLQuery("select database()").uniqueResult());
			session.close();
		} finally {
			cxt.close();
		}
	}
}
