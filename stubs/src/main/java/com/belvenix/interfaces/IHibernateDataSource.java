/*
 * Stand-in (not the original framework): marks the DataSource served by Hibernate.
 */
package com.belvenix.interfaces;

public interface IHibernateDataSource {
}
