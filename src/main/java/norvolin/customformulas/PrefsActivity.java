/*
 * Shows a settings screen whose checkboxes mirror boolean flags kept in the app's default
 * SharedPreferences. onCreate reads each key with its own fallback and ticks the matching box.
 * Each click handler reads its box's current state and writes it back under the same key. The key
 * strings and fallbacks are the only link between the read and write sides, so a key must be
 * spelled identically in both places. Otherwise the stored value is ignored, or a new, unread key
 * is written.
 */
package norvolin.customformulas;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

/**
 * Holds no fields. Every value lives in the preferences file, so each handler fetches the
 * preferences afresh rather than sharing an editor or cached state.
 */
public class PrefsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below; otherwise those lookups
        // return null and the setChecked calls throw.
        setContentView(R.layout.activity_prefs);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // The second argument is used only while the key has never been written. For example, on a
        // fresh install "DarkMode" is absent, so the box starts unchecked. After the first click
        // stores a value, that stored value wins.
        boolean darkMode = settings.getBoolean("DarkMode", false);
        CheckBox checkBoxDarkMode = (CheckBox) findViewById(R.id.checkBoxDarkMode);
        checkBoxDarkMode.setChecked(darkMode);

        boolean sortCategories = settings.getBoolean("SortCategories", false);
        CheckBox checkBoxSortCategories = (CheckBox) findViewById(R.id.checkBoxSortCategories);
        checkBoxSortCategories.setChecked(sortCategories);

        boolean sortFormulaGroups = settings.getBoolean("SortFormulaGroups", false);
        CheckBox checkBoxSortFormulaGroups = (CheckBox) findViewById(R.id.checkBoxSortFormulaGroups);
        checkBoxSortFormulaGroups.setChecked(sortFormulaGroups);

        // This fallback is true, unlike the three above. Haptic feedback therefore reads as on
        // until the user unchecks it once.
        boolean useHapticFeedback = settings.getBoolean("UseHapticFeedback", true);
        CheckBox checkBoxUseHapticFeedback = (CheckBox) findViewById(R.id.checkBoxUseHapticFeedback);
        checkBoxUseHapticFeedback.setChecked(useHapticFeedback);

        boolean allowScientific = settings.getBoolean("AllowScientificNotation", false);
        CheckBox checkBoxAllowScientific = (CheckBox) findViewById(R.id.checkBoxAllowScientific);
        checkBoxAllowScientific.setChecked(allowScientific);

        boolean forceDot = settings.getBoolean("ForceDot", false);
        CheckBox checkBoxForceDot = (CheckBox) findViewById(R.id.checkBoxForceDot);
        checkBoxForceDot.setChecked(forceDot);

        boolean removeThousandsSeparators = settings.getBoolean("RemoveThousandsSeparators", false);
        CheckBox checkBoxRemoveThousandsSeparators = (CheckBox) findViewById(R.id.checkBoxRemoveThousandsSeparators);
        checkBoxRemoveThousandsSeparators.setChecked(removeThousandsSeparators);

        // The keys read with a true fallback are "UseHapticFeedback", "ShowCalcForAllVars",
        // "ShowRangeButtonForAllVars", "FocusOnFirstInput", "TreatEmptyValuesAsZeros",
        // "ShowDescriptionOnMainPage" and "ShowFormulasOnMainPage". All other keys fall back to
        // false.
        boolean showCalcForAllVars = settings.getBoolean("ShowCalcForAllVars", true);
        CheckBox checkBoxShowCalcForAllVars = (CheckBox) findViewById(R.id.checkBoxShowCalcForAllVars);
        checkBoxShowCalcForAllVars.setChecked(showCalcForAllVars);

        // The key is the singular "ShowRangeButtonForAllVars" while the view id is plural. The
        // handler writes the same singular key, so both sides agree.
        boolean showRangeButtonForAllVars = settings.getBoolean("ShowRangeButtonForAllVars", true);
        CheckBox checkBoxShowRangeButtonsForAllVars = (CheckBox) findViewById(R.id.checkBoxShowRangeButtonsForAllVars);
        checkBoxShowRangeButtonsForAllVars.setChecked(showRangeButtonForAllVars);

        boolean rememberPreviousValues = settings.getBoolean("RememberPreviousValues", false);
        CheckBox checkBoxRememberPreviousValues = (CheckBox) findViewById(R.id.checkBoxRememberPreviousValues);
        checkBoxRememberPreviousValues.setChecked(rememberPreviousValues);

        boolean focusOnFirstInput = settings.getBoolean("FocusOnFirstInput", true);
        CheckBox checkBoxFocusOnFirstInput = (CheckBox) findViewById(R.id.checkBoxFocusOnFirstInput);
        checkBoxFocusOnFirstInput.setChecked(focusOnFirstInput);

        boolean selectAllOnFocus = settings.getBoolean("SelectAllOnFocus", false);
        CheckBox checkBoxSelectAllOnFocus = (CheckBox) findViewById(R.id.checkBoxSelectAllOnFocus);
        checkBoxSelectAllOnFocus.setChecked(selectAllOnFocus);

        boolean treatEmptyValuesAsZeros = settings.getBoolean("TreatEmptyValuesAsZeros", true);
        CheckBox checkBoxTreatEmptyValuesAsZeros = (CheckBox) findViewById(R.id.checkBoxTreatEmptyValuesAsZeros);
        checkBoxTreatEmptyValuesAsZeros.setChecked(treatEmptyValuesAsZeros);

        boolean showDescriptionOnMainPage = settings.getBoolean("ShowDescriptionOnMainPage", true);
        CheckBox checkBoxShowDescriptionOnMainPage = (CheckBox) findViewById(R.id.checkBoxShowDescriptionOnMainPage);
        checkBoxShowDescriptionOnMainPage.setChecked(showDescriptionOnMainPage);

        boolean showDescriptionOnComputePage = settings.getBoolean("ShowDescriptionOnComputePage", false);
        CheckBox checkBoxShowDescriptionOnComputePage = (CheckBox) findViewById(R.id.checkBoxShowDescriptionOnComputePage);
        checkBoxShowDescriptionOnComputePage.setChecked(showDescriptionOnComputePage);

        boolean showFormulasOnMainPage = settings.getBoolean("ShowFormulasOnMainPage", true);
        CheckBox checkBoxShowFormulasOnMainPage = (CheckBox) findViewById(R.id.checkBoxShowFormulasOnMainPage);
        checkBoxShowFormulasOnMainPage.setChecked(showFormulasOnMainPage);
    }

    /**
     * Has the public void (View) signature that a layout onClick attribute requires. The argument
     * itself is unused, and the box is looked up again by id.
     */
    public void OnClickDarkMode(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxDarkMode);
        // By the time the click handler runs, the CheckBox has already toggled itself. Reading
        // isChecked here gives the new state: a box that was unchecked and is tapped yields true,
        // and true is stored.
        boolean value = checkBox.isChecked();
        editor.putBoolean("DarkMode", value);

        // commit writes synchronously on the calling thread before returning, so the value is on
        // disk when the handler ends. Its boolean result is discarded.
        editor.commit();
    }

    /**
     * Same read-then-store pattern as the dark mode handler, for the category sorting flag.
     */
    public void OnClickSortCategories(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxSortCategories);
        boolean value = checkBox.isChecked();
        editor.putBoolean("SortCategories", value);

        editor.commit();
    }

    /**
     * Stores the formula group sorting flag the same way. The key must match the one read in
     * onCreate.
     */
    public void OnClickSortFormulaGroups(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxSortFormulaGroups);
        boolean value = checkBox.isChecked();
        editor.putBoolean("SortFormulaGroups", value);

        editor.commit();
    }

    /**
     * Unlike the other handlers, this one starts with a lowercase "on". Any onClick attribute
     * naming it must use this exact spelling.
     */
    public void onUseHapticFeedback(View view) {

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxUseHapticFeedback);
        // Uses the application context rather than the activity. The default preferences file name
        // comes from the package, so this still reaches the same file that onCreate read.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        boolean value = checkBox.isChecked();
        editor.putBoolean("UseHapticFeedback", value);

        editor.commit();
    }

    /**
     * The view id is the shorter checkBoxAllowScientific, while the key is the full
     * "AllowScientificNotation", matching onCreate.
     */
    public void OnClickAllowScientificNotation(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxAllowScientific);
        boolean value = checkBox.isChecked();
        editor.putBoolean("AllowScientificNotation", value);

        editor.commit();
    }

    /**
     * Stores the ForceDot flag. Its fallback in onCreate is false, so it stays off until ticked
     * once.
     */
    public void OnClickForceDot(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxForceDot);
        boolean value = checkBox.isChecked();
        editor.putBoolean("ForceDot", value);

        editor.commit();
    }

    /**
     * Stores the RemoveThousandsSeparators flag, which also falls back to false when absent.
     */
    public void OnClickRemoveThousandsSeparators(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxRemoveThousandsSeparators);
        boolean value = checkBox.isChecked();
        editor.putBoolean("RemoveThousandsSeparators", value);

        editor.commit();
    }

    /**
     * Stores ShowCalcForAllVars. Because its fallback is true, unchecking the box is what first
     * creates the key with a false value.
     */
    public void OnClickShowCalcForAllVars(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxShowCalcForAllVars);
        boolean value = checkBox.isChecked();
        editor.putBoolean("ShowCalcForAllVars", value);

        editor.commit();
    }

    /**
     * Writes "ShowRangeButtonForAllVars", without the plural "s" that the method name and view id
     * carry. Renaming the key here alone would leave onCreate reading a key that is never written.
     */
    public void OnClickShowRangeButtonsForAllVars(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxShowRangeButtonsForAllVars);
        boolean value = checkBox.isChecked();
        editor.putBoolean("ShowRangeButtonForAllVars", value);

        editor.commit();
    }

    /**
     * Stores RememberPreviousValues, which falls back to false until first written.
     */
    public void OnClickRememberPreviousValues(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxRememberPreviousValues);
        boolean value = checkBox.isChecked();
        editor.putBoolean("RememberPreviousValues", value);

        editor.commit();
    }

    /**
     * Stores FocusOnFirstInput. Its fallback is true, so the first click writes false.
     */
    public void OnClickFocusOnFirstInput(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxFocusOnFirstInput);
        boolean value = checkBox.isChecked();
        editor.putBoolean("FocusOnFirstInput", value);

        editor.commit();
    }

    /**
     * Stores SelectAllOnFocus, which falls back to false until first written.
     */
    public void OnClickSelectAllOnFocus(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxSelectAllOnFocus);
        boolean value = checkBox.isChecked();
        editor.putBoolean("SelectAllOnFocus", value);

        editor.commit();
    }

    /**
     * Stores TreatEmptyValuesAsZeros. Its fallback is true, so the first click writes false.
     */
    public void OnClickTreatEmptyValuesAsZeros(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxTreatEmptyValuesAsZeros);
        boolean value = checkBox.isChecked();
        editor.putBoolean("TreatEmptyValuesAsZeros", value);

        editor.commit();
    }

    /**
     * Stores ShowDescriptionOnMainPage, whose fallback of true differs from the compute page flag
     * that follows.
     */
    public void OnClickShowDescriptionOnMainPage(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxShowDescriptionOnMainPage);
        boolean value = checkBox.isChecked();
        editor.putBoolean("ShowDescriptionOnMainPage", value);

        editor.commit();
    }

    /**
     * Stores ShowDescriptionOnComputePage, which falls back to false. Its main-page counterpart
     * falls back to true.
     */
    public void OnClickShowDescriptionOnComputePage(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxShowDescriptionOnComputePage);
        boolean value = checkBox.isChecked();
        editor.putBoolean("ShowDescriptionOnComputePage", value);

        editor.commit();
    }

    /**
     * Stores ShowFormulasOnMainPage, the last of the keys read in onCreate. Its fallback there is
     * true.
     */
    public void OnClickShowFormulasOnMainPage(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxShowFormulasOnMainPage);
        boolean value = checkBox.isChecked();
        editor.putBoolean("ShowFormulasOnMainPage", value);

        editor.commit();
    }

    /**
     * Adds no items to the menu, so this activity contributes no menu entries of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
