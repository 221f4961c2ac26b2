/*
 * Supplies one-line text rows, each showing an item's text with the item's id kept as the text
 * view's tag. The count equals the list size, and addMoreData appends to the list and refreshes
 * the view.
 */
package com.ixvilor.mobile.android.ebook.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.epub.bussiness.entity.SingleLineListItem;

import java.util.List;

public class SingleLineListAdapter extends BaseAdapter {
	private Activity activity;
	
	private LayoutInflater inflater = null;
	
	public List<SingleLineListItem> listItems;


	public SingleLineListAdapter(Activity currentActivity, List<SingleLineListItem> items) {
		activity = currentActivity;
		listItems = items;
		// Each instance keeps the inflater of its own activity.
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    public int getCount() {
        // Requires a non-null list; a null list throws here.
        return listItems.size();
    }
    
	/**
	 * Appends to the list passed to the constructor, changing it in place, then asks the view to
	 * redraw.
	 */
	public void addMoreData(List<SingleLineListItem> listItemList) {
		this.listItems.addAll(listItemList);
		this.notifyDataSetChanged();
	}

    /**
     * Returns the boxed position, not the SingleLineListItem.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as is; its text is overwritten below.
        if(convertView==null)
            vi = inflater.inflate(R.layout.singleline_list_row, null);

        TextView listText = (TextView)vi.findViewById(R.id.singleLineText);
        
        SingleLineListItem listItem = this.listItems.get(position);
        listText.setText(listItem.getListText());
        // The tag holds the item id, so the item behind a row can be found from its text view.
        listText.setTag(listItem.getId());
		return vi;
    }
    

     
}
