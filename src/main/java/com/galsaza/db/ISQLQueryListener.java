/*
 * Contract for helpers that run raw SQL with positional "?" arguments; AbsQueryHelper supplies
 * every method except query and queryAll.
 */
package com.galsaza.db;

import java.util.List;

public interface ISQLQueryListener<T> {
	public void insert(String sql,String[] args);
	public void update(String sql,String[] args);
	public void remove(String sql,String[] args);
	public T query(String sql,String[] args);
	public List<T> queryAll(String sql,String[] args); 
	public boolean hasItem(String sql,String[] args);
}
