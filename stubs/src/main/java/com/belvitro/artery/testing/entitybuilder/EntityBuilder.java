// Stand-in for the data framework com.belvitro.artery, which can't be had: only what this library uses.
package com.belvitro.artery.testing.entitybuilder;

import com.belvitro.artery.data.metamodel.EntityBase;

/**
 * Builds one entity of type E; B is the builder's own type.
 */
public abstract class EntityBuilder<B, E extends EntityBase> {
	private E entity;

	/**
	 * Builds the entity on the first call only; later calls return the same entity.
	 */
	public E ensureBuild() {
		if (entity == null) {
			entity = build();
		}
		return entity;
	}

	protected abstract E build();
}
