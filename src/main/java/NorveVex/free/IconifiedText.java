package NorveVex.free;

import android.graphics.drawable.Drawable;
import android.util.Log;

/**
* 
* Represents one item in the list of files / directories. Contains the
* displayed text, the icon associated with its type and whether it is selected.
*/
public class IconifiedText implements Comparable<IconifiedText> {
    
    private String			mText = "";
    private Drawable		mIcon = null;
    private boolean			mSelectable = false;
    
    public IconifiedText(String text, Drawable bullet) {
     mIcon = bullet;
     mText = text;
     mSelectable = false;        
    }

    public boolean isSelectable() {
    	return mSelectable;
    }
    
    public void setSelectable(boolean selectable) {
     Log.d("Android File Browser", "getView: setSelectable called " + selectable);
     mSelectable = selectable;
    }
    
    public String getText() {
     return mText;
    }

    public void setText(String text) {
     mText = text;
    }

    public void setIcon(Drawable icon) {
     mIcon = icon;
    }

    public Drawable getIcon() {
     return mIcon;
    }
    
    @Override
    public int compareTo(IconifiedText other) {
     if(this.mText != null)
         return this.mText.compareTo(other.getText()); 
     else 
         throw new IllegalArgumentException();
    }

}
