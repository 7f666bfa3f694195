package cloud.belvitro.testing;

import com.belvitro.artery.data.common.DataSourceProvider;
import com.belvitro.artery.data.common.LockDataSource;
import com.belvitro.artery.testing.entitybuilder.RepositoryProvider;

import javax.sql.DataSource;

import org.apache.commons.lang3.mutable.MutableObject;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;

public class SpringTestConfigurationBase {
	/**
	 * Holds the current test's tenant ID; SpringTestBase overwrites it before each test.
	 */
	@Bean("sharedTenantId")
	public MutableObject<String> tenantStorageForTesting() {
		return new MutableObject<>();
	}

	/**
	 * This bean will only be created if there is no other {@link DataSourceProvider} bean in the application context
	 */
	@ConditionalOnMissingBean
	@Bean
	@Primary
	public DataSourceProvider dataSourceProviderForTesting(DataSource dataSource) {
		return () -> dataSource;
	}

	/**
	 * This bean will only be created together with {@link #dataSourceProviderForTesting}, so only if there is no other
	 * {@link DataSourceProvider} bean in the application context
	 */
	@ConditionalOnBean(name = "dataSourceProviderForTesting")
	@Bean
	@LockDataSource
	public DataSourceProvider lockDataSourceProviderForTesting(DataSource dataSource) {
		return () -> dataSource;
	}

	@Bean
	@Scope("prototype")
	public RepositoryProvider repositoryProviderForTesting() {
		return new RepositoryProvider();
	}
}
