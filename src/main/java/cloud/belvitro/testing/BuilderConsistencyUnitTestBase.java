/*
 * Verifies that every EntityBuilder subclass found under the two base packages declares a field
 * for each mutable instance field of the entity it builds. Scanned class names are loaded and
 * paired with the entity type read from the builder's generic superclass, and then each pair is
 * checked field by field. An entity field missing from the builder passes only if a builder
 * field's IdFieldName annotation names it.
 */
package cloud.belvitro.testing;

import com.belvitro.artery.data.metamodel.EntityBase;
import com.belvitro.artery.testing.entitybuilder.EntityBuilder;
import com.belvitro.artery.testing.entitybuilder.annotation.IdFieldName;
import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

public abstract class BuilderConsistencyUnitTestBase {
	private static final ImmutableSet<String> BASE_PACKAGES = ImmutableSet.of(
			"com.belvitro",
			"cloud.belvitro"
	);

	@Test
	public void testBuilderContainsAllEntityFields() {
		List<BuilderPair> entityBuilderClasses = getEntityBuilderClasses();
		// Fails when scanning finds nothing, so a wrong package list cannot make the test pass
		// vacuously.
		Assert.assertNotEquals("At least one builder must be present", 0, entityBuilderClasses.size());
		entityBuilderClasses.forEach(this::assertBuilderContainsAllEntityFields);
	}

	private List<BuilderPair> getEntityBuilderClasses() {
		// Passing false turns off Spring's default component filters, so only the assignability
		// filter below selects candidates.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AssignableTypeFilter(EntityBuilder.class));

		return BASE_PACKAGES.stream()
				.map(scanner::findCandidateComponents)
				.flatMap(Set::stream)
				.map(BeanDefinition::getBeanClassName)
				.map(this::safelyLoadClass)
				.map(clazz -> (Class<EntityBuilder>) clazz)
				.map(this::getBuilderPair)
				.collect(Collectors.toList());
	}

	private void assertBuilderContainsAllEntityFields(BuilderPair builderPair) {
		System.out.println(String.format("Checking builder %s for consistency", builderPair.getBuilderClass().getSimpleName()));
		Arrays.stream(builderPair.getEntityClass().getDeclaredFields()).forEach(field -> {
			int modifiers = field.getModifiers();
			// Static, final and transient entity fields need no counterpart in the builder.
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)) {
				return;
			}

			String fieldName = field.getName();
			try {
				// getDeclaredField looks only at the builder class itself, so fields the builder
				// inherits do not count.
				builderPair.getBuilderClass().getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				boolean hasIdFieldName = Arrays.stream(builderPair.getBuilderClass().getDeclaredFields())
						.map(builderField -> builderField.getAnnotation(IdFieldName.class))
						.filter(Objects::nonNull)
						.anyMatch(idFieldName -> idFieldName.value().equals(fieldName));

				Assert.assertTrue(
						String.format("Builder %s does not contain field %s from the entity.",
								builderPair.getBuilderClass().getSimpleName(), fieldName),
						hasIdFieldName
				);
			}
		});
	}

	private BuilderPair getBuilderPair(Class<EntityBuilder> builderClass) {
		// Only direct subclasses are accepted because the entity type is read from the immediate
		// generic superclass; the exception aborts the whole scan and fails the test.
		if (builderClass.getSuperclass() != EntityBuilder.class) {
			throw new RuntimeException(String.format("Builder %s does not extend from EntityBuilder", builderClass.getSimpleName()));
		}

		ParameterizedType superClass = (ParameterizedType) builderClass.getGenericSuperclass();
		// Index 1 is the second type argument: for a builder extending EntityBuilder<A, B>, B
		// becomes the entity class, and a parameterized argument there would fail the cast to
		// Class.
		Type entityType = superClass.getActualTypeArguments()[1];

		return new BuilderPair((Class<EntityBase>) entityType, builderClass);
	}

	private Class<?> safelyLoadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Rethrown unchecked so that the loading can run inside the stream's map step.
			throw new RuntimeException("Failed to load class " + className);
		}
	}

	private static class BuilderPair {
		private final Class<EntityBase> entityClass;
		private final Class<EntityBuilder> builderClass;

		public BuilderPair(Class<EntityBase> entityClass, Class<EntityBuilder> builderClass) {
			this.entityClass = entityClass;
			this.builderClass = builderClass;
		}

		public Class<EntityBase> getEntityClass() {
			return entityClass;
		}

		public Class<EntityBuilder> getBuilderClass() {
			return builderClass;
		}
	}
}
