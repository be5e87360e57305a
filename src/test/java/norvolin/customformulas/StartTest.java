package norvolin.customformulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstLaunchSeedsAndShowsTheExamples() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner categories = main.findViewById(R.id.spinnerCategory);
        assertEquals("Examples", categories.getSelectedItem().toString());
        Spinner groups = main.findViewById(R.id.spinnerFormulaGroup);
        assertEquals(3, groups.getCount());
        LinearLayout rows = main.findViewById(R.id.VerticalLinearLayout);
        System.out.println("selected " + groups.getSelectedItem() + " rows " + rows.getChildCount());
        assertTrue(rows.getChildCount() > 0);
    }
}
