/*
 * Checks a first launch of MainActivity: the seeded Examples category is the only category, its
 * three formula groups are listed in order, the first group is selected, and its formula appears
 * among the rows.
 */
package norvolin.customformulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: MainActivity launched from the manifest on a fresh install. */
public class StartTest extends AppTest {
    @Test
    public void firstLaunchSeedsAndShowsTheExamples() {
        MainActivity main = launchMain();
        assertEquals(list("Examples"), spinnerItems(main, R.id.spinnerCategory));
        assertEquals(list("Slope percentage", "Compound interest", "Point scale factor"),
                spinnerItems(main, R.id.spinnerFormulaGroup));
        assertEquals("Slope percentage", MainActivityTest.selected(main, R.id.spinnerFormulaGroup));
        assertTrue(rows(main).contains("spc = rise / run * 100"));
    }
}
