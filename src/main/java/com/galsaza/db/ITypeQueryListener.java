/*
 * Offers the same operations as ISQLQueryListener, but they take whole objects instead of SQL and
 * arguments.
 */
package com.galsaza.db;

import java.util.List;

public interface ITypeQueryListener<T> {
	public void insert(T object);
	public void update(T object);
	public void remove(T object);
	public T query(T object);
	public List<T> queryAll(); 
	public boolean hasItem(T object);
}
