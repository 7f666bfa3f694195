// Stand-in for the data framework com.belvitro.artery, which can't be had: only what this library uses.
package com.belvitro.artery.data.common;

import javax.sql.DataSource;

@FunctionalInterface
public interface DataSourceProvider {
	DataSource getDataSource();
}
