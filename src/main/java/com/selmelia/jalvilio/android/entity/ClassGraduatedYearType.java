/*
 * Groups a list of GraduatedClazz entries under one graduation year, as a Serializable holder with
 * plain accessors.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

public class ClassGraduatedYearType implements Serializable {

	private static final long serialVersionUID = -8213485307607158807L;

	private int graduateYear;
	/**
	 * May be null until set; the getter returns the list itself, not a copy.
	 */
	private List<GraduatedClazz> graduatedClazzList;
	
	public int getGraduateYear() {
		return graduateYear;
	}
	public void setGraduateYear(int graduateYear) {
		this.graduateYear = graduateYear;
	}
	public List<GraduatedClazz> getGraduatedClazzList() {
		return graduatedClazzList;
	}
	public void setGraduatedClazzList(List<GraduatedClazz> graduatedClazzList) {
		this.graduatedClazzList = graduatedClazzList;
	}
	
}
