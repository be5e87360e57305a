/*
 * Lists numbered constants kept in the default shared preferences and lets the user add, edit or
 * delete them through dialogs. The store holds a count under "NofConstants" and, for each index
 * from 1 to that count, a "ConstantName" and a "ConstantValue" key with the index appended.
 * ShowList rebuilds the screen from that store, placing two fixed rows for _e_ and pi ahead of the
 * stored ones. A click on a stored row records its store index in m_nCurrentID and opens
 * clickView, whose edit and delete dialogs read that index when their buttons are pressed. Each
 * change is committed to preferences and then ShowList runs again so the rows match the store.
 */
package norvolin.customformulas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class EditConstantsActivity extends Activity {

    /**
     * One TextView per shown row, built-in rows included, in display order; ShowList replaces the
     * list on every rebuild.
     */
    ArrayList<View> m_ListControls;
    /**
     * Parallel to m_ListControls: -1 for the two built-in rows, otherwise the 1-based store index,
     * so the third row holds 1.
     */
    ArrayList<Long> m_ListIDs;
    /**
     * 1-based store index of the stored row last clicked, derived from that TextView's id minus 2;
     * the edit and delete callbacks read it at the moment OK or Yes is pressed, not when the
     * dialog opens.
     */
    int m_nCurrentID;


    /**
     * Sets the window background from the DarkMode preference, black when on and white otherwise,
     * then draws the list; ShowList picks the opposite text colour so stored rows stay readable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_constants);

        //Apply the dark-mode theme
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean bDarkModeEnabled = userPrefs.getBoolean("DarkMode", false);
        int nMainBackColor;
        if (bDarkModeEnabled){
            nMainBackColor = Color.BLACK;
        }else{
            nMainBackColor = Color.WHITE;
        }

        // The null check skips the colouring if the content frame cannot be found.
        final View oView = findViewById(android.R.id.content);
        if (oView != null){
            oView.setBackgroundColor(nMainBackColor);
        }

        ShowList(this);
    }


    //Click function invoked when clicking on a cell
    public void clickView(final View v)
    {

        // Offers Edit or Delete for the stored constant at m_nCurrentID, which the row's click
        // listener sets just before calling this method; the activity is kept as con so the nested
        // listeners can build dialogs and read preferences with it.
        final Context con = this;

        //Get settings
        final SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(con);

        //Present a dialog box asking whether the user wants to edit or delete the item
        AlertDialog.Builder ChooseActionDialog = null;
        // The order of this array sets the which values tested below: 0 edits, 1 deletes.
        String items[] = {"Edit", "Delete"};
        ChooseActionDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        ChooseActionDialog.setTitle("Choose action");
        ChooseActionDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == 0){
                    //Edit
                    //Retrieve the text
                    String sConstantName = userPrefs.getString("ConstantName" + Integer.toString(m_nCurrentID), "");
                    String sConstantValue = userPrefs.getString("ConstantValue" + Integer.toString(m_nCurrentID), "");

                    //Present a dialog box asking user to edit the text
                    AlertDialog.Builder oEditDialog = null;
                    final View dialoglayout = LayoutInflater.from(con).inflate(R.layout.enter_name_layout, null);
                    final EditText oEditName = (EditText) dialoglayout.findViewById(R.id.editTextName);

                    // Prefills the editor with the stored pair joined by "=", so pressing OK
                    // unchanged writes the same pair back.
                    oEditName.setText(sConstantName + "=" + sConstantValue);
                    oEditDialog = new AlertDialog.Builder(con, AlertDialog.THEME_HOLO_LIGHT);
                    oEditDialog.setTitle("Enter constant (e.g feetToMetres = 0.3048)").setView(dialoglayout).
                        setPositiveButton("OK",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dlg, int which)
                            {
                                //Get the edited text
                                EditText oEditName = (EditText) dialoglayout.findViewById(R.id.editTextName);
                                String sName = oEditName.getText().toString();

                                //Separate the name and value
                                String sNameOnly;
                                String sValueOnly;
                                // split drops trailing empty strings, so two parts means one "="
                                // with text after it: "a = 1" gives "a" and "1", while "a=" gives
                                // one part and "a=1=2" gives three, both rejected; "=1" still
                                // passes with an empty name.
                                String [] NameParts = sName.split("=");
                                if (NameParts.length == 2) {
                                    sNameOnly = NameParts[0].trim();
                                    sValueOnly = NameParts[1].trim();

                                    //Save the name
                                    SharedPreferences.Editor oPrefEdit = PreferenceManager.getDefaultSharedPreferences(con).edit();
                                    // Overwrites the pair in place at the same index; the count is
                                    // untouched, so the row keeps its position in the list.
                                    oPrefEdit.putString("ConstantName" + Integer.toString(m_nCurrentID), sNameOnly);
                                    oPrefEdit.putString("ConstantValue" + Integer.toString(m_nCurrentID), sValueOnly);
                                    // commit updates the preferences before returning, so the
                                    // ShowList call right after reads the edited pair.
                                    oPrefEdit.commit();

                                    //Reshow the list
                                    ShowList(con);
                                }else{
                                    // Any other part count leaves the store unchanged and only
                                    // shows a message.
                                    AlertDialog.Builder oAlertDLG = null;
                                    oAlertDLG = new AlertDialog.Builder(con, AlertDialog.THEME_HOLO_LIGHT);
                                    oAlertDLG.setMessage("Invalid constant definition").
                                        setPositiveButton("OK", null).show();
                                }
                            }
                        }).
                        setNegativeButton("Cancel", null);
                        final AlertDialog oDialogBox = oEditDialog.create();
                        oDialogBox.show();
                    }else if (which == 1){
                    SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(con);
                    // The name is read only to quote it in the confirmation message.
                    String sConstantName = userPrefs.getString("ConstantName" + Integer.toString(m_nCurrentID), "");

                    //Present dialog box asking whether the user really wants to delete the item
                    new AlertDialog.Builder(con, AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Delete constant")
                        .setMessage("Are you sure you want to delete \"" + sConstantName + "\" ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //Retrieve all elements
                                int nNofConstants = userPrefs.getInt("NofConstants", 0);
                                String [] ConstantNames = new String [nNofConstants];
                                String [] ConstantValues = new String [nNofConstants];
                                for (int nIter = 0; nIter < nNofConstants; nIter++){
                                    ConstantNames[nIter] = userPrefs.getString("ConstantName" + Integer.toString(nIter + 1), "");
                                    ConstantValues[nIter] = userPrefs.getString("ConstantValue" + Integer.toString(nIter + 1), "");
                                }

                                //Remove the element
                                for (int nIter = m_nCurrentID - 1; nIter < nNofConstants - 1; nIter++){
                                    ConstantNames[nIter] = ConstantNames[nIter + 1];
                                    ConstantValues[nIter] = ConstantValues[nIter + 1];
                                }
                                // The last slot now repeats its neighbour and is dropped by
                                // lowering the count.
                                nNofConstants = nNofConstants - 1;

                                //Write back to memory
                                SharedPreferences.Editor oPrefEdit = userPrefs.edit();
                                oPrefEdit.putInt("NofConstants", nNofConstants);
                                // Rewrites indices 1 to the new count; the keys at the old highest
                                // index stay in preferences, but ShowList reads only up to
                                // NofConstants and the next AddConstant writes that index again.
                                for (int nIter = 0; nIter < nNofConstants; nIter++){
                                    oPrefEdit.putString("ConstantName" + Integer.toString(nIter + 1), ConstantNames[nIter]);
                                    oPrefEdit.putString("ConstantValue" + Integer.toString(nIter + 1), ConstantValues[nIter]);
                                }
                                oPrefEdit.commit();
                                //Reshow the list
                                ShowList(con);
                            }
                        }
                    ).setNegativeButton("No", null).show();
                }
            }
        });
        final AlertDialog oChooseActionDialog = ChooseActionDialog.create();
        oChooseActionDialog.show();
    }


    /**
     * Rebuilds the whole screen: setContentView puts in a fresh layout, so rows from an earlier
     * call are gone before the new ones are added. The context is used for preferences and for the
     * built-in rows' dialogs.
     */
    public void ShowList(final Context finalCon){
        setContentView(R.layout.activity_edit_constants);

        // New lists on each call keep them in step with the rows built below; the clear on a new
        // list has nothing to remove.
        m_ListControls = new ArrayList<View>();
        m_ListIDs = new ArrayList<Long>();
        m_ListControls.clear();

        //Get settings for the colour scheme
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(finalCon);
        boolean bDarkModeEnabled = userPrefs.getBoolean("DarkMode", false);
        int nFontColor;
        if (bDarkModeEnabled){
            // White text for the black dark-mode background, black on white otherwise, matching
            // the background chosen in onCreate.
            nFontColor = Color.WHITE;
        }else{
            nFontColor = Color.BLACK;
        }

        //Get settings
        int nNofConstants = userPrefs.getInt("NofConstants", 0);
        // Two extra slots for the built-in _e_ and pi rows, which come first.
        int nNofItems = nNofConstants + 2;

        //Work out the names and IDs
        String ListItems[] = new String [nNofItems];
        long Ids[] = new long [nNofItems];

        ListItems[0] = "_e_ = 2.71828182845905";
        ListItems[1] = "pi = 3.14159265358979";
        // -1 marks rows that have no store entry.
        Ids[0] = -1;
        Ids[1] = -1;

        for (int nIter = 0; nIter < nNofConstants; nIter++){
            String sConstantName = userPrefs.getString("ConstantName" + Integer.toString(nIter + 1), "");
            String sConstantValue = userPrefs.getString("ConstantValue" + Integer.toString(nIter + 1), "");
            ListItems[nIter + 2] = sConstantName + " = " + sConstantValue;
            // Row nIter+2 maps to store index nIter+1, e.g. the first stored constant sits in row
            // 2 with ID 1.
            Ids[nIter + 2] = nIter + 1;
        }



        //Get the vertical linear layout
        LinearLayout oLLayout = (LinearLayout) findViewById(R.id.VerticalLinearLayout);
        if (oLLayout != null){
            //Add the list of items
            Resources oResourses = getResources();

            for (int nIter = 0; nIter < ListItems.length; nIter++){
                //Add group layout
                LinearLayout oHLayout = new LinearLayout(getApplicationContext());
                oHLayout.setOrientation(LinearLayout.HORIZONTAL);
                oHLayout.setGravity(Gravity.CENTER_VERTICAL);
                // Padding values are in pixels, unlike the dip text size set below.
                oHLayout.setPadding(5, 7, 5, 7);

                //Add text box
                TextView oTV = new TextView(getApplicationContext());
                oTV.setText(ListItems[nIter]);
                // The view id is the row position plus 1, so the first stored constant gets 3; its
                // click listener subtracts 2 to turn that back into store index 1.
                oTV.setId(nIter + 1);
                // Built-in rows are grey in either colour scheme.
                if (nIter < 2){
                    oTV.setTextColor(Color.GRAY);
                }else{
                    oTV.setTextColor(nFontColor);
                }
                oTV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                oTV.setTypeface(null, Typeface.BOLD); //bold
                oTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                oTV.setBackgroundDrawable(oResourses.getDrawable(R.drawable.select));

                // Built-in rows get a listener that only explains they cannot be changed, so they
                // never reach clickView and never set m_nCurrentID.
                if (nIter < 2){
                    oTV.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){
                            //Present a dialog box notifying the user that we can't edit the built in constants
                            AlertDialog.Builder oNotifyDialog = null;
                            oNotifyDialog = new AlertDialog.Builder(finalCon, AlertDialog.THEME_HOLO_LIGHT);
                            oNotifyDialog.setMessage("You can't edit \"_e_\" or \"pi\" since these are built in constants.").
                                setPositiveButton("OK", null).show();
                        }
                    });
                }else{
                    oTV.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){
                            // Stores the index before clickView so the dialogs it opens act on
                            // this row.
                            m_nCurrentID = v.getId() - 2;
                            clickView(v);
                        }
                    });
                }

                //Separator line below the item
                View oLineOverView = new View(getApplicationContext());
                // A 1-pixel-high light grey line follows each row.
                oLineOverView.setBackgroundColor(Color.rgb(224, 224, 224));
                oLineOverView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));

                //Add the item
                oHLayout.addView(oTV);

                // Row and separator are added in turn, so the vertical layout alternates them.
                oLLayout.addView(oHLayout);
                oLLayout.addView(oLineOverView);

                //Add to list of controls
                m_ListControls.add(oTV);
                m_ListIDs.add(Ids[nIter]);
            }
        }else{
            // Without the container no rows are drawn, though both lists have already been reset
            // to empty.
            String sMessage = "Could not get linear layout";
            Toast oToast = Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_LONG);
            oToast.show();
        }
    }


    /**
     * Appends a new constant from a name=value entry typed into an initially empty dialog; the
     * passed view's context is used for the dialogs and preferences.
     */
    public void AddConstant(final View v){
        final Context con = v.getContext();

        AlertDialog.Builder oEditDialog = null;
        final View dialoglayout = LayoutInflater.from(con).inflate(R.layout.enter_name_layout, null);
        final EditText oEditName = (EditText) dialoglayout.findViewById(R.id.editTextName);

        oEditName.setText("");
        oEditDialog = new AlertDialog.Builder(con, AlertDialog.THEME_HOLO_LIGHT);
        oEditDialog.setTitle("Enter a constant (e.g. feetToMetres = 0.3048)").setView(dialoglayout).
            setPositiveButton("OK",
            new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dlg, int which){
                    //Get the edited text
                    EditText oEditName = (EditText) dialoglayout.findViewById(R.id.editTextName);
                    String sName = oEditName.getText().toString();

                    //Separate the name and value
                    String sNameOnly;
                    String sValueOnly;
                    String [] NameParts = sName.split("=");
                    // Same split rule as editing: exactly one "=" with text after it.
                    if (NameParts.length == 2){
                        sNameOnly = NameParts[0].trim();
                        sValueOnly = NameParts[1].trim();

                        int nNewConstantID;
                        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(con);
                        int nNofConstants = userPrefs.getInt("NofConstants", 0);
                        // The new entry goes one past the current count: with two constants stored
                        // it is written at index 3 and the count becomes 3. Count and pair go into
                        // one edit and are committed together.
                        nNewConstantID = nNofConstants + 1;
                        SharedPreferences.Editor oPrefEdit = userPrefs.edit();
                        oPrefEdit.putInt("NofConstants", nNewConstantID);
                        oPrefEdit.putString("ConstantName" + Integer.toString(nNewConstantID), sNameOnly);
                        oPrefEdit.putString("ConstantValue" + Integer.toString(nNewConstantID), sValueOnly);
                        oPrefEdit.commit();

                        //Reshow the list
                        ShowList(con);
                    }else{
                        // On a malformed entry nothing is written.
                        AlertDialog.Builder oAlertDLG = null;
                        oAlertDLG = new AlertDialog.Builder(con, AlertDialog.THEME_HOLO_LIGHT);
                        oAlertDLG.setMessage("Invalid constant definition").
                            setPositiveButton("OK", null).show();
                    }
                }
            });
            final AlertDialog oConstantDialogBox = oEditDialog.create();
            oConstantDialogBox.show();
    }


}
