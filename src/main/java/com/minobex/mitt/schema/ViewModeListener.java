package com.minobex.mitt.schema;

import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import java.util.Calendar;

/**
 * This is a listener class which handles the SchemaMainActivity ViewPager behaviour when the user switches between
 * the view modes.
 */
class ViewModeListener implements RadioGroup.OnCheckedChangeListener{

	final SchemaMainActivity activity;
	
	// PagerTitleStrip.
	PagerTitleStrip titleStrip;
	
	/**
	 * Creates a new object of the class.
	 * @param mainActivity the SchemaMainActivity class.
	 */
	ViewModeListener(SchemaMainActivity mainActivity) {
		this.activity = mainActivity;
		// The title strip is looked up once here, so it must already be in the activity's layout
		// when this listener is built.
		titleStrip = (PagerTitleStrip) activity.findViewById(R.id.pager_title_strip);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int i) {

		// Depending on which radiobutton that's checked.
		switch(i) {
		
		// Each case stores the mode under "SchemaViewState" and passes the matching type to the
		// adapter: 0 for HT, 1 for VT, 2 for Vecka.
		case R.id.radio_HT:
			/******** When HT is chosen *********/
			
			// Save the current view mode.
			activity.viewStatePrefs.edit().putString("SchemaViewState", "SchemaViewStateHT").commit();
			
			// Tell the pager adapter to set HT as current view mode.
			activity.pagerAdapter.setPageType(0);
			
			// This call must come after setPageType. The adapter returns POSITION_NONE, so every
			// page is rebuilt using the new type and count.
			activity.pagerAdapter.notifyDataSetChanged();
			
			// Set the spacing to be the same as the current one.
			titleStrip.setTextSpacing(titleStrip.getTextSpacing());
			break;
		case R.id.radio_VT:
			/******** When VT is chosen *********/
			
			// Save the current view mode.
			activity.viewStatePrefs.edit().putString("SchemaViewState", "SchemaViewStateVT").commit();
			
			// Tell the pager adapter to set VT as current view mode.
			activity.pagerAdapter.setPageType(1);
			
			activity.pagerAdapter.notifyDataSetChanged();
			
			// Set the spacing to be the same as the current one.
			titleStrip.setTextSpacing(titleStrip.getTextSpacing());
			break;
		case R.id.radio_Vecka:
			/******** When Vecka is chosen *********/
			
			// Save the current view mode.
			activity.viewStatePrefs.edit().putString("SchemaViewState", "SchemaViewStateVecka").commit();
			
			// Tell the pager adapter to set VECKA as current view mode.
			activity.pagerAdapter.setPageType(2);
			
			activity.pagerAdapter.notifyDataSetChanged();
            
            // Switch to current week.
            int week_number = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
			// This mirrors SchemaPagerAdapter's mapping. After week 30, week 40 goes to position
			// 9. Otherwise the position equals the week, so week 12 goes to page 12.
			if(week_number > 30){
				
				// After week 30 the pages start at week 31, so shift the week number to the page position.
				int autumn_page = week_number - 31;
				// false jumps straight to the page without a scroll animation.
				activity.pager.setCurrentItem(autumn_page, false);
			}else{
				
				activity.pager.setCurrentItem(week_number, false);			
			}
			 
			// Set the spacing to be the same as the current one.
			titleStrip.setTextSpacing(titleStrip.getTextSpacing());
			break;
		}
		
	}

}
