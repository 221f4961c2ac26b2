/*
 * Adapter that renders a list of Comment objects as rows with a numbered title, a rating bar,
 * writer and date, and the comment text, in alternating background colours. addMoreData appends a
 * further batch to the same list and refreshes the view.
 */
package com.ixvilor.mobile.android.ebook.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.epub.entity.Comment;

import java.util.List;

/**
 * Yorum içerikleri için
 *
 */
public class CommentListAdapter extends BaseAdapter
{
	private Activity activity;
    private List<Comment> commentList;
    /**
     * Static, so it is shared by every instance; each constructor replaces it with the inflater of
     * the latest activity.
     */
    private static LayoutInflater inflater=null;
    private String publicationItemTitle;
    
    public CommentListAdapter(Activity currentActivity, List<Comment> comments, String publicationItemTitle) 
    {
    	activity = currentActivity;
    	commentList = comments;
    	this.publicationItemTitle = publicationItemTitle;
    	inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends to the list object passed to the constructor, so the caller's list also grows;
	 * unlike getCount this needs a non-null list.
	 */
	public void addMoreData(List<Comment> comments)
    {
    	commentList.addAll(comments);
    	notifyDataSetChanged();
    }
    
	@Override
	public int getCount() 
	{
		// A null list counts as zero rows.
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the position itself, not the Comment at that position.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        View vi=convertView;
        // A recycled row is reused as is; only a missing one is inflated.
        if(convertView==null)
            vi = inflater.inflate(R.layout.comment_list_item_row, null);

       
        TextView commentTitle = (TextView)vi.findViewById(R.id.commentTitle); 
        RatingBar rate = (RatingBar)vi.findViewById(R.id.commentRating);
        TextView subscriberDetail = (TextView)vi.findViewById(R.id.subscriberDetail);
        TextView commentText = (TextView)vi.findViewById(R.id.commentText);
        
        Comment listItem = commentList.get(position);
        // Numbering is 1-based; e.g. position 0, title "Good" and publication "Book" give "1.Good
        // (Book)".
        String title = new StringBuilder(String.valueOf(position+1)).append(".").append(listItem.getTitle()).append(" (").append(publicationItemTitle).append(")").toString();
        commentTitle.setText(title);
        rate.setRating(listItem.getRateValue());
        
        // String.valueOf turns a null writer into the text "null" instead of failing.
        subscriberDetail.setText(new StringBuilder(String.valueOf(listItem.getWriter())).append(" ").append(listItem.getDate()).toString());
        commentText.setText(listItem.getText());
        
        // Even positions get the first zebra colour and odd ones the second, so neighbouring rows
        // always differ.
        if (position % 2 == 0) 
        	vi.setBackgroundColor(activity.getResources().getColor(R.color.blueForZebra1));
        else 
        	vi.setBackgroundColor(activity.getResources().getColor(R.color.blueForZebra2));
        
        return vi;
	}

}
