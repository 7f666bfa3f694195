// Stand-in for the data framework com.belvitro.artery, which can't be had: only what this library uses.
package com.belvitro.artery.data;

import com.belvitro.artery.data.metamodel.EntityBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Repository of one entity type, kept in memory as copies, so a change is stored only through
 * create or update; subclasses are Spring beans.
 */
public abstract class RepositoryBase<T extends EntityBase> {
	private final Map<String, T> entities = new ConcurrentHashMap<>();

	public T create(T entity) {
		if (entity.getId() == null) {
			entity.setId(UUID.randomUUID().toString());
		}
		return update(entity);
	}

	public T update(T entity) {
		entities.put(entity.getId(), copy(entity));
		return entity;
	}

	public void delete(String id) {
		entities.remove(id);
	}

	public List<T> findAll() {
		return new ArrayList<>(entities.values());
	}

	@SuppressWarnings("unchecked")
	private T copy(T entity) {
		T copy = (T) BeanUtils.instantiateClass(entity.getClass());
		ReflectionUtils.shallowCopyFieldState(entity, copy);
		return copy;
	}
}
