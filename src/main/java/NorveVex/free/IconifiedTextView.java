/*
 * Builds a horizontal row in code, without a layout file: icon, then check box, then text, from
 * left to right. The item is read only in the constructor, so later changes must go through
 * setText or setIcon. The text is stored as a Spannable and styled bold italic over its whole
 * length. setText repeats that styling because new text does not carry over the old span. Nothing
 * here ties the check box to the item's selectable flag.
 */
package NorveVex.free;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconifiedTextView extends LinearLayout {
    
 private ImageView  mIcon;
 private TextView   mText;
 private CheckBox	mCheck;
 
 public IconifiedTextView(Context context, IconifiedText aIconifiedText) {
     super(context);
     
     this.setOrientation(HORIZONTAL);
     
     mIcon = new ImageView(context);
     mIcon.setImageDrawable(aIconifiedText.getIcon());
     // left, top, right, bottom
     mIcon.setPadding(0, 2, 5, 0);
     mIcon.setFocusable(false);
     addView(mIcon, new LayoutParams(
             LayoutParams.WRAP_CONTENT,
             LayoutParams.WRAP_CONTENT));
     
     mCheck = new CheckBox(context);
     mCheck.setFocusable(false);
     addView(mCheck);
     
     mText = new TextView(context);
     mText.setText(aIconifiedText.getText(), TextView.BufferType.SPANNABLE);
     // The cast holds because BufferType.SPANNABLE makes getText return a Spannable.
     Spannable s = (Spannable) mText.getText();
     addView(mText, new LinearLayout.LayoutParams(
             LayoutParams.WRAP_CONTENT,
             LayoutParams.WRAP_CONTENT));
     // Good old text styling ;-)
     s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 
                    0, mText.length(), 
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 }
 
 public void setText(String words) {
     mText.setText(words, TextView.BufferType.SPANNABLE);
     Spannable s = (Spannable) mText.getText();
     // Good old text styling ;-)
     s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC),
                     0, mText.length(), 
                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);             
 }
 
 public void setIcon(Drawable bullet) {
     mIcon.setImageDrawable(bullet);
 }
}
