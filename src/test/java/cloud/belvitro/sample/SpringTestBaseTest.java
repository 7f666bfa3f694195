/*
 * Exercises what SpringTestBase and its test configuration give the sample application: a fresh
 * shared tenant id for each test, tenant switching, and two distinct DataSourceProvider beans over
 * the one DataSource. It also covers JSON error matchers on MVC results. TENANTS spans all tests
 * in the class, so a tenant id reused by a later test fails that test's set-up.
 */
package cloud.belvitro.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cloud.belvitro.testing.SpringTestBase;
import cloud.belvitro.testing.utils.TestUtils;

import com.belvitro.artery.data.common.DataSourceProvider;
import com.belvitro.artery.data.common.LockDataSource;

import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MvcResult;

public class SpringTestBaseTest extends SpringTestBase {
	/**
	 * It is static so it outlives the per-test instances JUnit creates, and add returns false for
	 * a repeated tenant id.
	 */
	private static final Set<String> TENANTS = new HashSet<>();

	@Autowired
	private DataSource dataSource;

	@Autowired
	private DataSourceProvider dataSourceProvider;

	@Autowired
	@LockDataSource
	private DataSourceProvider lockDataSourceProvider;

	@Before
	public void tenantIsFresh() {
		assertNotNull(sharedTenantId.getValue());
		assertTrue(TENANTS.add(sharedTenantId.getValue()));
	}

	@Test
	public void withTenantContextSwitchesTenantAndRestoresIt() {
		String tenant = sharedTenantId.getValue();
		// Only inside the lambda is the tenant "other"; the next assertion expects the previous
		// tenant back afterwards.
		withTenantContext("other", () -> assertEquals("other", sharedTenantId.getValue()));
		assertEquals(tenant, sharedTenantId.getValue());
	}

	@Test
	public void configurationGivesPrimaryAndLockDataSourceProviders() {
		assertNotNull(repositoryProvider);
		assertSame(dataSource, dataSourceProvider.getDataSource());
		assertSame(dataSource, lockDataSourceProvider.getDataSource());
		// Both providers return the same DataSource yet are distinct beans, one qualified by
		// LockDataSource.
		assertNotSame(dataSourceProvider, lockDataSourceProvider);
	}

	@Test
	public void configurationAddsNoDataSourceProviderBesideTheApplicationsOwn() {
		// A bare context already holding a caller's own provider bean named own: the configuration
		// is expected to back off, leaving own as the only provider bean.
		new ApplicationContextRunner()
				.withBean("own", DataSourceProvider.class, () -> () -> dataSource)
				.withUserConfiguration(SampleTestConfiguration.class)
				.run(context -> assertEquals(Set.of("own"), context.getBeansOfType(DataSourceProvider.class).keySet()));
	}

	@Test
	public void errorMatchersReadTheFirstError() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The body holds two errors, and only the first one's errorCode and error are expected to
		// match.
		response.getWriter().write("{\"errors\":[{\"errorCode\":\"E1\",\"error\":\"Broken\"},{\"errorCode\":\"E2\",\"error\":\"Other\"}]}");
		// The mock only supplies the written response to the matchers.
		MvcResult result = Mockito.mock(MvcResult.class);
		Mockito.when(result.getResponse()).thenReturn(response);

		errorCode("E1").match(result);
		TestUtils.matchErrorMessage("Broken").match(result);
		assertThrows(AssertionError.class, () -> errorCode("E2").match(result));
		assertThrows(AssertionError.class, () -> TestUtils.matchErrorMessage("Other").match(result));
	}
}
