/*
 * Lists the input or output variables of one formula as tappable text rows and lets the user edit,
 * delete, reorder and add them through dialogs backed by MySQLiteHelper. Default shared
 * preferences decide which formula (CurrentFormulaID) and which kind of variable
 * (EditInputVariables) are shown, plus the dark-mode colours. ShowLists builds one row per
 * variable and fills m_ListVariableIDs in the same order, so a row's position doubles as an index
 * into that list. Each row's click listener stores that position in m_nCurrentList before calling
 * clickView or longClickView, which read it to find the variable. Every database change is
 * followed by ShowLists, which rebuilds the whole screen from the database.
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class VariablesActivity extends Activity
{
    /**
     * Row TextViews in display order; position k here matches position k in m_ListVariableIDs.
     */
    ArrayList<View> m_ListControls;
    /**
     * Database IDs of the listed variables, filled in step with the rows so a row index maps
     * straight to its variable.
     */
    ArrayList<Long> m_ListVariableIDs;
    /**
     * Index of the row last tapped or long-pressed; the row listeners set it just before clickView
     * or longClickView read it.
     */
    int m_nCurrentList = 0;
    /**
     * Formula whose variables are listed and to which new variables are attached; stays 0 if the
     * preference was never written.
     */
    long currentFormulaID = 0;
    /**
     * True lists input variables, false lists output variables; it also sets the kind of any
     * variable added here.
     */
    boolean m_bEditInputVariables = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_variables);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference defaults to the input-variable list.
        m_bEditInputVariables = sharedPrefs.getBoolean("EditInputVariables", true);

        if (m_bEditInputVariables)
            setTitle("Input variables");
        else
            setTitle("Output variables");

        // Dark mode only flips the screen background to black here; ShowLists picks the matching
        // white text colour.
        boolean bDarkMode = sharedPrefs.getBoolean("DarkMode", false);
        int nBackgroundColor = Color.WHITE;
        if (bDarkMode) nBackgroundColor = Color.BLACK;
        final View parent = (View) findViewById(android.R.id.content);
        if (parent != null) parent.setBackgroundColor(nBackgroundColor);

        SharedPreferences.Editor ed = sharedPrefs.edit();
        // The formula ID has to be loaded before ShowLists, because ShowLists queries with it.
        currentFormulaID = sharedPrefs.getLong("CurrentFormulaID",0);

        ShowLists();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.variables, menu);
        return true;
    }

    @SuppressWarnings("deprecation")
    public void ShowLists() {
        // Resetting the content view throws away the rows from any earlier call, so repeated
        // rebuilds after edits do not stack duplicate rows.
        setContentView(R.layout.activity_variables);

        m_ListControls = new ArrayList<View>();
        m_ListVariableIDs = new ArrayList<Long>();
        m_ListControls.clear();

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean bDarkMode = sharedPrefs.getBoolean("DarkMode", false);
        int nForeground = Color.BLACK;
        if (bDarkMode) nForeground = Color.WHITE;

        MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
        final List<Variable> variables = db.getAllVariablesForFormula(currentFormulaID, m_bEditInputVariables);
        String[] sFormulas = new String[variables.size()];
        long[] formulaIDs = new long[variables.size()];
        // Each label reads "name: description"; the IDs are gathered at the same index so row j
        // and its ID stay paired.
        for (int k = 0; k < variables.size(); k++)
        {
            String s = variables.get(k).getName() + ": " + variables.get(k).getDescription();
            sFormulas[k] = s;
            formulaIDs[k] = variables.get(k).getVariableID();
        }

        LinearLayout verticalLayout = (LinearLayout) findViewById(R.id.VerticalLinearLayout);
        // If the layout has no vertical container, no rows are built and both lists stay empty;
        // only a toast reports it.
        if (verticalLayout != null)
        {
            final int nSize = sFormulas.length;
            final Resources res = getResources();
            for (int j = 0; j < nSize; j++)
            {
                LinearLayout linear = new LinearLayout(getApplicationContext());
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linear.setGravity(Gravity.CENTER_VERTICAL);
                linear.setPadding(5, 7, 5, 7);

                TextView tv = new TextView(getApplicationContext());
                tv.setText(sFormulas[j]);

                // The ID is the row position plus one, and the listeners subtract one again, so
                // the third row gets ID 3 and maps back to index 2.
                tv.setId(j + 1);
                tv.setTextColor(nForeground);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // White text on the dark background stays normal weight; black text on white is
                // drawn bold.
                tv.setTypeface(null, nForeground == Color.WHITE ? Typeface.NORMAL : Typeface.BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                tv.setBackgroundDrawable(res.getDrawable(R.drawable.select));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index must be stored before clickView runs, since clickView looks
                        // the variable up through m_nCurrentList.
                        m_nCurrentList = v.getId() - 1;
                        clickView(v);
                    }
                });

                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        m_nCurrentList = v.getId() - 1;
                        longClickView(v);
                        return true;
                    }
                });

                // A 1-pixel light-gray divider is added under each row.
                View rule = new View(getApplicationContext());
                rule.setBackgroundColor(Color.rgb(224, 224, 224));
                rule.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));


                linear.addView(tv);
                verticalLayout.addView(linear);
                verticalLayout.addView(rule);
                m_ListControls.add(tv);
                // Adding the ID right after the row keeps both lists the same length and order.
                m_ListVariableIDs.add(formulaIDs[j]);
            }
        }
        else
        {
            CharSequence contextText = "Could not get linear layout";
            final Toast toast = Toast.makeText(getApplicationContext(), contextText, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void clickView(View v) {
        // The variable is read fresh from the database, so the dialog shows its stored values and
        // not the row label.
        long nVariableID = m_ListVariableIDs.get(m_nCurrentList);
        final MySQLiteHelper db = new MySQLiteHelper(this);
        Variable var = db.getVariable(nVariableID);
        boolean bIsInput = var.getIsInput();

        // Prepare the view for the edit variable dialog box
        LayoutInflater factory = LayoutInflater.from(this);
        View variableLayout = factory.inflate(R.layout.edit_variable_layout, null);

        TextView textDescription = (TextView)variableLayout.findViewById(R.id.textDescription);
        final EditText edtDescription = (EditText) variableLayout.findViewById(R.id.editDescription);
        TextView textDefaultValue = (TextView) variableLayout.findViewById(R.id.textDefaultValue);
        final EditText edtDefaultValue = (EditText) variableLayout.findViewById(R.id.editDefaultValue);
        final TextView textPrecision = (TextView)variableLayout.findViewById(R.id.textPrecision);
        final EditText edtPrecision = (EditText) variableLayout.findViewById(R.id.editPrecision);
        TextView textOrder = (TextView)variableLayout.findViewById(R.id.textOrder);
        final EditText edtOrder = (EditText) variableLayout.findViewById(R.id.editOrder);
        TextView textType = (TextView)variableLayout.findViewById(R.id.textDataType);
        Spinner spinnerType = (Spinner)variableLayout.findViewById(R.id.spinnerType);

        edtDescription.setText(var.getDescription());
        String sDefault = "";
        // With no default, the field is left empty; the OK handler treats empty text as "no
        // default".
        if (var.getHasDefault()) sDefault = Double.toString(var.getDefaultValue());
        edtDefaultValue.setText(sDefault);
        edtPrecision.setText(Double.toString(var.getPrecision()));
        edtOrder.setText(Integer.toString(var.getOrder()));
        // A negative precision encodes a display type instead of a digit count, so the precision
        // field is hidden in that case.
        if (var.getPrecision() < 0)
        {
            textPrecision.setVisibility(View.GONE);
            edtPrecision.setVisibility(View.GONE);
        }
        else
        {
            textPrecision.setVisibility(View.VISIBLE);
            edtPrecision.setVisibility(View.VISIBLE);
        }
        // Input variables hide the type and precision controls; output variables hide the default
        // value and relabel the description.
        if (bIsInput)
        {
            textType.setVisibility(View.GONE);
            spinnerType.setVisibility(View.GONE);

            textPrecision.setVisibility(View.GONE);
            edtPrecision.setVisibility(View.GONE);
        }
        else
        {
            textDescription.setText("Description (blank to hide):");
            textDefaultValue.setVisibility(View.GONE);
            edtDefaultValue.setVisibility(View.GONE);
        }

        // Each entry's position in this array equals its value, which lets a stored precision of
        // -k select position k below.
        MySpinnerData[] items = new MySpinnerData[] {
                new MySpinnerData("Number", 0),
                new MySpinnerData("Time in seconds (HH:MM:SS)", 1),
                new MySpinnerData("Time in minutes (HH:MM)", 2),
                new MySpinnerData("Degrees in DMS", 3),
                new MySpinnerData("Degrees in DM", 4),
                new MySpinnerData("Time in seconds (HH:MM:SS.s)", 5),
                new MySpinnerData("Time in seconds (HH:MM:SS.ss)", 6)
        };
        ArrayAdapter<MySpinnerData> adapter = new ArrayAdapter<MySpinnerData>(this, android.R.layout.simple_spinner_item,
                items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final Context context = this;
        final Variable var1 = var;
        final boolean bIsInput1 = bIsInput;
        final long nVariableID1 = nVariableID;
        // The precision held when the dialog opened; choosing "Number" later restores it, or uses
        // 8 if it was a negative type code.
        final int nPreviousPrecision = var.getPrecision();
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int nPosition, long id) {
                // A non-zero type code is stored as a negative precision, so "Degrees in DMS"
                // (value 3) gives precision -3, and "Number" gives a plain count such as 8.
                int nPrecisionCode = (int)items[nPosition].getValue();
                if (nPrecisionCode == 0)
                {
                    if (nPreviousPrecision < 0)
                    {
                        var.setPrecision(8);
                    }
                    else
                    {
                        var.setPrecision(nPreviousPrecision);
                    }
                }
                else
                {
                    var.setPrecision(-nPrecisionCode);
                }
                // The precision field is rewritten even when hidden, because the OK handler for
                // output variables parses it to get the value to save.
                String s = Integer.toString(var.getPrecision());
                edtPrecision.setText(s);

                if (var.getPrecision() < 0)
                {
                    textPrecision.setVisibility(View.GONE);
                    edtPrecision.setVisibility(View.GONE);
                }
                else
                {
                    textPrecision.setVisibility(View.VISIBLE);
                    edtPrecision.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Precision 5 selects position 0 (Number), while precision -4 selects position 4 (Degrees
        // in DM).
        int nSelectedValue = 0;
        if (var.getPrecision() < 0) nSelectedValue = -var.getPrecision();
        spinnerType.setSelection(nSelectedValue);

        // Show the alert dialog
        final Context parentContext = this;
        AlertDialog alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("Edit \"" + var.getName() + "\"")
                .setView(variableLayout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        var1.setDescription(edtDescription.getText().toString());
                        if (bIsInput1)
                        {
                            // An empty default field clears the default instead of trying to parse
                            // it.
                            boolean bHasDefault = edtDefaultValue.getText().toString().length() > 0;
                            var1.setHasDefault(bHasDefault);
                            if (bHasDefault)
                            {
                                try {
                                    Double value = Double.parseDouble(edtDefaultValue.getText().toString());
                                    var1.setDefaultValue(value);
                                }
                                catch (NumberFormatException e)
                                {
                                    // Invalid text leaves the variable without a default.
                                    var1.setHasDefault(false);
                                    final Context context = getApplicationContext();
                                    CharSequence contextText = "Invalid default value";
                                    final Toast toast = Toast.makeText(context, contextText, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        }
                        else
                        {
                            // If the precision text does not parse, a toast is shown and 8 is
                            // saved in its place.
                            int nPrecision = 8;
                            try
                            {
                                nPrecision = Integer.parseInt(edtPrecision.getText().toString());
                            }
                            catch (Exception e)
                            {
                                final Context context = getApplicationContext();
                                CharSequence contextText = "Precision must be an integer";
                                final Toast toast = Toast.makeText(context, contextText, Toast.LENGTH_LONG);
                                toast.show();
                            }
                            var1.setPrecision(nPrecision);
                        }
                        // If the order text does not parse, the order loaded from the database is
                        // kept, and the variable is still saved with its other changes.
                        try {
                            int nOrder = Integer.parseInt(edtOrder.getText().toString());
                            var1.setOrder(nOrder);
                        }
                        catch (NumberFormatException e)
                        {
                            final Context context = parentContext;
                            CharSequence contextText = "Order must be an integer";
                            final Toast toast = Toast.makeText(context, contextText, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        // The variable is written back and the rows rebuilt so the new description
                        // shows at once.
                        db.updateVariable(var1);
                        ShowLists();
                    }
                })
                .setNegativeButton("Cancel", null)
                .setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                    // Delete goes through a second confirmation dialog; only its Yes button
                    // removes the variable.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String sVariableName = var1.getName();
                        AlertDialog alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Delete variable")
                                .setMessage("Are you sure you want to delete \"" + sVariableName + "\" ?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The delete uses the ID captured when the edit dialog
                                        // opened and then rebuilds the list.
                                        db.deleteVariable(nVariableID1);
                                        ShowLists();
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                })
                .create();
        alert.show();
    }

    public void longClickView(View v){
        // The ID is captured now, because m_nCurrentList can change before a menu choice is made.
        final long nVariableID = m_ListVariableIDs.get(m_nCurrentList);
        final MySQLiteHelper db = new MySQLiteHelper(this);
        final CharSequence[] sChoices={"Move up", "Move down"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setItems(sChoices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                // The variable and its sibling list are re-read when a choice is made, so the swap
                // works on the current database state.
                Variable var = db.getVariable(nVariableID);
                int nOrder = var.getOrder();
                long nFormulaID = var.getFormulaID();
                boolean bIsInput = var.getIsInput();
                List<Variable> listVariables = db.getAllVariablesForFormula(nFormulaID, bIsInput);
                // Finds the variable's position among variables of the same formula and the same
                // input or output kind.
                int nCurrentIndex = -1;
                for (int k=0; k<listVariables.size(); k++)
                {
                    if (listVariables.get(k).getVariableID() == nVariableID)
                    {
                        nCurrentIndex = k;
                        break;
                    }
                }
                if (index == 0)
                {
                    // Move up
                    if (nCurrentIndex > 0)
                    {
                        Variable var2 = listVariables.get(nCurrentIndex - 1);
                        int nOrder2 = var2.getOrder();
                        var2.setOrder(nOrder);
                        var.setOrder(nOrder2);
                        db.updateVariable(var2);
                        db.updateVariable(var);
                        ShowLists();
                    }
                }
                else if (index == 1)
                {
                    // Move down
                    if (nCurrentIndex < listVariables.size() - 1)
                    {
                        Variable var2 = listVariables.get(nCurrentIndex + 1);
                        int nOrder2 = var2.getOrder();
                        var2.setOrder(nOrder);
                        var.setOrder(nOrder2);
                        // Both variables are saved before the rebuild so the list reflects the
                        // swapped orders.
                        db.updateVariable(var2);
                        db.updateVariable(var);
                        ShowLists();
                    }
                }
            }
        });
        AlertDialog d = builder.create();
        d.show();

    }

    public void AddVariable(View v)
    {
        final Context context = v.getContext();

        // Prepare the view for the variable name dialog box
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.enter_name_description_layout, null);
        EditText edtName = (EditText) textEntryView.findViewById(R.id.editTextName);
        edtName.setText("");

        // Show the alert dialog
        final VariablesActivity activity = this;
        AlertDialog alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("Add new variable")
                .setView(textEntryView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText edtName = (EditText) textEntryView.findViewById(R.id.editTextName);
                        EditText edtDescription = (EditText) textEntryView.findViewById(R.id.editTextDescription);
                        String sName = edtName.getText().toString();
                        String sDescription = edtDescription.getText().toString();
                        MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
                        // The new variable's order is one more than the count of existing
                        // variables of the same kind, so with three existing it gets order 4.
                        int nOrder = db.getAllVariablesForFormula(currentFormulaID, activity.m_bEditInputVariables).size() + 1;
                        // New variables start with precision 8 and no default value.
                        Variable var = new Variable(sName, currentFormulaID, sDescription, activity.m_bEditInputVariables, nOrder, 8, false, 0.0);
                        db.addVariable(var);
                        ShowLists();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        alert.show();
    }
}
