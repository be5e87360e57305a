/*
 * Exercises MainActivity's category and formula group menus, its options menu, and its file and
 * database actions against the seeded example data, checking spinners, list rows, dialogs, toasts,
 * started intents and stored rows. selected and categoryNames read back what the screen and
 * database hold, while describe turns a group into comparable text lines so that a cloned or
 * exported-and-reimported group can be compared with its source line by line. Several tests count
 * shown dialogs before and after an action to see how many file name prompts it opens.
 */
package norvolin.customformulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTest {

    /**
     * Text of the spinner's selected item; throws a NullPointerException when nothing is selected,
     * as with an empty spinner.
     */
    static String selected(MainActivity main, int spinnerId) {
        return ((Spinner) main.findViewById(spinnerId)).getSelectedItem().toString();
    }

    /**
     * Names of all categories in the order the database returns them.
     */
    static List<String> categoryNames(MySQLiteHelper db) {
        List<String> names = new ArrayList<String>();
        for (Category category : db.getAllCategories(false))
            names.add(category.getName());
        return names;
    }

    /** Each formula as "output = expression" followed by its variables, for comparing groups. */
    static List<String> describe(MySQLiteHelper db, long groupID) {
        List<String> lines = new ArrayList<String>();
        for (Formula formula : db.getAllFormulasForFormulaGroup(groupID)) {
            // The order is appended after "#", so two groups differing only in formula order still
            // compare unequal.
            lines.add(formula.getOutputName() + " = " + formula.getExpression() + " #" + formula.getOrder());
            // Inputs are listed before outputs for each formula, and ids are left out so a copy
            // stored under new ids still compares equal to its source.
            for (boolean input : new boolean[] {true, false})
                for (Variable v : db.getAllVariablesForFormula(formula.getFormulaID(), input))
                    lines.add(v.getName() + ";" + v.getDescription() + ";" + v.getIsInput() + ";" + v.getOrder() + ";" + v.getPrecision());
        }
        return lines;
    }

    @Test
    public void categoriesAddRenameExportAndDelete() {
        MainActivity main = launchMain();
        MySQLiteHelper db = new MySQLiteHelper(main);
        // Examples is the category selected at launch; its groups are saved now so their rows can
        // be checked after the category is deleted.
        long examplesID = main.currentCategoryID;
        List<FormulaGroup> examples = db.getAllFormulaGroupsForCategory(examplesID, false);

        click(main, R.id.buttonEditCategories);
        chooseItem("Add");
        enter("Physics");
        assertEquals("Physics", selected(main, R.id.spinnerCategory));
        assertEquals(list("Examples", "Physics"), categoryNames(db));
        // A new category has no groups, so the group spinner is empty.
        assertEquals(0, ((Spinner) main.findViewById(R.id.spinnerFormulaGroup)).getCount());

        click(main, R.id.buttonEditCategories);
        chooseItem("Rename");
        assertEquals("Physics", field(R.id.editTextName));
        enter("Mechanics");
        assertEquals(list("Examples", "Mechanics"), categoryNames(db));
        assertEquals(list("Examples", "Mechanics"), spinnerItems(main, R.id.spinnerCategory));

        // Export opens one file name dialog per group of the current category.
        select(main, R.id.spinnerCategory, "Examples");
        // Examples holds four groups, so Export should show four more dialogs; the one on top
        // proposes the group name with spaces turned into underscores plus ".cf".
        int shown = ShadowDialog.getShownDialogs().size();
        click(main, R.id.buttonEditCategories);
        chooseItem("Export");
        assertEquals(shown + 4, ShadowDialog.getShownDialogs().size());
        assertEquals("Point_scale_factor.cf", field(R.id.editTextName));

        click(main, R.id.buttonEditCategories);
        chooseItem("Delete");
        assertEquals("Are you sure you want to delete \"Examples\" and all its formulas ?", message());
        ok();
        assertEquals(list("Mechanics"), categoryNames(db));
        // Once the selected category is deleted, the spinner moves to the only one left.
        assertEquals("Mechanics", selected(main, R.id.spinnerCategory));
        // Deleting a category removes each of its groups together with their formulas and
        // variables.
        for (FormulaGroup group : examples) {
            assertEquals(null, db.getFormulaGroup(group.getFormulaGroupID()));
            assertTrue(db.getAllFormulasForFormulaGroup(group.getFormulaGroupID()).isEmpty());
            assertTrue(db.getAllVariablesForFormulaGroupInOut(group.getFormulaGroupID()).isEmpty());
        }
    }

    @Test
    public void groupAddRenameDescriptionEditAndDelete() {
        MainActivity main = launchMain();
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Add");
        enter("Areas");
        assertEquals("Areas", selected(main, R.id.spinnerFormulaGroup));
        // A newly added group is selected and opens straight into its formula editor, titled
        // "Edit: " plus its name.
        assertEquals("Edit: Areas", follow(main, FormulasActivity.class).getTitle().toString());

        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Rename");
        assertEquals("Areas", field(R.id.editTextName));
        enter("Shapes");
        assertEquals("Shapes", selected(main, R.id.spinnerFormulaGroup));

        select(main, R.id.spinnerFormulaGroup, "Slope percentage");
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Edit description");
        type(R.id.editTextDescription, "Grade of a road");
        ok();
        // The group description appears as the first row of the main list, above the formulas.
        assertEquals(list("Grade of a road", "spc = rise / run * 100"), rows(main));

        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Edit formulas");
        assertEquals("Edit: Slope percentage", follow(main, FormulasActivity.class).getTitle().toString());

        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Import multiple");
        assertEquals(FileListActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Download from web");
        assertEquals(DownloadActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Delete");
        assertEquals("Are you sure you want to delete \"Slope percentage\" ?", message());
        ok();
        // After the selected group is deleted the spinner falls back to the first remaining group;
        // Shapes, added earlier, comes last.
        assertEquals(list("Compound interest", "Point scale factor", "Shapes"), spinnerItems(main, R.id.spinnerFormulaGroup));
        assertEquals("Compound interest", selected(main, R.id.spinnerFormulaGroup));
    }

    @Test
    public void downloadNeedsANetwork() {
        MainActivity main = launchMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Download from web shows a toast and starts no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Download from web");
        assertEquals("No network connection available", toast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void exportThenImportGivesTheSameGroup() throws Exception {
        MainActivity main = launchMain();
        MySQLiteHelper db = new MySQLiteHelper(main);
        select(main, R.id.spinnerFormulaGroup, "Point scale factor");
        long original = main.currentFormulaGroupID;

        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Export");
        assertEquals("Point_scale_factor.cf", field(R.id.editTextName));
        enter("psf");
        assertEquals("psf.cf written.", toast());
        // Exports go to the app's external files directory, and a name typed without an extension
        // gets ".cf" appended.
        File file = new File(main.getExternalFilesDir(null), "psf.cf");
        List<String> lines = Files.readAllLines(file.toPath());
        // Format: a GROUP line with name and description, a tab-indented FORMULA line holding
        // output=expression, and double-tabbed INPUT or OUTPUT lines with name, description, order
        // and precision.
        assertEquals("GROUP;Point scale factor;", lines.get(0));
        assertEquals("\tFORMULA;;1;PSF=1.23 * (X-500000)^2 * 10^(-14)+0.9996", lines.get(1));
        assertEquals("\t\tINPUT;X;Easting;1;8", lines.get(2));

        // A second export to the same name is written only after "Yes".
        file.delete();
        Files.write(file.toPath(), "old".getBytes());
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Export");
        // Typing the name with ".cf" finds the placeholder file and asks before replacing;
        // answering No leaves its "old" content as it was.
        enter("psf.cf");
        assertEquals("psf.cf already exists. Do you want to replace it ?", message());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(list("old"), Files.readAllLines(file.toPath()));
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Export");
        enter("psf");
        // This time the confirmation is accepted, and the file again holds exactly the lines of
        // the first export.
        ok();
        assertEquals(lines, Files.readAllLines(file.toPath()));

        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Import");
        chooseItem("psf.cf");
        // Importing adds a new group instead of merging: a second "Point scale factor" is appended
        // at position 3, selected, placed in the current category, and describes the same as its
        // source.
        assertNotEquals(original, main.currentFormulaGroupID);
        assertEquals(list("Slope percentage", "Compound interest", "Point scale factor", "Point scale factor"),
                spinnerItems(main, R.id.spinnerFormulaGroup));
        assertEquals(3, ((Spinner) main.findViewById(R.id.spinnerFormulaGroup)).getSelectedItemPosition());
        assertEquals(describe(db, original), describe(db, main.currentFormulaGroupID));
        assertEquals(main.currentCategoryID, db.getFormulaGroup(main.currentFormulaGroupID).getCategoryID());
    }

    @Test
    public void importWithNoFilesSaysSo() {
        MainActivity main = launchMain();
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Import");
        // With no files in the export directory, Import shows a toast naming that directory
        // instead of a list.
        assertEquals("There are no files in " + main.getExternalFilesDir(null).getPath(), toast());
    }

    @Test
    public void cloneCopiesFormulasAndVariables() {
        MainActivity main = launchMain();
        MySQLiteHelper db = new MySQLiteHelper(main);
        select(main, R.id.spinnerFormulaGroup, "Point scale factor");
        long original = main.currentFormulaGroupID;
        click(main, R.id.buttonEditFormulaGroups);
        // Clone proposes the group name plus " cloned"; describe gives eight lines for this group,
        // so the equality below compares real content, not two empty lists.
        chooseItem("Clone");
        assertEquals("Point scale factor cloned", field(R.id.editTextName));
        ok();
        assertEquals("Point scale factor cloned", selected(main, R.id.spinnerFormulaGroup));
        assertNotEquals(original, main.currentFormulaGroupID);
        assertEquals(8, describe(db, original).size());
        assertEquals(describe(db, original), describe(db, main.currentFormulaGroupID));
    }

    @Test
    public void emailSharesTheExportedFile() {
        MainActivity main = launchMain();
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Email");
        // Email wraps an ACTION_SEND in a chooser; its attachment is a content URI from the app's
        // file provider for emailed.cf, which also exists in the external files directory.
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Formula group: Slope percentage", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("norvolin.customformulas.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/emailed.cf"));
        assertTrue(new File(main.getExternalFilesDir(null), "emailed.cf").exists());
    }

    @Test
    public void clearDefaultValuesClearsTheInputs() {
        MainActivity main = launchMain();
        MySQLiteHelper db = new MySQLiteHelper(main);
        select(main, R.id.spinnerFormulaGroup, "Compound interest");
        // Every input gets a default first, so the clear action has something to remove.
        for (Variable v : db.getAllVariablesForFormulaGroup(main.currentFormulaGroupID, true)) {
            v.setHasDefault(true);
            v.setDefaultValue(3);
            db.updateVariable(v);
        }
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Clear default values");
        List<Variable> inputs = db.getAllVariablesForFormulaGroup(main.currentFormulaGroupID, true);
        assertEquals(4, inputs.size());
        for (Variable v : inputs)
            assertFalse(v.getHasDefault());
    }

    @Test
    public void goOpensComputeOnlyWithAGroup() {
        MainActivity main = launchMain();
        select(main, R.id.spinnerFormulaGroup, "Compound interest");
        click(main, R.id.buttonGo);
        assertEquals("Compound interest", follow(main, ComputeActivity.class).getTitle().toString());

        // A new empty category leaves no group selected, so Go and Email refuse with toasts and
        // start nothing.
        click(main, R.id.buttonEditCategories);
        chooseItem("Add");
        enter("Empty");
        click(main, R.id.buttonGo);
        assertEquals("No formula group selected", toast());
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Email");
        assertEquals("Invalid formula group", toast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void menuItemsOpenTheirScreensAndPages() {
        MainActivity main = launchMain();
        click(main, R.id.buttonMenu);
        // Each menu item id paired with the activity class it should start.
        Object[][] screens = {
                {R.id.action_edit_constants, EditConstantsActivity.class},
                {R.id.action_linear_solver, LinearSolverActivity.class},
                {R.id.action_prefs, PrefsActivity.class},
                {R.id.action_expression_help, ExpressionHelpActivity.class}};
        for (Object[] screen : screens) {
            shadowOf(main).clickMenuItem((Integer) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(), nextStarted(main).getComponent().getClassName());
        }
        // Help and forum items open web pages through ACTION_VIEW intents instead of app screens.
        shadowOf(main).clickMenuItem(R.id.action_help);
        Intent help = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://www.devsite.example/CustomFormulasHelp", help.getDataString());
        shadowOf(main).clickMenuItem(R.id.action_forum);
        assertEquals("https://groups.google.com/forum/#!forum/custom-formulas", nextStarted(main).getDataString());

        // About shows the app name as its title and a message that begins with the version line.
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertEquals("Custom Formulas", shadowOf(dialog()).getTitle().toString());
        assertTrue(message().startsWith("Version 9.1\n"));

        // Export all confirms, then opens one file name dialog per group.
        shadowOf(main).clickMenuItem(R.id.action_export_all);
        int shown = ShadowDialog.getShownDialogs().size();
        ok();
        assertEquals(shown + 3, ShadowDialog.getShownDialogs().size());
        assertEquals("Enter file name", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void deleteAllEmptiesEverything() {
        MainActivity main = launchMain();
        // A nonzero constant count that delete-all must reset to 0.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("NofConstants", 2).commit();
        shadowOf(main).clickMenuItem(R.id.action_delete_all);
        assertEquals("Are you sure you want to delete all categories, formulas, and constants ?", message());
        ok();
        MySQLiteHelper db = new MySQLiteHelper(main);
        assertTrue(db.getAllCategories(false).isEmpty());
        assertTrue(db.getAllFormulasForFormulaGroup(1).isEmpty());
        assertEquals(0, ((Spinner) main.findViewById(R.id.spinnerCategory)).getCount());
        assertEquals(0, ((Spinner) main.findViewById(R.id.spinnerFormulaGroup)).getCount());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getInt("NofConstants", -1));
        assertTrue(rows(main).isEmpty());
    }

    @Test
    public void copyThenRestoreDatabase() {
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // The About dialog's neutral button opens the database copy choice: OK copies the database
        // to external storage, while a second neutral press starts a restore that warns first.
        press(AlertDialog.BUTTON_NEUTRAL);
        ok();
        File copy = new File(main.getExternalFilesDir(null), "Databases/FormulaDB");
        assertEquals("Database copied to " + copy, toast());

        MySQLiteHelper db = new MySQLiteHelper(main);
        // Category added after the copy; restoring from the copy removes it again.
        db.addCategory(new Category("Added after the copy"));
        assertEquals(list("Examples", "Added after the copy"), categoryNames(db));

        shadowOf(main).clickMenuItem(R.id.action_about);
        press(AlertDialog.BUTTON_NEUTRAL);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(message().startsWith("WARNING: This action will overwrite"));
        ok();
        assertEquals("Database copied to " + main.getDatabasePath(MySQLiteHelper.DATABASE_NAME), toast());
        assertEquals(list("Examples"), categoryNames(new MySQLiteHelper(main)));
    }

    @Test
    public void openingAFormulaFileImportsIt() throws Exception {
        launchMain();
        File file = File.createTempFile("areas", ".cf");
        FileWriter writer = new FileWriter(file);
        // One formula A=w*h with two inputs and one output, each line giving name, description,
        // order and precision.
        writer.write("GROUP;Areas;Plane shapes\n\tFORMULA;;1;A=w*h\n\t\tINPUT;w;Width;1;2\n\t\tINPUT;h;Height;2;2\n\t\tOUTPUT;A;Area;1;2\n");
        writer.close();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Opening the file through an ACTION_VIEW intent asks before importing into the current
        // category.
        assertEquals("Import the selected file into the current category ?", message());
        ok();
        assertEquals("Areas", selected(main, R.id.spinnerFormulaGroup));
        assertEquals(list("Plane shapes", "A = w*h"), rows(main));
        assertEquals(list("A = w*h #1", "w;Width;true;1;2", "h;Height;true;2;2", "A;Area;false;1;2"),
                describe(new MySQLiteHelper(main), main.currentFormulaGroupID));
    }

    @Test
    public void storageNoticeShowsOnTheSecondLaunchOnly() {
        launchMain();
        // Dialogs are counted after the first launch: the second launch adds exactly one, the
        // storage notice titled "Important!", and a third launch adds none.
        int shown = ShadowDialog.getShownDialogs().size();
        launchMain();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Important!", shadowOf(dialog()).getTitle().toString());
        launchMain();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }
}
