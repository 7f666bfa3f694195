/*
 * Runs one ArchUnit rule per annotation from the data provider, each checked against the classes
 * imported by the base class. For every method carrying the annotation, each recorded call to it
 * is inspected, and a call originating in the method's own class is reported as a violation. Such
 * annotations are applied through Spring proxies, which a call from inside the same class skips,
 * so the transaction, security check or async dispatch would not take effect.
 */
package cloud.belvitro.testing.architecture;

import com.belvitro.artery.data.metamodel.Transactional;
import com.tngtech.archunit.core.domain.JavaMethod;
import com.tngtech.archunit.core.domain.JavaMethodCall;
import com.tngtech.archunit.lang.ArchCondition;
import com.tngtech.archunit.lang.ArchRule;
import com.tngtech.archunit.lang.ConditionEvents;
import com.tngtech.archunit.lang.SimpleConditionEvent;
import com.tngtech.archunit.lang.syntax.ArchRuleDefinition;
import com.tngtech.java.junit.dataprovider.DataProvider;
import com.tngtech.java.junit.dataprovider.DataProviderRunner;
import com.tngtech.java.junit.dataprovider.UseDataProvider;

import java.lang.annotation.Annotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.access.prepost.PostAuthorize;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.access.prepost.PreFilter;

@RunWith(DataProviderRunner.class)
public class CommonArchitectureUnitTestBase extends ArchitectureUnitTestBase {

	@DataProvider
	public static Object[][] provideAnnotationsRequiringProxyAccess() {
		return new Object[][]{
				{Transactional.class},
				{PreAuthorize.class},
				{PostAuthorize.class},
				{PreFilter.class},
				{PostFilter.class},
				{Async.class}
		};
	}

	@Test
	@UseDataProvider("provideAnnotationsRequiringProxyAccess")
	public void testProxiesAreNotBypassed(Class<? extends Annotation> annotationClazz) {
		ArchRule rule = ArchRuleDefinition.methods().that().areAnnotatedWith(annotationClazz).should(new ArchCondition<JavaMethod>("not be called from the containing class") {
			@Override
			public void check(JavaMethod item, ConditionEvents events) {
				for (JavaMethodCall call : item.getCallsOfSelf()) {
					// Only the declaring class counts; calls from any other class, subclasses
					// included, are allowed.
					if (call.getOriginOwner().equals(item.getOwner())) {
						events.add(SimpleConditionEvent.violated(item, item.getOwner().getSimpleName() + "#" + item.getName() + " was called from " + call.getOrigin().getName()));
					}
				}
			}
		});

		rule.check(clazzes);
	}
}
