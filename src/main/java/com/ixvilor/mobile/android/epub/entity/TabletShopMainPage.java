/*
 * Bundles the data shown on the tablet shop's main page. It holds the selected type and subtype
 * ids and subtype name, sliders, the publication types, the subtypes, the publications to list and
 * the total page count. Values go in through setters and come back unchanged through getters.
 * Sliders and types are arrays, while subtypes and publications are ArrayLists held by reference.
 */
package com.ixvilor.mobile.android.epub.entity;

import java.util.ArrayList;

public class TabletShopMainPage  {
	private int typeId;
	private int subTypeId;
	private String subTypeName;
	private Slider[] sliders;
	private PublicationType[] types;
	private ArrayList<PublicationSubType> subtypes;
	private ArrayList<PublicationItem> publicationItems;
	/**
	 * An int here, unlike the string page counts in SearchResult.
	 */
	private int totalPage;
	
	
	
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public int getSubTypeId() {
		return subTypeId;
	}
	public void setSubTypeId(int subTypeId) {
		this.subTypeId = subTypeId;
	}
	public Slider[] getSliders() {
		return sliders;
	}
	public void setSliders(Slider[] sliders) {
		this.sliders = sliders;
	}
	public PublicationType[] getTypes() {
		return types;
	}
	public void setTypes(PublicationType[] types) {
		this.types = types;
	}
	public ArrayList<PublicationSubType> getSubtypes() {
		return subtypes;
	}
	public void setSubtypes(ArrayList<PublicationSubType> subtypes) {
		this.subtypes = subtypes;
	}
	public ArrayList<PublicationItem> getPublicationItems() {
		return publicationItems;
	}
	/**
	 * Pairs with getPublicationItems; code that fills this object must call this method by this
	 * exact name.
	 */
	public void setPubliationItems(ArrayList<PublicationItem> publicationItems) {
		this.publicationItems = publicationItems;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public String getSubTypeName() {
		return subTypeName;
	}
	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}
	
	
	
}
