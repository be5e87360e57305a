/*
 * Lets the user keep a list of linear equations in the default shared preferences and solve them
 * together. Adding, editing, deleting or clearing through dialogs changes mEquations, writes it
 * back with WriteEquations and redraws the list with ShowListItems. onResume reloads the list from
 * preferences before drawing it. Solving parses each equation's text into signed terms and moves
 * every term to the left side. It then builds an augmented matrix with one column per unknown plus
 * a constant column and passes it to Solver.solve, and shows the results in a dialog that can copy
 * them to the clipboard.
 */
package norvolin.customformulas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class LinearSolverActivity extends Activity {

    /**
     * In-memory equation texts in display order, stored under the keys "Equation0", "Equation1"
     * and so on plus a "NofEquations" count; every read, write, edit and solve goes through this
     * list.
     */
    ArrayList<String> mEquations = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linear_solver);

        final SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true, so the help dialog appears on a first run and on every later
        // creation until the user turns it off.
        if (userPreferences.getBoolean("LinearSolverShowHelp", true)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Linear Equation Solver");
            builder.setMessage("This page allows you to solve simultaneous linear equations.\n\n" +
                    "For example, entering the equations below and pressing \"Solve\" will give a result of x=4 and y=2:\n" +
                    "   2x=4y\n" +
                    "   x+y=6\n\n" +
                    "You can solve for up to 26 unknowns, using the letters a to z for the variable names. Press an equation to edit it, or long-press to delete it.");
            builder.setPositiveButton("OK", null);
            builder.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int w) {
                    // Prevent dialog being shown again
                    SharedPreferences.Editor editor = userPreferences.edit();
                    // Only "Don't show again" stores false; "OK" just closes the dialog, so the
                    // help returns next time.
                    editor.putBoolean("LinearSolverShowHelp", false);
                    editor.commit();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Runs each time the activity comes to the foreground, so the background follows the current
     * dark-mode setting and the list matches what is stored.
     */
    public void onResume() {

        // Set background colour
        SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean darkMode = userPreferences.getBoolean("DarkMode", false);
        int backgroundColour = darkMode ? Color.BLACK : Color.WHITE;
        View vw = findViewById(android.R.id.content);
        if (null != vw) {
            vw.setBackgroundColor(backgroundColour);
        }

        // ReadEquations replaces mEquations entirely before ShowListItems draws it.
        ReadEquations();
        ShowListItems();
        super.onResume();
    }

    public void onAdd(View view) {

        // The entered text is stored exactly as typed; nothing is checked here, and all validation
        // happens only when onSolve runs.
        final View textEntryView = LayoutInflater.from(this).inflate(R.layout.add_list_item, null);
        final EditText et = (EditText)textEntryView.findViewById(R.id.editTextName);
        et.requestFocus();
        et.setText("");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Enter equation (e.g. 2x+3y=0)");
        alert.setView(textEntryView);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int w) {
                String s = ((TextView)textEntryView.findViewById(R.id.editTextName)).getText().toString();
                // Appends to the end of the list and persists before the list is redrawn.
                AddEquation(s);
                ShowListItems();
            }
        });

        alert.setNeutralButton("Cancel", null);
        AlertDialog dialog = alert.create();
        dialog.setCancelable(false);
        // Asks for the soft keyboard to be visible as soon as the dialog opens, so typing can
        // start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * The equation is identified by its text, not by its position: RemoveEquation drops the first
     * stored equation equal to sOldValue and AddEquation appends the new text, so an edited
     * equation moves to the bottom of the list.
     */
    public void onEdit(View view, final String sOldValue) {

        final View textEntryView = LayoutInflater.from(this).inflate(R.layout.add_list_item, null);
        final EditText et = (EditText)textEntryView.findViewById(R.id.editTextName);
        et.requestFocus();
        et.setText(sOldValue);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Enter equation (e.g. 2*x+3*y=0)");
        alert.setView(textEntryView);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int w) {
                String s = ((TextView)textEntryView.findViewById(R.id.editTextName)).getText().toString();
                RemoveEquation(sOldValue);
                AddEquation(s);
                ShowListItems();
            }
        });

        alert.setNeutralButton("Cancel", null);
        AlertDialog dialog = alert.create();
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    public void onClear(View view) {

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Clear")
                .setMessage("Are you sure you want to delete these linear equations?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int w) {
                        // Writes a count of zero; old "Equation" keys stay in preferences, but
                        // ReadEquations stops at the count, so they are ignored.
                        RemoveAllEquations();
                        ShowListItems();
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Only space, tab, newline and carriage return are stripped, e.g. "2x + y" becomes "2x+y";
     * other whitespace stays and is then rejected by allCharsValid.
     */
    private static String removeWhitespace(String original) {

        // Return string with any spaces, carriage returns or tabs removed.
        StringBuilder builder = new StringBuilder();
        int stringLength = original.length();
        for (int i=0; i<stringLength; i++) {
            char c = original.charAt(i);
            if (c==' ' || c=='\t' || c=='\n' || c=='\r') {
            } else {
                builder.append(c);
            }
        }

        return builder.toString();
    }

    /**
     * Runs after insertAsterixes has lowercased the text, so capital letters pass as letters. A
     * comma passes this check, but a coefficient that contains one later fails Double.parseDouble
     * and is reported as "not a valid number".
     */
    private static boolean allCharsValid(String original) {

        // Return true if all characters in string are acceptable.
        // Valid characters are a-z, '=', '-' '+', '*', '0' to 9' and '.' and ','.
        int stringLength = original.length();
        for (int i=0; i<stringLength; i++) {
            char c = original.charAt(i);
            if (c>='a' && c<='z' || c=='=' || c=='-' || c=='+' || c=='*' || c>='0' && c<='9'
                    || c=='.' || c==',') {
                // c is valid
            } else {
                return false; // c is invalid, e.g. these characters:/ ? ; : "
            }
        }

        return true;
    }

    /**
     * Splits one side of an equation at each '+' or '-' and keeps the sign with the term that
     * follows it, e.g. "2*x-3*y+4" gives ["2*x", "-3*y", "+4"]; an empty side gives an empty list.
     */
    private static ArrayList<String> splitIntoTerms(String s) {

        ArrayList<String> terms = new ArrayList<String>();
        int sLength = s.length();

        // Iterate over all characters in string
        StringBuilder currentTerm = new StringBuilder();
        for (int i=0; i<sLength; i++) {
            char c = s.charAt(i);

            // If we have found a new term, save current term (if not empty)
            if (i > 0 && c == '+' || c == '-') {
                if (currentTerm.toString().length() > 0) {
                    terms.add(currentTerm.toString());
                }
                currentTerm = new StringBuilder(); // Start new term from beginning
            }

            // Append character to current term
            currentTerm.append(c);
        }

        // Save final term, if it exists
        if (currentTerm.length() > 0) {
            terms.add(currentTerm.toString());
        }

        return terms;
    }

    /**
     * Only lowercase letters count; callers have already lowercased the text.
     */
    private static int indexOfFirstLetter(String s) {
        int sLength = s.length();
        for (int i=0; i<sLength; i++) {
            char c = s.charAt(i);
            if (c>='a' && c<='z') {
                return i;
            }
        }

        return -1;
    }

    /**
     * Examples: "-3*y" gives ["-3", "y"], "x" gives ["", "x"], "-x" gives ["-1", "x"] and "+4"
     * gives ["+4", ""]. Everything from the first letter onward becomes the name, so "xy" is
     * treated as one unknown called "xy".
     */
    private static String[] splitTermIntoComponents(String s) {

        // E.g. given 2*x, returns [2, x]
        String[] components = {"", ""}; // [Coefficient, Unknown variable]

        // Find the first variable name, if any
        int firstCharPos = indexOfFirstLetter(s);
        if (firstCharPos >= 0) {
            // Extract coefficient
            components[0] = s.substring(0, firstCharPos);
            // A bare sign before the letter means a coefficient of one, so "-" becomes "-1".
            if (components[0].compareTo("+") == 0 || components[0].compareTo("-") == 0) {
                components[0] = components[0] + "1";
            }

            // Extract variable name
            components[1] = s.substring(firstCharPos);

            // Remove trailing asterix from coefficient
            if (components[0].endsWith("*")) {
                int coefficientLength = components[0].length();
                components[0] = components[0].substring(0, coefficientLength - 1);
            }
        } else {
            // No letter means a constant term: the whole text is the coefficient and the name
            // stays empty.
            components[0] = s;
        }

        return components;
    }

    /**
     * Builds the negated coefficient with Double.toString and appends the name: "3*y" gives
     * "-3.0y", "+4" gives "-4.0", "y" gives "-1.0y" and "-y" gives "1.0y". The missing '*' does no
     * harm, because splitTermIntoComponents starts the name at the first letter.
     */
    private static String negateTerm(Context context, String t) {

        // Return a term (e.g. 2*x) as the negative (e.g. -2*x) equivalent
        String[] c = splitTermIntoComponents(t);
        // Starting at -1 makes an empty coefficient, meaning an implied 1, come out as -1 without
        // any parsing.
        double coefficient = -1;
        if (c[0].length() > 0) {
            try {
                double d = Double.parseDouble(c[0]);
                coefficient *= d;
            } catch (NumberFormatException e) {
                // On a bad number the user sees a toast and the term is returned as given.
                Toast.makeText(context, "\"" + c[0] + "\" is not a valid number", Toast.LENGTH_LONG).show();
                return t;
            }
        }

        return Double.toString(coefficient) + c[1];
    }

    /**
     * Rewrites left = right as left - right = 0 by copying the left terms and negating each right
     * term, e.g. "2*x" and ["3*y", "+4"] give ["2*x", "-3.0y", "-4.0"].
     */
    private static ArrayList<String> combineTermsToleft(Context context, ArrayList<String> left, ArrayList<String> right) {

        // Convert e.g. (left) 2*x = (right) 3*y+4 into a single collective form equalling zero (i.e. 2*x-3*y-4).
        ArrayList<String> combined = new ArrayList<String>();

        int leftCount = left.size();
        for (int i=0; i<leftCount; i++) {
            combined.add(left.get(i));
        }

        int rightCount = right.size();
        for (int i=0; i<rightCount; i++) {
            combined.add(negateTerm(context, right.get(i)));
        }

        return combined;
    }

    /**
     * Exact string match that returns the first index or -1; it keeps the unknowns distinct and
     * maps a name to its matrix column.
     */
    private static int indexOf(ArrayList<String> a, String s) {

        int n = a.size();
        for (int i=0; i<n; i++) {
            if (a.get(i).compareTo(s) == 0) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Lowercases the whole text, then puts '*' between a digit and the letter after it, e.g.
     * "2X+10y" becomes "2*x+10*y"; a letter followed by a digit is left alone.
     */
    public String insertAsterixes(String s0) {

        // Insert asterixes (*)
        // For example, 2x would become 2*x.
        String s0Lower = s0.toLowerCase();
        int n = s0Lower.length();
        String s = "";
        for (int i=0; i<n; i++) {
            char c = s0Lower.charAt(i);
            s += c;
            if (i < n-1) {
                char cNext = s0Lower.charAt(i + 1);
                if (c>='0' && c<='9' && cNext>='a' && cNext<='z') {
                    s += "*";
                }
            }
        }

        return s;
    }

    /**
     * Works in two passes. The first checks every equation and collects the unknowns in the order
     * they are first seen, which becomes the column order; the second fills the matrix. Any
     * failure shows a toast and returns before Solver is called.
     */
    public void onSolve(View view) {

        // Read list of unknowns
        ArrayList<String> unknowns = new ArrayList<String>();
        int nEquations = mEquations.size();
        if (nEquations == 0) {
            Toast toast = Toast.makeText(this, "No equations to solve", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        for (int i=0; i<nEquations; i++) {
            String eq = mEquations.get(i);
            // Whitespace is removed first, so "2 x" becomes "2x" and then "2*x".
            String eq2 = insertAsterixes(removeWhitespace(eq));

            // Make sure that equation only contains valid characters
            if (!allCharsValid(eq2)) {
                Toast.makeText(this, "\"" + eq + "\" is an invalid equation.", Toast.LENGTH_LONG).show();
                return;
            }

            // Make sure there is only one equals sign
            String[] equationSides = eq2.split("=");
            if (equationSides.length != 2) {
                Toast.makeText(this, "\"" + eq + "\" is an invalid equation.", Toast.LENGTH_LONG).show();
                return;
            }

            String sLeft = equationSides[0];
            String sRight = equationSides[1];
            // Terms from both sides are gathered on the left, so a variable that appears only on
            // the right is still found.
            ArrayList<String> terms = combineTermsToleft(this, splitIntoTerms(sLeft), splitIntoTerms(sRight));
            int nTerms = terms.size();
            for (int j=0; j<nTerms; j++) {
                String term = terms.get(j);

                // Extract name of variable
                String[] components = splitTermIntoComponents(term);
                String variableName = components[1];
                if (variableName.length() > 0) {

                    // Note new unknown variable if it has not been seen before
                    if (indexOf(unknowns, variableName) == -1) {
                        unknowns.add(variableName);
                    }
                }
            }
        }

        int nUnknowns = unknowns.size();
        // The system must be square. For 2x=4y and x+y=6 there are two equations and the unknowns
        // x and y, in that order.
        if (nEquations != nUnknowns) {
            Toast.makeText(this, "You must have the same number of equations as variables", Toast.LENGTH_LONG).show();
            return;
        }

        // Row i holds equation i's coefficients in the order of unknowns; the last column holds
        // the constant as it would stand alone on the right-hand side.
        double[][] a = new double[nEquations][nUnknowns + 1]; // Augmented matrix
        for (int i=0; i<nEquations; i++) {

            // Initialise this row of the augmented matrix to zero
            for (int k=0; k<=nUnknowns; k++) {
                a[i][k] = 0;
            }

            // Get equation elements
            String eq = mEquations.get(i);
            // This repeats the first pass's parsing, and since every equation passed validation
            // there, the split always gives two sides.
            eq = insertAsterixes(removeWhitespace(eq));
            String[] equationSides = eq.split("=");
            String sLeft = equationSides[0];
            String sRight = equationSides[1];
            ArrayList<String> terms = combineTermsToleft(this, splitIntoTerms(sLeft), splitIntoTerms(sRight));
            int nTerms = terms.size();
            for (int j=0; j<nTerms; j++) {
                String[] components = splitTermIntoComponents(terms.get(j));
                String coefficient = components[0];
                if (coefficient.length()==0 || coefficient.compareTo("+")==0 || coefficient.compareTo("-")==0) {
                    // A term with no coefficient, such as "x", counts as 1.
                    coefficient += "1"; // Handle implied coefficient of 1
                }
                String variableName = components[1];
                if (variableName.length() > 0) {

                    // Calulate index of unknown
                    int iUnknown = indexOf(unknowns, variableName);
                    if (iUnknown >= 0) {
                        try {
                            // Adding rather than assigning lets repeated variables sum, so "x+2x"
                            // gives a coefficient of 3.
                            a[i][iUnknown] += Double.parseDouble(coefficient); // Append to coefficient above
                        } catch (NumberFormatException e) {
                            Toast.makeText(this, "\"" + coefficient + "\" is not a valid number", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                } else { // Append last component (e.g. 4 from 2x=4)
                    try {
                        // The combined form sums to zero, so the constant goes back to the right
                        // with its sign flipped. For x+y=6 the terms ["x", "+y", "-6.0"] give the
                        // row [1, 1, 6], and 2x=4y gives [2, -4, 0].
                        a[i][nUnknowns] += -1.0 * Double.parseDouble(coefficient);
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, "\"" + coefficient + "\" is not a valid number", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }

        // Solve the augmented matrix
        final double unknownValues[] = Solver.solve(nEquations, a);

        // Create text describing the solved unknowns
        StringBuilder s = new StringBuilder();
        // Results are read as one value per unknown in column order, which is the order of the
        // unknowns list.
        for (int i=0; i<nUnknowns; i++) {
            // %f prints six decimal places, e.g. "x = 4.000000", with one unknown per line.
            s.append((i>0?"\n":"") + String.format("%s = %f", unknowns.get(i), unknownValues[i]));
        }

        final Activity finalAct = this;
        // Held in a final variable so the Copy listener copies exactly the text that the dialog
        // shows.
        final String message = s.toString();
        new AlertDialog.Builder(this)
                .setTitle("Solution")
                .setMessage(s.toString())
                .setPositiveButton("OK", null)
                .setNeutralButton("Copy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int w) {
                        // Uses the android.content ClipboardManager, whose setText puts plain text
                        // on the clipboard.
                        ClipboardManager cm = (ClipboardManager) finalAct.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(message);
                        Toast.makeText(finalAct, "\"" + message + "\" copied to the clipboard", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    };

    // Read equations from disk
    public void ReadEquations() {

        // Clearing first stops repeated reads from adding duplicates. With no stored count the
        // list stays empty, and a missing equation key reads as an empty string.
        mEquations.clear();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int n = preferences.getInt("NofEquations", 0);
        for (int i = 0; i < n; i++) {
            String s = preferences.getString("Equation" + Integer.toString(i), "");
            mEquations.add(s);
        }
    }

    // Write equations to disk
    public void WriteEquations() {

        // Writes each index and then the count; commit stores them before returning. Keys left
        // over from a longer list stay, but reads never go past the count.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int n = mEquations.size();
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < n; i++) {
            editor.putString("Equation" + Integer.toString(i), mEquations.get(i));
        }
        editor.putInt("NofEquations", n);
        editor.commit();
    }

    public void AddEquation(String s) {

        mEquations.add(s);
        WriteEquations();
    }

    /**
     * Removes only the first exact match and then stops; writing and re-reading leaves memory and
     * preferences in step. If nothing matches, nothing is written.
     */
    public void RemoveEquation(String sToRemove) {

        int n = mEquations.size();
        for (int i = 0; i < n; i++) {
            if (mEquations.get(i).compareTo(sToRemove) == 0) {
                mEquations.remove(i);
                WriteEquations();
                ReadEquations();
                break;
            }
        }
    }

    public void RemoveAllEquations() {

        mEquations.clear();
        WriteEquations();
    }

    /**
     * Rebuilds the whole list on each call: it removes all child views, then adds a row with a
     * spacer and a bold text view for each equation, followed by a 1-pixel grey divider. With no
     * equations the layout is just emptied.
     */
    public void ShowListItems() {

        // Set background colour
        SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean darkMode = userPreferences.getBoolean("DarkMode", false);
        int backgroundColour = darkMode ? Color.BLACK : Color.WHITE;

        final LinearLayout linearLayout = findViewById(R.id.VerticalLinearLayout);
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }

        int nItems = mEquations.size();
        String[] s = new String[nItems];
        for (int i = 0; i < nItems; i++) {
            s[i] = mEquations.get(i);
        }

        if (nItems > 0) {
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(backgroundColour);

                getResources();
                // View ids count up from 1 on each rebuild.
                int id = 0;

                for (String item : s) {

                    // Insert a vertical spacer
                    View imageView3 = new View(getApplicationContext());
                    imageView3.setBackgroundColor(backgroundColour);
                    // A 9-pixel-wide, full-height spacer in the background colour that indents the
                    // text.
                    ViewGroup.LayoutParams params3 = new ViewGroup.LayoutParams(9, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView3.setLayoutParams(params3);

                    // Create linear layout
                    LinearLayout linearLayout2 = new LinearLayout(getApplicationContext());
                    linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout2.setGravity((Gravity.CENTER_VERTICAL));
                    linearLayout2.setPadding(1, 0, 1, 0);

                    // Create text view
                    TextView tv = new TextView(getApplicationContext());
                    tv.setText(item);
                    id++;
                    tv.setId(id);
                    if (darkMode) {
                        tv.setTextColor(Color.WHITE);
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }
                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tv.setPadding(0, 5, 0, 5);
                    tv.setTypeface(null, Typeface.BOLD);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    tv.setGravity((Gravity.CENTER_VERTICAL));

                    // Set the click & long-click handlers
                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The handler identifies the equation by its shown text, so editing or
                            // deleting acts on the first stored equation with that text.
                            if (v.getClass() == TextView.class) {
                                TextView tv = (TextView) v;
                                String sEquation = tv.getText().toString();
                                onEdit(v, sEquation);
                            }
                        }
                    });
                    // Here this is still the activity, since the code is outside any anonymous
                    // class; the delete dialog needs it as its context.
                    final Activity finalAct = this;
                    tv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (v.getClass() == TextView.class) {
                                TextView tv = (TextView) v;
                                final String sEquation = tv.getText().toString();
                                new AlertDialog.Builder(finalAct)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle("Delete item")
                                        .setMessage("Are you sure you want to delete \"" + sEquation + "\"?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int w) {
                                                RemoveEquation(sEquation);
                                                ShowListItems();
                                            }

                                        })
                                        .setNegativeButton("No", null)
                                        .show();
                                // Returning true consumes the long press, so the click listener
                                // does not also open the edit dialog.
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    // Add spacer and text view to linear layout
                    linearLayout2.addView(imageView3);
                    linearLayout2.addView(tv);

                    // Add linear layout to main linear layout
                    linearLayout.addView(linearLayout2);

                    // Insert divider
                    View imageView2 = new View(getApplicationContext());
                    imageView2.setBackgroundColor(Color.rgb(208, 208, 208));
                    ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    imageView2.setLayoutParams(params2);
                    linearLayout.addView(imageView2);
                }
            } else {
                // Shown only when there are equations to draw and the layout cannot be found.
                Toast.makeText(getApplicationContext(), "Could not get linear layout", Toast.LENGTH_LONG).show();
            }
        }
    };
}
