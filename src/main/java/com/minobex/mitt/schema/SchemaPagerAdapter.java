package com.minobex.mitt.schema;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Calendar;

/**
 * This class is used as an adapter class for the SchemaMainActivity ViewPager.
 */
public class SchemaPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter{

	final SchemaMainActivity activity;	// The current SchemaMainActivity class.
	String schoolId;			// The current school id.
	private int pageType = 0;	// The current page type (0 for HT, 1 for VT and 2 for Vecka).
	
	/**
	 * Creates a new object of the class.
	 * @param mainActivity the current SchemaMainActivity class.
	 * @param manager the FragmentManager class.
	 */
	public SchemaPagerAdapter(SchemaMainActivity mainActivity, FragmentManager manager) {
		super(manager);
		
		this.activity = mainActivity;
		
		// schoolId is copied once here. Later changes to activity.schoolId only show up in a new
		// adapter.
		schoolId = activity.schoolId;
		
	}
	
	/**
	 * Returning POSITION_NONE makes the pages get recreated when the data set changes.
	 */
	@Override
	public int getItemPosition(Object object) {
	    // Every notifyDataSetChanged discards all pages and rebuilds them through getItem. This is
	    // how a page type switch takes effect.
	    return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		
		// setArguments must come before loadArguments, and loadArguments before setShowPersonal,
		// because setShowPersonal copies personnr or klassName.
		SchemaFragment schemaFragment = new SchemaFragment(activity.getBaseContext());
		
		// Depending on the current page type.
		switch (pageType){
		
		case 0:
			// Create the current view state.
			Bundle argsHT = new Bundle();
		    // SchemaFragment uses CurrentViewState to pick which image file to load.
		    argsHT.putInt("CurrentViewState", 0);
		    
		    // Create the values to tell the fragment what values are set.
		    argsHT.putInt("current_week", 0);
		    argsHT.putInt("screen_height", activity.screenHeight);
		    argsHT.putInt("screen_width", activity.screenWidth);
		    argsHT.putString("klass_name", activity.klassName);
		    argsHT.putString("personnr", activity.personNumber);
		    argsHT.putString("school_id", schoolId);
		    schemaFragment.setArguments(argsHT);
		    
		    // Declare all the settings and states that might be used by the fragment.
		    schemaFragment.loadArguments();
		    schemaFragment.setShowPersonal(activity.schemaFor);
		    break;
		case 1:
			// Create the current view state.
			Bundle argsVT = new Bundle();
		    argsVT.putInt("CurrentViewState", 1);
		    
		    // Create the values to tell the fragment what values are set.
		    argsVT.putInt("current_week", 0);
		    argsVT.putInt("screen_height", activity.screenHeight);
		    argsVT.putInt("screen_width", activity.screenWidth);
		    argsVT.putString("klass_name", activity.klassName);
		    argsVT.putString("personnr", activity.personNumber);
		    argsVT.putString("school_id", schoolId);
		    schemaFragment.setArguments(argsVT);
		    
		    // Declare all the settings and states that might be used by the fragment.
		    schemaFragment.loadArguments();
		    schemaFragment.setShowPersonal(activity.schemaFor);
		    break;
		case 2:
			// Create the current view state.
			Bundle argsVecka = new Bundle();
			argsVecka.putInt("CurrentViewState", 2);
		    
		    // Create the values to tell the fragment what values are set.
			int week_number = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
			// This must match ViewModeListener. After week 30, position 9 shows week 40. Otherwise
			// the position is the week, so page 0 is week 0.
			if(week_number > 30){
				
				// After week 30 the pages start at week 31, so shift the page position to the week number.
				int autumn_week = position + 31;
				argsVecka.putInt("current_week", autumn_week);
			}else{
			
				argsVecka.putInt("current_week", position);
			}
			
		    argsVecka.putInt("screen_height", activity.screenHeight);
		    argsVecka.putInt("screen_width", activity.screenWidth);
		    argsVecka.putString("klass_name", activity.klassName);
		    argsVecka.putString("personnr", activity.personNumber);
		    argsVecka.putString("school_id", schoolId);
		    schemaFragment.setArguments(argsVecka);
		    
		    // Declare all the settings and states that might be used by the fragment.
		    schemaFragment.loadArguments();
		    schemaFragment.setShowPersonal(activity.schemaFor);
		    break;
		}
		
		// Return the created SchemaFragment.
		return schemaFragment;

	}

	@Override
	public int getCount() {
		
		// Any page type other than 0, 1 or 2 falls back to a single page.
		int count = 1;
		int week_number = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
		// Return the number of pages to show, depending on which view state that's used.
		switch(pageType){
		case 0:
			// When HT is current, only show one page.
			count = 1;
			break;
		case 1:
			// When VT is current, only show one page.
			count = 1;
			break;
		case 2:
			
			// 22 pages cover weeks 31 to 52. 26 pages cover positions 0 to 25.
			if(week_number > 30){
				
				// When VECKA is current, show 22 pages for the autumn semester (weeks 31 to 52).
				count = 22;
			}else{
				
				// When VECKA is current, show 26 pages for the spring semester.
				count = 26;
			}
			break;
		}
		
		return count;
		
	}

	@Override
	public CharSequence getPageTitle(int position) {
		
		// Depending on the current page type.
		String result = "";
		switch(pageType){
		case 0:
			// Set the values to show on the ViewPager.
			result = activity.getString(R.string.hosttermin);
			break;
		case 1:
			// Set the values to show on the ViewPager.
			result = activity.getString(R.string.vartermin);
			break;
		case 2:
			// Set the values to show on the ViewPager.
			int week_number = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
			// Titles use the same position-to-week mapping as getItem, so each label matches its
			// image.
			if(week_number > 30){
				
				// After week 30 the pages start at week 31, so shift the page position to the week number.
				int autumn_week = position + 31;
				result = String.valueOf(autumn_week); 
			}else{
			
				result = String.valueOf(position);
			}
			break;
		}
		
		// Return the PageTitle.
		return result;
		
	}
	
	/**
	 * Sets the current page type.
	 * @param t the type.
	 */
	public void setPageType(int t){
		// This does not refresh the pager by itself. The caller must call notifyDataSetChanged
		// afterwards.
		pageType = t;
	}

}
