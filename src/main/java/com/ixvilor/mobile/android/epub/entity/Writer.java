package com.ixvilor.mobile.android.epub.entity;

/**
 * Both fields have setters, unlike Interpreter's same two.
 */
public class Writer {
	private String name;
	private String surname;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}
}
