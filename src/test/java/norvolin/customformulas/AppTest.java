/*
 * Shared base for the Robolectric UI tests. Its static helpers act on the main looper, on the most
 * recently shown dialog and on views found by id. Most actions idle the main looper afterwards, so
 * work posted by a click has run before the test asserts. Started activities are read from the
 * shadow's queue and then built with the same intent, so a test follows navigation step by step.
 */
package norvolin.customformulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Drives the app the way a user does: taps buttons, list items and dialog buttons, types into
 * dialog fields, and reads what the screens and toasts show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * FileProvider keeps each authority's roots in a static cache, while the host gives every test
     * a new external files folder: start each test with an empty cache.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The private static field is looked up by name through reflection. If FileProvider has no
        // field with that name, getDeclaredField throws and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void idle() {
        // Runs every task queued on the main thread, so listeners and toasts posted by an action
        // are done before the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen and takes away its storage permission request. */
    static MainActivity launchMain() {
        // setup takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removing this first queued intent means later nextStarted calls see only the activities
        // the test itself caused.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    static AlertDialog dialog() {
        // Always the newest dialog. Once a dialog opens another, the older one can only be reached
        // through a saved reference.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void chooseItem(String label) {
        // The assertion message lists the offered items when the label is missing. When labels
        // repeat, indexOf picks the first.
        ShadowAlertDialog shadow = shadowOf(dialog());
        List<String> items = new ArrayList<String>();
        for (CharSequence item : shadow.getItems())
            items.add(item.toString());
        int index = items.indexOf(label);
        assertEquals(label + " in " + items, true, index >= 0);
        shadow.clickOnItem(index);
        idle();
    }

    /**
     * Does not idle, since setting text posts nothing the tests wait on.
     */
    static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    static String field(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets any dialog the button opens become the one that dialog()
     * returns.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void ok() {
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Enters text in a one-field dialog and presses its positive button. */
    static void enter(String text) {
        // All one-field dialogs used by these tests share the editTextName id.
        type(R.id.editTextName, text);
        ok();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The texts of the TextViews under VerticalLinearLayout, in screen order. */
    static List<String> rows(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.findViewById(R.id.VerticalLinearLayout), texts, null);
        return texts;
    }

    static TextView row(Activity activity, String text) {
        List<View> views = new ArrayList<View>();
        collect(activity.findViewById(R.id.VerticalLinearLayout), new ArrayList<String>(), views);
        for (View view : views)
            if (text.equals(((TextView) view).getText().toString()))
                return (TextView) view;
        throw new AssertionError(text + " not in " + rows(activity));
    }

    /**
     * TextView is tested first, so Buttons and EditTexts count as rows and their children are not
     * walked. A null text is recorded as "".
     */
    private static void collect(View view, List<String> texts, List<View> views) {
        if (view instanceof TextView) {
            // Texts and views are added at the same step, so index i of each list refers to the
            // same view.
            texts.add(((TextView) view).getText() == null ? "" : ((TextView) view).getText().toString());
            if (views != null) views.add(view);
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts, views);
    }

    /**
     * Matches the item's toString exactly. Idling lets the spinner's selection listener run before
     * the test goes on.
     */
    static void select(Activity activity, int spinnerId, String label) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        throw new AssertionError(label + " not in spinner");
    }

    static List<String> spinnerItems(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++)
            items.add(spinner.getItemAtPosition(i).toString());
        return items;
    }

    static Intent nextStarted(Activity from) {
        // Each call consumes one queued intent, oldest first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Asserts that from started cls and brings that screen up. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The target is built with the caught intent, so its extras reach the new screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
