/*
 * Checks that EntityTreeBuilder rejects an entity with no repository class, wrapping the
 * ClassNotFoundException in its own exception.
 */
package cloud.belvitro.testing.entityTreeBuilder;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belvitro.artery.data.metamodel.EntityBase;

import org.junit.Test;

public class EntityTreeBuilderTest {

	@Test
	public void entityWithoutRepositoryClassThrows() {
		EntityTreeBuilderException exception = assertThrows(EntityTreeBuilderException.class,
				() -> EntityTreeBuilder.buildEntityTree(Orphan.class));
		assertTrue(exception.getCause() instanceof ClassNotFoundException);
	}

	/**
	 * No repository class exists for it, which the test relies on.
	 */
	public static class Orphan extends EntityBase {
	}
}
