/*
 * Base for Spring Boot integration tests under the test profile that gives each test method its
 * own random tenant id. JUnit rules wire in Spring support because the class runs under
 * DataProviderRunner rather than a Spring runner. Before each test the watcher draws a UUID and
 * logs it, and the @Before method then writes it into the shared sharedTenantId holder bean.
 * Helpers clear a repository and run code under another tenant id.
 */
package cloud.belvitro.testing;

import cloud.belvitro.testing.utils.TestUtils;

import com.belvitro.artery.data.RepositoryBase;
import com.belvitro.artery.data.metamodel.EntityBase;
import com.belvitro.artery.testing.entitybuilder.RepositoryProvider;
import com.tngtech.java.junit.dataprovider.DataProviderRunner;

import java.util.UUID;

import org.apache.commons.lang3.mutable.MutableObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.experimental.categories.Category;
import org.junit.rules.TestRule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.rules.SpringClassRule;
import org.springframework.test.context.junit4.rules.SpringMethodRule;
import org.springframework.test.web.servlet.ResultMatcher;

@SpringBootTest
@ActiveProfiles("test")
@Category(IntegrationTest.class)
@RunWith(DataProviderRunner.class)
public abstract class SpringTestBase {

	/**
	 * Optional, so contexts without a RepositoryProvider bean still start; in that case the field
	 * stays null.
	 */
	@Autowired(required = false)
	public RepositoryProvider repositoryProvider;

	@Autowired
	@Qualifier("sharedTenantId")
	public MutableObject<String> sharedTenantId;

	@ClassRule
	public static final SpringClassRule SPRING_CLASS_RULE = new SpringClassRule();

	@Rule
	public final SpringMethodRule springMethodRule = new SpringMethodRule();

	@Rule
	public final TestRule tenantIdWatcher = new TestWatcher() {
		@Override
		protected void starting(Description description) {
			// The rule's starting hook runs before @Before methods, so injectTenantId always sees
			// the fresh id for this test.
			SpringTestBase.this.tenantId = UUID.randomUUID().toString();
			System.out.println("################################################################################");
			System.out.println(String.format("%s::%s", description.getTestClass().getSimpleName(), description.getMethodName()));
			System.out.println(String.format("Tenant ID: %s", SpringTestBase.this.tenantId));
			System.out.println("################################################################################");
		}
	};

	private String tenantId;

	@Before
	public final void injectTenantId() {
		this.sharedTenantId.setValue(this.tenantId);
	}

	protected <T extends EntityBase> void deleteAll(RepositoryBase<T> repository) {
		repository.findAll().forEach(e -> repository.delete(e.getId()));
	}

	protected void withTenantContext(String teamId, Runnable runnable) {
		String previousId = this.sharedTenantId.getValue();
		this.sharedTenantId.setValue(teamId);
		runnable.run();
		// The previous id is restored only when the runnable returns normally; if it throws,
		// teamId stays set for the rest of the test.
		this.sharedTenantId.setValue(previousId);
	}

	protected static ResultMatcher errorCode(String errorCode) {
		return TestUtils.matchErrorCode(errorCode);
	}
}
