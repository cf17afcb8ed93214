/*
 * Holds three int bitmasks that MenuBarConstantsImpl tests; the no-arg constructor leaves all
 * zero, so every support check returns false.
 */
package com.galsaza.model.menubar;

public class MenuBar {
	public int capability;
	public int plms;
	public int streams;

	public MenuBar() {

	}

	public MenuBar(int capability, int plms, int streams) {
		this.capability = capability;
		this.plms = plms;
		this.streams = streams;
	}

}
