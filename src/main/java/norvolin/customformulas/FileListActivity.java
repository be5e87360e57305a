/*
 * Lists the plain files in the app's external files directory as rows, each with a checkbox and a
 * name, and imports the ticked files as formulas. LoadFileList reads, filters and orders the names
 * into m_fileList and then calls ShowListItems. ShowListItems rebuilds one row per entry and
 * records each row's text view and checkbox in lists whose indexes match m_fileList; Import and
 * clickItem rely on that match. FilterList, SortList and ShowBackups change the filter text, the
 * sort order and backup visibility, and each one reloads the list. Import asks for confirmation,
 * passes each ticked file that still exists to Utils.importFormulasStatic with the current group
 * and category from the default shared preferences, and then finishes the activity.
 */
package norvolin.customformulas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileListActivity extends Activity {

	/**
	 * These four are filled from the launching intent's extras in onCreate; when the intent has no
	 * extras they keep these defaults.
	 */
	boolean m_bFreeVersion = false;
	int m_nMaxFreeWaypoints = 0;
	int m_nMaxFreeBreadcrumbs = 0;
	boolean m_bWorkingSet = true;

	/**
	 * Both lists are null until ShowListItems first runs, which replaces them on every redraw.
	 * Entry i of each list belongs to the row for m_fileList entry i.
	 */
	private ArrayList<View> m_ListItemControls = null ;
	private ArrayList<CheckBox> m_CheckBoxControls = null ;

	private int m_nCurrentItem ;
	/**
	 * Holds bare file names relative to the external files directory, in display order.
	 */
	List <String> m_fileList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_list);
		
        // The list is created before LoadFileList so that an early return there still leaves a
        // non-null list for ShowListItems in onResume.
        m_fileList = new ArrayList <String> (0);
		
		// getExtras returns null when the activity was started without extras, and the field
		// defaults then stay.
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			m_bFreeVersion = bundle.getBoolean("FreeVersion");
			m_nMaxFreeWaypoints = bundle.getInt("MaxFreeWaypoints");
			m_nMaxFreeBreadcrumbs = bundle.getInt("MaxFreeBreadcrumbs");
			m_bWorkingSet = bundle.getBoolean("WorkingSet");
		}
		
		// LoadFileList already draws the rows; onResume draws them again from the same m_fileList.
		LoadFileList();
	}

	@Override
	protected void onDestroy()
	{				
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();			
	}
	
	/**
	 * Counts the ticked checkboxes for the title. For example, 2 ticked out of 5 rows gives
	 * "Choose file(s) : 2 of 5", and before any rows exist it gives "0 of 0".
	 */
	void SetPageTitle()
	{
	      int nTick = 0 ;
	      
	      int nCount = 0 ;
	      
	      if ( m_CheckBoxControls != null )
	      {
	    	  nCount = m_CheckBoxControls.size();
	      }
	      
	      for ( int i = 0 ; i < nCount; i++ )
	      {
	      	if ( m_CheckBoxControls.get(i).isChecked() )
	      		{
	      		nTick += 1 ;
	      		}
	      	}
	      
	      setTitle("Choose file(s) : "+Integer.toString(nTick)+" of "+Integer.toString(nCount));
	}

	/**
	 * The rows are rebuilt from m_fileList with new, unticked checkboxes, so any ticks are lost on
	 * every resume.
	 */
	@Override 
	public void onResume() {  // After a pause OR at startup  
	    
    super.onStart();
    
    // Restrict orientation to portrait only
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
    SetPageTitle();
    ShowListItems();
    
    super.onResume();		
}
					
/**
 * Compares the full path strings while ignoring case; since every listed file is in one directory,
 * this orders the files by name, for example "b.kml" before "C.kml".
 */
class IgnoreFileCaseComparator implements Comparator<File> { 
	public int compare(File file1, File file2) { return file1.toString().compareToIgnoreCase(file2.toString()); } ; 
}; 

/**
 * The match is a case-sensitive substring test through String.contains. Only the FilterList dialog
 * sets this field.
 */
String m_sFilter = "";

/**
 * Reads the directory, drops subdirectories, names without the filter text and companion or
 * backup files, orders the rest by name or by date, and redraws the rows. On a storage failure or
 * when there are no plain files, it shows a toast and returns, leaving m_fileList and the rows
 * unchanged.
 */
private void LoadFileList ()
{
	File[] files ;
	File   htdocs;

	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	boolean bSortByDate = preferences.getBoolean("SortFilesByDate", false);
	boolean bShowBackups = preferences.getBoolean("ShowBackupFiles", false);
	
	List <String> arrayList = new ArrayList <String> ();
	
	try
	{
		File sdCard;
		
		// getExternalFilesDir returns null when shared storage is unavailable; the call on the
		// next line then throws, and the catch below shows the storage toast.
		sdCard = getExternalFilesDir(null);
		
		htdocs = new File(sdCard.getAbsolutePath() + "/");
		
		if (!htdocs.exists())
			htdocs.mkdirs();

		// listFiles returns null when the path is not a readable directory or when an I/O error
		// occurs.
		files = htdocs.listFiles();
		
		if ( files == null )
		{
	        Toast.makeText(FileListActivity.this,
	                "There are no files in " + htdocs.getPath(),
	                Toast.LENGTH_LONG).show();
	        return;
		}

		// Sorting by name here means the name-order branch below needs no further sort; the date
		// branch sorts again.
		Arrays.sort(files,new IgnoreFileCaseComparator());
	}
	catch (Exception e)
	{
        Toast.makeText(getApplicationContext(),
                "Could not access storage!",
                Toast.LENGTH_LONG).show();
        return ;
	}

	// Clear the list
	arrayList.clear();

	for (File file : files)
	{
		if ( !file.isDirectory() )
		{
			arrayList.add(file.getName());
		}
	}

	if ( arrayList.size() == 0 )
	{
		 Toast.makeText(FileListActivity.this,
	                "There are no files in " + htdocs.getPath(),
	                Toast.LENGTH_LONG).show();
		return ;
		
	}
	
	// Only names containing the filter text stay; an empty filter keeps them all.
	for ( int i = arrayList.size() - 1 ; i >= 0 ; i-- )
	{
		// Walking from the end means a removal never shifts an index that has not been visited
		// yet.
		if ( !arrayList.get(i).contains(m_sFilter) ) arrayList.remove(i);
	}
	
	// In this case the list is cleared and the method still falls through to ShowListItems, so
	// every row disappears.
	if ( arrayList.size() == 0 )
	{
		m_fileList.clear();
         Toast.makeText(FileListActivity.this,
                 "There are no matching files in " + htdocs.getPath(),
                 Toast.LENGTH_LONG).show();		
	}
	else if ( bSortByDate )
	{
	        // Build a list in the file date order...
		List <FileAndDate> filenamesAndDatesArrayList = new ArrayList <FileAndDate> ();

		File file;
		String sFile;
		
        int nCount = arrayList.size();
		
        for ( int i = 0 ; i < nCount; i++ )
        {
        	sFile = arrayList.get(i);
        	
        	file = new File(htdocs, sFile);
        	
        	// A name whose file has vanished since the listing is dropped here.
        	if ( file.exists() )
        	{
        		filenamesAndDatesArrayList.add(new FileAndDate(sFile, file.lastModified()));
        	}
        }
        
        // Sort it by date, newest first
        Collections.sort(filenamesAndDatesArrayList,new Comparator<FileAndDate>()
        {
        	@Override
            public int compare( FileAndDate f2, FileAndDate f1)
            {
                return new Long(f1.nDate).compareTo(new Long(f2.nDate));
            }
        });

        nCount = filenamesAndDatesArrayList.size();
        
        // When no file remained, m_fileList keeps its previous entries.
        if ( nCount > 0 )
        {
			m_fileList.clear();
            
    		for ( int i = 0 ; i < nCount; i++ )
	        {
	        	sFile = filenamesAndDatesArrayList.get(i).sFile;
            			
            	// The suffix tests are case sensitive, so "x.associated.kml" is skipped but
            	// "x.Associated.kml" is kept. The same skips appear in the name-order branch
            	// below, so the two must be edited together.
            	if ( sFile.endsWith("associated.kml") ) continue ;
    			if ( sFile.endsWith("associated.gpx") ) continue ;
    			if ( sFile.endsWith("Emailed.KML") )    continue ;
    			if ( sFile.endsWith("Emailed.GPX") )    continue ;

    			// The three AutoBackup names are hidden unless the ShowBackupFiles preference is
    			// true, which ShowBackups toggles.
    			if ( !bShowBackups )
    			{
    				if ( sFile.endsWith("AutoBackup1.kml") ) continue ;
    				if ( sFile.endsWith("AutoBackup2.kml") ) continue ;
    				if ( sFile.endsWith("AutoBackup3.kml") ) continue ;	    				
    			}
            	
    	        m_fileList.add(sFile);
	        }
        }
	}
	else
	{
		// This is the name-order branch: the array was already sorted by name above, so the names
		// are only skipped or kept.
		m_fileList.clear();
		
		int nLen = arrayList.size();
		
		int    i ;
		String sFile ;
		
		for ( i = 0 ; i < nLen; i++ )
		{
        	sFile = arrayList.get(i);
        	
	        if ( sFile.endsWith("associated.kml") ) continue ;
	        if ( sFile.endsWith("associated.gpx") ) continue ;
	        if ( sFile.endsWith("Emailed.KML") )    continue ;
	        if ( sFile.endsWith("Emailed.GPX") )    continue ;
	        
	        if ( !bShowBackups )
	        {
	        	if ( sFile.endsWith("AutoBackup1.kml") ) continue ;
	        	if ( sFile.endsWith("AutoBackup2.kml") ) continue ;
	        	if ( sFile.endsWith("AutoBackup3.kml") ) continue ;	    				
	        }
        	
	        m_fileList.add(sFile);
		}	
    }
	
	// The rows are redrawn even when the filter emptied the list, so stale rows do not stay on
	// screen.
	ShowListItems();
}

/**
 * Clears the vertical layout and builds, for each m_fileList entry, a row made of a 9-pixel
 * spacer, a checkbox and a bold 17sp name, followed by a 1-pixel grey separator. The background
 * and text colours follow the DarkMode preference.
 */
public void ShowListItems()
{
    LinearLayout linearLayout ;
    Resources resources ;
    int i, nCount = 0 ;
    
    linearLayout = (LinearLayout) findViewById(R.id.VerticalLinearLayout);
    
    if (linearLayout != null)
       linearLayout.removeAllViews();
    
    // The lists are replaced even when the layout is missing; they then stay empty, and the title
    // reads "0 of 0".
    m_ListItemControls = new ArrayList <View> () ;    
    m_CheckBoxControls = new ArrayList <CheckBox> () ;
    
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
   
    boolean bShowTickedAtBottom = preferences.getBoolean("TickedItemsAtBottom", false);
    
    int nBackgroundColor ;
    boolean bDarkMode = preferences.getBoolean("DarkMode",false);
    boolean bStrikeThroughWhenTicked = preferences.getBoolean("StrikeThroughWhenTicked", false);
   
    
    if ( bDarkMode )
    {    	
    	nBackgroundColor = Color.BLACK ;
    }
    else
    {
    	nBackgroundColor = Color.WHITE ;
    }
    
    final ViewGroup layout = (ViewGroup) findViewById(R.id.activityListItems);
    
    if ( layout != null )
    {
    	layout.setBackgroundColor(nBackgroundColor);
    }

    
    
    if ( m_fileList != null )
    {
    	if ( linearLayout != null )
        {        
        	linearLayout.setBackgroundColor(nBackgroundColor);
            
            resources = getResources();
            
            nCount = m_fileList.size();
            
            LayoutParams horizontalSpacerParams ;
            
            for ( i = 0; i < nCount; i++ )
            {
            	String sControlName ;
            	
            	// getName keeps only the last path segment, so a bare file name shows unchanged.
            	sControlName = new File(m_fileList.get(i)).getName();

            	View horizontalSpacer;
            	
                horizontalSpacer = new View(getApplicationContext());                
                horizontalSpacer.setBackgroundColor(nBackgroundColor);
                
                
                horizontalSpacerParams = new LayoutParams(9,ViewGroup.LayoutParams.MATCH_PARENT) ;                                            
                horizontalSpacer.setLayoutParams(horizontalSpacerParams);                
            	
            	LinearLayout infoLinearLayout = new LinearLayout(getApplicationContext());
            	infoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            	infoLinearLayout.setGravity(Gravity.CENTER_VERTICAL);            	
            	infoLinearLayout.setPadding(1,0,1,0);
                
            	CheckBox checkBox = new CheckBox(getApplicationContext());
            	checkBox.setChecked(false);
            	// The checkbox and the text view of row i both get id i+1; clickItem subtracts 1
            	// from it to find the m_fileList index.
            	checkBox.setId(i+1);
            	checkBox.setPadding(0,5,0,5);
            	checkBox.setGravity(Gravity.CENTER_VERTICAL);
            	            	           
                int nStyleID ; 
                
                if ( bDarkMode )
                {
                	nStyleID = Resources.getSystem().getIdentifier("btn_check_holo_dark", "drawable", "android");
                }
                else
                {
                	nStyleID = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
                }
                
                checkBox.setButtonDrawable(nStyleID);

            	// A tick only refreshes the title count through TickItem.
            	checkBox.setOnClickListener(new View.OnClickListener()
                {
            		public void onClick(View v)
            		{
            			FileListActivity.this.TickItem(v);
            		}
            	});
            	
            	TextView textView = new TextView(getApplicationContext());
            
            
            	textView.setText(sControlName);
            	textView.setId(i+1);
            	if ( bDarkMode )
                    textView.setTextColor(Color.WHITE);
                else
                    textView.setTextColor(Color.BLACK);
            	            	
            	textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
            	
            	textView.setPadding(0,5,0,5);
            	textView.setTypeface(null, Typeface.BOLD);
         		
         		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17) ;
         		textView.setGravity(Gravity.CENTER_VERTICAL);

            	textView.setOnClickListener(new View.OnClickListener()
	            {
                  public void onClick(View v)
	              {
                	  clickItem(v);
	              }
            	});
                                        
                // Returning true consumes the long press, so no tap is delivered after it.
                textView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    public boolean onLongClick(View v)
                    {                            	
                    	ShowChoiceDialog(v);
                    	return true ;
                    }                            
                });
            	
        	
            	infoLinearLayout.addView(horizontalSpacer);
            	infoLinearLayout.addView(checkBox);            	            	
            	infoLinearLayout.addView(textView);            	
	            linearLayout.addView(infoLinearLayout);
	            
	            // Create horizontal separator with java
	            View separator;
	            separator = new View(getApplicationContext());
	            separator.setBackgroundColor(Color.rgb(208,208,208));
	            separator.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)); //Pix
	            linearLayout.addView(separator);
            	
            	// Both lists grow in the same pass, which keeps index i aligned with m_fileList
            	// and with view id i+1.
            	m_ListItemControls.add(textView);  
            	m_CheckBoxControls.add(checkBox);            		            	
            	
              }
            }
            else
            {
            	// Should never get here
                Toast.makeText(this.getApplicationContext(),
                   "Could not get linear layout",
                   Toast.LENGTH_LONG).show();
        	}
    }
    
    // The count is taken again because the new checkboxes all start unticked.
    SetPageTitle();
   }
   
 // Tap.
   public void clickItem(View v)
   {              
       int nSelectedItem ;
       
       // The view id minus 1 recovers the row index; the range check ignores ids that fall outside
       // the current list.
       nSelectedItem = v.getId()-1;
       
       if ( ( nSelectedItem >= 0 ) &&  ( nSelectedItem < m_fileList.size() ) )
       {
    	   // Show the properties of this file
           String sFile = m_fileList.get(nSelectedItem) ;
           
           String sAbsoluteFilePath = null ;
           
           File sdCard;                	
           sdCard = getExternalFilesDir(null);
           sAbsoluteFilePath = sdCard.getAbsolutePath() + "/";                	
           
           File file = new File(sAbsoluteFilePath+sFile);
           if ( file.exists() )
           {   
              long nSize = file.length();
              double nDoubleSize = nSize ;
              nDoubleSize = nDoubleSize / 1024.0 ;
            	
              long nSizeKiloBytes = (long)(nDoubleSize+0.5);
            	
        	  long nDate = file.lastModified();

        	  String sTitle = "File properties" ;
              String sFinalName ;
              Date  fileDate ;
        	
              fileDate = new Date(nDate);
        	
              // The pattern gives the day, abbreviated month, year and a 12-hour time with an
              // AM/PM marker, in the default locale.
              SimpleDateFormat sdf = new SimpleDateFormat ("d MMM y  hh:mm:ss a");
              String sDate = sdf.format(fileDate);        	
              String sFilePath ;
              
              // A stored name that is a full path under the directory is shortened to its relative
              // part; a bare name is kept as it is.
              if ( sFile.startsWith(sAbsoluteFilePath+"/") )
            	  sFilePath = sFile.substring(sAbsoluteFilePath.length()+1);
              else
            	  sFilePath = sFile ;
            	  
              sFinalName = sFilePath ; 
        	
        	  String sMessage = "NAME: "+sFinalName+"\n\n";
        	  sMessage += "DATE: "+sDate+"\n\n";

        	  sMessage += "SIZE: "+(nSizeKiloBytes==0 ? Long.toString(nSize)+" bytes" : Long.toString(nSizeKiloBytes)+" KB");
       	  
              new AlertDialog.Builder(this)
                .setTitle(sTitle)
                .setMessage(sMessage)
                .show();
           }
       }
   }
   
   AlertDialog m_chooseActionDialog = null ;

  	public void ShowChoiceDialog(View v)
  	{
  	}
   
	public void TickItem(View v)
	{
		// We just need to set the page title
		SetPageTitle() ;
	}

	/**
	 * Counts the ticks first and stops with a toast when there are none, so the confirmation
	 * appears only when at least one file is ticked.
	 */
	public void Import(View v)
	{	
		final Context context = v.getContext();

		int nTickCount = 0 ;
		
		if ( m_fileList != null )
		{
	      int nCount = m_CheckBoxControls.size();		
          for ( int i = 0 ; i < nCount; i++ )
          {
          	if ( m_CheckBoxControls.get(i).isChecked() )
          	{
          		nTickCount += 1 ;
          	}
          }
		}

		if ( nTickCount == 0 )
		{
			Toast.makeText(this,"No items are ticked.", Toast.LENGTH_LONG).show();		  			
			return;
		}
		
		String sMessage = "" ;
		
		if ( nTickCount == 1 )
		  sMessage = "Are you sure you want to import the ticked item ?";
		else
		  sMessage = "Are you sure you want to import the "+nTickCount+" ticked items ?";
		
		final FileListActivity finalact = this ;
					
        AlertDialog alertDialog = new AlertDialog.Builder(context)
	 
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Import files")
			.setMessage(sMessage)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			// The ticks are counted again when the user confirms, from the same checkbox list.
			int nCount = m_CheckBoxControls.size();
			
		    int nTickCount = 0 ;
                
			for ( int i = 0 ; i < nCount; i++ )
		    {
		      	if ( m_CheckBoxControls.get(i).isChecked() )
		      	{
		      		nTickCount += 1 ;
		      	}
		    }
        		
    	    int nProcessCount = 0 ;
    	    
    		// One database helper is shared by all the files in this import.
    		MySQLiteHelper mysqldb = new MySQLiteHelper(context);
    	   	
	        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        // When the preferences hold no stored value, both IDs fall back to 0.
	        long nCurrentFormulaGroupID = preferences.getLong("CurrentFormulaGroupID", 0L);
	        long nCurrentCategoryID = preferences.getLong("CurrentCategoryID", 0L);
	        
            String sAbsoluteFilePath = null ;

            File sdCard;                	
            sdCard = getExternalFilesDir(null);                	
            sAbsoluteFilePath = sdCard.getAbsolutePath() + "/";                	
        	
        	File file = new File(sAbsoluteFilePath);
        	
        	if (!file.exists())
        		file.mkdirs();
           	
    	   	for ( int i = 0 ; i < nCount; i++ )
		    {
		      	if ( m_CheckBoxControls.get(i).isChecked() )
		      	{
		      		// Checkbox i belongs to m_fileList entry i because ShowListItems built them in
		      		// the same loop.
		      		String sFile = m_fileList.get(i);
		      		
		      		String sAbsoluteFileName = sAbsoluteFilePath+sFile;
		      		
		      		file = new File(sAbsoluteFileName);
		        	
		        	if (file.exists())
		        	{		
			      	    Utils.importFormulasStatic (finalact, nCurrentFormulaGroupID, nCurrentCategoryID,file, sAbsoluteFileName, mysqldb,false);

			      	    // The count includes only ticked files that still existed when they were
			      	    // handed to the import call.
			      	    nProcessCount++ ;
		        	}
		      	}		        	
		    }
	        
	        if ( nTickCount > 0 )
		        Toast.makeText(finalact,Integer.toString(nProcessCount)+" files imported.", Toast.LENGTH_LONG).show();
	        
	        // The activity closes after the import, even when no ticked file was found on disk.
	        finish();
    	}
	 
		})
	 
		.setNegativeButton("No", null)
		.create();
       
	    alertDialog.show();	    
	}
	
	public void ShowMenu(View v)
	{
		openOptionsMenu();
	}
	
	/**
	 * Ticks every row unless all are already ticked, in which case it clears them all.
	 * performClick is used instead of setChecked so that each change runs the click listener and
	 * updates the title.
	 */
	public void SelectAllItems(View v)
	{
		int nCount = m_CheckBoxControls.size();
			
		// Are they all ticked ?
			
		int i ;
			
		boolean bAllTicked = true ;
			
		for ( i = 0 ; i < nCount; i++ )
		{
		  	if ( !m_CheckBoxControls.get(i).isChecked() )
		  	{
		  		bAllTicked = false ;
		  		break ;
		  	}
		}
			
	    // Tick everything unless all are already ticked, in which case clear all ticks
		
		if ( !bAllTicked )
		{
			// Select all
			for ( i = 0 ; i < nCount; i++ )
			{
				if ( !m_CheckBoxControls.get(i).isChecked() )
				{
					m_CheckBoxControls.get(i).performClick();
				}
			}
		}
		else
		{
			// Clear them all
			for ( i = 0 ; i < nCount; i++ )
			{
				if ( m_CheckBoxControls.get(i).isChecked() )
				{
				  m_CheckBoxControls.get(i).performClick();
				}
			}			
		}

		boolean bShowTickedAtBottom = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("TickedItemsAtBottom", false);

		// A null view marks the recursive pass; a second pass happens only on a call from a view,
		// when not everything was ticked and TickedItemsAtBottom is set.
		if ( ( v == null ) || bAllTicked || !bShowTickedAtBottom )
		    return;
				
		// If any are still unticked, run the operation once more
		for ( i = 0 ; i < nCount; i++ )
		{
			if ( !m_CheckBoxControls.get(i).isChecked() )
			{
				// The recursive call passes null, so it returns at the check above and never
				// recurses a second time.
				SelectAllItems(null);
				return ;
			}
		}
	}

	public void SortList(boolean bSortByDate)
	{
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor edit = sharedPref.edit();
        edit.putBoolean("SortFilesByDate", bSortByDate);
    	// commit writes the value synchronously, so LoadFileList reads the new sort order right
    	// after it.
    	edit.commit();
    	
    	LoadFileList();
	}

	public void ShowBackups()
	{
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // The stored flag is inverted, so each call flips between showing and hiding the
        // AutoBackup files.
        boolean bShowBackups = !preferences.getBoolean("ShowBackupFiles", false);
		
      	Editor edit = preferences.edit();
		edit.putBoolean("ShowBackupFiles", bShowBackups);
    	edit.commit();
    	
        if ( bShowBackups )
        {
            Toast.makeText(FileListActivity.this,
            		"Showing backup files",
                    Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(FileListActivity.this,
            		"Hiding backup files",
                    Toast.LENGTH_LONG).show();
        }

        LoadFileList();
		
	}
	
	/**
	 * Opens a text dialog prefilled with the current filter. OK stores the entered text, Clear
	 * empties the filter, and both reload the list; Cancel leaves the filter unchanged.
	 */
	public void FilterList()
	{
	    LayoutInflater li = LayoutInflater.from(this);
		final View textEntryView = li.inflate(R.layout.enter_name_layout, null);
		
		final EditText editText = (EditText)textEntryView.findViewById(R.id.editTextName);
		
		editText.setText(m_sFilter);
		
		// This looks up the same view as editText above and makes sure it is visible.
		final TextView textView = ((TextView)textEntryView.findViewById(R.id.editTextName));

	    textView.setVisibility(View.VISIBLE);
	    
        new AlertDialog.Builder(this)
        .setTitle("Show filenames containing this")
        .setView(textEntryView)
        .setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
               EditText editText = ((EditText)textEntryView.findViewById(R.id.editTextName));               
               String sFilter = editText.getText().toString();
               
               m_sFilter = sFilter ; 
               
               LoadFileList();               
            }
        })
        
        .setNeutralButton("Clear", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {               
               m_sFilter = "" ; 
               LoadFileList();               
            }
        })
        
        .setNegativeButton("Cancel", null).create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added here; returning true lets the options menu be displayed.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 return super.onOptionsItemSelected(item);
	}
	
    /**
     * Pairs a file name with its lastModified time in milliseconds so the date sort can order
     * names without touching the disk again.
     */
    private class FileAndDate 
    {
        public String sFile;
        public long nDate;
        
        FileAndDate(String sTheFile, long nTheDate) 
        { 
        	sFile = sTheFile ;
        	nDate = nTheDate ;
        }
    }	
}
