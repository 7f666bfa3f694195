/*
 * Before each test, lowers the root Logback logger to WARN and imports the classes of
 * getPackageName into clazzes for ArchUnit rules; subclasses can override getPackageName to scan
 * another package.
 */
package cloud.belvitro.testing.architecture;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.tngtech.archunit.core.domain.JavaClasses;
import com.tngtech.archunit.core.importer.ClassFileImporter;

import org.junit.Before;
import org.slf4j.LoggerFactory;

public class ArchitectureUnitTestBase {
	public JavaClasses clazzes;

	public String getPackageName() {
		return "cloud.belvitro";
	}

	@Before
	public void setupTest() {
		Logger rootLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
		//Keep the architecture test silent
		rootLogger.setLevel(Level.WARN);
		clazzes = new ClassFileImporter().importPackages(getPackageName());
	}
}
