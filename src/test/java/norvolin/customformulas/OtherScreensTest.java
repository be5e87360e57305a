/*
 * Drives the screens reached from the main menu under Robolectric: the constants editor, the
 * linear equation solver, the preferences screen and the expression help. Each test opens its
 * screen with fromMenu and works it through helpers inherited from AppTest. It checks both what
 * the screen shows (rows, dialog messages, toasts, check boxes) and what lands in the default
 * SharedPreferences. Some tests then build a second instance of an activity, or relaunch
 * MainActivity, to prove that stored values are read back.
 */
package norvolin.customformulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OtherScreensTest extends AppTest {

    /**
     * Launches MainActivity, clicks the given options-menu item, and returns the activity that the
     * click started, cast to cls.
     */
    static <T extends Activity> T fromMenu(int item, Class<T> cls) {
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(item);
        return follow(main, cls);
    }

    /**
     * The screens persist to the default preferences, so assertions read that same store.
     */
    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void editConstants() {
        EditConstantsActivity screen = fromMenu(R.id.action_edit_constants, EditConstantsActivity.class);
        // The two built-in constants are listed first, and tapping one gives a refusal message
        // instead of an action menu.
        assertEquals(list("_e_ = 2.71828182845905", "pi = 3.14159265358979"), rows(screen));
        row(screen, "pi = 3.14159265358979").performClick();
        idle();
        assertEquals("You can't edit \"_e_\" or \"pi\" since these are built in constants.", message());

        click(screen, R.id.buttonAddConstant);
        enter("feetToMetres = 0.3048");
        click(screen, R.id.buttonAddConstant);
        enter("inch=0.0254");
        // Only user constants are counted, and their keys are numbered from 1, so the first one
        // added is ConstantName1.
        assertEquals(2, prefs(screen).getInt("NofConstants", 0));
        assertEquals("feetToMetres", prefs(screen).getString("ConstantName1", ""));
        assertEquals("0.3048", prefs(screen).getString("ConstantValue1", ""));
        // "inch=0.0254" was entered without spaces but is listed as "inch = 0.0254".
        assertEquals(list("_e_ = 2.71828182845905", "pi = 3.14159265358979", "feetToMetres = 0.3048", "inch = 0.0254"), rows(screen));

        row(screen, "feetToMetres = 0.3048").performClick();
        idle();
        chooseItem("Edit");
        // The edit field is prefilled as name=value with no spaces around the sign.
        assertEquals("feetToMetres=0.3048", field(R.id.editTextName));
        enter("foot=0.3048");
        // Renaming keeps the row in place: index 2, just after the two built-ins.
        assertEquals("foot = 0.3048", rows(screen).get(2));

        row(screen, "foot = 0.3048").performClick();
        idle();
        chooseItem("Delete");
        assertEquals("Are you sure you want to delete \"foot\" ?", message());
        ok();
        assertEquals(list("_e_ = 2.71828182845905", "pi = 3.14159265358979", "inch = 0.0254"), rows(screen));
        // After the first user constant is deleted, the remaining one moves down to slot 1.
        assertEquals(1, prefs(screen).getInt("NofConstants", 0));
        assertEquals("inch", prefs(screen).getString("ConstantName1", ""));
    }

    @Test
    public void invalidConstantForms() {
        EditConstantsActivity screen = fromMenu(R.id.action_edit_constants, EditConstantsActivity.class);
        // These are a missing value, two equals signs and no equals sign at all.
        for (String text : new String[] {"x=", "a=b=c", "speed"}) {
            click(screen, R.id.buttonAddConstant);
            enter(text);
            assertEquals("Invalid constant definition", message());
        }
        // No rejected definition was stored.
        assertEquals(0, prefs(screen).getInt("NofConstants", 0));
    }

    @Test
    public void linearSolver() {
        LinearSolverActivity screen = fromMenu(R.id.action_linear_solver, LinearSolverActivity.class);
        // The help dialog appears on the first open, and its negative button turns the help off
        // for later opens.
        assertEquals("Linear Equation Solver", shadowOf(dialog()).getTitle().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs(screen).getBoolean("LinearSolverShowHelp", true));

        click(screen, R.id.buttonAdd);
        enter("2x=4y");
        click(screen, R.id.buttonAdd);
        enter("x+y=5");
        row(screen, "x+y=5").performClick();
        idle();
        assertEquals("x+y=5", field(R.id.editTextName));
        enter("x+y=6");
        // Worked numbers: 2x=4y gives x=2y, and with the edited x+y=6 that is 3y=6, so y=2 and
        // x=4, each printed with six decimals.
        click(screen, R.id.buttonSolve);
        assertEquals("x = 4.000000\ny = 2.000000", message());
        // The neutral button copies the result text to the clipboard.
        press(AlertDialog.BUTTON_NEUTRAL);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("x = 4.000000\ny = 2.000000", clipboard.getText().toString());

        int shown = ShadowDialog.getShownDialogs().size();
        LinearSolverActivity again = Robolectric.buildActivity(LinearSolverActivity.class).setup().get();
        // With help turned off, a second instance shows no new dialog, and it restores both
        // equations from preferences.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(list("2x=4y", "x+y=6"), rows(again));

        // A long press asks for confirmation, and ok deletes the row.
        row(again, "2x=4y").performLongClick();
        idle();
        ok();
        assertEquals(list("x+y=6"), rows(again));
        click(again, R.id.buttonClear);
        ok();
        assertTrue(rows(again).isEmpty());
        // The default of -1 proves that clearing writes an explicit count of 0 rather than
        // removing the key.
        assertEquals(0, prefs(again).getInt("NofEquations", -1));
    }

    @Test
    public void linearSolverErrors() {
        LinearSolverActivity screen = fromMenu(R.id.action_linear_solver, LinearSolverActivity.class);
        // Solving an empty list gives a toast, not a dialog.
        click(screen, R.id.buttonSolve);
        assertEquals("No equations to solve", toast());
        // The three cases are an unsupported character, two equals signs, and one equation with
        // two unknowns.
        String[][] cases = {{"2x=4y?", "\"2x=4y?\" is an invalid equation."},
                {"x=y=2", "\"x=y=2\" is an invalid equation."},
                {"x+y=2", "You must have the same number of equations as variables"}};
        for (String[] c : cases) {
            // Clearing first leaves exactly one equation for each case.
            click(screen, R.id.buttonClear);
            ok();
            click(screen, R.id.buttonAdd);
            enter(c[0]);
            click(screen, R.id.buttonSolve);
            assertEquals(c[1], toast());
        }
    }

    @Test
    public void preferencesShowAndStoreTheirValues() {
        PrefsActivity screen = fromMenu(R.id.action_prefs, PrefsActivity.class);
        // These are the defaults: dark mode off, empty values treated as zeros, and range buttons
        // shown.
        assertFalse(((CheckBox) screen.findViewById(R.id.checkBoxDarkMode)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBoxTreatEmptyValuesAsZeros)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBoxShowRangeButtonsForAllVars)).isChecked());
        int[] boxes = {R.id.checkBoxDarkMode, R.id.checkBoxSortCategories, R.id.checkBoxShowFormulasOnMainPage,
                R.id.checkBoxShowRangeButtonsForAllVars, R.id.checkBoxUseHapticFeedback};
        // Each click toggles its box, so DarkMode and SortCategories become true and the other
        // three become false. Some stored keys differ from the box ids, such as
        // ShowRangeButtonForAllVars.
        for (int box : boxes)
            click(screen, box);
        SharedPreferences prefs = prefs(screen);
        assertTrue(prefs.getBoolean("DarkMode", false));
        assertTrue(prefs.getBoolean("SortCategories", false));
        assertFalse(prefs.getBoolean("ShowFormulasOnMainPage", true));
        assertFalse(prefs.getBoolean("ShowRangeButtonForAllVars", true));
        assertFalse(prefs.getBoolean("UseHapticFeedback", true));
        // A fresh PrefsActivity reads the stored dark-mode value back.
        assertTrue(Robolectric.buildActivity(PrefsActivity.class).setup().get().<CheckBox>findViewById(R.id.checkBoxDarkMode).isChecked());

        MySQLiteHelper db = new MySQLiteHelper(screen);
        db.addCategory(new Category("Zeta"));
        db.addCategory(new Category("alpha"));
        // The first group of category 1 is the one later found as "Slope percentage" under
        // "Examples".
        FormulaGroup slope = db.getAllFormulaGroupsForCategory(1, false).get(0);
        slope.setDescription("Grade of a road");
        db.updateFormulaGroup(slope);
        MainActivity main = launchMain();
        // With dark mode on, the main content background is black.
        assertEquals(Color.BLACK, ((ColorDrawable) main.findViewById(android.R.id.content).getBackground()).getColor());
        // Sorting ignores case, which puts "alpha" before "Examples" and "Zeta".
        assertEquals(list("alpha", "Examples", "Zeta"), spinnerItems(main, R.id.spinnerCategory));
        select(main, R.id.spinnerCategory, "Examples");
        select(main, R.id.spinnerFormulaGroup, "Slope percentage");
        // With formulas hidden on the main page, the rows hold only the group's description.
        assertEquals(list("Grade of a road"), rows(main));
    }

    @Test
    public void expressionHelpShowsTheSyntax() {
        ExpressionHelpActivity screen = fromMenu(R.id.action_expression_help, ExpressionHelpActivity.class);
        // The help text is the first child of the first child of the content view.
        TextView text = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("sqrt, exp, ln (natural logarithm), log (base 10), abs"));
    }
}
