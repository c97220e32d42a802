/*
 * Shows the schools stored in SchoolDatabase as a searchable list inside a preference dialog. The
 * constructor loads school names and ids into arrays once. onBindDialogView attaches the search
 * watcher, an adapter over the names, and click and long-click listeners that each receive this
 * object. A positive close opens a second dialog where the user enters a school name and a link.
 * showEmailDialog hands the school name, and the id for the mail button, to its two button
 * listeners.
 */
package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SchoolsDP extends DialogPreference {
	
	Context context;
	
	EditText searchField;
	EditText newSchoolLink;
	EditText newSchoolName;
	ListView listView;
	View dialogLayout;
	View selectedView;
	
	List<String> schoolNames = new ArrayList<String>();
	List<String> schoolIds = new ArrayList<String>();
	
	SchoolDatabase database;
	
	String[] schoolNameArray;
	String[] schoolIdArray;
	
	SharedPreferences prefs;
	
	private TextWatcher searchWatcher = new SearchTextWatcher(this);
	
	ArrayAdapter adapter;
	
	public SchoolsDP(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		// Honeycomb and later use the regular layout and earlier releases the _pre11 one.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			this.setDialogLayoutResource(R.layout.activity_choose_school);
		} else {
			this.setDialogLayoutResource(R.layout.activity_choose_school_pre11);
		}
		
		prefs = context.getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);
		
		database = new SchoolDatabase(context);
		
		// Names and ids are read only here, so schools added to the database later appear only in
		// a new instance.
		schoolNames = database.getSchoolNames();
		schoolNameArray = new String[schoolNames.size()];
		for (int i = 0; i < schoolNames.size(); i++) {
			schoolNameArray[i] = schoolNames.get(i);
		}
		
		schoolIds = database.getSchoolIds();
		schoolIdArray = new String[schoolIds.size()];
		for (int i = 0; i < schoolIds.size(); i++) {
			schoolIdArray[i] = schoolIds.get(i);
		}

		
	}
	
	/**
	 * Both buttons get the school name; only the mail button also gets the id.
	 */
	void showEmailDialog(final String schoolName, final String schoolId){
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(R.string.mejla_mig);
		b.setMessage(R.string.mejla_mig_garna);
		b.setNegativeButton(R.string.nej_tack, new ShowSchemaClickListener(this, schoolName));
		b.setPositiveButton(R.string.mejla, new SendNewSchoolEmailClickListener(this, schoolName, schoolId));
		b.create().show();
	}
	
	@Override
    public void onBindDialogView(View view) {
        
    	//set up search box here
    	
    	searchField = (EditText) view.findViewById(R.id.etSchoolSearch);
    	
    	listView = (ListView) view.findViewById(R.id.listView1);
    	listView.setFastScrollEnabled(true);
        
    	
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    		// Fast scroll is enabled on every release, but keeping it always visible needs
    		// Honeycomb.
    		listView.setFastScrollAlwaysVisible(true);
        }
    	
    	searchField.addTextChangedListener(searchWatcher);
    	
        // Create the ArrayAdapter from a String array.
        adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, schoolNameArray);

        // The adapter wraps schoolNameArray, so list positions match that array's indices.
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new SchoolItemClickListener(this));
        
        listView.setOnItemLongClickListener(new SchoolLongClickListener(this));
        
        super.onBindDialogView(view);
    }
	
	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
    }
	
	@Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        
        // Only a positive close opens the add-school dialog. Its name and link fields are stored
        // on this object, which AddSchoolClickListener receives.
        if(positiveResult){
        	
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle(R.string.lagg_till_din_skola);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				view = inflater.inflate(R.layout.dialog_insert_school, null);
			} else {
				view = inflater.inflate(R.layout.dialog_insert_school_pre11, null);
			}
			
			newSchoolName = (EditText) view.findViewById(R.id.etNewSchoolName);
			newSchoolLink = (EditText) view.findViewById(R.id.etNewSchoolLink);
			
			
			dialog.setView(view);
			
			dialog.setMessage(context.getString(R.string.klistra_in_lanken)+"\n"+context.getString(R.string.obs_lanken_borde));
			dialog.setPositiveButton(R.string.hitta_schema, new AddSchoolClickListener(this));
			dialog.setNegativeButton(R.string.avbryt, null);
			dialog.create().show();
        }
        
        // Undoes the addTextChangedListener from onBindDialogView, so each bind leaves the search
        // field with a single watcher.
        searchField.removeTextChangedListener(searchWatcher);
    }

}
