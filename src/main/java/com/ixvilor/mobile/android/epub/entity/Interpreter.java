/*
 * Holds a person's name and surname, read through getters only.
 */
package com.ixvilor.mobile.android.epub.entity;

public class Interpreter {
	private String name;
	private String surname;

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}
}
