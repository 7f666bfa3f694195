/*
 * Checks that EntityBuilderUtil builds the given builders in argument order and lists element by
 * element, skipping a null list.
 */
package cloud.belvitro.testing;

import static org.junit.Assert.assertEquals;

import com.belvitro.artery.data.metamodel.EntityBase;
import com.belvitro.artery.testing.entitybuilder.EntityBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EntityBuilderUtilTest {
	/**
	 * A new list for each test, as JUnit creates a new instance per test.
	 */
	private final List<String> built = new ArrayList<>();

	@Test
	public void buildsInArgumentOrderAndSkipsNullLists() {
		EntityBuilderUtil.ensureBuild(builder("a"), builder("b"));
		EntityBuilderUtil.ensureBuildForList(List.of(builder("c")), null, List.of(builder("d"), builder("e")));
		assertEquals(List.of("a", "b", "c", "d", "e"), built);
	}

	/**
	 * Each builder records its name when built, so the list shows the call order.
	 */
	private EntityBuilder<?, ?> builder(String name) {
		return new EntityBuilder<Object, Built>() {
			@Override
			protected Built build() {
				built.add(name);
				return new Built();
			}
		};
	}

	public static class Built extends EntityBase {
	}
}
