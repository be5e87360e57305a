/*
 * Runs the app's main screen, where two spinners pick a category and then one of its formula
 * groups from the MySQLiteHelper database, and the selected group's description and formulas are
 * drawn as rows in a vertical layout. The current category and group IDs are kept in fields and
 * saved to default shared preferences under CurrentCategoryID and CurrentFormulaGroupID. onResume
 * reloads both IDs and rebuilds the category spinner before the group spinner, because the group
 * query reads currentCategoryID. Dialogs add, rename, delete, clone, import, export and email
 * groups as .cf files in the app's external files directory, and copy the database file to or from
 * there. A first launch seeds demo formulas, and a view intent for a file offers to import it.
 */
package norvolin.customformulas;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Category whose groups fill the second spinner. PopulateCategorySpinner and its listener set
	 * it, and the group spinner, imports and category actions read it at the moment they run.
	 */
	long currentCategoryID = 0;
	/**
	 * Selected formula group, or -1 when the current category has none, which the empty branch of
	 * PopulateFormulaGroupSpinner sets. OnGo and several group actions test for -1 before acting,
	 * and importFormulas passes this value on to the import.
	 */
	long currentFormulaGroupID = 0;
	/**
	 * Set by the storage permission check in onCreate and by onRequestPermissionsResult. It is
	 * read only to choose the wording of the error toasts when file access fails.
	 */
	boolean m_bFilePermissionGranted = false;

	/**
	 * Rebuilds the category spinner from the database, sorted by name when the SortCategories
	 * preference is on, and selects the entry whose ID equals categoryID. A negative categoryID
	 * selects the first entry. A non-negative ID that matches no entry leaves nCurrentItem at 0
	 * and does not assign currentCategoryID inside the loop.
	 */
	public static void PopulateCategorySpinner(final MainActivity finalact, long categoryID) {
    	MySQLiteHelper db = new MySQLiteHelper(finalact);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(finalact);
    	boolean alphabetize = sharedPref.getBoolean("SortCategories",false);
    	final List<Category> categories = db.getAllCategories(alphabetize); 
        int size = categories.size();
    	
        int nCurrentItem = 0;
        
        Spinner spinner = (Spinner) finalact.findViewById(R.id.spinnerCategory);
        // Kept parallel to categories, so the listener can map a spinner position straight back to
        // a category ID through items[position].value.
        final MySpinnerData[] items = new MySpinnerData[size];
        
		for(int i=0;i<size;i++)
		{
			// For example, with category IDs [3, 7, 9] and categoryID 7, the match at i = 1 sets
			// currentCategoryID to 7 and nCurrentItem to 1, so the second entry is selected.
			if(categoryID >= 0)
			{
				if(categoryID == categories.get(i).getCategoryID())
				{
					finalact.currentCategoryID = categories.get(i).getCategoryID();
					nCurrentItem = i;
				}
			}
			else // first item
			{
				if(i==0)
					finalact.currentCategoryID = categories.get(i).getCategoryID();
			}
			
			String t = categories.get(i).getName();
			items[i] = new MySpinnerData(t,categories.get(i).getCategoryID());
		}
	    
        ArrayAdapter<MySpinnerData> adapter = new ArrayAdapter<MySpinnerData>(finalact,
                android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Runs on each category selection, including the one the spinner reports after
		// setSelection below. Each time it saves the chosen ID, clears the formula rows and
		// rebuilds the group spinner for the new category.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	         @Override
	         public void onItemSelected(
	            AdapterView<?> arg0,
	            View arg1,
	            int selectedItemPosition,
	            long selectedId) {
	        	 // store the selected category and refresh its formula groups
	        	 
	        	 MySpinnerData data = items[selectedItemPosition];
	        	 finalact.currentCategoryID = data.value;
	        	 
	        	 SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(finalact.getApplicationContext());
	     		SharedPreferences.Editor editor = sharedPref.edit();

	     		editor.putLong("CurrentCategoryID", (int)finalact.currentCategoryID);
	     		// commit() writes synchronously, so the new ID is stored before the group spinner
	     		// is rebuilt and before any other screen reads preferences.
	     		editor.commit();
	     		
	    		LinearLayout ll;
	            ll = (LinearLayout) finalact.findViewById(R.id.VerticalLinearLayout);
	            if(ll != null)
	            	ll.removeAllViews();    

				// Passes the current group ID so that group stays selected when it belongs to the
				// new category. When it does not, the group loop finds no match and position 0 is
				// selected, and that spinner's listener then stores the first group's ID.
				finalact.PopulateFormulaGroupSpinner(finalact, finalact.currentFormulaGroupID); // default to currently selected formula group (or -1 for first one)
	         }
	         public void onNothingSelected(AdapterView<?> arg0) {
	         }
	    });
		  
		// With no categories there is nothing to select, and the host would report position 0
		// of the empty list.
		if(size > 0)
			spinner.setSelection(nCurrentItem);	
	}	

	/**
	 * Rebuilds the group spinner for currentCategoryID, so a caller that changes the category must
	 * populate categories first. Groups are sorted by name when SortFormulaGroups is on. A
	 * non-negative currentFormulaGroupID selects the matching group and a negative one selects the
	 * first. The parameter shadows the field of the same name, and the field changes only in the
	 * loop, in the listener or in the empty branch.
	 */
	public static void PopulateFormulaGroupSpinner(final MainActivity finalact, long currentFormulaGroupID) {
		final MySQLiteHelper db = new MySQLiteHelper(finalact);
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(finalact);
    	boolean alphabetize = sharedPref.getBoolean("SortFormulaGroups", false);
		
    	final List<FormulaGroup> formulaGroups = db.getAllFormulaGroupsForCategory(finalact.currentCategoryID,alphabetize); 
        int size = formulaGroups.size();
        
        // An empty category produces no selection event to redraw the rows, so the previous
        // category's rows are cleared here. For a non-empty list the listener clears and redraws
        // them.
        if(size == 0 )
    	{
    		LinearLayout ll;
            ll = (LinearLayout) finalact.findViewById(R.id.VerticalLinearLayout);
            if(ll != null)
            	ll.removeAllViews();       		
    	}

    	int nCurrentItem = 0;
        
        Spinner spinner = (Spinner) finalact.findViewById(R.id.spinnerFormulaGroup);
        // Holds the display name and ID of each group, and is indexed by spinner position in the
        // listener below.
        final MySpinnerData[] items = new MySpinnerData[size];
        
		for(int i=0;i<size;i++)
		{
			// For example, group IDs [12, 15] with currentFormulaGroupID 15 give nCurrentItem 1.
			// With -1 the first group, 12, becomes current and position 0 is selected.
			if(currentFormulaGroupID >= 0 )
			{
				if(currentFormulaGroupID == formulaGroups.get(i).getFormulaGroupID())
				{
					finalact.currentFormulaGroupID = currentFormulaGroupID;
					nCurrentItem = i;
				}
			}
			else // default to first in list
			{
				if(i==0)
					finalact.currentFormulaGroupID = formulaGroups.get(i).getFormulaGroupID();
			}
			
			String t = formulaGroups.get(i).getName();
			items[i] = new MySpinnerData(t,formulaGroups.get(i).getFormulaGroupID());
		}
	    
        ArrayAdapter<MySpinnerData> adapter = new ArrayAdapter<MySpinnerData>(finalact,
                android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// The real listener and the selection are installed only when there are groups, because
		// the listener indexes items by position.
		if(size > 0)
		{
			// On each group selection it stores the ID, then rebuilds the row list from the
			// group's description and its formulas, following the ShowDescriptionOnMainPage,
			// ShowFormulasOnMainPage and DarkMode preferences.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		         @Override
		         public void onItemSelected(
		            AdapterView<?> arg0,
		            View arg1,
		            int selectedItemPosition,
		            long selectedId) {
		        	 // store the selected formula group and show its description and formulas
		        	 MySpinnerData data = items[selectedItemPosition];
		        	 finalact.currentFormulaGroupID = data.value;
		        	 
		        	 SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(finalact.getApplicationContext());
		     		SharedPreferences.Editor editor = sharedPref.edit();
		     		editor.putLong("CurrentFormulaGroupID", finalact.currentFormulaGroupID);
		     		editor.commit();

		     		// only show desc/formulas if they are enabled in settings
		     		boolean bShowDescription = sharedPref.getBoolean("ShowDescriptionOnMainPage",true);
		    	     boolean bShowFormulas = sharedPref.getBoolean("ShowFormulasOnMainPage",true);
		    		 boolean bDarkMode = sharedPref.getBoolean("DarkMode",false);
		     		// Text color for the formula rows. DarkMode swaps it for another value, and
		     		// the description row is colored separately further down.
		     		int red = -12303292;
		     		if(bDarkMode)
		     			red = -3355444;
		     		
		    		// Formulas are always fetched, but numberofrows stays 0 when
		    		// ShowFormulasOnMainPage is off, so none of them are drawn.
		    		List<Formula> formulas = db.getAllFormulasForFormulaGroup(finalact.currentFormulaGroupID);
		    		int numberofrows = 0;
		    		if(bShowFormulas)
		    			numberofrows = formulas.size();
		    		
		    		FormulaGroup fg = db.getFormulaGroup(finalact.currentFormulaGroupID);
		    		// A group ID that is missing from the database stops here with a toast, before
		    		// the existing rows are cleared.
		    		if(fg == null)
		    		{
		    			Toast.makeText(finalact.getApplicationContext(), "Error: invalid formula group", Toast.LENGTH_LONG).show();
		    			return;
		    		}
		    		String formulagroupdesc = "";
		    		if(bShowDescription)
		    			formulagroupdesc = fg.getDescription();
		    		
		    		// With the description shown and 3 formulas, totalrows is 4: row 0 holds the
		    		// description and rows 1 to 3 hold the formulas.
		    		int totalrows = numberofrows;
		    		if(bShowDescription)
		    			totalrows++;
		        	
		        	if(totalrows > 0)
		        	{
		        		String[] formulaNameAndExpressionArray = new String[totalrows];
		        		long[] formulaIDArray = new long[totalrows];
		            	int startingindex = 0;
		            	// The description takes row 0 only when it is non-empty. startingindex
		            	// then shifts each formula one slot down in both parallel arrays.
		            	if (formulagroupdesc.length() > 0)
		            	{
		            		startingindex = 1;
		            		formulaNameAndExpressionArray[0] = formulagroupdesc;
		            		formulaIDArray[0] = -1; // invalid value
		            	}
		
		            	for (int i=0;i<numberofrows;i++)
		            	{
		            		// Each formula row reads as output = expression, for example "A = P *
		            		// (1+(r/100)/n)^(n*t)" for the compound interest demo.
		            		formulaNameAndExpressionArray[i+startingindex] = formulas.get(i).getOutputName() + " = " + formulas.get(i).getExpression();
		            		formulaIDArray[i+startingindex] = formulas.get(i).getFormulaID();
		            	}
		            
		            	LinearLayout ll;
		                ll = (LinearLayout) finalact.findViewById(R.id.VerticalLinearLayout);
		    		      		
		                if(ll != null)
		                {
		            		// Clears the previous group's rows before adding new ones, so
		            		// switching groups does not stack rows.
		            		ll.removeAllViews();    
		            		
		            		Resources resources = finalact.getResources();
		                    
		                    // allocate a new view for each row
		                    for (int i=0;i<totalrows;i++)
		                    {
		                    	// is this the first row ?
		                    	boolean bFirstRow = false;
		                    	// Only a real description row counts as the first row. Without a
		                    	// description, row 0 is an ordinary formula row and gets the
		                    	// formula color and a thin divider.
		                    	if((i == 0) && (formulagroupdesc.length() > 0))  // first row
			                    	bFirstRow = true;
		                    	// is this the final row ??
		                    	boolean bFinalRow = false;
		                    	if(i == totalrows-1) 
		                    		bFinalRow = true;
		                    	
		                    	 
		                    	LinearLayout ll1 = new LinearLayout(finalact.getApplicationContext());
		                        ll1.setOrientation(LinearLayout.HORIZONTAL);
		                        ll1.setGravity(Gravity.CENTER_VERTICAL);
		                        ll1.setPadding(5, 2, 5, 2);
		                        
		                    	TextView text = new TextView(finalact.getApplicationContext());

		                    	text.setText(formulaNameAndExpressionArray[i]);
		                        // Gives each row's TextView its own ID, running from 1 for row 0
		                        // up to totalrows.
		                        text.setId(i+1);
		                        if(bFirstRow)
		                        {
		                        	if(bDarkMode)
		                        		text.setTextColor(Color.rgb(3, 155, 229));
		                        	else
		                        		text.setTextColor(Color.BLUE);
		                        }
		                        else
			                       text.setTextColor(red);
			                    text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		                        
			                    if(bDarkMode)
			                    	text.setTypeface(null,Typeface.NORMAL);
			                    else 
			                    	text.setTypeface(null,Typeface.BOLD);
			                    
			                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
			                    
			                    Drawable background = resources.getDrawable(R.drawable.select);
		                    	text.setBackgroundDrawable(background);
	
		                        // Divider after each row: a padded white or black block after the
		                        // description, a 1-pixel light gray line between formula rows, and
		                        // nothing after the final row.
		                        View mdiv;
		                        if(bFirstRow)
		                        {
		                        	mdiv = new LinearLayout(finalact.getApplicationContext()); 
		                        	mdiv.setPadding(10, 1, 10, 5);
		                            
		                            if(bDarkMode)
		                            	mdiv.setBackgroundColor(Color.WHITE); 
		                            else
		                            	mdiv.setBackgroundColor(Color.BLACK); 
		                        }
		                        else
		                        {
		                        	// When the description is also the final row, the first-row
		                        	// branch builds a block, but it is never added because the add
		                        	// below skips final rows.
		                        	if (bFinalRow) //  dont add anything on final row
		                        		mdiv = null;
		                        	else
		                        	{
				                        mdiv = new View(finalact.getApplicationContext());
				                        mdiv.setBackgroundColor(Color.rgb(224, 224, 224));
				                        mdiv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,1));
		                        	}
		                        }
			                    
		                        ll1.addView(text);
		                        ll.addView(ll1);
		                        // mdiv is null only for a final row that is not the first row, and
		                        // final rows are skipped here, so the null is never added.
		                        if(!bFinalRow )
		                        	ll.addView(mdiv);
		                    }
		                }
		                else
		                	Toast.makeText(finalact.getApplicationContext(), "Could not get linear layout", Toast.LENGTH_LONG).show();
		        	}
		         }  // on item selected 
		         public void onNothingSelected(AdapterView<?> arg0) {
		         }
			}); // spinner.setOnItemSelectedListener
			spinner.setSelection(nCurrentItem);	
		}
		else
		{
   		  // An empty spinner gets a listener that does nothing, replacing one that would index the
   		  // previous category's items array.
   		  spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 	         @Override
 	         public void onItemSelected(AdapterView<?> arg0,	View arg1,	int pos,	long id) {	}
 	         public void onNothingSelected(AdapterView<?> arg0) { }
   		  });
   		  // -1 marks that no group is selected. OnGo and the edit actions test for it. Saving -1
   		  // means the next onResume rebuild selects the first group, if the category has one by
   		  // then.
   		  finalact.currentFormulaGroupID = -1;
 		  SharedPreferences.Editor editor = sharedPref.edit();
 		  editor.putLong("CurrentFormulaGroupID", finalact.currentFormulaGroupID);
 		  editor.commit();
		}
	}	
	
	/**
	 * Queries the content provider for uri and returns the DISPLAY_NAME of the first row, or null
	 * when the result has no such column. The cursor is closed on both paths.
	 */
	private String getContentName(ContentResolver resolver, Uri uri){
		Cursor cursor = resolver.query(uri, null, null, null, null);
	    cursor.moveToFirst();
	    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
	    if (nameIndex >= 0) {
	        String name = cursor.getString(nameIndex);
	        cursor.close();
	        return name;
	    } else {
	        cursor.close();
	        return null;
	    }
	}		

	/**
	 * Copies the stream to tmpfilepath in 1 KB blocks until read returns -1, overwriting any
	 * existing file, and closes both streams. Failures are only logged, so the caller carries on
	 * with whatever was written.
	 */
	private void InputStreamToFile(InputStream in, String tmpfilepath )
	{
		try {
			   OutputStream out=new FileOutputStream(new File(tmpfilepath));
			   byte[] buf = new byte[1024];
			   int len;
			   // read returns the number of bytes it filled, so writing only len bytes keeps a
			   // short last block from repeating stale bytes from the previous read.
			   while((len=in.read(buf))!=-1)
			   {
			        out.write(buf, 0, len);
			   }
			   out.close();
			   in.close();
		}catch(Exception e)
		{	Log.e("MainActivity", "InputStreamToFile exception: " + e.getMessage() ); }
	}
	
    /**
     * Restores the saved selection, seeds demo data on the first launch, requests storage
     * permission, and, when the activity was started by a view intent, offers to import the opened
     * file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Before anything has been saved both IDs default to 0. The spinners treat 0 as an ID to
		// match rather than as "first", and position 0 is selected when no entry matches.
		currentCategoryID = sharedPref.getLong("CurrentCategoryID",0);  
		currentFormulaGroupID = sharedPref.getLong("CurrentFormulaGroupID",0);  

		// Runs the first time the application launches (to add demo files) 
		boolean bFirstRun = sharedPref.getBoolean("FirstRun",true);
		
		// FirstRun defaults to true, so a fresh install adds the demo category and groups and then
		// clears the flag, which keeps a later launch from adding them again.
		if(bFirstRun)
		{
	        AddDemoFormulas();
			SharedPreferences.Editor editor = sharedPref.edit(); 
			editor.putBoolean("FirstRun",false);
			editor.commit();
		}
		else  //// show message about storage changes (first time only)
		{
			// The flag is stored as true before the dialog opens, so the notice appears at most
			// once. The first launch takes the other branch and never shows it.
			boolean bMessageShown = sharedPref.getBoolean("StorageUpgradeMessageShown",false);
			
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("StorageUpgradeMessageShown",true);
			editor.commit();

			if(!bMessageShown) 
			{
				// show dialog
				AlertDialog dlg = new AlertDialog.Builder(this)
		        	.setIcon(R.drawable.ic_launcher)
		        	.setCancelable(false)
		        	.setTitle("Important!")
					.setMessage("To meet new Google requirements, files are now imported from, and exported to, Android/data/norvolin.customformulas/files on your phone's internal storage.\n\nPreviously exported files will need to be manually copied to this new location if you want to import them.\n\nAlso, exported files will now be removed when you uninstall the app, so copy them elsewhere if you need to keep your data.")
				    .setPositiveButton("OK", null)
				   .create();
					dlg.show();
			}	
		}
	       
		// When the permission is already held the flag is set at once. Otherwise it stays false
		// until onRequestPermissionsResult reports the answer.
		if (ContextCompat.checkSelfPermission(this,
		                        Manifest.permission.WRITE_EXTERNAL_STORAGE)	  != PackageManager.PERMISSION_GRANTED) 
		{
		    // Permission is not granted, so request it
		    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		}
		else
			m_bFilePermissionGranted = true;
		
        ///// If this activity was started from an intent-filter (ie. using an associated file), then
        /////  get the filename using the content resolver, copy it to a temporary file, and import it into the database
       
        Intent intent = getIntent();
        String action = intent.getAction();

        // Only an ACTION_VIEW launch leads to an import. A null or any other action skips this
        // block.
        if (action != null) {
            if (action.compareTo(Intent.ACTION_VIEW) == 0) {
                final Intent finalIntent = intent;
                final ContentResolver finalResolver = getContentResolver();

                String scheme = intent.getScheme();
                final File filesDir = getExternalFilesDir(null);
                Uri uri = null;
            	
                String name = "";
                // A content URI gets its name from the provider's display name and a file URI from
                // the last path segment. Any other scheme keeps the initial value, which passes
                // the null check but fails the scheme check below, so nothing is imported.
                if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0)
                {
                	uri = intent.getData();
                	 name = getContentName(finalResolver, uri);
                }
                else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0){
                    uri = intent.getData();
                    name = uri.getLastPathSegment();
                }

                if(name != null)
                {
                    // Every opened file is copied to the same associated.cf in the external files
                    // directory, so each import overwrites the previous copy.
                    final String finalImportfilepath = filesDir.getAbsolutePath() + "/"+ "associated.cf";
                    final File finalFile = new File(finalImportfilepath);
    	            if ((scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) || scheme.compareTo(ContentResolver.SCHEME_FILE) == 0)
    	            {
                        final MySQLiteHelper dbf = new MySQLiteHelper(this);

                        final MainActivity finalAct = this;
    	            	// The import waits for confirmation. On Yes the stream is copied to the
    	            	// temporary file and imported into the category that is current at the
    	            	// moment of the click.
    	            	new AlertDialog.Builder(this)
    	                .setTitle("Custom Formulas")
    	                .setMessage("Import the selected file into the current category ?")
    	                .setPositiveButton("Yes",
    	                        new DialogInterface.OnClickListener() {
    	                            public void onClick(DialogInterface dialog, int which) {
		        	            		try {
		        	            			Uri importuri = finalIntent.getData();
		        	            	        
		        	            	        ContentResolver cr = finalResolver;
		        	            	        InputStream inStream = cr.openInputStream(importuri);
		
		        	            	        InputStreamToFile(inStream, finalImportfilepath);

		        	            	        // create file from temporary copy and import it
		                                    File filetoimport = new File(finalImportfilepath);
		                                    // currentCategoryID is read when the user taps Yes,
		                                    // not when the dialog was built.
		                                    importFormulas(currentCategoryID,finalFile,"associated.cf",dbf);
		        	            			
		        	            		} catch (FileNotFoundException e) {
		        	            			Toast.makeText(finalAct, "File not found exception", Toast.LENGTH_LONG).show();
		        						}

    	                            }
    	                        })
    	                .setNegativeButton("No", null)
    	                .show();
    	            	
    	            }
                }
                else
               	    Toast.makeText(this, "Could not open file", Toast.LENGTH_LONG).show();
            } 
        }        
    }

// Request code for the storage permission request.
static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 5000;

/**
 * Records whether the storage write permission was granted. Only one permission is requested, so
 * only the first result is checked, and an empty result array counts as denied.
 */
@Override
public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
    switch (requestCode) {
        case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	m_bFilePermissionGranted = true;
            } else {

                m_bFilePermissionGranted = false;
            }
            return;
        }
    }
}	
    
    /**
     * Applies the DarkMode background to the root content view, then reloads both saved IDs and
     * rebuilds the spinners. Changes made to the database or to preferences while away from this
     * screen therefore show up on return.
     */
    @Override
    public void onResume() {

		View v = findViewById( android.R.id.content );
		if ( v != null )
		{
	  		int backgroundcolor = Color.WHITE;
     		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	  		boolean bDarkMode = sharedPref.getBoolean("DarkMode",false);
	  		if(bDarkMode)
	  			backgroundcolor = Color.BLACK;
			
	         v.setBackgroundColor(backgroundcolor);
		}

    	Context con = this;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(con);
		currentCategoryID = sharedPref.getLong("CurrentCategoryID",0);  
		currentFormulaGroupID = sharedPref.getLong("CurrentFormulaGroupID",0);  
		// Categories come first because this call can change currentCategoryID, which the group
		// query then uses.
		MainActivity.PopulateCategorySpinner( this, currentCategoryID);
		MainActivity.PopulateFormulaGroupSpinner(  this, currentFormulaGroupID);
		
		super.onResume();

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
 
    View getContent()
    {
    	return findViewById(android.R.id.content);
    }
    
	/**
	 * Dispatches menu items to the calculator, the constants, solver, settings and help screens,
	 * bulk export and delete, the about box, and the help and forum pages. Unknown items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		
		View content = getContent();
		
	    //// Handle item selection
	    switch (item.getItemId()) {
	        case R.id.action_calc:
	        	// Opens the calculator with an empty string and no target, passing the
	        	// UseHapticFeedback preference, which defaults to true.
	        	SimpleCalculator.ShowCalculatorTool(this,"",null,PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("UseHapticFeedback",true)); // show calculator that user can connect to field
	            return true;

	        case R.id.action_edit_constants:
	        	Intent i = new Intent(this, EditConstantsActivity.class);
	    	    startActivity(i);
	    		return true;

	        case R.id.action_linear_solver:
	    	    startActivity(new Intent(this, LinearSolverActivity.class));
	    		return true;

	        case R.id.action_prefs:
	        	Intent i2 = new Intent(this, PrefsActivity.class);
	    	    startActivity(i2);
	    		return true;

	        case R.id.action_export_all:
	            ExportAll(content);
	    		return true;
	            
	        case R.id.action_delete_all:
	    		DeleteAll(content);
	    		return true;

			case R.id.action_about:
				About(content);
				return true;
				
			case R.id.action_help :
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.devsite.example/CustomFormulasHelp") );
				startActivity(browserIntent);
			}   
	
			return true; 
			
	        case R.id.action_forum:
	    	{
	    		Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://groups.google.com/forum/#!forum/custom-formulas") );
	    		startActivity(browserIntent);
	    	}   
	
			return true;

			case R.id.action_expression_help:
			{
				Intent i3 = new Intent(this, ExpressionHelpActivity.class);
			    startActivity(i3);
			}   
	
			return true; 

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    
	}

	/**
	 * Button handler that opens the options menu.
	 */
	public void ShowMenu(View view) {
		openOptionsMenu();
	}	
	
	/**
	 * Opens the compute screen only when a group is selected and its row still exists in the
	 * database. The intent carries no extras.
	 */
	public void OnGo(View view) {

		if(this.currentFormulaGroupID == -1)
		{
			Toast.makeText(getApplicationContext(), "No formula group selected", Toast.LENGTH_LONG).show();
    	}
    	else
    	{
    		MySQLiteHelper dbf = new MySQLiteHelper(this);
    		FormulaGroup fg = dbf.getFormulaGroup(currentFormulaGroupID);
    		if(fg == null)
    			Toast.makeText(getApplicationContext(), "No formula group selected", Toast.LENGTH_LONG).show();
    		else
    		{
			  Intent i = new Intent(this, ComputeActivity.class);
				startActivityForResult(i, 0);
    		}
    	}
	}

	/**
	 * Under the free package name the whole category menu is refused. Otherwise a four-item
	 * chooser adds, renames, exports or deletes the current category, with the clicked index
	 * matching the position in sequence.
	 */
	public void OnEditCategories(View view) {

		String s = getApplicationContext().getPackageName();
    	if(s.equalsIgnoreCase("norvolin.customformulasfree"))
    	{
    		Toast.makeText(this, "Sorry, the ability to add, rename and delete categories is not available in the free version.", Toast.LENGTH_LONG).show();
    	}
    	else
    	{
    	
			final Context con = view.getContext();
	    	
	        final MySQLiteHelper dbf = new MySQLiteHelper(con);
			
	    	final CharSequence[] sequence = {"Add", "Rename", "Export", "Delete"};
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),AlertDialog.THEME_HOLO_LIGHT);
	    	builder.setTitle("Choose action");
	    	final MainActivity finalact = this;
	    	builder.setItems(sequence, new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	    		if(item == 0) 
	    	    		{
	    	    			String lversion = getApplicationContext().getPackageName();
	    	    			if(lversion.equalsIgnoreCase("norvolin.customformulasfree"))
	    	    			{
	    	    	    		Toast.makeText(finalact, "Sorry, but you can only add a new category in the paid version of this app.", Toast.LENGTH_LONG).show();
	    	    			}
	    	    			else
	    	    			{
		    	    			// get user to enter name
	    	    	    		LayoutInflater factory = LayoutInflater.from(con);
	    	    	    		// Each dialog inflates its own copy of the name layout, so the OK
	    	    	    		// handler reads the text from this view and not from a shared
	    	    	    		// field.
	    	    	    		final View textEntryView = factory.inflate(R.layout.enter_name_layout, null);          
	    	    	            EditText et = (EditText)textEntryView.findViewById(R.id.editTextName);
	    	    	            et.setText("");
	
	    	    	            new AlertDialog.Builder(con,AlertDialog.THEME_HOLO_LIGHT)
	    	                    .setTitle("Enter category name")
	    	                    .setView(textEntryView)
	    	                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	                            public void onClick(DialogInterface dialog, int whichButton)
	    	                            {
	    	                                EditText et2 = (EditText)textEntryView.findViewById(R.id.editTextName);
	    	                            	String s = et2.getText().toString();
	    	                            	Category category  = new Category(s);
	    	                            	long newID = dbf.addCategory(category); 
	   	                                PopulateCategorySpinner(finalact,newID); // update categories list and select the new category
	    	    	    			}
	    	                      })
	    	                    .setNegativeButton("Cancel", null)                      
	    	                    .create().show();
	    	    			}
	    	    		}else if(item == 1) 
	    	    		{
    	    	    		LayoutInflater factory = LayoutInflater.from(con);
    	    	    		final View textEntryView = factory.inflate(R.layout.enter_name_layout, null);          
    	    	            final EditText et = (EditText)textEntryView.findViewById(R.id.editTextName);
    	    	            // Rename works on the currently selected category, and its name
    	    	            // pre-fills the field.
    	    	            Category category = dbf.getCategory(currentCategoryID);
    	    	            et.setText(category.getName());
    	    	            final Category finalcategory = category;
    	    	            new AlertDialog.Builder(con,AlertDialog.THEME_HOLO_LIGHT)
	                    .setTitle("Enter category name")
	                    .setView(textEntryView)
	                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton)
	                            {
	                                EditText et2 = (EditText)textEntryView.findViewById(R.id.editTextName);
	                            	String s = et2.getText().toString();
	                            	finalcategory.setName(s);
	                            	 dbf.updateCategory(finalcategory);
	                            	 
	                            	 PopulateCategorySpinner(finalact,-1); // update spinner and select the top one
	    			            }
	                      }).setNegativeButton("Cancel", null)
	                      .create().show();
	    	    		}
	    	    		
	    	    		else if(item == 2) 
	    	    		{
	    	    			// export all formula groups in this category
	    	    			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(finalact);
	    	    	    	boolean alphabetize = sharedPref.getBoolean("SortFormulaGroups", false);
	    	    	    	
	    	    			// Calls ExportFormulaGroup once per group, and each call opens its own
	    	    			// file-name dialog, so a category with 3 groups stacks 3 dialogs.
	    	    			List<FormulaGroup> formulaGroups = dbf.getAllFormulaGroupsForCategory(currentCategoryID, alphabetize);
	    	    			for (int i=0;i<formulaGroups.size();i++)
	    	    			{
	    	    				FormulaGroup fg = formulaGroups.get(i);
	    	    				ExportFormulaGroup(fg.getFormulaGroupID(),dbf);
	    	    			}
	    	    		}
	    	    		
	    	    		else if(item == 3) 
	    	    		{
	    	    			String s2 = getApplicationContext().getPackageName();
	    	    			if(s2.equalsIgnoreCase("norvolin.customformulasfree"))
	    	    			{
	    	    	    		Toast.makeText(finalact, "Sorry, but you can only delete a new category in the paid version of this app.", Toast.LENGTH_LONG).show();
	    	    			}
	    	    			else
	    	    			{
		    	    			// get name of the category
		    	    			Category category = dbf.getCategory(currentCategoryID);
		    	    			String nameofcategory = category.getName();
			    	    			
		    	    			new AlertDialog.Builder(con,AlertDialog.THEME_HOLO_LIGHT)
	                    			.setIcon(android.R.drawable.ic_dialog_alert)
	                   				.setTitle("Delete category")
	                   				.setMessage("Are you sure you want to delete \"" + nameofcategory + "\" and all its formulas ?")
	                   				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                   						public void onClick(DialogInterface dialog, int whichButton)
	                   						{
	                   							// Deletes the current category. The rebuild with -1
	                   							// then selects the first remaining category, and
	                   							// that spinner's listener refreshes the groups.
	                   							dbf.deleteCategory(currentCategoryID);
	                   							PopulateCategorySpinner(finalact, -1); // select the first category

	                   					    }
	                   				})
	                   				.setNegativeButton("No", null).show();
	    	    			}
	    	    		}	    	    		
	    	    		
	    	    }
	    	});

	    	AlertDialog alert = builder.create();
	    	alert.show();
    	}
    	
	}

    /**
     * Writes one group through dbf.exportFormulaGroup into file using a PrintStream, closes the
     * streams, asks the media scanner to index the file, and toasts the given name. A scan failure
     * is ignored. Open or write failures show a toast whose wording depends on the permission
     * flag.
     */
    public void exportFormulas(long formulaGroupID, MySQLiteHelper dbf, File file, String importfilename )
    {
    	try {
			FileOutputStream fOut = new FileOutputStream(file);
			PrintStream ps = new PrintStream( fOut ); 

        	dbf.exportFormulaGroup(formulaGroupID,ps);

			ps.close();
        	fOut.close();

        	try{
		        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        	} catch(Exception ex){}
        	
    			Toast.makeText(getApplicationContext(), importfilename + " written.", Toast.LENGTH_LONG).show();
    	} catch (FileNotFoundException e) {
    		if(m_bFilePermissionGranted)
    			Toast.makeText(getApplicationContext(), "Could not write file!", Toast.LENGTH_LONG).show();
    		else 
    			Toast.makeText(getApplicationContext(), "Could not write file!\nPlease re-start app and grant permission.", Toast.LENGTH_LONG).show();

		} catch (IOException e) {
    		if(m_bFilePermissionGranted)
    			Toast.makeText(getApplicationContext(), "Could not write file!", Toast.LENGTH_LONG).show();
    		else 
    			Toast.makeText(getApplicationContext(), "Could not write file!\nPlease re-start app and grant permission.", Toast.LENGTH_LONG).show();
    		
		}

    }

	/**
	 * Leaves parsing and inserting to Utils.importFormulasStatic. A non-negative returned ID is
	 * treated as the new group, which becomes current and is selected. A negative result leaves
	 * the selection as it was.
	 */
	public void importFormulas(long categoryID, File filetoimport, String importfilename, MySQLiteHelper dbf )
	{
        long newID = Utils.importFormulasStatic(this,this.currentFormulaGroupID, categoryID, filetoimport, importfilename, dbf,true);
        if(newID >= 0)
        {
        	// select this newly imported formula group
        	this.currentFormulaGroupID = newID;
        	PopulateFormulaGroupSpinner(this, newID);
        }	
	}
	
	/**
	 * Copies the group row into the same category under newname, then each formula and its
	 * variables under the new IDs. Copied variables keep name, description, input flag, order and
	 * precision, but get false and 0.0 in place of their default settings. Ends by rebuilding the
	 * spinner with the clone selected.
	 */
	public void CloneFormulaGroup(FormulaGroup srcfg, MySQLiteHelper db, String newname)
	{
		 // create a copy - add it to the datasource, and its formulas, and their variables
        long originalformulagroupID = srcfg.getFormulaGroupID();
    	FormulaGroup fg = new FormulaGroup(newname,srcfg.getCategoryID(),srcfg.getDescription());
    	long newformulaGroupID = db.addFormulaGroup(fg);

    	List<Formula> srcformulas = db.getAllFormulasForFormulaGroup(originalformulagroupID); // get formula list from source formula group
    	for(int i=0;i<srcformulas.size();i++)
    	{
    		Formula f1 = srcformulas.get(i);

    		Formula f = new Formula(f1.getName(), newformulaGroupID, f1.getOutputName(), f1.getExpression(), f1.getOrder());
	    	long newFormulaID = db.addFormula(f);
	    	
    		// The variables are copied in two passes that differ only in the query flag, true and
    		// then false. Each copy points at newFormulaID, not at the source formula.
    		List<Variable> srcoutputvariables = db.getAllVariablesForFormula(f1.getFormulaID(), true );
	    	for(int k=0;k<srcoutputvariables.size();k++)
	    	{
	    		Variable v1 = srcoutputvariables.get(k);
	    		Variable v = new Variable(v1.getName(),newFormulaID,v1.getDescription(),v1.getIsInput(),v1.getOrder(),v1.getPrecision(),false,0.0);
	    		db.addVariable(v);
	    		v = null;
	    		
	    	}

    		List<Variable> srcinputvariables = db.getAllVariablesForFormula(f1.getFormulaID(), false );
	    	for(int k=0;k<srcinputvariables.size();k++)
	    	{
	    		Variable v1 = srcinputvariables.get(k);
	    		Variable v = new Variable(v1.getName(),newFormulaID,v1.getDescription(),v1.getIsInput(),v1.getOrder(),v1.getPrecision(),false,0.0);
	    		db.addVariable(v);
	    		v = null;
	    		
	    	}
    	}
    	PopulateFormulaGroupSpinner(this,newformulaGroupID);
	
	}
	
	/**
	 * Lists the files, not directories, in the external files directory, sorted
	 * case-insensitively, in a chooser. The chosen name is saved as InputFilename and imported
	 * into nCategoryID if the file still exists.
	 */
	public void ImportFormulaGroup(long nCategoryID, MySQLiteHelper dbf)
	{
    	final Context con = this;
    	final MySQLiteHelper finaldb = dbf;
    	final long finalCategoryID = nCategoryID;
		final MainActivity finalact = this;
		
    	File[] everything;
    	final List<String> fnames = new ArrayList<String>();

		File dir;
		
		try
		{
	    	File filesDir = getExternalFilesDir(null);
			dir = new File(filesDir.getAbsolutePath() + "/");  
	
			// create directory if it does not exist
	    	if (!dir.exists())
	    	{
	    		dir.mkdirs();
	    	}	    	
			// listFiles returns null when the path is not a directory or cannot be read. That case
			// shows the "no files" toast, while an empty array is caught by the count check below.
			everything = dir.listFiles();
			if (everything != null) 
			{
				// All entries share one directory, so comparing full paths orders them by file
				// name with case ignored: "b.cf" comes before "C.cf".
				Comparator<File> comparator = new IgnoreFileCaseComparator();
			   Arrays.sort(everything,comparator);
			}
			else
			{
				Toast.makeText(con, "There are no files in " + dir.getPath(), Toast.LENGTH_LONG).show();
				return;
			}
		}catch(Exception e)
		{
    		// Any exception while reaching the directory ends the method with a toast whose
    		// wording depends on whether permission was granted.
    		if(m_bFilePermissionGranted)
    			Toast.makeText(getApplicationContext(), "Could not access storage!", Toast.LENGTH_LONG).show();
    		else 
    			Toast.makeText(getApplicationContext(), "Could not access storage!\nPlease re-start app and grant permission.", Toast.LENGTH_LONG).show();

			return;
		}
	
	    fnames.clear();
		for (File file : everything) {
	        if (!file.isDirectory())
	        {
	            	fnames.add(file.getName());
	        }
	    }
		
		if(fnames.size() == 0)
		{
			Toast.makeText(con, "There are no files in " + dir.getPath(), Toast.LENGTH_LONG).show();
			return;
		}
		
    	final CharSequence[] items = new CharSequence[fnames.size()];
    	int i = 0;
		for(i=0;i<fnames.size();i++)
			items[i] = fnames.get(i);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(con,AlertDialog.THEME_HOLO_LIGHT);
    	builder.setTitle("Choose file");
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	
    			// fnames and items hold the same names in the same order, so the clicked index
    			// selects the right file.
    			String importfilename = fnames.get(item);
    			
    			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
    			editor.putString("InputFilename",importfilename);
    			editor.commit();
    			
        		// The directory is resolved again at click time and the file checked again, since
        		// it may have been removed while the chooser was open.
        		File filesDir = getExternalFilesDir(null);
    			File dir = new File(filesDir.getAbsolutePath() + "/");  
    	
    			// create directory if it does not exist
    	    	if (!dir.exists())
    	    	{
    	    		dir.mkdirs();
    	    	}	    	
    			
    			File filetoimport = new File(dir,importfilename);
    			
    			if(filetoimport.exists())
    			{
    		        importFormulas(finalCategoryID,filetoimport,importfilename,finaldb);
    			}
    			else
    			{
    				Toast.makeText(finalact, importfilename + " does not exist", Toast.LENGTH_LONG).show();
    			}
    	    	
    	    }
    	});
    	
    	AlertDialog alert = builder.create();
    	alert.show();
    	
	}        	
    	

	/**
	 * Asks for a file name, pre-filled with the group name plus .cf and spaces turned into
	 * underscores, so "Compound interest" becomes "Compound_interest.cf". The group is then
	 * written into the external files directory, with a confirmation before an existing file is
	 * replaced.
	 */
	public void ExportFormulaGroup(long nFormulaGroupID, MySQLiteHelper dbf)
	{
    	final Context con = this;
    	final long finalFormulaGroupID = nFormulaGroupID;
    	final MySQLiteHelper finaldb = dbf;

    	// get the formula group
    	final FormulaGroup formulagroup = dbf.getFormulaGroup(nFormulaGroupID);
    	if(formulagroup == null)
    	{
    		Toast.makeText(con, "Invalid formula group", Toast.LENGTH_LONG).show();
    		return;
    	}
    	// get the name of the formula group
    	String nameofformulagroup = formulagroup.getName();
		
    	LayoutInflater factory = LayoutInflater.from(con);
    	final View textEntryView = factory.inflate(R.layout.enter_name_layout, null);          
        EditText et = (EditText)textEntryView.findViewById(R.id.editTextName);
        et.setText((nameofformulagroup + ".cf").replace(' ', '_'));
        final MainActivity finalact = this;

        new AlertDialog.Builder(con,AlertDialog.THEME_HOLO_LIGHT)
        .setTitle("Enter file name")
        .setView(textEntryView)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    EditText et2 = (EditText)textEntryView.findViewById(R.id.editTextName);
                	String s = et2.getText().toString();
                	String importfilename = s;
                	int mlength = s.length();
                	String last3 = "";
                	// The extension check needs at least 4 characters. "Data.CF" keeps its name
                	// because the match ignores case, while ".cf" alone is 3 characters and
                	// becomes ".cf.cf".
                	if(mlength > 3)
                	{
                		last3 = s.substring(mlength-3,mlength);
                	}
                	if (!(last3).equalsIgnoreCase(".cf"))
			            importfilename = s + ".cf";

                	// Spaces are replaced after the extension is settled, so a typed "my group"
                	// becomes "my_group.cf".
                	importfilename = importfilename.replace(' ', '_');
                	
    	    		File filesDir = getExternalFilesDir(null);
    	    		File dir = new File(filesDir.getAbsolutePath() + "/");  
    	
    				// create directory if it does not exist
    		    	if (!dir.exists())
    		    	{
    		    		dir.mkdirs();
    		    	}	    	
    		    	
    				final File file = new File(dir,importfilename);
    				
    		        // An existing file is replaced only after a second Yes. Choosing No closes the
    		        // dialog and writes nothing.
    		        if(file.exists())
    		        {
    		        	final String finalsfile = importfilename;
    	            	new AlertDialog.Builder(finalact,AlertDialog.THEME_HOLO_LIGHT)
    	                .setIcon(android.R.drawable.ic_dialog_alert)
    	                .setTitle("Warning")
    	                .setMessage(importfilename + " already exists. Do you want to replace it ?")
    	                .setPositiveButton("Yes",
    	                        new DialogInterface.OnClickListener() {
    	                            public void onClick(DialogInterface dialog, int which) {
    	                            	// delete file
    	                            	file.delete();
    	                            	// write the formula group into this file
    	                            	exportFormulas(finalFormulaGroupID,finaldb,file,finalsfile);
    	                            }
    	                        })
    	                .setNegativeButton("No", null)
    	                .show();
    		        }
    		        else
    	            	exportFormulas(finalFormulaGroupID,finaldb,file,importfilename);
        }
    })
   .setNegativeButton("Cancel", null)                      
   .create().show();

	}        	
    	
    	
	/**
	 * Exports the group to a fixed emailed.cf in the external files directory and shares it in an
	 * ACTION_SEND chooser, with a subject naming the group. Deleting the old file first means the
	 * existence check after the export shows whether this export produced the file.
	 */
	public void EmailFormulaGroup(long nFormulaGroupID, MySQLiteHelper dbf)
	{
    	final long finalFormulaGroupID = nFormulaGroupID;
    	final MySQLiteHelper finaldb = dbf;
		
    	// A category with no group has nothing to send.
    	if(dbf.getFormulaGroup(nFormulaGroupID) == null)
    	{
    		Toast.makeText(this, "Invalid formula group", Toast.LENGTH_LONG).show();
    		return;
    	}
    	final File dir;
    	
    	File filesDir = getExternalFilesDir(null);
    	dir = new File(filesDir.getAbsolutePath() + "/");  
	
		// create directory if it does not exist
    	if (!dir.exists())
    	{
    		dir.mkdirs();
    	}	    	

    	final String importfilename = "emailed.cf";
    	File file = new File(dir , importfilename);
    	if (file.exists()) 
    	    file.delete();
    	
	    	exportFormulas(finalFormulaGroupID,finaldb,file,importfilename);
	    	if (file.exists())
	    	{
    	    	// get the formula group
    	    	FormulaGroup formulagroup = dbf.getFormulaGroup(nFormulaGroupID);
    	    	String nameofformulagroup = formulagroup.getName();
	    		file.setReadable(true, false);
	    		
	    		// The authority is the package name plus ".provider", which must match the
	    		// FileProvider the app declares. The content URI lets the receiving app read the
	    		// file through that provider.
	    		Uri myUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",file);
	    		String title = "Formula group: " + nameofformulagroup;
	    		Intent emailIntent = new Intent(Intent.ACTION_SEND); 
	    		
	    		// EXTRA_EMAIL holds a single empty address, so the recipient is left for the user
	    		// to enter.
	    		emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{""});
	    		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
	    		emailIntent.putExtra(Intent.EXTRA_TEXT   , "The attached file can be imported into CustomFormulas for Android.\n\nGet it here: https://play.google.com/store/apps/details?id=norvolin.customformulas\n");
	    		emailIntent.setType("text/plain");
	    		emailIntent.putExtra(Intent.EXTRA_STREAM, myUri);			    		
	    		
	    		startActivity(Intent.createChooser(emailIntent, "Choose an Email client:"));

	    	} else {
				Toast.makeText(this, "Error: " + importfilename + " does not exist", Toast.LENGTH_LONG).show();
	        }		
	}        	
    	
	/**
	 * Shows an upgrade notice, and on Proceed opens the paid app's store listing with an
	 * ACTION_VIEW intent.
	 */
	public void Upgrade()
	{
		final Context con = this;
		new AlertDialog.Builder(con,AlertDialog.THEME_HOLO_LIGHT)
		            .setIcon(R.drawable.ic_launcher)
		            .setTitle("Thanks for choosing to upgrade !")
		            .setMessage("Once you install the paid version of the app from Google Play, we recommend that you uninstall the free version.")
		            .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton)
		                {
		    				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=norvolin.customformulas") );
		    				startActivity(browserIntent);
		                }
		          })
		            .setNegativeButton("Cancel", null).show();
	}
	
	/**
	 * Twelve-action chooser for groups in the current category. The clicked index selects a branch
	 * below in the same order as sequence, from 0 for Add to 11 for Delete.
	 */
	public void OnEditFormulaGroups(View view) {
		final Context con = view.getContext();
        final MySQLiteHelper dbf = new MySQLiteHelper(con);
		
    	final CharSequence[] sequence = {"Add", "Rename", "Edit description", "Edit formulas", "Clone", "Import","Import multiple", "Export"  ,"Email", "Download from web","Clear default values",   "Delete"    };
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),AlertDialog.THEME_HOLO_LIGHT);
    	builder.setTitle("Choose action");
    	final MainActivity finalact = this;
    	builder.setItems(sequence, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    		if(item == 0) 
    	    		{
    	    			String s = getApplicationContext().getPackageName();
		    	    		// get user to enter name
		    	    		EditText et;
		    	    		LayoutInflater factory = LayoutInflater.from(con);
		    	    		final View textEntryView = factory.inflate(R.layout.enter_name_layout, null);          
		    	            et = (EditText)textEntryView.findViewById(R.id.editTextName);
		    	            et.setText("");
		
		    	            new AlertDialog.Builder(con,AlertDialog.THEME_HOLO_LIGHT)
		                    .setTitle("Enter name")
		                    .setView(textEntryView)
		                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int whichButton)
		                            {
		                                EditText et2 = (EditText)textEntryView.findViewById(R.id.editTextName);
		                            	String s = et2.getText().toString();
				            				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(finalact.getApplicationContext());
		                            		// The new group gets an empty description in the
		                            		// current category. It becomes current, is saved to
		                            		// preferences and selected in the spinner, and then
		                            		// FormulasActivity is started for a result.
		                            		FormulaGroup fg = new FormulaGroup(s,currentCategoryID,"");
		                            		currentFormulaGroupID = dbf.addFormulaGroup(fg);
				     						SharedPreferences.Editor editor = sharedPref.edit();
				     						editor.putLong("CurrentFormulaGroupID", currentFormulaGroupID);
				     						editor.commit();
				     						
				     						PopulateFormulaGroupSpinner(finalact, currentFormulaGroupID);
				     						
		        		    				Intent i = new Intent(con, FormulasActivity.class);
		        						    startActivityForResult(i, 0);
		    			            }
		                      }).setNegativeButton("Cancel", null)
		                      .create().show();
	    	    		}else if(item == 1) 
	    	    		{
	    	    			// get name of the formula group
	    	    			EditText et;
	    	    			LayoutInflater factory = LayoutInflater.from(con);
	    	    			final View textEntryView = factory.inflate(R.layout.enter_name_layout, null);          
	    	                et = (EditText)textEntryView.findViewById(R.id.editTextName);
	    	    			// Rename, description and clone all fetch the current group first and
	    	    			// stop with a toast when its row is missing, such as when the ID is
	    	    			// -1.
	    	    			FormulaGroup formulagroup = dbf.getFormulaGroup(currentFormulaGroupID);
	    		    		if(formulagroup == null)
	    		    		{
	    	    				Toast.makeText(finalact.getApplicationContext(), "Invalid formula group", Toast.LENGTH_LONG).show();
	    		    		}
	    		    		else
	    		    		{
	    		    			 final FormulaGroup fg = formulagroup;

	    	    	            String nameofformulagroup = fg.getName();
	    	    	            
	    	                    // fill in the field with the old name
	    	                    et.setText(nameofformulagroup);
	    	    	            new AlertDialog.Builder(con,AlertDialog.THEME_HOLO_LIGHT)
	                        .setTitle("Enter new name")
	                        .setView(textEntryView)
	                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int whichButton)
	                                {
	                                	String s = et.getText().toString();
	                                		// The fetched row object is updated and written back
	                                		// with the same ID, so passing currentFormulaGroupID
	                                		// to the rebuild keeps it selected with its new name.
	                                		fg.setName(s);
	                                    	dbf.updateFormulaGroup(fg);
	                                    	
	                                    	PopulateFormulaGroupSpinner(finalact, currentFormulaGroupID); // default to currently selected formula group (or -1 for first one)
	        			            }
	                          }).setNegativeButton("Cancel", null)
	                          .create().show();
	    	    		}
	    	    		}else if(item == 2) // description
	    	    		{
	    	    			EditText et;
	    	    			LayoutInflater factory = LayoutInflater.from(con);
	    	    			final View textEntryView = factory.inflate(R.layout.enter_description_layout, null);          
	                		et = (EditText)textEntryView.findViewById(R.id.editTextDescription);
	    	    			FormulaGroup formulagroup = dbf.getFormulaGroup(currentFormulaGroupID);
	    		    		if(formulagroup == null)
	    		    		{
	    	    				Toast.makeText(finalact.getApplicationContext(), "Invalid formula group", Toast.LENGTH_LONG).show();
	    		    		}
	    		    		else
	    		    		{
	    		    			 final FormulaGroup fg = formulagroup;

	    	    	            String description = fg.getDescription();
	    	                    et.setText(description);
	    	    	            new AlertDialog.Builder(con,AlertDialog.THEME_HOLO_LIGHT)
	                        .setTitle("Enter new description")
	                        .setView(textEntryView)
	                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int whichButton)
	                                {
	                                	String s = et.getText().toString();
	                               		// After the update the spinner is rebuilt, and its
	                               		// selection event redraws the rows, so a description shown
	                               		// on the main page updates at once.
	                               		fg.setDescription(s);
	                               		dbf.updateFormulaGroup(fg);
	        	                            	
	                           	    	PopulateFormulaGroupSpinner(finalact, currentFormulaGroupID);
	        			            }
	                          }).setNegativeButton("Cancel", null)
	                          .create().show();
	    	    		}
	    	    		}
	    	    		else if(item == 3) 
	    	    		{
	    	    			// Only the -1 marker is checked here. FormulasActivity is started
	    	    			// without extras.
	    	    			if(currentFormulaGroupID == -1)
	    	    			{
	    		    			Toast.makeText(finalact.getApplicationContext(), "Invalid formula group", Toast.LENGTH_LONG).show();
	    	    			}
	    	    			else
	    	    			{
	    		    				Intent i = new Intent(con, FormulasActivity.class);
	    						    startActivityForResult(i, 0);
	    	    			}
	    	    		}
	    	    		else if(item == 4) // clone
	    	    		{
	    		    		String s2 = getApplicationContext().getPackageName();
	    		    		if(s2.equalsIgnoreCase("norvolin.customformulasfree"))
	    		    		{
	    		    			Toast.makeText(con, "Sorry, this feature is not available in the free version.", Toast.LENGTH_LONG).show(); 
	    		    		}
	    		    		else
	    		    		{
		    	    			// get name of the formula group
		    	    			EditText et;
		    	    			LayoutInflater factory = LayoutInflater.from(con);
		    	    			final View textEntryView = factory.inflate(R.layout.enter_name_layout, null);          
		    	                et = (EditText)textEntryView.findViewById(R.id.editTextName);
		    	    			FormulaGroup formulagroup = dbf.getFormulaGroup(currentFormulaGroupID);
		    		    		if(formulagroup == null)
		    		    		{
		    	    				Toast.makeText(finalact.getApplicationContext(), "Invalid formula group", Toast.LENGTH_LONG).show();
		    		    		}
		    		    		else
		    		    		{
		    		    			 final FormulaGroup fg = formulagroup;
		    	    	            // The suggested name for the copy is the source name plus "
		    	    	            // cloned", for example "Compound interest cloned".
		    	    	            String nameofformulagroup = fg.getName() + " cloned";
		    	    	            
		    	                    et.setText(nameofformulagroup);
		    	                    
		    	                    new AlertDialog.Builder(con,AlertDialog.THEME_HOLO_LIGHT)
		                            .setTitle("Enter new name")
		                            .setView(textEntryView)
		                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                                    public void onClick(DialogInterface dialog, int whichButton)
		                                    {
		                                    	String s = et.getText().toString();
		                                        CloneFormulaGroup(fg,dbf,s);
		        			            }
		                              }).setNegativeButton("Cancel", null)
		                              .create().show();
		    	    		}
	    		    		}
	    	    		}
	    	    		else if(item == 5) 
	    	    		{
	    					ImportFormulaGroup(currentCategoryID, dbf);
	    	    		}
	    	    		else if(item == 6) // import multiple files
	    	    		{
	    	    			// Import multiple goes to FileListActivity, started for a result,
	    	    			// while the single import uses the in-place file chooser.
	    	    			Intent i = new Intent(con, FileListActivity.class);
		    			    startActivityForResult(i, 0);
	    	    		}
	    	    		else if(item == 7) 
	    	    		{
	    	    			ExportFormulaGroup(currentFormulaGroupID,dbf);
	    	        	}
	    	    		else if(item == 8) 
	    	    		{
	    	    			EmailFormulaGroup(currentFormulaGroupID,dbf);
	    	        	}
	    	    		else if(item == 9) 
	    	    		{
	    	    			DownloadFromWeb();
	    	        	}
	    	    		else if(item == 10) 
	    	    		{
	    	    	    	if(currentFormulaGroupID == -1)
	    	    	    	{
	    	    	    		Toast.makeText(finalact.getApplicationContext(), "Invalid formula group", Toast.LENGTH_LONG).show();
	    	    	    	}
	    	    	    	else
	    	    	    	{
	    	    	    		// Resets each variable returned for the group with the flag true,
	    	    	    		// setting HasDefault to false and the value to 0.0 and saving each
	    	    	    		// row. A null list ends the handler without changes.
	    	    	    		List<Variable> inputvars = dbf.getAllVariablesForFormulaGroup(currentFormulaGroupID,true);
	    	    	    		
	    	    				if(inputvars == null)
	    	    					return; 
	    	    	
	    	    				for(int i=0;i<inputvars.size();i++)
	    	    				{
	    	    					Variable v =inputvars.get(i);
	    	    					// clear the default value
	    	    					v.setHasDefault(false);
	    	    					v.setDefaultValue(0.0);
	    	    					dbf.updateVariable(v);
	    	    				}
	    	    	
	    	    	    	}
	    	    		}
	    	    		else if(item == 11) 
	    	    		{
		    	    			// get name of the formula group
		    	    			FormulaGroup formulagroup = dbf.getFormulaGroup(currentFormulaGroupID);
		    					if(formulagroup == null)
		    					{
		        	    	    	Toast.makeText(finalact.getApplicationContext(), "Invalid formula group", Toast.LENGTH_LONG).show();
		    					}
		    					else
		    					{
			    	    			String nameofformulagroup = formulagroup.getName();
			    	    			
			    	    			new AlertDialog.Builder(con,AlertDialog.THEME_HOLO_LIGHT)
		                			.setIcon(android.R.drawable.ic_dialog_alert)
		               				.setTitle("Delete")
		               				.setMessage("Are you sure you want to delete \"" + nameofformulagroup + "\" ?")
		               				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		               						public void onClick(DialogInterface dialog, int whichButton)
		               						{
		              							// currentFormulaGroupID is read when Yes is tapped,
		              							// so the group deleted is the one current at that
		              							// moment.
		              							dbf.deleteFormulaGroup(currentFormulaGroupID);
		              							// select the first formula group in this category
		            				    		MainActivity.PopulateFormulaGroupSpinner(finalact,-1);
		               					    }
		               				})
		               				.setNegativeButton("No", null).show();
		    					}
	    	    		}	    	    		
	    	    }
	    	});
	    	AlertDialog alert = builder.create();
	    	alert.show();
	}


	/**
	 * Orders files by the strings File.toString returns, ignoring case.
	 */
	class IgnoreFileCaseComparator implements Comparator<File> 
	   {

	    public int compare(File f1, File f2) {
	        String s1 = f1.toString();
	        String s2 = f2.toString();
	        return s1.compareToIgnoreCase(s2);
	      }

	   }
	

	/**
	 * True only when there is an active network and it reports being connected. No active network
	 * returns false.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}	
	
	
	 /**
	  * Starts DownloadActivity for a result only when a connection is present; otherwise it shows
	  * a toast.
	  */
	 private void DownloadFromWeb()
	 {
		 // first check whether they have a network connection 
		 if (isNetworkAvailable()) {
			Intent i = new Intent(this, DownloadActivity.class);
			startActivityForResult(i, 0);     
		 } else
		 {
			 Toast.makeText(this, "No network connection available", Toast.LENGTH_LONG).show(); 
		 }
	 }
	 
	 /**
	  * After confirmation it walks every category in SortCategories order and each of its groups
	  * in SortFormulaGroups order, calling ExportFormulaGroup for each. Every call raises its own
	  * file-name dialog, so 5 groups across all categories give 5 stacked dialogs.
	  */
	 public void ExportAll(View v)
	 {
		 final MainActivity finalact = this;
		
			new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
			            .setIcon(android.R.drawable.ic_dialog_alert)
			            .setTitle("Export all categories")
			            .setMessage("Are you sure you want to export all formulas in all categories ?")
			            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton)
			                {
			    	    			MySQLiteHelper db = new MySQLiteHelper(finalact);
			    	    			
			    					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(finalact);
			    	    	    	boolean alphabetize = sharedPref.getBoolean("SortCategories", false);
			    	    	    	boolean alphabetize2 = sharedPref.getBoolean("SortFormulaGroups", false);
			    			
			    	    	    	List<Category> categories = db.getAllCategories(alphabetize); 
			    	    			for (int i=0;i<categories.size();i++)
			    	    			{
			    	    				Category category = categories.get(i);
			    	    				List<FormulaGroup> formulaGroups = db.getAllFormulaGroupsForCategory(category.getCategoryID(), alphabetize2);
			    	    				for (int j=0;j<formulaGroups.size();j++)
			    	    				{
			    	    					FormulaGroup fg = formulaGroups.get(j);
			    	    					ExportFormulaGroup(fg.getFormulaGroupID(),db);
			    	    				}
			    	    			}
			                }
			          })
			            .setNegativeButton("No", null).show();
	 }
    	
	 /**
	  * Refused under the free package name. Otherwise, after confirmation, it drops all tables,
	  * resets NofConstants to 0, clears the rows and rebuilds both spinners with -1 to select
	  * their first entries.
	  */
	 public void DeleteAll(View view) {
	    	String s = getApplicationContext().getPackageName();
	    	if(s.equalsIgnoreCase("norvolin.customformulasfree"))
	    	{
	    		Toast.makeText(this, "Sorry, this option is not available in the free version.", Toast.LENGTH_LONG).show();
	    	}
	    	else
	    	{
	    		final MainActivity finalact = this;
				
				new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle("Delete all")
				            .setMessage("Are you sure you want to delete all categories, formulas, and constants ?")
				            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton)
				                {
				                	MySQLiteHelper db = new MySQLiteHelper(finalact);
				                	db.dropAllTables();
				                	db.close();
				                	
				                	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(finalact);
				        	    	SharedPreferences.Editor editor = sharedPref.edit();
				        	    	editor.putInt("NofConstants",0);
				        	    	editor.commit();
				        	    	
				        	        LinearLayout ll;
				                    ll = (LinearLayout) finalact.findViewById(R.id.VerticalLinearLayout);
				                    if(ll != null)
				                    	ll.removeAllViews();    
				        	    	
				        	    	// Categories are rebuilt first so that the group rebuild
				        	    	// queries with whatever currentCategoryID the category rebuild
				        	    	// leaves.
				        	    	finalact.PopulateCategorySpinner(finalact,-1);
				        	    	finalact.PopulateFormulaGroupSpinner(finalact,-1);
				                }
				          })
				            .setNegativeButton("No", null).show();
	    	}
	    }
	 
	
 	/**
 	 * Seeds one category. Under the free package name it is "Main" and holds only Compound
 	 * interest. Otherwise it is "Examples" with Slope percentage, Compound interest and Point
 	 * scale factor. Each formula is added before its variables, because they need the formula ID
 	 * it returns.
 	 */
 	public void AddDemoFormulas() {  
		String lversion = getApplicationContext().getPackageName();
		final boolean bFree = lversion.equalsIgnoreCase("norvolin.customformulasfree");

		MySQLiteHelper db = new MySQLiteHelper(this);
		long categoryID;
		long formulaID, formulaGroupID;
		
		String s = "Examples";
		if(bFree)
			s = "Main";
			
		Category category = new Category(s);
		categoryID = db.addCategory(category); 
		
		if(!bFree)
		{
			// slope percentage
			FormulaGroup fg = new FormulaGroup("Slope percentage",categoryID,"");
			formulaGroupID = db.addFormulaGroup(fg); 
			Formula f = new Formula("",formulaGroupID,"spc","rise / run * 100",1);
			formulaID = db.addFormula(f);	
			// Variable arguments follow the order used in CloneFormulaGroup: name, formula ID,
			// description, input flag, order, precision, then the has-default flag and the default
			// value.
			Variable v = new Variable("rise",formulaID,"Rise",true,1,4,false,0.0); 
			db.addVariable(v);
			v = new Variable("run",formulaID,"Run",true,2,4,false,0.0); 
			db.addVariable(v);
			v = new Variable("spc",formulaID,"Slope percentage",false,1,2,false,0.0); 
			db.addVariable(v);
		}	
		

		// compound interest
		FormulaGroup fg = new FormulaGroup("Compound interest",categoryID,"");
		formulaGroupID = db.addFormulaGroup(fg); 
		Formula f = new Formula("",formulaGroupID,"A","P * (1+(r/100)/n)^(n*t)",2);
		formulaID = db.addFormula(f);
		
		// Inputs P, r, n and t take orders 1 to 4, and the output A is added last with the input
		// flag false.
		Variable v = new Variable("P",formulaID,"Principle ($)",true,1,2,false,0.0);
	    db.addVariable(v);    		   
	    v = new Variable("r",formulaID,"Annual interest rate (%)",true,2,4,false,0.0);
	    db.addVariable(v);    		   
	    v = new Variable("n",formulaID,"Number of times compounding per year",true,3,4,false,0.0);
	    db.addVariable(v);    		   
	    v = new Variable("t",formulaID,"Number of years",true,4,4,false,0.0);
	    db.addVariable(v);    		   
	    v = new Variable("A",formulaID,"Amount accumulated after n years ($)",false,1,2,false,0.0);
	    db.addVariable(v);
	    
		if(!bFree)
		{
			// point scale factor
			fg = new FormulaGroup("Point scale factor",categoryID,"");
			formulaGroupID = db.addFormulaGroup(fg); 
			f = new Formula("",formulaGroupID,"PSF","1.23 * (X-500000)^2 * 10^(-14)+0.9996",1);
			formulaID = db.addFormula(f);	
			v = new Variable("X",formulaID,"Easting",true,1,8,false,0.0); 
			db.addVariable(v);
			v = new Variable("PSF",formulaID,"Point Scale Factor",false,1,8,false,0.0); 
			db.addVariable(v);
			
			// height factor 
			f = new Formula("",formulaGroupID,"HF","1-(H*0.1571*10^(-6))",2);
			formulaID = db.addFormula(f);	
			v = new Variable("H",formulaID,"Height",true,1,8,false,0.0); 
			db.addVariable(v);
			v = new Variable("HF",formulaID,"Height Factor",false,1,8,false,0.0); 
			db.addVariable(v);
	
			// combined scale factor
			f = new Formula("",formulaGroupID,"CSF","PSF * HF",3);
			formulaID = db.addFormula(f);	
			v = new Variable("CSF",formulaID,"Combined Scale Factor",false,1,8,false,0.0); 
			db.addVariable(v);
			
		}	
		
		// Closes the helper opened for seeding, after the last insert.
		db.close();
	}    	

    
    /**
     * Copies the live database file, found with getDatabasePath for DATABASE_NAME, to
     * Databases/FormulaDB under the external files directory, or back again when
     * bFromExternalToInternal is true. The destination is deleted first and the source copied in 1
     * KB blocks. A missing source shows a toast and copies nothing.
     */
    public void CopyDatabase(boolean bFromExternalToInternal)
    {
    	try {
    	    // get the package info
    	    PackageManager pm = getPackageManager();
    	    PackageInfo pi;
			pi = pm.getPackageInfo(getPackageName(), 0);

	    	String lversion = getApplicationContext().getPackageName();
	    	
        	try { 
        			String dbPath = getExternalFilesDir(null).getAbsolutePath() + "/Databases";
        			File newpath = new File(dbPath);
        			// mkdirs runs only when the folder is missing, so the external copy always has
        			// a parent directory.
        			if(!newpath.exists()){  
        				newpath.mkdirs();  
        			}  
        			File dbfile = new File(newpath,"FormulaDB");  
        			
        		    // The live database, wherever the system keeps it for this app and user.
        		    File appfile = getDatabasePath(MySQLiteHelper.DATABASE_NAME);
        		    
        		    File inputfile = appfile;
        		    File outputfile = dbfile;

        		    // Restore only swaps the roles of the two files, so both directions share the
        		    // same copy loop.
        		    if(bFromExternalToInternal)
        		    {
	        		    inputfile = dbfile;
	        		    outputfile = appfile;
        		    }

        		    if(inputfile.exists())
        		    {
            		    if(outputfile.exists())
                        	outputfile.delete();
	
	                    outputfile.setWritable(true, false);
               	        OutputStream b = new FileOutputStream(outputfile);
	                    byte[] buf = new byte[1024];
	                    FileInputStream a = new FileInputStream(inputfile);
	                    int len;
	                    // Loops while read returns a positive count. End of stream returns -1 and
	                    // ends the copy.
	                    while((len = a.read(buf))>0){
	                        b.write(buf,0,len);
	                    }
	               	        b.close();
	                	    a.close();
                       	 
                   	    Toast.makeText(this, "Database copied to " + outputfile,Toast.LENGTH_LONG).show();
        		    }
        			else
        				Toast.makeText(this, "File does not exist!",Toast.LENGTH_LONG).show();        				
                
        	} catch (IOException e) {
        		Toast.makeText(this, "Could not copy database" ,Toast.LENGTH_LONG).show();
        	}
    	    	    
    	} catch (PackageManager.NameNotFoundException e1) {
    		Toast.makeText(this, "Could not copy database" ,Toast.LENGTH_LONG).show();
    	}
    	
    }
    
    /**
     * Copying the internal database out runs at once, while restoring asks for a second
     * confirmation before the live database is overwritten.
     */
    public void PromptToCopyDatabase()
    { 
    	MainActivity tempA = this;
		final Activity finalAct = tempA;
    	    	
		new AlertDialog.Builder(this
				,AlertDialog.THEME_HOLO_LIGHT
				)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(this.getString(R.string.app_name))
			.setMessage("Copy or restore internal database to/from app data folder")
			.setPositiveButton("Copy internal database", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which)
				{  
					// answers yes
					CopyDatabase(false);
				}
			}) 
			.setNeutralButton("Restore internal database", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which)
				{  
					new AlertDialog.Builder(finalAct,AlertDialog.THEME_HOLO_LIGHT)
					.setIcon(R.drawable.ic_launcher)
	            	.setTitle("Custom Formulas")
	            	.setIcon(R.drawable.ic_warning)
	            	.setMessage("WARNING: This action will overwrite your existing database, replacing all data store in the app.\n\nDo you want to proceed?")
	            	.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
	            		public void onClick(DialogInterface dialog, int which)  {  
	            			// restore from external to internal
	            			CopyDatabase(true);
	            		} 
	            	}) 
	            	.setNegativeButton("No", new DialogInterface.OnClickListener() 
	    			{ 
		    			public void onClick(DialogInterface dialog, int which)
		    			{  
		    			}
	    			})
	            	.show(); 
				}
			}) 
			.show(); 
    }
	
 	/**
 	 * Builds the about text from the app name, tagged " (free)" under the free package name, and
 	 * the version, makes its links clickable, and adds a button that leads to the copy and restore
 	 * prompt. If the package info is not found, both the name and the version line stay empty.
 	 */
 	public void About(View view) {  
		String versionname = "";
		String name = "";
	    // get the package info
	    PackageManager pm = getPackageManager();
	    PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
		
			name = getString(R.string.app_name);
	    	String lversion = getApplicationContext().getPackageName();
	    	if(lversion.equalsIgnoreCase("norvolin.customformulasfree"))
	    		name = name + " (free)";

			versionname = "Version " + pi.versionName + "\n";
		} catch (PackageManager.NameNotFoundException e) {
		}

	    	String s = versionname + "\nwww.devsite.example\n" + 
	    			"\nThis app uses the JFEP library:\n" + 
	    			"http://jfep.sourceforge.net\n" + 
	    			"\nLocation of data files:\n" +
	    			"Android\\data\\"+getPackageName();

	    	final SpannableString s2 = new SpannableString(s);
		    
			// Linkify turns the web addresses in the text into link spans, which respond to taps
			// once the message TextView gets a LinkMovementMethod.
			Linkify.addLinks(s2, Linkify.ALL); // allow clickable links
			
				AlertDialog.Builder order_dialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
				
				AlertDialog a = order_dialog
					.setIcon(R.drawable.ic_launcher)
					.setTitle(name)
					.setMessage(s2)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{ 
						public void onClick(DialogInterface dialog, int which)
						{  
						}
					})
					.setNeutralButton("Copy database", new DialogInterface.OnClickListener() 
					{ 
						public void onClick(DialogInterface dialog, int which)
						{   
							PromptToCopyDatabase();
						}
					})
					.show(); 
					
				// The message view exists only after show(), which is why the movement method is
				// set afterwards.
				TextView textView = (TextView) a.findViewById(android.R.id.message);
			   	textView.setMovementMethod(LinkMovementMethod.getInstance());
    	} 
}
