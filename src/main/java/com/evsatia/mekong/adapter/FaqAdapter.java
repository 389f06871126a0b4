/*
 * Binds FAQ rows from a JSON array, showing number, question, date and an HTML-formatted answer
 * under a head striped by FAQ number. Each bind stores the row's head in a field and attaches a
 * touch listener that toggles the answer and swaps the arrow and a yellow bar drawable. The
 * listener restores the stripe colour from the number it reads back from the head's first child.
 */
package com.evsatia.mekong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsatia.mekong.R;
import com.evsatia.mekong.util.FormatUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqAdapter extends RichListAdapter {
	
	/**
	 * Overwritten by every getView, so it refers to the head of the most recently bound row; the
	 * listener works on its own view argument instead.
	 */
	private RelativeLayout head;
	public FaqAdapter(Context context, int textViewResourceId, JSONArray objects) {
		super(context, textViewResourceId, FormatUtil.convertArrayList(objects));	
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		final JSONObject tmpObj = getItem(position);
		
		View item = getView(convertView);

		final String faqId = FormatUtil.getJsString(tmpObj, "seq", "");
		final String title = FormatUtil.getJsString(tmpObj, "question", "");
		final String contents = FormatUtil.getJsString(tmpObj, "answer", "");
		final String registDT = FormatUtil.getJsString(tmpObj, "reg_dt", "");

		TextView titleText = (TextView)item.findViewById(R.id.faq_title_tv);
		titleText.setText(title);
		
		TextView registdt = (TextView)item.findViewById(R.id.faq_registdt_tv);
		registdt.setText(registDT);
    	 
		TextView no = (TextView)item.findViewById(R.id.faq_no);
		no.setText(faqId);
		
		final TextView content = (TextView)item.findViewById(R.id.faq_content_tv);
		// Html.fromHtml renders the answer's markup, e.g. <b>Yes</b> shows as a bold Yes.
		content.setText(Html.fromHtml(contents));
		content.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		final ImageView arrow = (ImageView)item.findViewById(R.id.FAQArrow);
		head = (RelativeLayout)item.findViewById(R.id.head);
		// seq must be an integer string; a missing seq gives the empty default, and parseInt
		// throws NumberFormatException. Odd numbers get white and even ones #EEEEEE, e.g. 7 is
		// white and 8 grey.
		final int number =  Integer.parseInt(faqId);
		
		// alternate row colours by FAQ number
		if(number%2 == 1){
			head.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else {
			head.setBackgroundColor(Color.parseColor("#EEEEEE"));
		}
		
		head.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				// The head's first child must be a TextView holding an integer; its number picks
				// the stripe colour when the row closes or a press is cancelled.
				TextView child = (TextView)((ViewGroup)v).getChildAt(0);
				int no = Integer.parseInt(child.getText().toString());
				int action = event.getAction();
				
				switch (action) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
					{    						
						// The yellow bar shows while the head is pressed and stays while the
						// answer is open.
						v.setBackgroundResource(R.drawable.bar_yellow);
						break;
					}
					case MotionEvent.ACTION_UP:
							if(content.getVisibility() == View.VISIBLE) {
								content.setVisibility(View.GONE);
								arrow.setImageResource(R.drawable.arrow_close);
								if(no%2 == 1){
						    		v.setBackgroundColor(Color.parseColor("#FFFFFF"));						    	
						        } else {
						        	v.setBackgroundColor(Color.parseColor("#EEEEEE"));
						        	
						        }
					        } else {
					        	content.setVisibility(View.VISIBLE);
					        	v.setBackgroundResource(R.drawable.bar_yellow);
					        	arrow.setImageResource(R.drawable.arrow_open);
					        }
						break;
					// Cancel restores the look that matches the current state rather than toggling
					// it.
					case MotionEvent.ACTION_CANCEL:
						if(content.getVisibility() == View.VISIBLE){
			        		v.setBackgroundResource(R.drawable.bar_yellow);
				        } else { 
				        	 if(no%2 == 1){
							    		v.setBackgroundColor(Color.parseColor("#FFFFFF"));
							        } else {
							        	v.setBackgroundColor(Color.parseColor("#EEEEEE"));
							        }
				        }
						break;
					default:
						break;
				}
				return true; 
			}
	
		});
		return item;
	}	
}
