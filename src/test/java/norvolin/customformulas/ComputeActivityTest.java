package norvolin.customformulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests the compute screen end to end. A group is chosen on the main screen, inputs are typed,
 * COMPUTE is pressed and the output fields are read. Settings are written to default shared
 * preferences, and variables are edited through MySQLiteHelper, before the screen is opened, so
 * each new screen reads them. Groups made through the formulas screen, ranges set through each
 * field's range dialog, and the saved CSV log all flow through these same helpers.
 */
public class ComputeActivityTest extends AppTest {

    static ComputeActivity openCompute(String group) {
        MainActivity main = launchMain();
        select(main, R.id.spinnerFormulaGroup, group);
        click(main, R.id.buttonGo);
        return follow(main, ComputeActivity.class);
    }

    /** The n-th button after the field in its row: the range button, then the calculator. */
    static View buttonBeside(EditText field, int n) {
        // Each row holds the field followed by buttons, and each button is wrapped in its own
        // ViewGroup. That is why the child n is opened before taking its first child.
        return ((ViewGroup) ((ViewGroup) field.getParent()).getChildAt(n)).getChildAt(0);
    }

    static View calculatorBeside(EditText field) {
        ViewGroup row = (ViewGroup) field.getParent();
        // The calculator button is in the last container of the field's row, however many buttons
        // come before it.
        return ((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(0);
    }

    /** Types the inputs in screen order, presses COMPUTE and returns the shown outputs. */
    static List<String> compute(ComputeActivity compute, String... inputs) {
        // Inputs are filled by index in m_ListInputControls. Passing more strings than there are
        // inputs throws, and passing fewer leaves the rest unchanged.
        for (int i = 0; i < inputs.length; i++)
            ((EditText) compute.m_ListInputControls.get(i)).setText(inputs[i]);
        ViewGroup rows = compute.findViewById(R.id.VerticalLinearLayout);
        // The COMPUTE button is found by its label as the first child of a row. Rows without
        // children are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = ((ViewGroup) rows.getChildAt(i)).getChildCount() > 0 ? ((ViewGroup) rows.getChildAt(i)).getChildAt(0) : null;
            if (child instanceof Button && ((Button) child).getText().toString().equals("COMPUTE"))
                child.performClick();
        }
        idle();
        return outputs(compute);
    }

    static List<String> outputs(ComputeActivity compute) {
        List<String> shown = new ArrayList<String>();
        for (View output : compute.m_ListOutputControls)
            shown.add(output == null ? null : ((EditText) output).getText().toString());
        return shown;
    }

    /** Makes a group "Made here" of the given formulas through the formulas screen. */
    static long makeGroup(String... formulas) {
        // A group is added from the main screen's group menu and named in the one-field dialog.
        // The formulas screen that follows then gets each formula through its own add dialog.
        MainActivity main = launchMain();
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Add");
        enter("Made here");
        FormulasActivity screen = follow(main, FormulasActivity.class);
        for (String formula : formulas) {
            click(screen, R.id.buttonAddFormula);
            enter(formula);
        }
        // The test relies on the main screen's current group being the one just made.
        return main.currentFormulaGroupID;
    }

    @Test
    public void computesTheExamples() {
        // The expected values fit rise/run × 100 for slope: 2 and 50 give 4, and later the cases 1
        // → 2, 3 → 6 and 1..3 → 12 match it too.
        assertEquals(list("1051.16"), compute(openCompute("Compound interest"), "1000", "5", "12", "1"));
        assertEquals(list("4"), compute(openCompute("Slope percentage"), "2", "50"));
        assertEquals(list("0.999723", "0.99998429", "0.99970729"), compute(openCompute("Point scale factor"), "600000", "100"));
    }

    @Test
    public void computesComparisonsFunctionsAndConstants() {
        // One user constant is stored with a comma decimal, "0,5". The expected z of 1.5 =
        // sin(π/2) + 0.5 + e − e shows it is read as 0.5.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("NofConstants", 1).putString("ConstantName1", "k").putString("ConstantValue1", "0,5").commit();
        // Only x is an input, because y, z and w are assigned by formulas. With x = 3: (3>=3)*2 =
        // 2, z = 1.5, w = (2 != 0) = 1. With x = 2.5 the comparisons give 0.
        makeGroup("y = (x>=3)*2", "z = sin(pi/2) + k + _e_ - _e_", "w = y != 0");
        ComputeActivity compute = openCompute("Made here");
        assertEquals(1, compute.m_ListInputControls.size());
        assertEquals(list("2", "1.5", "1"), compute(compute, "3"));
        assertEquals(list("0", "1.5", "0"), compute(compute, "2.5"));
    }

    @Test
    public void emptyAndInvalidInputs() {
        ComputeActivity compute = openCompute("Slope percentage");
        // By default an empty input counts as zero, and the field is rewritten to "0".
        assertEquals(list("0"), compute(compute, "", "50"));
        assertEquals("0", ((EditText) compute.m_ListInputControls.get(0)).getText().toString());

        // Text that does not parse raises a toast, and the outputs show 0.
        assertEquals(list("0"), compute(compute, "abc", "50"));
        assertEquals("\"abc\" is not a valid number!", toast());

        assertEquals(list("4"), compute(compute, "2", "50"));
        // With empty values no longer treated as zero, the compute is refused. The outputs keep
        // the previous 4 and the field stays empty.
        PreferenceManager.getDefaultSharedPreferences(compute).edit().putBoolean("TreatEmptyValuesAsZeros", false).commit();
        assertEquals(list("4"), compute(compute, "", "50"));
        assertEquals("Values must be entered for all input fields", toast());
        assertEquals("", ((EditText) compute.m_ListInputControls.get(0)).getText().toString());
    }

    @Test
    public void refusedComputeKeepsTheLogWhole() throws Exception {
        // A refused compute adds no log row. The title count of 1 and the single CSV data row show
        // this, and the inputs are logged in double form as "2.0".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("TreatEmptyValuesAsZeros", false).commit();
        ComputeActivity compute = openCompute("Slope percentage");
        compute(compute, "", "50");
        assertEquals("Values must be entered for all input fields", toast());
        compute(compute, "2", "50");
        assertEquals("Slope percentage: 1", compute.getTitle().toString());
        shadowOf(compute).clickMenuItem(R.id.action_save);
        ok();
        File csv = new File(compute.getExternalFilesDir(null), "Results/Slope_percentage.csv");
        assertEquals(list("Rise,Run,Slope percentage", "2.0,50.0,4"), Files.readAllLines(csv.toPath()));
    }

    @Test
    public void rememberedValuesComeBackAsDefaults() {
        // With remembered values on, a reopened screen fills its inputs in Java's double form:
        // "2.0" and "50.0".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("RememberPreviousValues", true).commit();
        compute(openCompute("Slope percentage"), "2", "50");
        ComputeActivity again = openCompute("Slope percentage");
        assertEquals("2.0", ((EditText) again.m_ListInputControls.get(0)).getText().toString());
        assertEquals("50.0", ((EditText) again.m_ListInputControls.get(1)).getText().toString());
    }

    @Test
    public void outputFormatsFollowThePrecision() {
        long group = makeGroup("t = s");
        MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        // The test takes the group's first variable as t, so its precision controls the single
        // output.
        Variable t = db.getAllVariablesForFormulaGroup(group, false).get(0);
        // Negative precisions pick time or angle formats, as the expected texts show. 3723.6 s is
        // 1 h 2 min 3.6 s: -1 rounds it to 01:02:04, -2 gives 62:04, and -5 and -6 keep one or two
        // decimals of seconds. 12.51° is 12° 30' 36"; -4 shows 30.600 decimal minutes. Precision 0
        // gives 3724 and precision 3 gives 3.142.
        Object[][] cases = {{-1, "3723.6", "01:02:04"}, {-2, "3723.6", "62:04"}, {-3, "12.51", "12° 30' 36.00\""},
                {-4, "12.51", "12° 30.600'"}, {-5, "3723.6", "01:02:03.6"}, {-6, "3723.6", "01:02:03.60"},
                {0, "3723.6", "3724"}, {3, "3.14159", "3.142"}};
        for (Object[] c : cases) {
            t.setPrecision((Integer) c[0]);
            db.updateVariable(t);
            // A fresh screen per case makes the updated precision take effect.
            assertEquals(list((String) c[2]), compute(openCompute("Made here"), (String) c[1]));
        }
    }

    @Test
    public void rangeSumsEachOutputColumn() {
        ComputeActivity compute = openCompute("Slope percentage");
        EditText rise = (EditText) compute.m_ListInputControls.get(0);
        // Child 1 of the row is the range button. Its dialog starts with a step of 1.0.
        buttonBeside(rise, 1).performClick();
        idle();
        assertEquals("1.0", field(R.id.editTextStep));
        type(R.id.editTextStartValue, "1");
        type(R.id.editTextEndValue, "3");
        ok();
        // The field shows the range as "start .. end" with both ends in double form.
        assertEquals("1.0 .. 3.0", rise.getText().toString());
        // Values 1, 2 and 3 give 2 + 4 + 6 = 12.0. The title counts 3 computations.
        assertEquals(list("12.0"), compute(compute, "1.0 .. 3.0", "50"));
        assertEquals("Slope percentage: 3", compute.getTitle().toString());

        calculatorBeside(rise).performClick();
        idle();
        assertEquals("You cannot use the calculator on a range", toast());

        // Cancel on the range dialog empties the field, and a plain value computes again
        // afterwards.
        buttonBeside(rise, 1).performClick();
        idle();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", rise.getText().toString());
        assertEquals(list("2"), compute(compute, "1", "50"));
    }

    /** Sets a range on the given input through its range button. */
    static void range(ComputeActivity compute, int input, String start, String end, String step) {
        buttonBeside((EditText) compute.m_ListInputControls.get(input), 1).performClick();
        idle();
        type(R.id.editTextStartValue, start);
        type(R.id.editTextEndValue, end);
        type(R.id.editTextStep, step);
        ok();
    }

    @Test
    public void rangeReachesItsEndAndSumsFormattedOutputs() {
        ComputeActivity compute = openCompute("Slope percentage");
        // 0 to 0.3 in steps of 0.1 must run four times, at 0, 0.1, 0.2 and 0.3, so the end value
        // is included.
        range(compute, 0, "0", "0.3", "0.1");
        compute(compute, "0.0 .. 0.3", "50");
        assertEquals("Slope percentage: 4", compute.getTitle().toString());
        compute = openCompute("Slope percentage");
        range(compute, 1, "0", "2", "1");
        // The expected 300.0 equals 200 + 100 from runs 1 and 2, so the step with run 0 adds
        // nothing to the sum.
        assertEquals(list("300.0"), compute(compute, "2", "0.0 .. 2.0"));

        long group = makeGroup("t = s");
        MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        Variable t = db.getAllVariablesForFormulaGroup(group, false).get(0);
        t.setPrecision(-1);
        db.updateVariable(t);
        compute = openCompute("Made here");
        // With time format -1, values 3600, 3630 and 3660 are summed to 10890.0.
        range(compute, 0, "3600", "3660", "30");
        assertEquals(list("10890.0"), compute(compute, "3600.0 .. 3660.0"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void commaLocaleRangesAndDefaults() throws Exception {
        ComputeActivity compute = openCompute("Slope percentage");
        range(compute, 0, "1", "3", "1");
        assertEquals(list("200.0"), compute(compute, "1.0 .. 3.0", "3"));
        shadowOf(compute).clickMenuItem(R.id.action_save);
        ok();
        File csv = new File(compute.getExternalFilesDir(null), "Results/Slope_percentage.csv");
        assertEquals("1.0,3.0,33.33", Files.readAllLines(csv.toPath()).get(1));

        PreferenceManager.getDefaultSharedPreferences(compute).edit().putBoolean("RemoveThousandsSeparators", true).commit();
        MySQLiteHelper db = new MySQLiteHelper(compute);
        Variable rise = db.getVariable(compute.m_ListInputVariableIDs.get(0));
        rise.setHasDefault(true);
        // A default of 2.5 fills the rise field on the next opening. Computing with that text and
        // run 50 gives 5.
        rise.setDefaultValue(2.5);
        db.updateVariable(rise);
        compute = openCompute("Slope percentage");
        assertEquals(list("5"), compute(compute, ((EditText) compute.m_ListInputControls.get(0)).getText().toString(), "50"));
    }

    @Test
    public void angleAndTimeOutputsFeedLaterFormulas() {
        long group = makeGroup("t = s", "u = t*2");
        MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        Variable t = db.getAllVariablesForFormulaGroup(group, false).get(0);
        // A later formula uses the numeric value of t, not its formatted text: -0.5 in both angle
        // formats doubles to -1, and 3723.6 in time format doubles to 7447.2.
        Object[][] cases = {{-3, "-0.5", "-1"}, {-4, "-0.5", "-1"}, {-5, "3723.6", "7447.2"}};
        for (Object[] c : cases) {
            t.setPrecision((Integer) c[0]);
            db.updateVariable(t);
            assertEquals((String) c[2], compute(openCompute("Made here"), (String) c[1]).get(1));
        }
    }

    @Test
    public void rangeRefusals() {
        ComputeActivity compute = openCompute("Slope percentage");
        EditText rise = (EditText) compute.m_ListInputControls.get(0);
        // Each case pairs start, end and step with the toast it must raise.
        String[][] ranges = {{"1", "3", "0", "The step value must be greater than zero"},
                {"5", "3", "1", "The start value cannot be greater than the end value"}};
        for (String[] range : ranges) {
            buttonBeside(rise, 1).performClick();
            idle();
            type(R.id.editTextStartValue, range[0]);
            type(R.id.editTextEndValue, range[1]);
            type(R.id.editTextStep, range[2]);
            ok();
            assertEquals(range[3], toast());
            // After a refused range, m_iterationVariableID stays at -1.
            assertEquals(-1, compute.m_iterationVariableID);
        }
    }

    @Test
    public void saveResultsWritesTheLogAsCsv() throws Exception {
        ComputeActivity compute = openCompute("Slope percentage");
        compute(compute, "2", "50");
        compute(compute, "1", "50");
        shadowOf(compute).clickMenuItem(R.id.action_save);
        // The suggested file name is the group name with the space replaced, plus ".csv".
        assertEquals("Slope_percentage.csv", field(R.id.editTextName));
        ok();
        File csv = new File(compute.getExternalFilesDir(null), "Results/Slope_percentage.csv");
        assertEquals(list("Rise,Run,Slope percentage", "2.0,50.0,4", "1.0,50.0,2"), Files.readAllLines(csv.toPath()));

        // Clearing the log drops the count from the title, so the next save holds only later rows.
        shadowOf(compute).clickMenuItem(R.id.action_clear);
        assertEquals("Slope percentage", compute.getTitle().toString());
        compute(compute, "3", "50");
        shadowOf(compute).clickMenuItem(R.id.action_save_and_open);
        ok();
        // The name is confirmed first. Because the file exists, a replace question follows and
        // needs its own OK.
        assertEquals("Slope_percentage.csv already exists. Do you want to replace it ?", message());
        ok();
        assertEquals(list("Rise,Run,Slope percentage", "3.0,50.0,6"), Files.readAllLines(csv.toPath()));
        // The file is opened through an ACTION_VIEW intent typed text/csv, with a content URI from
        // the app's provider authority.
        Intent view = nextStarted(compute);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/csv", view.getType());
        assertEquals("norvolin.customformulas.provider", view.getData().getAuthority());

        // With activity checking on, Robolectric makes starting an activity that nothing handles
        // fail. The app then shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(compute).clickMenuItem(R.id.action_save_and_open);
        ok();
        ok();
        assertEquals("No app can open Slope_percentage.csv", toast());
    }

    @Test
    public void computeMenuOpensTheCalculator() {
        ComputeActivity compute = openCompute("Slope percentage");
        shadowOf(compute).clickMenuItem(R.id.action_calc);
        assertEquals("0", field(R.id.editDisplay));
    }

    @Test
    public void descriptionShowsAboveTheInputs() {
        MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        launchMain();
        // launchMain comes first. The test relies on the first group of category 1 being the one
        // opened as Slope percentage.
        FormulaGroup group = db.getAllFormulaGroupsForCategory(1, false).get(0);
        group.setDescription("Grade of a road");
        db.updateFormulaGroup(group);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ShowDescriptionOnComputePage", true).commit();
        ComputeActivity compute = openCompute("Slope percentage");
        assertEquals("Grade of a road", rows(compute).get(0));
        assertEquals("Rise", rows(compute).get(1));
        // Compound interest has no description, so its first row is an input label.
        assertTrue(rows(openCompute("Compound interest")).get(0).startsWith("Principle"));
    }
}
