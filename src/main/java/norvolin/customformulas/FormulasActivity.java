/*
 * Lists the formulas of the formula group whose ID is kept in default shared preferences, one
 * clickable row per formula, and lets the user add, edit or delete formulas or open variable
 * editing. onCreate reads the group ID and dark mode setting, sets the title and calls ShowLists,
 * which rebuilds the rows from the database and records each row's formula ID in a parallel list.
 * A row click leads to clickView, which stores the chosen formula ID and offers four actions.
 * Editing and AddFormula split the text "output = expression" at its first '=', save the formula
 * and its output variable, parse the expression with the jfep Parser to add missing input
 * variables, and then redraw through ShowLists.
 */
package norvolin.customformulas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mbertoli.jfep.ExpressionNode;
import org.mbertoli.jfep.ParseError;
import org.mbertoli.jfep.Parser;

/**
 * Each database call opens its own MySQLiteHelper and closes it, and the row list is rebuilt from
 * scratch after every change rather than updated in place.
 */
public class FormulasActivity extends Activity {
    /**
     * Row text views in display order; index i holds the view whose ID is i + 1.
     */
    ArrayList<View> m_ListControls;
    /**
     * Formula IDs in the same order as m_ListControls, so a row index picks its formula.
     */
    ArrayList<Long> m_ListFormulaIDs;
    /**
     * Index of the row last clicked; set by the row's click listener just before clickView reads
     * it.
     */
    int m_nCurrentList = 0;
    /**
     * Group whose formulas are shown and to which added formulas and variables belong; read once
     * in onCreate, 0 when the preference is missing.
     */
    long currentFormulaGroupID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same default preferences store holds the group ID, dark mode flag, current formula
        // ID and constant names used throughout this activity.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        currentFormulaGroupID = sharedPreferences.getLong("CurrentFormulaGroupID", 0);

        boolean bDarkMode = sharedPreferences.getBoolean("DarkMode", false);
        int nBackGroundColor = (bDarkMode ? (Color.BLACK) : (Color.WHITE));

        // The background goes on the content frame before ShowLists inflates the layout into it;
        // the text colour chosen in ShowLists is the opposite of this colour.
        View view = findViewById(android.R.id.content);
        if (view != null) view.setBackgroundColor(nBackGroundColor);

        MySQLiteHelper dbf = new MySQLiteHelper(getApplicationContext());
        FormulaGroup formulaGroup = dbf.getFormulaGroup(currentFormulaGroupID);
        // A missing group only shows a toast and leaves the title unchanged; ShowLists still runs
        // and queries formulas for the same ID.
        if (formulaGroup == null) {
            Toast.makeText(this, "Invalid formula group", Toast.LENGTH_LONG).show();
        }
        else {
            setTitle("Edit: " + formulaGroup.getName());
        }
        dbf.close();

        ShowLists();
    }

    /**
     * When true, the edit and add actions show PromptForUpgrade instead of the expression dialog.
     */
    boolean bTrialVersion = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.formulas, menu);
        return true;
    }

    /**
     * Redraws the list; called from onCreate and after each edit, add or delete.
     */
    public void ShowLists() {
        // setContentView replaces the previous layout, so rows from an earlier call are dropped
        // and both tracking lists start empty again.
        setContentView(R.layout.activity_formulas);
        m_ListControls = new ArrayList<View>();
        m_ListFormulaIDs = new ArrayList<Long>();
        m_ListControls.clear();
        boolean bDarkMode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("DarkMode", false);
        int nTextColor = (bDarkMode ? (Color.WHITE) : (Color.BLACK));

        MySQLiteHelper dbf = new MySQLiteHelper(getApplicationContext());
        List<Formula> formulas = dbf.getAllFormulasForFormulaGroup(currentFormulaGroupID);
        // The helper is closed right after the query; the returned list is used afterwards.
        dbf.close();
        int nofFormulas = formulas.size();

        String[] Lists = new String [ nofFormulas ];
        long[] ListIDs = new long [ formulas.size() ];
        for (int i=0; i < formulas.size(); i++) {
            // Each row reads "output = expression", for example "X = 2*Y", the same form the edit
            // dialog accepts back.
            Lists[i]  = (formulas.get(i).getOutputName() + " = " + formulas.get(i).getExpression() );
            ListIDs[i]  = (formulas.get(i).getFormulaID()  );
        }

        LinearLayout LL = (LinearLayout)findViewById(R.id.VerticalLinearLayout);
        // If the layout has no such view, no rows are built and both lists stay empty, so no click
        // can reach clickView.
        if (LL != null) {
            Resources res = getResources();
            for (int i=0; i < nofFormulas; i++) {
                // One horizontal row per formula, followed by a one-pixel separator line in the
                // vertical layout.
                LinearLayout LLH = new LinearLayout (getApplicationContext());
                LLH.setOrientation(LinearLayout.HORIZONTAL);
                LLH.setGravity(Gravity.CENTER_VERTICAL);
                LLH.setPadding(5, 7, 5, 7);

                TextView tv = new TextView(getApplicationContext());
                tv.setText(Lists[i] );
                // The ID is offset by one and the click listener subtracts it again: the third row
                // gets ID 3 and maps back to index 2.
                tv.setId(i + 1);
                tv.setTextColor(nTextColor);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Bold text on the light background, normal weight on the dark one.
                tv.setTypeface(null, (bDarkMode ? (Typeface.NORMAL) : (Typeface.BOLD)));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tv.setBackgroundDrawable(res.getDrawable(R.drawable.select));

                tv.setOnClickListener(new  View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // m_nCurrentList must be set before clickView, which uses it to look up
                        // the formula ID.
                        m_nCurrentList = v.getId() - 1;
                        clickView(v);
                    }
                });
                View viewSeperation = new View(getApplicationContext());
                // Light grey line; its height of 1 is set in the layout params below.
                viewSeperation.setBackgroundColor(Color.rgb(224, 224, 224));
                viewSeperation.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LLH.addView(tv);
                LL.addView(LLH);
                LL.addView(viewSeperation);
                // Both lists grow together here, keeping the view and formula ID at the same
                // index.
                m_ListControls.add(tv);
                m_ListFormulaIDs.add(ListIDs[i]);
            }
        }
        else Toast.makeText(getApplicationContext(), "Could not get linear layout", Toast.LENGTH_LONG).show();
    }
    /**
     * Parser state shared by the edit and add handlers; each parse overwrites it, and a parse
     * error resets all three to null.
     */
    private Parser parser;
    private ExpressionNode root;
    private Object[] variables;
    private HashMap values = new HashMap();


    /**
     * Opens the app's store listing with an ACTION_VIEW intent.
     */
    public void Upgrade() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=norvolin.customformulas"));
        startActivity(goToMarket);
    }
    /**
     * Explains the trial limit; "Upgrade" calls Upgrade and "Not now" only dismisses the dialog.
     */
    public void PromptForUpgrade(View view) {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Upgrade ?")
                .setMessage("This trial version cannot edit or add formulas.\n\nWould you like to upgrade to the full version of Custom Formulas ?")
                .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FormulasActivity.this.Upgrade();
                    }
                })
                .setNegativeButton("Not now", null)
                .show();
    }


    /**
     * Shows the action menu for the row chosen in m_nCurrentList; each branch reads or changes
     * that formula and the list is redrawn where the formula set changes.
     */
    public void clickView(final View view) {
        final long nFormulaID = m_ListFormulaIDs.get(m_nCurrentList);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // commit writes synchronously, so the chosen formula ID is stored before any of the
        // actions below run or start another activity.
        sharedPreferencesEditor.putLong("CurrentFormulaID", nFormulaID);
        sharedPreferencesEditor.commit();
        // A single helper is shared by all four actions and by the nested dialog handlers that run
        // later.
        final MySQLiteHelper dbf = new MySQLiteHelper(this);
        // The item index passed to the click handler follows this order: 0 edit, 1 inputs, 2
        // outputs, 3 delete.
        final CharSequence[] items = { "Edit expression", "Input variables", "Output variables", "Delete" };

        final FormulasActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("Choose action");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    if (bTrialVersion) PromptForUpgrade(view);
                    else {
                        final View textEntryView = LayoutInflater.from(activity).inflate(R.layout.enter_name_layout, null);
                        EditText ET;
                        ET = (EditText) textEntryView.findViewById(R.id.editTextName);
                        final Formula formula = dbf.getFormula(nFormulaID);
                        dbf.close();
                        // The dialog is prefilled in the same "output = expression" form that is
                        // split again on OK.
                        ET.setText(formula.getOutputName() + " = " + formula.getExpression());
                        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("Enter expression (e.g X = 2*Y )")
                                .setView(textEntryView)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String name;
                                        name = ((EditText) textEntryView.findViewById(R.id.editTextName))
                                                .getText().toString();
                                        // Only the first '=' splits the text: "X = a = b" gives
                                        // output "X" and expression "a = b". Without any '=', both
                                        // stay empty and are saved that way.
                                        int nEqual = name.indexOf("=");
                                        String expression = ""; String outputName = "";
                                        if (nEqual >= 0) {
                                            expression = name.substring(nEqual + 1 ).trim();
                                            outputName = name.substring(0, nEqual ).trim();
                                            // Counts '(' and ')' in the expression part only;
                                            // "(a+b)*c" gives 1 and 1, "(a+b" gives 1 and 0 and
                                            // shows the alert.
                                            int nLeftBrackets = 0; int nRightBrackets = 0;
                                            for (int i=0; i < expression.length(); i++) {
                                                if (expression.charAt(i) == '(') nLeftBrackets ++;
                                                else if (expression.charAt(i) == ')') nRightBrackets ++;
                                            }
                                            if (nLeftBrackets != nRightBrackets) {
                                                new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                                        .setTitle("Error")
                                                        .setMessage("The brackets do not match in your expression!")
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        })
                                                        .show();
                                            }
                                        }
                                        // The formula is stored with the operators as typed; only
                                        // the copy passed to the parser below is rewritten.
                                        formula.setOutputName(outputName);
                                        formula.setExpression(expression);
                                        dbf.updateFormula(formula);

                                        // Looks for a variable already named like the new output.
                                        // The loop remembers the last output variable seen before
                                        // a match and stops at the first name match, input or
                                        // output.
                                        List<Variable> formulaVariables = dbf.getAllVariablesForFormula(formula.getFormulaID(), false);
                                        long nOutputVariableID = -1;
                                        String oldName = "";
                                        boolean bFound = false;
                                        for (int i=0; i < formulaVariables.size(); i++) {
                                            if ( ! formulaVariables.get(i).getIsInput() ) {
                                                oldName = formulaVariables.get(i).getName();
                                                nOutputVariableID = formulaVariables.get(i).getVariableID();
                                            }
                                            if ( formulaVariables.get(i).getName().equals(outputName) ) {
                                                bFound = true;
                                                break;
                                            }
                                        }
                                        // Example: variables Y (input) and X (output), new output
                                        // Z. No match, oldName is X, so X is deleted and Z added.
                                        // If the output stays X, a match is found and nothing
                                        // changes.
                                        if (!bFound) {
                                            // -1 means no output variable was seen, so nothing is
                                            // deleted then.
                                            if (oldName.compareTo(outputName) != 0 && nOutputVariableID >= 0)
                                                dbf.deleteVariable(nOutputVariableID);
                                            Variable variable1 = new Variable(outputName, formula.getFormulaID(), outputName, false, 0, 8, false, 0);
                                            dbf.addVariable(variable1);
                                        }
                                        // Names already in this list are not added again as
                                        // inputs, so a variable shared by several formulas in the
                                        // group is stored once.
                                        List<Variable> inputVariables = dbf.getAllVariablesForFormulaGroupInOut(currentFormulaGroupID);

                                        try {
                                            // Same operator mapping as in AddFormula, applied to
                                            // the local copy after the update above.
                                            expression = expression.replace("!=", "!");
                                            expression = expression.replace("<=", "#");
                                            expression = expression.replace(">=", "$");
                                            parser = new Parser( expression );
                                            root = parser.getTree();			// Parses the equations and returns the parse tree
                                            variables = parser.getParsedVariables().toArray();      // Array with the name of the variables in the equations (Strings).
                                            int n = variables.length;
                                            // A flag is set for each parsed variable whose name
                                            // equals a stored constant; flagged names never become
                                            // input variables.
                                            boolean []bFilters = new boolean [ n ];
                                            for (int i=0; i < n; i++) bFilters[i] = false;
                                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                                            // Constants are stored as a count plus 1-based keys:
                                            // with NofConstants = 2, ConstantName1 and
                                            // ConstantName2 are read.
                                            int nofConstants = sharedPreferences.getInt("NofConstants", 0);
                                            if (nofConstants > 0) {
                                                for (int i = 0; i < nofConstants; i++) {
                                                    String s1 = sharedPreferences.getString("ConstantName" + Integer.toString(i + 1), "");
                                                    for (int j = 0; j < n; j++)
                                                        if (variables[j].toString().compareTo(s1) == 0) bFilters[j] = true;
                                                }
                                            }

                                            // A linear search ends with j equal to the list size
                                            // when no stored variable has the name; only then is
                                            // an input variable added.
                                            for (int i = 0; i < n; i++) {
                                                if (!bFilters[i]) {
                                                    String name1 = variables[i].toString();
                                                    int j = 0;
                                                    for (j = 0; j < inputVariables.size(); j++)
                                                        if (inputVariables.get(j).getName().equals(name1)) {
                                                            break;
                                                        }
                                                    if (j >= inputVariables.size()) {
                                                        // The order argument is the position in the parsed
                                                        // list, so the third parsed variable gets 3.
                                                        Variable variable = new Variable(name1, formula.getFormulaID(), variables[i].toString(), true, i + 1, 8, false, 0);
                                                        dbf.addVariable(variable);
                                                    }
                                                }
                                            }
                                        } catch (ParseError pe) {
                                            // The formula update and output variable change above
                                            // are already saved; only the input variables are
                                            // skipped, and the toast shows the parser's message.
                                            parser = null; variables = null; root = null;
                                            Toast.makeText(activity, "Could not parse the expression: " + pe.getMessage(), Toast.LENGTH_LONG).show();
                                        } catch (ArrayIndexOutOfBoundsException ae) {
                                            // This exception clears the parser state the same way
                                            // but shows no message.
                                            parser = null; variables = null; root = null;
                                        }
                                        dbf.close();
                                        // Redraws so the row shows the new text.
                                        ShowLists();
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .create()
                                .show();
                     }
                }
                else if ( item ==1 ) {
                    // Edit input variables
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    // VariablesActivity is started in input mode; the formula it works on is the
                    // CurrentFormulaID stored at the start of clickView.
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    sharedPreferencesEditor.putBoolean("EditInputVariables", true);
                    sharedPreferencesEditor.commit();
                    Intent intent = new Intent(activity, VariablesActivity.class);
                    FormulasActivity.this.startActivityForResult(intent, 0);
                }
                else if ( item ==2 ) {
                    // Edit output variables
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    // Same as the previous branch, with the flag false for output variables.
                    sharedPreferencesEditor.putBoolean("EditInputVariables", false);
                    sharedPreferencesEditor.commit();
                    Intent intent = new Intent(activity, VariablesActivity.class);
                    FormulasActivity.this.startActivityForResult(intent, 0);
                }
                else if (item == 3) {
                    // The formula is read first so the confirmation can show its text; nothing is
                    // deleted unless "Yes" is pressed.
                    Formula formula = dbf.getFormula(nFormulaID);
                    dbf.close();
                    String name = formula.getOutputName();
                    String expression = formula.getExpression();
                    new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Delete formula")
                            .setMessage("Are you sure you want to delete \"" + name + " = " + expression + "\" ?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes by the ID captured when the menu opened, then
                                    // redraws so the row disappears.
                                    dbf.deleteFormula(nFormulaID);
                                    ShowLists();
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Collects a new "output = expression" line, stores it as the last formula of the current
     * group together with its output variable, then derives input variables the same way as the
     * edit action.
     */
    public void AddFormula(final View view_) {
        if (bTrialVersion) PromptForUpgrade(view_);
        else {
            // The dialogs use the clicked view's context.
            final Context context = view_.getContext();
            final View textEntryView = LayoutInflater.from(context).inflate(R.layout.enter_name_layout, null);
            EditText ET;
            ET = (EditText) textEntryView.findViewById(R.id.editTextName);
            ET.setText("");
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("Enter an expression (e.g X = 2*Y )")
                    .setView(textEntryView)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String name;
                            name = ((EditText) textEntryView.findViewById(R.id.editTextName))
                                    .getText().toString();

                            MySQLiteHelper dbf = new MySQLiteHelper( getApplicationContext() );
                            List<Formula> formulas = dbf.getAllFormulasForFormulaGroup(currentFormulaGroupID);
                            // The new formula goes last: with 3 formulas already in the group it
                            // gets order 4, which is also given to its output variable.
                            int nOrder = formulas.size() + 1;
                            // Split and bracket check work as in the edit action: first '=' only,
                            // empty strings when it is missing.
                            int nEq = name.indexOf("=");
                            String expression = ""; String outputName = "";
                            if (nEq >= 0) {
                                expression = name.substring(nEq + 1 ).trim();
                                outputName = name.substring(0, nEq ).trim();
                                int nLeftBrackets = 0; int nRightBrackets = 0;
                                for (int i=0; i < expression.length(); i++) {
                                    if (expression.charAt(i) == '(') nLeftBrackets ++;
                                    else if (expression.charAt(i) == ')') nRightBrackets ++;
                                }
                                if (nLeftBrackets != nRightBrackets) {
                                    new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle("Error")
                                            .setMessage("The brackets do not match in your expression!")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .show();
                                }
                            }
                            Formula formula = new Formula("", currentFormulaGroupID, outputName, expression, nOrder);
                            // The ID returned for the new formula links the output and input
                            // variables created below to it.
                            long nFormulaID = dbf.addFormula(formula);
                            Variable variable1 = new Variable(outputName, nFormulaID, outputName, false, nOrder, 8, false, 0);
                            dbf.addVariable(variable1);
                            try {
                                // The two-character comparisons are mapped to single characters
                                // before parsing, so "a!=b" is parsed as "a!b". The formula and
                                // its output variable are already stored, so a parse failure below
                                // leaves them in place without input variables, and says so.
                                expression = expression.replace("!=", "!");
                                expression = expression.replace("<=", "#");
                                expression = expression.replace(">=", "$");
                                parser = new Parser( expression );
                                root = parser.getTree();			// Parses the equations and returns the parse tree
                                variables = parser.getParsedVariables().toArray();      // Array with the name of the variables in the equations (Strings).
                                int n = variables.length;
                                boolean []bFilters = new boolean [ n ];
                                for (int i=0; i < n; i++) bFilters[i] = false;
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                int nofConstants = sharedPreferences.getInt("NofConstants", 0);
                                if (nofConstants > 0) {
                                    for (int i = 0; i < nofConstants; i++) {
                                        String s1 = sharedPreferences.getString("ConstantName" + Integer.toString(i + 1), "");
                                        for (int j = 0; j < n; j++)
                                            if (variables[j].toString().compareTo(s1) == 0) bFilters[j] = true;
                                    }
                                }
                                // This list is fetched after the output variable is stored, and
                                // names found in it are not added as inputs.
                                List<Variable> inputVariables = dbf.getAllVariablesForFormulaGroupInOut(currentFormulaGroupID);

                                for (int i=0; i < n; i++) {
                                    if (!bFilters[i]) {
                                        String name1 = variables[i].toString();
                                        int j=0;
                                        for (j=0; j < inputVariables.size(); j++)
                                            if ( inputVariables.get(j).getName().equals(name1) ) {
                                                Variable inputVariable = inputVariables.get(j);
                                                break;
                                            }
                                        if (j >= inputVariables.size() ) {
                                            // Each new input variable belongs to the new formula,
                                            // with its position in the parsed list as order.
                                            Variable variable = new Variable(name1, nFormulaID, variables[i].toString(), true, i+1, 8, false, 0);
                                            dbf.addVariable(variable);
                                        }
                                    }
                                }
                            } catch (ParseError pe) {
                                parser = null; variables = null; root = null;
                                Toast.makeText(context, "Could not parse the expression: " + pe.getMessage(), Toast.LENGTH_LONG).show();
                            }

                            // The helper is closed only after all inserts, then the list is
                            // redrawn with the new row at the end.
                            dbf.close();
                            ShowLists();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .create()
                    .show();
        }
    }
}
