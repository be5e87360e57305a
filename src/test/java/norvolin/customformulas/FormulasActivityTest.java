/*
 * Drives the formula and variable editing screens over the seeded example groups through their
 * dialogs, and checks both the visible list rows and what MySQLiteHelper stores afterwards. Each
 * test starts with openFormulas, which launches the main screen, selects a formula group by name,
 * records its id and opens FormulasActivity from the group menu. The db and group fields set there
 * are what variables and formula query, so those helpers only work after openFormulas has run.
 * openVariables goes one level deeper, from a formula row to the input or output
 * VariablesActivity. The tests rely on the example groups' existing formulas and variables, such
 * as spc = rise / run * 100.
 */
package norvolin.customformulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class FormulasActivityTest extends AppTest {

    /**
     * Database helper built on the launched main screen; null until openFormulas runs.
     */
    MySQLiteHelper db;
    /**
     * Id of the formula group chosen in openFormulas; every database query in these tests is
     * scoped to it.
     */
    long group;

    FormulasActivity openFormulas(String name) {
        MainActivity main = launchMain();
        db = new MySQLiteHelper(main);
        select(main, R.id.spinnerFormulaGroup, name);
        // Read only after select, so the id belongs to the group just chosen rather than the one
        // shown at launch.
        group = main.currentFormulaGroupID;
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Edit formulas");
        return follow(main, FormulasActivity.class);
    }

    /**
     * Names of the group's input (true) or output (false) variables, in the order the database
     * returns them; several tests compare this order directly, so it reflects the stored variable
     * order.
     */
    List<String> variables(boolean input) {
        List<String> names = new ArrayList<String>();
        for (Variable v : db.getAllVariablesForFormulaGroup(group, input))
            names.add(v.getName());
        return names;
    }

    /**
     * Returns the first formula of the group whose output name matches; when none does, the test
     * fails with that name as the message.
     */
    Formula formula(String output) {
        for (Formula f : db.getAllFormulasForFormulaGroup(group))
            if (f.getOutputName().equals(output))
                return f;
        throw new AssertionError(output);
    }

    /**
     * Clicks a formula row, waits, then picks a menu entry such as "Input variables" or "Output
     * variables" and returns the variables screen that was started.
     */
    VariablesActivity openVariables(FormulasActivity screen, String row, String kind) {
        row(screen, row).performClick();
        idle();
        chooseItem(kind);
        return follow(screen, VariablesActivity.class);
    }

    @Test
    public void addFormula() {
        FormulasActivity screen = openFormulas("Slope percentage");
        click(screen, R.id.buttonAddFormula);
        enter("X = 2*Y");
        // Entering "X = 2*Y" makes X the new formula's only output and Y its only input; the
        // formula gets order 2 after spc, and the group's inputs grow from 2 (rise, run) to 3.
        assertEquals(list("spc = rise / run * 100", "X = 2*Y"), rows(screen));
        Formula added = formula("X");
        assertEquals("2*Y", added.getExpression());
        assertEquals(2, added.getOrder());
        assertEquals(3, variables(true).size());
        assertEquals(list("Y"), names(db.getAllVariablesForFormula(added.getFormulaID(), true)));
        assertEquals(list("X"), names(db.getAllVariablesForFormula(added.getFormulaID(), false)));
    }

    /**
     * Maps variables to their names, keeping list order.
     */
    static List<String> names(List<Variable> vars) {
        List<String> names = new ArrayList<String>();
        for (Variable v : vars)
            names.add(v.getName());
        return names;
    }

    @Test
    public void addFormulaRules() {
        // Stores one user constant g before launch, as a count plus numbered name and value keys,
        // so the new formula can refer to it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("NofConstants", 1).putString("ConstantName1", "g").putString("ConstantValue1", "9.81").commit();
        FormulasActivity screen = openFormulas("Slope percentage");
        click(screen, R.id.buttonAddFormula);
        enter("h = g * rise * rise + spc");
        Formula added = formula("h");
        // g is a constant; rise and spc are already variables of the group.
        assertTrue(db.getAllVariablesForFormula(added.getFormulaID(), true).isEmpty());

        click(screen, R.id.buttonAddFormula);
        // "(rise + 1" has an opening bracket with no closing one, so the add dialog reports
        // mismatched brackets.
        enter("q = (rise + 1");
        assertEquals("The brackets do not match in your expression!", message());
    }

    @Test
    public void editExpression() {
        FormulasActivity screen = openFormulas("Slope percentage");
        row(screen, "spc = rise / run * 100").performClick();
        idle();
        chooseItem("Edit expression");
        // The edit dialog is prefilled with the whole "output = expression" text, not just the
        // expression.
        assertEquals("spc = rise / run * 100", field(R.id.editTextName));
        enter("grade = rise / length * 100");
        assertEquals(list("grade = rise / length * 100"), rows(screen));
        // Changing the left side replaces spc as the only output; containsAll shows the new input
        // length joins rise and run.
        assertEquals(list("grade"), variables(false));
        assertTrue(variables(true).containsAll(list("rise", "run", "length")));
    }

    @Test
    public void deleteFormula() {
        FormulasActivity screen = openFormulas("Point scale factor");
        // Id saved before deletion so its variable links can be checked once the formula is gone.
        long hf = formula("HF").getFormulaID();
        row(screen, "HF = 1-(H*0.1571*10^(-6))").performClick();
        idle();
        chooseItem("Delete");
        assertEquals("Are you sure you want to delete \"HF = 1-(H*0.1571*10^(-6))\" ?", message());
        ok();
        // The other two formulas stay in their order, even though CSF still refers to HF.
        assertEquals(list("PSF = 1.23 * (X-500000)^2 * 10^(-14)+0.9996", "CSF = PSF * HF"), rows(screen));
        assertTrue(db.getAllVariablesForFormulaGroupInOut(group).size() == 3);
        assertTrue(db.getAllVariablesForFormula(hf, true).isEmpty());
    }

    @Test
    public void listVariablesOfEachKind() {
        FormulasActivity screen = openFormulas("Slope percentage");
        VariablesActivity inputs = openVariables(screen, "spc = rise / run * 100", "Input variables");
        assertEquals("Input variables", inputs.getTitle().toString());
        assertEquals(list("rise: Rise", "run: Run"), rows(inputs));
        VariablesActivity outputs = openVariables(screen, "spc = rise / run * 100", "Output variables");
        assertEquals("Output variables", outputs.getTitle().toString());
        assertEquals(list("spc: Slope percentage"), rows(outputs));
    }

    @Test
    public void editAndDeleteVariables() {
        FormulasActivity screen = openFormulas("Slope percentage");
        VariablesActivity inputs = openVariables(screen, "spc = rise / run * 100", "Input variables");
        row(inputs, "rise: Rise").performClick();
        idle();
        // A variable without a default shows an empty default field, and rise shows its stored
        // order 1.
        assertEquals("Rise", field(R.id.editDescription));
        assertEquals("", field(R.id.editDefaultValue));
        assertEquals("1", field(R.id.editOrder));
        type(R.id.editDescription, "Height gained");
        type(R.id.editDefaultValue, "2.5");
        type(R.id.editOrder, "5");
        ok();
        // Index 1 is rise because the order just saved as 5 sorts it after run, as the row order
        // below also shows.
        Variable rise = db.getAllVariablesForFormulaGroup(group, true).get(1);
        assertEquals("Height gained", rise.getDescription());
        assertTrue(rise.getHasDefault());
        assertEquals(2.5, rise.getDefaultValue(), 0);
        assertEquals(5, rise.getOrder());
        assertEquals(list("run: Run", "rise: Height gained"), rows(inputs));

        row(inputs, "rise: Height gained").performClick();
        idle();
        assertEquals("2.5", field(R.id.editDefaultValue));
        // Both fields get invalid text: the order error is the latest toast while the
        // default-value error was shown before it, and the stored order stays 5.
        type(R.id.editDefaultValue, "lots");
        type(R.id.editOrder, "first");
        ok();
        assertEquals("Order must be an integer", toast());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Invalid default value"));
        assertEquals(5, db.getAllVariablesForFormulaGroup(group, true).get(1).getOrder());

        VariablesActivity outputs = openVariables(screen, "spc = rise / run * 100", "Output variables");
        row(outputs, "spc: Slope percentage").performClick();
        idle();
        assertEquals("2", field(R.id.editPrecision));
        ((Spinner) dialog().findViewById(R.id.spinnerType)).setSelection(3);
        assertEquals("Degrees in DMS", ((Spinner) dialog().findViewById(R.id.spinnerType)).getSelectedItem().toString());
        ok();
        assertEquals(-3, db.getAllVariablesForFormulaGroup(group, false).get(0).getPrecision());

        row(inputs, "run: Run").performClick();
        idle();
        // The neutral button of a variable's dialog starts deletion, which a second dialog
        // confirms.
        press(android.app.AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Are you sure you want to delete \"run\" ?", message());
        ok();
        assertEquals(list("rise: Height gained"), rows(inputs));
        assertEquals(list("rise"), variables(true));
    }

    @Test
    public void moveVariablesUpAndDown() {
        FormulasActivity screen = openFormulas("Compound interest");
        VariablesActivity inputs = openVariables(screen, "A = P * (1+(r/100)/n)^(n*t)", "Input variables");
        // A long click opens the move menu; moving n up from third place gives P, n, r, t, and
        // moving P down then swaps it with n.
        row(inputs, "n: Number of times compounding per year").performLongClick();
        idle();
        chooseItem("Move up");
        assertEquals(list("P", "n", "r", "t"), variables(true));
        row(inputs, "P: Principle ($)").performLongClick();
        idle();
        chooseItem("Move down");
        assertEquals(list("n", "P", "r", "t"), variables(true));
        assertEquals(list("n: Number of times compounding per year", "P: Principle ($)", "r: Annual interest rate (%)", "t: Number of years"),
                rows(inputs));
    }

    @Test
    public void addVariable() {
        FormulasActivity screen = openFormulas("Compound interest");
        VariablesActivity inputs = openVariables(screen, "A = P * (1+(r/100)/n)^(n*t)", "Input variables");
        // A new input is appended after the four existing inputs, so its row is at index 4 and fee
        // comes last in stored order.
        click(inputs, R.id.buttonAddVariable);
        type(R.id.editTextName, "fee");
        type(R.id.editTextDescription, "Fee ($)");
        ok();
        assertEquals("fee: Fee ($)", rows(inputs).get(4));
        assertEquals(list("P", "r", "n", "t", "fee"), variables(true));

        VariablesActivity outputs = openVariables(screen, "A = P * (1+(r/100)/n)^(n*t)", "Output variables");
        click(outputs, R.id.buttonAddVariable);
        type(R.id.editTextName, "I");
        type(R.id.editTextDescription, "Interest");
        ok();
        assertEquals(list("A", "I"), variables(false));
    }
}
