/*
 * Builds a form from the database for the current formula group, with one entry field per input
 * variable and one per output that has a description. When COMPUTE is pressed it evaluates the
 * group's formulas with the jfep Parser and shows the formatted results. Each press appends a row
 * to a result table kept in the "RowsPref" preferences (RowCount, a VariableNames header and rows
 * VariableValues1..N), which the menu can save as a CSV file, open in another app or clear. A
 * value range can be put on one input; OnCompute then clears the table, computes one row per range
 * value and fills the shown outputs with the column sums. Formulas run in database order and share
 * one variable map, so a later formula sees the outputs an earlier one has just produced.
 */
package norvolin.customformulas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.mbertoli.jfep.ExpressionNode;
import org.mbertoli.jfep.ParseError;
import org.mbertoli.jfep.Parser;

public class ComputeActivity extends Activity {

    /**
     * parser, root and variables are rebuilt for every formula in Compute and all set to null
     * together on a ParseError. evaluate reads only root, and a null root means that formula
     * produced no result.
     */
    private Parser parser;
    private ExpressionNode root;
    private Object[] variables;
    /**
     * Raw map from a variable or constant name to its Double value. For each formula, Compute
     * fills it with inputs, outputs and constants, then prunes it to the names the current
     * expression uses before setting them on root. A later put of the same name overwrites an
     * earlier one.
     */
    private HashMap values = new HashMap();

    /**
     * Parallel lists. Index i of m_ListInputControls and m_ListInputVariableIDs describes the same
     * input, and index j of m_ListOutputControls, m_ListOutputValues and m_ListOutputVariableIDs
     * describes the same output. m_ListOutputControls holds null for an output without a
     * description, which gets no field.
     */
    ArrayList<View> m_ListInputControls, m_ListOutputControls;
    /**
     * Last formatted result per output, by the same index as the controls. For an output without a
     * field, this is the only place its value is kept from one formula to the next.
     */
    ArrayList<String> m_ListOutputValues;
    ArrayList<Long> m_ListInputVariableIDs, m_ListOutputVariableIDs;

    /**
     * firstFormulaID holds the ID of the group's first formula, or stays 0 when the group has
     * none. Compute sets currentFormulaID before each formula, and evaluate uses it to pick that
     * formula's outputs.
     */
    long firstFormulaID = 0;
    long currentFormulaGroupID = 0;
    long currentFormulaID = 0;

    String m_formulaGroupName = "";

    /**
     * Range state for a single input; m_iterationVariableID is -1 when no range is set. The step
     * starts at 1 so the range dialog always has a step to show, and OnCompute passes all four
     * values on to Compute.
     */
    long m_iterationVariableID = -1;
    double m_dStartValue = 0;
    double m_dEndValue = 0;
    double m_dStep = 1;

    /**
     * When set, evaluate formats plain results with '.' as the decimal separator whatever the
     * locale.
     */
    boolean m_bForceDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compute);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean darkTheme = preferences.getBoolean("DarkMode", false);
        // These colours go to the page background and every label built below. The input and
        // output fields always use black text on their own background drawable.
        int View_backColor = darkTheme ? Color.BLACK : Color.WHITE;
        int View_foreColor = darkTheme ? Color.LTGRAY : Color.BLACK;
        View view_activity_compute = findViewById(android.R.id.content);
        if (view_activity_compute != null)
            view_activity_compute.setBackgroundColor(View_backColor);

        // The group to show is taken from the default preferences, not from the starting Intent.
        currentFormulaGroupID = preferences.getLong("CurrentFormulaGroupID", 0);

        boolean bAllowScientificNotation = preferences.getBoolean("AllowScientificNotation", false);
        boolean showCalcForAllVars = preferences.getBoolean("ShowCalcForAllVars", true);
        boolean showRangeButtonForAllVars = preferences.getBoolean("ShowRangeButtonForAllVars", true);
        m_bForceDot = preferences.getBoolean("ForceDot", false);
        boolean bFocusOnFirstInput = preferences.getBoolean("FocusOnFirstInput", true);
        boolean bSelectAllOnFocus = preferences.getBoolean("SelectAllOnFocus", false);

        // Starts a fresh result table each time the page is built. Only RowCount is reset, and
        // SaveResults and OnCompute read rows 1..RowCount only, so older row strings left in
        // RowsPref are no longer read.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("RowsPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("RowCount", 0);
        editor.commit();

        MySQLiteHelper db = new MySQLiteHelper(this);

        FormulaGroup formulaGroup = db.getFormulaGroup(currentFormulaGroupID);
        // Without its group the page has nothing to build, so the activity closes before any view
        // is added.
        if (formulaGroup == null) {
            finish();
            return;
        }
        m_formulaGroupName = formulaGroup.getName();
        setTitle(m_formulaGroupName);

        List<Formula> formulas = db.getAllFormulasForFormulaGroup(currentFormulaGroupID);
        if (formulas.size()>0)
            firstFormulaID = formulas.get(0).getFormulaID();

        m_ListInputControls = new ArrayList<View>();
        m_ListOutputControls = new ArrayList<View>();
        m_ListOutputValues = new ArrayList<String>();
        m_ListInputVariableIDs = new ArrayList<Long>();
        m_ListOutputVariableIDs = new ArrayList<Long>();

        // Input rows are built in the order this query returns them. Compute pairs recorded input
        // values with names from the same query, so the two orders match.
        List<Variable> inputVariables = db.getAllVariablesForFormulaGroup(currentFormulaGroupID, true);
        LinearLayout verticalLayout  = (LinearLayout) findViewById(R.id.VerticalLinearLayout);
        if (verticalLayout != null) {
            Resources res = getResources();

            // The description block appears only when this preference is on and the group has a
            // non-empty description.
            if (preferences.getBoolean("ShowDescriptionOnComputePage", false)) {
                // Show description
                if (formulaGroup.getDescription().length() > 0) {
                    final TextView description = new TextView(getApplicationContext());
                    description.setText(formulaGroup.getDescription());
                    description.setTextColor(darkTheme ? Color.rgb(3,155,229) : Color.BLUE);
                    description.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    description.setTypeface(null, darkTheme ? Typeface.NORMAL : Typeface.BOLD);
                    description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    description.setPadding(10, 5, 10, 5);
                    verticalLayout.addView(description);


                    // An empty row whose only height comes from its padding, painted in the
                    // foreground colour, so it shows as a rule under the description.
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    layout.setPadding(10, 1, 10, 5);
                    layout.setBackgroundColor(View_foreColor);
                    verticalLayout.addView(layout);
                }
            }

            // Running ID shared by the input and the visible output fields
            int nControlID = 0;
            // Each input gets two rows: a label row (layout) and a row (layout2) holding the entry
            // field and up to two buttons. variableID is final so the button listeners below can
            // compare against it.
            for (int i = 0, inputVariablesLen = inputVariables.size(); i<inputVariablesLen; i++) {
                final long variableID = inputVariables.get(i).getVariableID();

                LinearLayout layout = new LinearLayout(getApplicationContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setPadding(5, 1, 5, 1);

                final TextView TextView_InputVariable = new TextView(getApplicationContext());
                TextView_InputVariable.setText(inputVariables.get(i).getDescription());
                TextView_InputVariable.setTextColor(View_foreColor);
                TextView_InputVariable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView_InputVariable.setTypeface(null, darkTheme ? Typeface.NORMAL : Typeface.BOLD);
                TextView_InputVariable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                TextView_InputVariable.setBackgroundDrawable(res.getDrawable(R.drawable.select));


                LinearLayout layout2 = new LinearLayout(getApplicationContext());
                layout2.setOrientation(LinearLayout.HORIZONTAL);
                layout2.setGravity(Gravity.CENTER_VERTICAL);
                layout2.setPadding(5, 3, 5, 3);

                final EditText editTextInput = new EditText(getApplicationContext());
                if (bSelectAllOnFocus) editTextInput.setSelectAllOnFocus(true);
                // Only the first input requests focus, and only when FocusOnFirstInput is on.
                if (bFocusOnFirstInput && i==0) editTextInput.requestFocus();
                editTextInput.setId(nControlID++);
                // Scientific notation needs letters such as 'E', so it gets a plain text field.
                // Otherwise keys are limited to digits, '-' and the locale decimal separator; a
                // comma typed in such a locale is turned into '.' by Compute before parsing.
                if (bAllowScientificNotation) {
                    editTextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    editTextInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    char decSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                    editTextInput.setKeyListener(DigitsKeyListener.getInstance("0123456789" + "-" + decSeparator));
                }
                editTextInput.setTextColor(Color.BLACK);
                editTextInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_background));
                // A stored default pre-fills the field. Compute saves such defaults when
                // RememberPreviousValues is on.
                if (inputVariables.get(i).getHasDefault()) {
                    double defaultValue = inputVariables.get(i).getDefaultValue();
                    // Double.toString writes 2 as "2.0" and 10000000 as "1.0E7", and the dot becomes
                    // the locale decimal separator, as typed input has it; Compute parses both.
                    editTextInput.setText(Double.toString(defaultValue).replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator()));
                }
                layout.addView(TextView_InputVariable);
                // With no buttons the field fills the row. Otherwise weights share the width: 0.76
                // for the field plus 0.12 per button when both show (0.76 + 0.12 + 0.12 = 1), or
                // 0.88 plus 0.12 with one button.
                if (!showRangeButtonForAllVars && !showCalcForAllVars) {
                    editTextInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layout2.addView(editTextInput);
                } else {
                    layout2.addView(editTextInput);
                    float fWeight = (showRangeButtonForAllVars && showCalcForAllVars) ? 0.76f : 0.88f;
                    editTextInput.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, fWeight));

                    if (showRangeButtonForAllVars) {
                        // Show Range button
                        LinearLayout layout_button = new LinearLayout(getApplicationContext());
                        layout_button.setOrientation(LinearLayout.HORIZONTAL);
                        layout_button.setGravity(Gravity.CENTER_VERTICAL);
                        layout_button.setPadding(8, 0, 0, 0);
                        layout_button.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.12f));

                        final ImageButton imageButton = new ImageButton(getApplicationContext());
                        imageButton.setBackgroundResource(R.drawable.round_button);
                        imageButton.setImageResource(R.drawable.ic_sigma);
                        imageButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // AlertDialog needs an Activity context, so the listeners capture this
                        // activity rather than the application context.
                        final Activity activity = this;
                        imageButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                LayoutInflater li = LayoutInflater.from(activity);
                                View layout = li.inflate(R.layout.enter_range_layout, null);
                                final EditText etStartValue = (EditText) layout.findViewById(R.id.editTextStartValue);
                                final EditText etEndValue = (EditText) layout.findViewById(R.id.editTextEndValue);
                                final EditText etStep = (EditText) layout.findViewById(R.id.editTextStep);

                                // Start and end are pre-filled only when a range is set; the step
                                // field always shows m_dStep.
                                if (m_iterationVariableID != -1) {
                                    etStartValue.setText(Double.toString(m_dStartValue));
                                    etEndValue.setText(Double.toString(m_dEndValue));
                                }
                                etStep.setText(Double.toString(m_dStep));

                                // Only one input may carry a range. Pressing another input's
                                // button while a range is set only shows a toast; the owner's own
                                // button reopens the dialog to change or clear the range.
                                if (m_iterationVariableID != -1 && m_iterationVariableID != variableID) {
                                    Toast toast = Toast.makeText(activity, "You can only set the value range for one input variable", Toast.LENGTH_LONG);
                                    toast.show();
                                } else {

                                    new AlertDialog.Builder(activity, 3)
                                            .setTitle("Enter Range")
                                            .setView(layout)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        // Double.parseDouble always expects '.' whatever the
                                                        // locale, and an empty field also throws. Any
                                                        // failure lands in the catch below and leaves the
                                                        // range as it was.
                                                        double startValue = Double.parseDouble(etStartValue.getText().toString());
                                                        double endValue = Double.parseDouble(etEndValue.getText().toString());
                                                        double step = Double.parseDouble(etStep.getText().toString());

                                                        // A step that is not positive, or a start above the
                                                        // end, only shows a toast. The dialog still closes
                                                        // and the old range stays intact.
                                                        if (step <= 0) {
                                                            Toast toast = Toast.makeText(activity, "The step value must be greater than zero", Toast.LENGTH_LONG);
                                                            toast.show();
                                                        }
                                                        else if (startValue > endValue) {
                                                            Toast toast = Toast.makeText(activity, "The start value cannot be greater than the end value", Toast.LENGTH_LONG);
                                                            toast.show();
                                                        } else {
                                                            m_dStartValue = startValue;
                                                            m_dEndValue = endValue;
                                                            m_dStep = step;
                                                            m_iterationVariableID = variableID;

                                                            // Estimates how many rows Compute will produce. For
                                                            // example, start 0, end 10 and step 0.5 give
                                                            // (int)(10 / 0.5) + 1 = 21. From 100 on a warning is
                                                            // shown, but the range is still kept.
                                                            int nIterationCount = ((int) ((m_dEndValue-m_dStartValue)/m_dStep)) + 1;
                                                            if (nIterationCount >= 100) {
                                                                Toast toast = Toast.makeText(activity, "Warning: This will result in " + Integer.toString(nIterationCount) + " computations, so may take a while to compute", Toast.LENGTH_LONG);
                                                                toast.show();
                                                            }

                                                            // The field shows the range as text, e.g. "0.0 ..
                                                            // 10.0", and stops taking input. Compute never
                                                            // parses this text, because it uses the pass value
                                                            // for the ranged variable instead.
                                                            editTextInput.setText(Double.toString(m_dStartValue) + " .. " + Double.toString(m_dEndValue));

                                                            if (bAllowScientificNotation)
                                                                editTextInput.setInputType(InputType.TYPE_NULL); // Disable input
                                                            else
                                                                editTextInput.setInputType(InputType.TYPE_NULL); // Disable input

                                                        }
                                                    } catch (Exception ex) {
                                                        Toast toast = Toast.makeText(activity, "Could not convert number", Toast.LENGTH_LONG);
                                                        toast.show();
                                                    }
                                                }
                                            }).setNegativeButton("Clear", new DialogInterface.OnClickListener() {
                                        // Clear removes the range held by this input, empties its
                                        // field and gives it back an editable input type.
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clear
                                            m_iterationVariableID = -1;

                                            editTextInput.setText("");

                                            if (bAllowScientificNotation)
                                                editTextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                                            else
                                                editTextInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                                        }
                                    }).setNeutralButton("Cancel", null).create().show();
                                }
                            }
                        });
                        layout_button.addView(imageButton);
                        layout2.addView(layout_button);
                    }

                    if (showCalcForAllVars) {
                        // Show Calculator button
                        LinearLayout layout_button = new LinearLayout(getApplicationContext());
                        layout_button.setOrientation(LinearLayout.HORIZONTAL);
                        layout_button.setGravity(Gravity.CENTER_VERTICAL);
                        layout_button.setPadding(8, 0, 0, 0);
                        layout_button.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.12f));

                        final ImageButton imageButton = new ImageButton(getApplicationContext());
                        imageButton.setImageResource(R.drawable.ic_calculator);
                        imageButton.setBackgroundResource(R.drawable.round_button);
                        imageButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        final Activity activity = this;
                        imageButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The ranged field holds the "start .. end" text rather than a
                                // number, so the calculator is refused there.
                                if (m_iterationVariableID != -1 && m_iterationVariableID == variableID) { // Range is in use
                                    Toast toast = Toast.makeText(activity, "You cannot use the calculator on a range", Toast.LENGTH_LONG);
                                    toast.show();
                                } else {
                                    // The calculator reports back through this callback, which
                                    // writes its result into this input field.
                                    SimpleCalculatorCallback callbackMethod = new SimpleCalculatorCallback() {
                                        @Override
                                        public void onValueComputed(String computedoutput) {
                                            editTextInput.setText(computedoutput);
                                        }
                                    };

                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    boolean useHapticFeedback = preferences.getBoolean("UseHapticFeedback", true);

                                    // The field's current text is handed to the calculator as its
                                    // starting value.
                                    SimpleCalculator.ShowCalculatorTool(activity, editTextInput.getText().toString(), callbackMethod, useHapticFeedback);
                                }
                            }
                        });
                        layout_button.addView(imageButton);
                        layout2.addView(layout_button);
                    }
                }
                verticalLayout.addView(layout);
                verticalLayout.addView(layout2);

                m_ListInputControls.add(editTextInput);
                m_ListInputVariableIDs.add(inputVariables.get(i).getVariableID());
            }

            final Button button = new Button(getApplicationContext());
            button.setText("COMPUTE");
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setTextColor(Color.BLACK);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_round_button));
            button.setPadding(0, 10, 0, 10);

            // Inside the listener, this refers to the listener, so the activity is captured as
            // parent to reach OnCompute.
            final ComputeActivity parent = this;
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    parent.OnCompute(view);
                }
            });
            LinearLayout layout_Compute = new LinearLayout(getApplicationContext());
            layout_Compute.setOrientation(LinearLayout.HORIZONTAL);
            layout_Compute.setGravity(Gravity.CENTER_VERTICAL);
            layout_Compute.setPadding(5, 15, 5, 1);
            layout_Compute.addView(button);
            verticalLayout.addView(layout_Compute);

            // Outputs are queried with false. OnCompute runs the same query to index its sums, so
            // both places order the outputs alike.
            List<Variable> outputVariables = db.getAllVariablesForFormulaGroup(currentFormulaGroupID, false);
            for (int j = 0, inputVariablesLen = outputVariables.size(); j<inputVariablesLen; j++) {
                String outputDescription = outputVariables.get(j).getDescription();
                if (outputDescription.length() > 0) { // Only output variables with a description are shown

                    LinearLayout layoutOutputVarDesc = new LinearLayout(getApplicationContext());
                    layoutOutputVarDesc.setOrientation(LinearLayout.HORIZONTAL);
                    layoutOutputVarDesc.setGravity(Gravity.CENTER_VERTICAL);
                    layoutOutputVarDesc.setPadding(5, 1, 5, 1);

                    // Add variable description textview
                    final TextView TextView_OutputVariable = new TextView(getApplicationContext());
                    TextView_OutputVariable.setText(outputDescription);
                    TextView_OutputVariable.setTextColor(View_foreColor);
                    TextView_OutputVariable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView_OutputVariable.setTypeface(null, darkTheme ? Typeface.NORMAL : Typeface.BOLD);
                    TextView_OutputVariable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    TextView_OutputVariable.setBackgroundDrawable(res.getDrawable(R.drawable.select));

                    LinearLayout layoutOutputVarValue = new LinearLayout(getApplicationContext());
                    layoutOutputVarValue.setOrientation(LinearLayout.HORIZONTAL);
                    layoutOutputVarValue.setGravity(Gravity.CENTER_VERTICAL);
                    layoutOutputVarValue.setPadding(5, 1, 5, 1);

                    // Add variable value edittext (which will display the output result)
                    final EditText editTextOutput = new EditText(getApplicationContext());
                    editTextOutput.setId(nControlID++);

                    // Output fields stay editable and use the same input type as inputs, because
                    // Compute reads their text back as values for later formulas.
                    if (bAllowScientificNotation)
                        editTextOutput.setInputType(InputType.TYPE_CLASS_TEXT);
                    else
                        editTextOutput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

                    editTextOutput.setTextColor(Color.BLACK);
                    editTextOutput.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_background));
                    layoutOutputVarDesc.addView(TextView_OutputVariable);

                    // Outputs never get a range button, so with the calculator shown the field
                    // takes 0.88 of the width and the button 0.12.
                    if (showCalcForAllVars) {
                        editTextOutput.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.88f));

                        // Show Calculator button
                        LinearLayout layout_button = new LinearLayout(getApplicationContext());
                        layout_button.setOrientation(LinearLayout.HORIZONTAL);
                        layout_button.setGravity(Gravity.CENTER_VERTICAL);
                        layout_button.setPadding(8, 0, 0, 0);
                        layout_button.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.12f));

                        final ImageButton imageButton = new ImageButton(getApplicationContext());
                        imageButton.setImageResource(R.drawable.ic_calculator);
                        imageButton.setBackgroundResource(R.drawable.round_button);
                        imageButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        final Activity activity = this;
                        imageButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                SimpleCalculatorCallback callbackMethod = new SimpleCalculatorCallback() {
                                    @Override
                                    public void onValueComputed(String computedoutput) {
                                        editTextOutput.setText(computedoutput);
                                    }
                                };

                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                boolean useHapticFeedback = preferences.getBoolean("UseHapticFeedback", true);

                                SimpleCalculator.ShowCalculatorTool(activity, editTextOutput.getText().toString(), callbackMethod, useHapticFeedback);
                            }
                        });
                        layout_button.addView(imageButton);

                        layoutOutputVarValue.addView(editTextOutput);
                        layoutOutputVarValue.addView(layout_button);
                    } else {
                        editTextOutput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        layoutOutputVarValue.addView(editTextOutput);
                    }

                    verticalLayout.addView(layoutOutputVarDesc);
                    verticalLayout.addView(layoutOutputVarValue);

                    m_ListOutputControls.add(editTextOutput);
                    m_ListOutputValues.add("");
                } else {
                    // No description so can't be shown
                    m_ListOutputControls.add(null);
                    m_ListOutputValues.add("");
                }
                // An ID is added for every output, with or without a field, so index j stays the
                // same across all three output lists.
                m_ListOutputVariableIDs.add(outputVariables.get(j).getVariableID());
            }
        } else {
            // Without the layout no controls are created, and all five lists stay empty.
            Toast toast = Toast.makeText(getApplicationContext(), "Could not get linear layout", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.compute, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_calc: {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean useHapticFeedback = preferences.getBoolean("UseHapticFeedback", true);
                // With a null callback the calculator runs on its own, and its result is not
                // written into any field.
                SimpleCalculator.ShowCalculatorTool(this, "", null, useHapticFeedback);
                return true;
            }
            case R.id.action_save:
            {
                // With false, SaveResults writes the file and shows a toast; with true, it opens
                // the file in another app after writing.
                SaveResults(false);
                return true;
            }
            case R.id.action_save_and_open:
            {
                SaveResults(true);
                return true;
            }
            case R.id.action_clear:
            {
                ClearResults();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes each string of allrows as one line of the file, producing the CSV, then either hands
     * the file to a viewer or reports its name. A file that cannot be created ends in the
     * FileNotFoundException toast, a close failure in the IOException one, and the lack of any
     * viewer app in its own toast.
     */
    public void WriteResults(File file, String fileName, List<String> allrows, boolean bOpenAfterWrite) {
        FileOutputStream fos = null;
        PrintStream ps = null;
        try
        {
            fos = new FileOutputStream(file);
            ps = new PrintStream(fos);

            for (int i=0;i<allrows.size();i++)
                ps.println(allrows.get(i));

            // Close the print stream
            ps.close();
            ps = null;

            // Close the file
            fos.close();
            fos = null;

            try {
                // Asks the media scanner to index the new file so other apps can find it. Any
                // exception from the scanner is ignored, and the write still counts as done.
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            } catch(Exception ex) {

            }

            if (bOpenAfterWrite) {
                // Makes the file readable for all, then passes a content URI with a read grant.
                // Through that grant the viewer can open a file in this app's directory.
                file.setReadable(true, false);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".provider". getUriForFile looks it up
                // among the FileProviders the app declares and maps the file through their
                // configured paths.
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                intent.setDataAndType(contentUri, "text/csv");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), fileName + " written.", Toast.LENGTH_LONG);
                toast.show();
            }
        } catch (FileNotFoundException fnfe)
        {
            Toast toast = Toast.makeText(getApplicationContext(), "Could not write file!", Toast.LENGTH_LONG);
            toast.show();
        } catch (ActivityNotFoundException anfe)
        {
            // startActivity raises this when no installed app handles text/csv. The file has
            // already been written by then.
            Toast toast = Toast.makeText(getApplicationContext(), "No app can open " + fileName, Toast.LENGTH_LONG);
            toast.show();
        } catch (IOException ex)
        {
            Toast toast = Toast.makeText(getApplicationContext(), "Could not write file!", Toast.LENGTH_LONG);
            toast.show();
        }
    }


    /**
     * Collects the header and rows 1..RowCount from RowsPref and asks for a file name. It then
     * writes them to a Results folder in the app's external files directory, asking before it
     * replaces an existing file. The write itself is done by WriteResults.
     */
    private void SaveResults(boolean bOpenAfterWrite) {
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("RowsPref", MODE_PRIVATE);

        List<String> allrows = new ArrayList<String>(0);

        int i;
        int nRowCount = prefs.getInt("RowCount", 0);

        String variableNamesRow = prefs.getString("VariableNames", "");
        // An empty header or row is skipped rather than written as a blank line.
        if (variableNamesRow.length() > 0)
            allrows.add(variableNamesRow);

        for (i=0; i<nRowCount; i++)
        {
            String variableValuesRow = prefs.getString("VariableValues"+Integer.toString(i+1), "");
            if (variableValuesRow.length() > 0)
                allrows.add(variableValuesRow);
        }

        // With no header and no rows, no dialog is shown at all.
        if (allrows.size() > 0) {
            LayoutInflater li = LayoutInflater.from(this);
            View view = li.inflate(R.layout.enter_name_layout, null);
            final EditText editTextName = (EditText) view.findViewById(R.id.editTextName);
            final View textEntryView = view;

            // Suggests the group name with spaces turned into underscores, e.g. "Ohm law" becomes
            // "Ohm_law.csv".
            editTextName.setText((m_formulaGroupName + ".csv").replace(' ', '_'));

            final Activity parent = this;
            new AlertDialog.Builder(this, 3)
                    .setTitle("Enter file name")
                    .setView(textEntryView)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String sName = editTextName.getText().toString();

                            final int nLenName = sName.length();
                            // ".csv" is appended unless the name is longer than four characters
                            // and already ends in it, in any case. So "data" gives "data.csv", "My
                            // Data.CSV" gives "My_Data.CSV", and ".csv" alone gives ".csv.csv".
                            // Spaces become underscores after that choice.
                            final String fileName = ((nLenName > 4) && (sName.substring(nLenName-4, nLenName).equalsIgnoreCase(".csv")) ? (sName) : (sName+".csv")).replace(' ', '_');

                            File folder = getExternalFilesDir( null );
                            // If the folder cannot be made, this shows up later as the "Could not
                            // write file!" toast from WriteResults.
                            File newFolder = new File(folder.getAbsolutePath() + "/Results/");
                            if (!newFolder.exists())
                                newFolder.mkdirs();

                            final File file = new File(newFolder, fileName);
                            // An existing file is replaced only after Yes, by deleting it and
                            // writing it again. No leaves it untouched and writes nothing.
                            if (file.exists()) {
                                DialogInterface.OnClickListener CreateButtonClickListener_Yes = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        file.delete();
                                        WriteResults(file, fileName, allrows, bOpenAfterWrite);
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(parent, 3);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setTitle("Warning");
                                builder.setMessage(fileName + " already exists. Do you want to replace it ?");
                                builder.setPositiveButton("Yes", CreateButtonClickListener_Yes);
                                builder.setNegativeButton("No", null);
                                builder.show();

                            } else {
                                WriteResults(file, fileName, allrows, bOpenAfterWrite);
                            }
                        }
                    }).setNegativeButton("Cancel", null).create().show();
        }
    }

    /**
     * Resets only RowCount and the title. The stored header and row strings stay in RowsPref, but
     * rows past RowCount are not read, and the next row 1 that is computed rewrites the header.
     */
    private void ClearResults()
    {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("RowsPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("RowCount", 0);
        editor.commit();
        setTitle(m_formulaGroupName);
    }



    /**
     * Evaluates root, if there is one. For each output of the current formula it formats the
     * result by the variable's precision, shows it in the field, keeps it in m_ListOutputValues,
     * and appends the name and the CSV form of the value to the two lists passed in. Every output
     * of one formula receives the same expression value, formatted by its own precision.
     */
    private void evaluate(int rowCount, List<String> variableNames, List<String> variableValues) {
        MySQLiteHelper db = new MySQLiteHelper(this);
        double value = 0;
        String resultString="";

        // After a ParseError, root is null and resultString stays empty. Plain outputs (precision
        // 0 or more) then fall into the else branch and are set to "", while the special formats
        // run on a value of 0.
        if (root!=null) {
            value = root.getValue();
            resultString = String.valueOf(value);
        }

        for (int j = 0, outputResultsLen = m_ListOutputControls.size(); j<outputResultsLen; j++) {
            final Variable variable = db.getVariable(m_ListOutputVariableIDs.get(j));
            // Outputs of the group's other formulas are skipped here and handled when Compute
            // evaluates their own formula. Names and values therefore accumulate formula by
            // formula.
            if (variable.getFormulaID() == currentFormulaID) {
                String variableName = variable.getDescription();
                if (variableName.length() == 0)
                    variableName = variable.getName();

                variableNames.add(variableName);

                EditText editTextInput = (EditText) m_ListOutputControls.get(j);
                int precision = variable.getPrecision();

                // Check if there is a result to process
                if ((!resultString.isEmpty()) && (precision >= 0)) { // If there is precision set this is a value
                    // Builds an optional-digit pattern: precision 0 gives "#" and 3 gives "#.###".
                    // Trailing zeros are dropped, so 2.5 prints as "2.5".
                    String decimalDetails = "#";
                    if (precision > 0) {
                        decimalDetails += ".";
                        for (int i = 0; i < precision; i++)
                            decimalDetails += "#";
                    }

                    DecimalFormat df = null;
                    // ForceDot fixes the decimal separator to '.' whatever the locale. Without it
                    // the default locale decides, so a result may show as "3,14". The pattern has
                    // no grouping, so only the decimal separator ever appears, and the CSV row
                    // takes it as '.' so that a ',' only ever separates the values.
                    if (m_bForceDot) {
                        Locale myLocale = Locale.getDefault();
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols(myLocale);
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(',');
                        df = new DecimalFormat(decimalDetails, symbols);
                    } else
                        df = new DecimalFormat(decimalDetails);

                    // DecimalFormat rounds half-even by default. With precision 2, 0.125 prints as
                    // "0.12"; with precision 0, 2.5 prints as "2".
                    String formattedString = df.format(value);

                    m_ListOutputValues.set(j, formattedString);
                    if (editTextInput != null) {
                        editTextInput.setText(formattedString);
                    }

                    variableValues.add(formattedString.replace(',', '.'));
                } else { // Negative precision selects a special format
                    //    -1 = "hh:mm:ss"
                    //    -2 = "mm:ss"
                    //    -3 = degrees, minutes and seconds
                    //    -4 = degrees and minutes
                    //    -5 = "hh:mm:ss.s"
                    //    -6 = "hh:mm:ss.ss"
                    String formattedString = resultString;
                    if (precision == -1) {
                        // The seconds are rounded to the nearest whole, then split into hours,
                        // minutes and seconds, so 3599.6 carries into "01:00:00". Example: 3723.6
                        // rounds to 3724, which gives 1 hour, a remainder of 124, 2 minutes and 4
                        // seconds, shown as "01:02:04". Each part is padded to two digits only, so
                        // hours of 100 or more print in full.
                        double dWholeSeconds = Math.floor(value + 0.5);
                        int nHours = (int) (dWholeSeconds / 3600);
                        double dHoursRemainer = dWholeSeconds - (nHours * 3600);
                        int nMinutes = (int) (dHoursRemainer / 60);
                        double dSeconds = dHoursRemainer - (nMinutes * 60);

                        int nSeconds = (int) (dSeconds + 0.5);

                        String sHours = Integer.toString(nHours);
                        if (sHours.length() < 2)
                            sHours = "0" + sHours;
                        String sMinutes = Integer.toString(nMinutes);
                        if (sMinutes.length() < 2)
                            sMinutes = "0" + sMinutes;
                        String sSeconds = Integer.toString(nSeconds);
                        if (sSeconds.length() < 2)
                            sSeconds = "0" + sSeconds;

                        formattedString = sHours + ":" + sMinutes + ":" + sSeconds;
                    } else if (precision == -2) {
                        // Like -1, but minutes are not carried into hours. 3723.6 rounds to 3724
                        // seconds, which is 62 minutes and 4 seconds, shown as "62:04".
                        double dWholeSeconds = Math.floor(value + 0.5);
                        int nMinutes = (int) (dWholeSeconds / 60);
                        double dSeconds = dWholeSeconds - (nMinutes * 60);
                        int nSeconds = (int) (dSeconds + 0.5);

                        String sMinutes = Integer.toString(nMinutes);
                        if (sMinutes.length() < 2)
                            sMinutes = "0" + sMinutes;
                        String sSeconds = Integer.toString(nSeconds);
                        if (sSeconds.length() < 2)
                            sSeconds = "0" + sSeconds;

                        formattedString = sMinutes + ":" + sSeconds;
                    } else if (precision == -3) {
                        formattedString = Utils.formatDMS(value, 2);
                    } else if (precision == -4) {
                        formattedString = Utils.formatDM(value, 3);
                    } else if ((precision == -5) || (precision == -6)) {
                        // -5 and -6 do not round to whole seconds first; the seconds keep their
                        // fraction and get one or two places from the pattern. So 3723.6 gives
                        // "01:02:03.6" with -5 and "01:02:03.60" with -6. The pattern uses the
                        // locale's symbols, so the field may show a comma, which the CSV copy
                        // below turns into '.'.
                        int nHours = (int) (value / 3600);
                        double dHoursRemainer = value - (nHours * 3600);
                        int nMinutes = (int) (dHoursRemainer / 60);
                        double dSeconds = dHoursRemainer - (nMinutes * 60);

                        String sHours = Integer.toString(nHours);
                        if (sHours.length() < 2)
                            sHours = "0" + sHours;
                        String sMinutes = Integer.toString(nMinutes);
                        if (sMinutes.length() < 2)
                            sMinutes = "0" + sMinutes;

                        DecimalFormat df = precision == -5 ? new DecimalFormat("00.0") : new DecimalFormat("00.00");
                        String sSeconds = df.format(dSeconds);

                        formattedString = sHours + ":" + sMinutes + ":" + sSeconds;
                    }

                    // Outputs without a field keep their value only in m_ListOutputValues.
                    if (editTextInput != null) {
                        editTextInput.setText(formattedString);
                    }
                    m_ListOutputValues.set(j, formattedString);

                    variableValues.add(formattedString.replace(',', '.'));
                }
            }
        }

        // Each call to evaluate opens and closes its own database helper.
        db.close();
    }

    /**
     * Runs the whole formula group once per range value and records one result row per pass. Each
     * pass reserves the next row number in RowsPref and evaluates every formula with values taken
     * fresh from the inputs, the output fields and the stored constants. It then stores the header
     * (row 1 only) and the row of values. An empty or invalid input stops the whole call and
     * releases the reserved row.
     */
    private void Compute(MySQLiteHelper db, long iterationVariableID, double dStartValue, double dEndValue, double dStep) {
        double value = 0.0;
        int i = 0;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean rememberPreviousValues = preferences.getBoolean("RememberPreviousValues", false);
        boolean removeThousandsSeparators = preferences.getBoolean("RemoveThousandsSeparators", false);
        boolean treatEmptyValuesAsZeros = preferences.getBoolean("TreatEmptyValuesAsZeros", true);

        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        double dCurrentIteration = dStartValue;
        // There is one pass per range value. Without a range, OnCompute passes start 0, end 0 and
        // step 1, so the body runs exactly once. The value advances by repeated addition at the
        // end of the body, and a millionth of a step of slack keeps the end value when rounding
        // in those additions overshoots it (0.1 + 0.1 + 0.1 > 0.3).
        while (dCurrentIteration <= dEndValue + dStep * 1e-6) {

            // RowCount is read again on each pass, so row numbers continue from wherever earlier
            // Computes stopped. Committing at once lets the next pass and SaveResults see the new
            // count.
            prefs = getApplicationContext().getSharedPreferences("RowsPref", MODE_PRIVATE);
            int nRowCount = prefs.getInt("RowCount", 0);
            nRowCount++;

            editor = prefs.edit();
            editor.putInt("RowCount", nRowCount);
            editor.commit();

            // The title shows how many rows are stored, e.g. "Ohm law: 3".
            setTitle(m_formulaGroupName + ": " + Integer.toString(nRowCount));

            List<String> variableNames = new ArrayList<String>(0);

            List<Double> inputValues = new ArrayList<Double>(0);
            List<Boolean> variableSetFlag = new ArrayList<Boolean>();

            List<String> outputNames = new ArrayList<String>(0);
            List<String> outputValues = new ArrayList<String>(0);

            // These names (the description, or the name when that is empty) are the slots that
            // inputValues fills. Each slot is filled at most once per row, however many formulas
            // read it.
            List<Variable> allVariables = db.getAllVariablesForFormulaGroup(currentFormulaGroupID, true);
            for (i = 0; i < allVariables.size(); i++) {
                String varName = allVariables.get(i).getDescription();
                if (varName.length() == 0)
                    varName = allVariables.get(i).getName();
                variableNames.add(varName);
                variableSetFlag.add(false);
            }

            // Formulas run in the order returned. Each evaluate writes its outputs before the next
            // formula reads the output fields, so a formula can use the results of the formulas
            // before it.
            List<Formula> formulas = db.getAllFormulasForFormulaGroup(currentFormulaGroupID);
            for (Formula formula : formulas) {
                currentFormulaID = formula.getFormulaID();

                String expressionText = formula.getExpression();

                try {
                    // The two-character comparison operators are rewritten as the single
                    // characters "!", "#" and "$" before the text reaches Parser. All other text
                    // passes unchanged.
                    parser = new Parser(expressionText.replace("!=", "!").replace("<=", "#").replace(">=", "$"));
                    root = parser.getTree();

                    variables = parser.getParsedVariables().toArray();

                    // Inputs are read afresh for every formula. Because the same text gives the
                    // same value each time, an empty or invalid field stops the call at the first
                    // formula.
                    int inputVariablesLen = m_ListInputControls.size();
                    for (i = 0; i < inputVariablesLen; i++) {
                        value = 0.0;
                        Variable variable = db.getVariable(m_ListInputVariableIDs.get(i));
                        // The ranged input takes the pass value instead of its field text, which
                        // holds "start .. end".
                        if (variable.getVariableID()==iterationVariableID) {
                            value = dCurrentIteration;
                        } else {
                            EditText editTextInput = (EditText) m_ListInputControls.get(i);
                            String inputStr = editTextInput.getText().toString();
                            // With TreatEmptyValuesAsZeros, an empty field is filled with "0" so
                            // the user sees the value that was used. Otherwise the whole
                            // computation stops at the first empty field, and the row counted
                            // for it is taken back, so the next row is row 1 again and stores
                            // the header.
                            if (inputStr.isEmpty()) {
                                if (treatEmptyValuesAsZeros) {
                                    inputStr = "0";
                                    editTextInput.setText(inputStr);
                                } else {
                                    Toast toast = Toast.makeText(getApplicationContext(), "Values must be entered for all input fields", Toast.LENGTH_LONG);
                                    toast.show();
                                    prefs.edit().putInt("RowCount", nRowCount - 1).commit();
                                    setTitle(nRowCount > 1 ? m_formulaGroupName + ": " + Integer.toString(nRowCount - 1) : m_formulaGroupName);
                                    return;
                                }
                            }

                            try {
                                // Example for a locale with grouping '.' and decimal ',':
                                // "1.234,5" loses the '.' here to become "1234,5", then "1234.5"
                                // below. Without this option the same text becomes "1.234.5" and
                                // is rejected. Grouping separators other than ',' or '.' are never
                                // removed.
                                if (removeThousandsSeparators) {
                                    String thousandsSeparator = Character.toString(DecimalFormatSymbols.getInstance().getGroupingSeparator());
                                    if (thousandsSeparator.contentEquals(",") || thousandsSeparator.contentEquals("."))
                                        inputStr = inputStr.replace(thousandsSeparator, "");
                                }

                                String sPoint = Character.toString(DecimalFormatSymbols.getInstance().getDecimalSeparator());

                                if (sPoint.contentEquals(","))
                                    inputStr = inputStr.replace(sPoint, ".");

                                // Double.parseDouble also accepts exponents, so "1.0E7" from a
                                // default value or "2e-3" typed into a text field parse as
                                // numbers.
                                value = Double.parseDouble(inputStr);
                            } catch (Exception ex) {
                                // Like an empty field, an invalid one stops the computation.
                                Toast toast = Toast.makeText(getApplicationContext(), "\"" + inputStr + "\" is not a valid number!", Toast.LENGTH_LONG);
                                toast.show();
                                prefs.edit().putInt("RowCount", nRowCount - 1).commit();
                                setTitle(nRowCount > 1 ? m_formulaGroupName + ": " + Integer.toString(nRowCount - 1) : m_formulaGroupName);
                                return;
                            }
                        }

                        String variableName = variable.getDescription();
                        if (variableName.length() == 0)
                            variableName = variable.getName();

                        int nIndex = -1;
                        // Record each listed variable's value only once per row
                        for (int j = 0; j < variableNames.size(); j++) {
                            if (variableName.compareToIgnoreCase(variableNames.get(j)) == 0) {
                                nIndex = j;
                                break;
                            }
                        }
                        if (nIndex != -1) {
                            if (!variableSetFlag.get(nIndex)) {
                                inputValues.add(value);
                                variableSetFlag.set(nIndex, true);
                            }
                        }

                        // With RememberPreviousValues, each used value becomes the variable's
                        // stored default, and onCreate puts it into the field next time. For a
                        // ranged input this is the pass value.
                        if (rememberPreviousValues) {
                            variable.setHasDefault(true);
                            variable.setDefaultValue(value);

                            db.updateVariable(variable);
                        }
                        // Values are keyed by the variable's name, which is what gets matched
                        // against the expression's variables below. The CSV header uses the
                        // description instead.
                        values.put(variable.getName(), value);
                    }

                    // Store other user variables as well
                    int outputResultsLen = m_ListOutputControls.size();
                    for (i = 0; i < outputResultsLen; i++) {
                        Variable variable = db.getVariable(m_ListOutputVariableIDs.get(i));
                        EditText editTextInput = (EditText) m_ListOutputControls.get(i);
                        // Outputs without a field are read from m_ListOutputValues. Until the
                        // formula producing an output has run in this pass, its text is whatever
                        // it held before, such as the previous result or typed text.
                        String inputStr = editTextInput != null ? editTextInput.getText().toString() : m_ListOutputValues.get(i);
                        if (inputStr.length() > 0) {
                            int precision = variable.getPrecision();
                            // The text is turned back into a number by the same precision rules
                            // that evaluate used to format it.
                            if (precision >= 0) {
                                try {
                                    inputStr = inputStr.replaceAll(",", ".");
                                    value = Double.parseDouble(inputStr);
                                } catch (Exception ex) {
                                    Toast toast = Toast.makeText(getApplicationContext(), "\"" + inputStr + "\" is not a valid number!", Toast.LENGTH_LONG);
                                    toast.show();
                                    value = 0;
                                }
                            } else if ((precision == -1) || (precision == -2) || (precision == -5) || (precision == -6)) { // values have this form hh:mm:ss, mm:ss or hh:mm:ss.s
                                // The parts fold in base 60: "01:02:04" gives (1 × 60 + 2) × 60 +
                                // 4 = 3724 seconds, and "62:04" also gives 3724. A part that is
                                // not a number counts as 0.
                                String[] elements = inputStr.split(":");

                                value = 0;
                                for (int k = 0; k < elements.length; k++) {
                                    double d = 0.0;
                                    try {
                                        d = Double.parseDouble(elements[k].replace(',', '.'));
                                    } catch (Exception ex) {
                                    }
                                    value = 60.0 * value + d;
                                }

                            } else if ((precision == -3) || (precision == -4)) { // degrees, minutes and seconds
                                value = Utils.parseDMS(inputStr);
                            } else
                                value = 0;
                        } else
                            value = 0;

                        // Empty text, and negative precisions other than those listed, store 0.
                        values.put(variable.getName(), value);
                    }

                    // Constants are read from the default preferences as ConstantName1..n and
                    // ConstantValue1..n. Because they are put last, a constant overrides an input
                    // or output with the same name. A value that does not parse is reported and
                    // stored as 0.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                    int nofConstants = settings.getInt("NofConstants", 0);
                    for (i = 0; i < nofConstants; i++) {
                        int nConstantNumber = i + 1;

                        String name = settings.getString("ConstantName" + Integer.toString(nConstantNumber), "");
                        value = 0;
                        String valueStr = settings.getString("ConstantValue" + Integer.toString(nConstantNumber), "");
                        try {
                            valueStr = valueStr.replaceAll(",", ".");
                            value = Double.parseDouble(valueStr);
                        } catch (Exception ex) {
                            Toast toast = Toast.makeText(getApplicationContext(), "\"" + valueStr + "\" is not a valid number!", Toast.LENGTH_LONG);
                            toast.show();
                        }
                        values.put(name, value);
                    }

                    // Keys the current expression does not use are removed from the shared map,
                    // and the remaining ones are set on the tree. Names the expression uses but
                    // the map lacks are not set here.
                    Iterator iter = values.keySet().iterator();
                    while (iter.hasNext()) {
                        Object keyObject = iter.next();
                        if (!parser.getParsedVariables().contains(keyObject))
                            iter.remove();
                        else {
                            String keyName = (String) keyObject;
                            root.setVariable(keyName, (Double) values.get(keyName));
                        }
                    }
                } catch (ParseError err) {
                    // Malformed expression: nothing to evaluate
                    parser = null;
                    variables = null;
                    root = null;
                }

                // evaluate runs even after a ParseError, so this formula's outputs are still
                // listed, with empty or zero values.
                evaluate(nRowCount, outputNames, outputValues);
            }

            // Store variable names
            if (nRowCount == 1) {
                String variableNamesRow = "";
                for (i = 0; i < inputValues.size(); i++) {
                    String variableName = variableNames.get(i);
                    variableNamesRow += variableName;
                    variableNamesRow += ',';
                }
                for (i = 0; i < outputValues.size(); i++) {
                    String variableName = outputNames.get(i);
                    variableNamesRow += variableName;
                    if (i < outputValues.size() - 1)
                        variableNamesRow += ',';
                }

                editor = prefs.edit();
                editor.putString("VariableNames", variableNamesRow);
                editor.commit();
            }


            // Add row of input and output values
            String variableValuesRow = "";
            // Inputs are written with Double.toString, so 2 appears as "2.0" and very large values
            // in exponent form. Outputs are written as evaluate formatted them, with '.' as the
            // decimal separator.
            for (i = 0; i < inputValues.size(); i++) {
                double row_value = inputValues.get(i);
                String rowValueStr = Double.toString(row_value);
                variableValuesRow += rowValueStr;
                variableValuesRow += ',';
            }
            for (i = 0; i < outputValues.size(); i++) {
                variableValuesRow += outputValues.get(i);
                if (i < outputValues.size() - 1)
                    variableValuesRow += ',';
            }

            editor = prefs.edit();
            // Each pass stores its row under VariableValues plus its row number, e.g.
            // VariableValues3 for row 3. SaveResults and OnCompute read the rows back by these
            // keys.
            editor.putString("VariableValues" + Integer.toString(nRowCount), variableValuesRow);
            editor.commit();


            dCurrentIteration += dStep;
        } // while
    }

    /**
     * Without a range, one Compute adds one row to those already stored. With a range the table is
     * cleared first, so the range's rows start at 1 under a new header. After Compute, every shown
     * output field gets the sum of its column over all stored rows, replacing the last pass's
     * result.
     */
    public void OnCompute(View view) {
        MySQLiteHelper db = new MySQLiteHelper(this);

        if (m_iterationVariableID == -1) {
            Compute(db, -1, 0.0, 0.0, 1.0);
        } else {
            // Clearing makes the first row of this range write the header again.
            ClearResults();

            Compute(db, m_iterationVariableID, m_dStartValue, m_dEndValue, m_dStep);

            // Compute row sums and display in the output boxes
            List<Variable> allVariables = db.getAllVariablesForFormulaGroup(currentFormulaGroupID, false);
            int nAllVariablesSize = allVariables.size();
            // variableSum is indexed in the order of the output query, which is the order of the
            // output lists built in onCreate. So variableSum[k] belongs to
            // m_ListOutputControls[k].
            double[] variableSum = new double[nAllVariablesSize];
            int i;
            for (i = 0; i < nAllVariablesSize; i++)
                variableSum[i] = 0.0;

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("RowsPref", MODE_PRIVATE);

            // If Compute stopped on an invalid input, RowCount counts only the rows stored before
            // that, and the sums cover just those rows.
            int nRowCount = prefs.getInt("RowCount", 0);

            String variableNamesRow = prefs.getString("VariableNames", "");
            if (variableNamesRow.length() > 0) {
                String[] allNames = variableNamesRow.split(",");

                int nNofElementsInRowTemp = allNames.length;
                if (nNofElementsInRowTemp > 0) {
                    for (i = 0; i < nRowCount; i++) {
                        String variableValuesRow = prefs.getString("VariableValues" + Integer.toString(i + 1), "");
                        if (variableValuesRow.length() > 0) {
                            String[] allValues = variableValuesRow.split(",");

                            int nNofElementsInRow = allValues.length;
                            // Only rows with exactly as many comma-separated values as the header
                            // has names are summed; any other row is skipped as a whole.
                            if (nNofElementsInRow == nNofElementsInRowTemp) {
                                int j, k;
                                for (j = 0; j < nNofElementsInRow; j++) {
                                    for (k = 0; k < nAllVariablesSize; k++) {
                                        // Header names are matched against output descriptions
                                        // case-sensitively, and the first match wins. Time
                                        // values add up in seconds and angles in degrees. A
                                        // value that is no number, such as "∞" from a division
                                        // by zero, is left out of the sum.
                                        if (allNames[j].compareTo(allVariables.get(k).getDescription()) == 0) {
                                            int precision = allVariables.get(k).getPrecision();
                                            try {
                                                if ((precision == -3) || (precision == -4))
                                                    variableSum[k] += Utils.parseDMS(allValues[j]);
                                                else {
                                                    double value = 0;
                                                    // A plain number has no ':' and parses as itself.
                                                    // Time text folds in base 60, so "00:01:30" adds 90.
                                                    for (String part : allValues[j].split(":"))
                                                        value = 60.0 * value + Double.parseDouble(part);
                                                    variableSum[k] += value;
                                                }
                                            } catch (NumberFormatException ex) {
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Assign variable sums
                    for (i = 0; i < nAllVariablesSize; i++) {
                        // Outputs without a field are skipped, so their sums are computed but not
                        // shown.
                        if (i < m_ListOutputControls.size()) {
                            EditText editTextInput = (EditText) m_ListOutputControls.get(i);
                            if (editTextInput != null) {
                                // Sums are shown as plain numbers in seconds or degrees, not in
                                // the output's own format. Rows "00:01:30" and "00:02:00" give
                                // "210.0".
                                String sResult = Double.toString(variableSum[i]);
                                editTextInput.setText(sResult);
                            }
                        }
                    }
                }
            }
        }
    }
}
