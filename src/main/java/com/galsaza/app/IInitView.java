package com.galsaza.app;

/**
 * Pages set themselves up in three steps: find views, hook their listeners, then make helpers.
 */
public interface IInitView {
	public void initView();

	public void bindSlots();

	public void initUtils();
}
