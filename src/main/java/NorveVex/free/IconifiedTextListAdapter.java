/*
 * Feeds IconifiedText items to a list as rows. Each row is inflated from R.layout.row once,
 * reused, and refilled with the item's text, icon and check state. The check box writes back into
 * the item's selectable flag, so that flag is the row's checked state. "." and ".." are always
 * shown and stored unchecked. A "..Select All" entry copies its state to every item of the adapter
 * returned by NorveVex_2.getListAdaptor() and refreshes that adapter, which only reaches these
 * rows if it is this same adapter.
 */
package NorveVex.free;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IconifiedTextListAdapter extends BaseAdapter {

  /** Remember our context so we can use it when constructing views. */
  private Context mContext;

  	/**
  	 * The adapter holds the caller's list by reference, so the list passed to setListItems is used
  	 * directly.
  	 */
  	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();

  	private LayoutInflater mInf;
  	
  	public IconifiedTextListAdapter(Context context, LayoutInflater Inf) {
      mContext = context;
      mInf = Inf;
    }
  	
  	public void addItem(IconifiedText it) { mItems.add(it); }

  	public void setListItems(List<IconifiedText> lit) { 
  		mItems = null;
  		System.gc();
  		mItems = lit; 
  	}
  	
  	/** @return The list of items. */
  	public List<IconifiedText> getListItems() { return mItems; }
  	
  	@Override
  	public int getCount() { return mItems.size(); }

  	@Override
  	public Object getItem(int position) { return mItems.get(position); }

  	public boolean areAllItemsSelectable() { return false; }

  	/**
  	 * A position outside the list gives false instead of throwing.
  	 */
  	public boolean isSelectable(int position) {
  		boolean selec = false;
  		try {
  			selec = mItems.get(position).isSelectable();
  		} catch (IndexOutOfBoundsException aioobe) {}
  		return selec;
  	}

  	/** Use the array index as a unique id. */
  	@Override
  	public long getItemId(int position) { return position; }

  	/** @param convertView The old view to overwrite, if one is passed
  	* @return the row view showing the item's text, icon and check box */
  	@Override
  	public View getView(final int position, View convertView, ViewGroup parent) {
  		View mView = convertView;
  		// Recycled rows still carry the previous item's text, check state and listener, so every
  		// one of them is set again below.
  		if (mView == null){
  			mView = mInf.inflate(R.layout.row, parent, false);
  		}
  		TextView txt = (TextView) mView.findViewById(R.id.file_txt);
  		txt.setText(mItems.get(position).getText());
  		ImageView img = (ImageView) mView.findViewById(R.id.file_icon);
  		img.setImageDrawable(mItems.get(position).getIcon());
  		// The icon and check box are made non-focusable so the row itself keeps focus and item
  		// clicks.
  		img.setFocusable(false);
  		CheckBox chk = (CheckBox) mView.findViewById(R.id.file_choice);
  		chk.setFocusable(false);
  		if (mItems.get(position).isSelectable()) {
  			Log.d("Android File Browser", "getView: mItems.get(position).isSelectable() true pos " + mItems.get(position).isSelectable() + position);
  			chk.setChecked(true);
  		} else {
  			Log.d("Android File Browser", "getView: mItems.get(position).isSelectable() false pos " + mItems.get(position).isSelectable() + position);
  			chk.setChecked(false);
  		}
  		// This overrides the check state set above, so these two entries stay unchecked even if
  		// their flag is set.
  		if (mItems.get(position).getText().equals(".") || mItems.get(position).getText().equals("..")){
  			 Log.d("Android File Browser", "getView: returning for . && .. pos " + 
       				position);
  			chk.setChecked(false);
  		}
  		Log.d("Android File Browser", "getView: pos " + position);
  		// A new listener on each call replaces the one left on a recycled view and captures this
  		// row's final position.
  		chk.setOnClickListener(new View.OnClickListener() {  
       			@Override
       			public void onClick(View v) {  
       			Log.d("Android File Browser", "getView: OnClickList " + 
       				position);
       			CheckBox chk = (CheckBox)v;
       			// By the time onClick runs, the box has already toggled, so isChecked is the new
       			// state.
       			if (chk.isChecked()) {
       				mItems.get(position).setSelectable(true);
       			} else {
       				mItems.get(position).setSelectable(false);
       			}
       			// The flag was stored above, so for these entries it is cleared again and the box
       			// is unticked.
       			if (mItems.get(position).getText().equals(".") || mItems.get(position).getText().equals("..")){
       				 Log.d("Android File Browser", "getView: OnClickList returning for . && .. pos " + 
       				 		position);
       				mItems.get(position).setSelectable(false);
       	  		chk.setChecked(false);
       	  		return;
       	  	}
       			// For example, ticking "..Select All" sets every entry true, itself included, then
       			// sets "." and ".." back to false.
       			if(mItems.get(position).getText().equals("..Select All")){
       				Iterator<IconifiedText> itr = NorveVex_2.getListAdaptor().getListItems().iterator();
       				while(itr.hasNext()){
       					IconifiedText entry = itr.next();
       					entry.setSelectable(chk.isChecked());
       					if(entry.getText().equals(".") || entry.getText().equals("..")){
       						entry.setSelectable(false);
       					}
       				}
       				// This redraws visible rows, whose boxes were not changed directly.
       				NorveVex_2.getListAdaptor().notifyDataSetChanged();
       				return; 
       			}
  			}  
  			});
  		return mView;
  	}
}
