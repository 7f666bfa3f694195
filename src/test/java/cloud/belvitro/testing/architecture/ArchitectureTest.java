/*
 * Checks CommonArchitectureUnitTestBase: it imports the classes of the subclass's package and sets
 * the root logger to WARN. Run on the fixtures.proxy package, it is expected to fail exactly one
 * rule, naming a method called from its own class.
 */
package cloud.belvitro.testing.architecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.slf4j.LoggerFactory;

public class ArchitectureTest extends CommonArchitectureUnitTestBase {

	@Test
	public void importsThePackageAndQuietsTheRootLogger() {
		assertTrue(clazzes.contain(ArchitectureTest.class));
		assertEquals(Level.WARN, ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).getLevel());
	}

	@Test
	public void namesAMethodCalledFromItsOwnClass() {
		Result result = JUnitCore.runClasses(SelfCallingPackage.class);
		// Six tests of the base run on the fixture package, and only the self-call one is expected
		// to fail.
		assertEquals(6, result.getRunCount());
		assertEquals(1, result.getFailureCount());
		assertTrue(result.getFailures().get(0).getMessage().contains("SelfCalling#save was called from saveTwice"));
	}

	public static class SelfCallingPackage extends CommonArchitectureUnitTestBase {
		@Override
		public String getPackageName() {
			return "fixtures.proxy";
		}
	}
}
