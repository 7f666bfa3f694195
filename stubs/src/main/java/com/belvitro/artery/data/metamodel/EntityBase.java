// Stand-in for the data framework com.belvitro.artery, which can't be had: only what this library uses.
package com.belvitro.artery.data.metamodel;

/**
 * Base class of entities; entities have a no-arg constructor and a String id.
 */
public abstract class EntityBase {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
