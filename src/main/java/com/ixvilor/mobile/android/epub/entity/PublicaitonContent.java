/*
 * Maps database cursor rows into content records of a publication. loadData reads columns 0 to 9
 * by position, so the query must select them in the field order shown. loadDatasToArrayList
 * collects rows starting from the cursor's current one.
 */
package com.ixvilor.mobile.android.epub.entity;

import android.database.Cursor;

import java.util.ArrayList;

public class PublicaitonContent {
	public long id;
	public String name;
	public long publicationID;
	public String title;
	public int pageNumber;
	public String encoding;
	public int mediaType;
	public String href;
	public String size;
	public String content;
	
	/**
	 * Fills and returns a new object, leaving the receiver untouched.
	 */
	public PublicaitonContent loadData(Cursor c){
		PublicaitonContent item = new PublicaitonContent();
		item.id = c.getLong(0);
		item.name = c.getString(1);
		item.publicationID = c.getLong(2);
		item.title = c.getString(3);
		item.pageNumber = c.getInt(4);
		item.encoding = c.getString(5);
		item.mediaType = c.getInt(6);
		item.href = c.getString(7);
		item.size = c.getString(8);
		item.content = c.getString(9);
		
		return item;
		
	}
	
	 public ArrayList<PublicaitonContent> loadDatasToArrayList(Cursor c){
		ArrayList<PublicaitonContent> contents = new ArrayList<PublicaitonContent>();
		
		// The cursor must already sit on its first row, since the first read happens before any
		// move; zero rows gives an empty list.
		if(c.getCount()==1){
			contents.add(loadData(c));
		}else if(c.getCount()>1){
			contents.add(loadData(c));
			while(c.moveToNext()){
				contents.add(loadData(c));
			}
		}
				
		return contents;


		
	}

}
