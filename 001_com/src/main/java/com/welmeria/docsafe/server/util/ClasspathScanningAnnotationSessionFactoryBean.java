/*
 * Builds the Hibernate configuration by finding every .class file directly inside the entity
 * package on all classpath roots, loading each by name and registering only those carrying
 * @Entity. Any failure aborts the whole scan with IllegalStateException, so no SessionFactory is
 * built.
 */
package com.welmeria.docsafe.server.util;

import javax.persistence.Entity;

import org.hibernate.cfg.AnnotationConfiguration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.orm.hibernate3.annotation.AnnotationSessionFactoryBean;
import org.springframework.util.ClassUtils;

/**
 * Hibernate SessionFactory的Spring工厂：映射类路径上实体包中所有带@Entity的类。
 * 按类名加载后用反射判断注解（Spring 3的ASM读不了新版本的class文件）。
 */
public class ClasspathScanningAnnotationSessionFactoryBean extends AnnotationSessionFactoryBean {

	private static final String ENTITY_PACKAGE = "com.welmeria.docsafe.server.entity";

	@Override
	protected void scanPackages(AnnotationConfiguration config) {
		ClassLoader loader = getClass().getClassLoader();
		try {
			Resource[] resources = new PathMatchingResourcePatternResolver(loader).getResources(
					"classpath*:" + ENTITY_PACKAGE.replace('.', '/') + "/*.class");
			for (Resource resource : resources) {
				String name = resource.getFilename();
				// Strips the ".class" suffix, so EntityUser.class becomes
				// com.welmeria.docsafe.server.entity.EntityUser.
				Class<?> c = ClassUtils.forName(ENTITY_PACKAGE + "." + name.substring(0, name.length() - ".class".length()), loader);
				// Classes in the package without @Entity are skipped rather than passed to
				// Hibernate.
				if (c.isAnnotationPresent(Entity.class)) {
					config.addAnnotatedClass(c);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Failed to scan " + ENTITY_PACKAGE + " for @Entity classes", e);
		}
	}
}
