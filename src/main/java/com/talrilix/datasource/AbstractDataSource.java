package com.talrilix.datasource;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Thin layer over one greenDAO DAO: T is the entity, T1 its key type. Every call goes straight to
 * the DAO of the shared DaoSession.
 */
public abstract class AbstractDataSource<T, T1> {

	private final AbstractDao<T, T1> dao;

	protected AbstractDataSource(AbstractDao<T, T1> dao) {
		this.dao = dao;
	}

	public long count() {
		return dao.count();
	}

	public void delete(T entity) {
		dao.delete(entity);
	}

	public void deleteAll() {
		dao.deleteAll();
	}

	public void deleteInTx(List<T> entities) {
		dao.deleteInTx(entities);
	}

	/**
	 * Inserts the entity or replaces the row with the same key. An entity without a key gets the
	 * new row id.
	 */
	public void insertOrReplace(T entity) {
		dao.insertOrReplace(entity);
	}

	public void insertOrReplaceInTx(List<T> entities) {
		dao.insertOrReplaceInTx(entities);
	}

	public List<T> loadAll() {
		return dao.loadAll();
	}

	public QueryBuilder<T> queryBuilder() {
		return dao.queryBuilder();
	}

	public void update(T entity) {
		dao.update(entity);
	}
}
