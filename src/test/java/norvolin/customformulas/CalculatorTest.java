/*
 * Drives the dialog calculator key by key, opened from the main menu or from the calculator button
 * beside a compute field. It checks chained arithmetic, Inv trigonometry, memory, error display
 * and the DMS angle editor by reading the display text.
 */
package norvolin.customformulas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;

public class CalculatorTest extends AppTest {

    /**
     * The ids are looked up in the latest dialog, so the calculator must still be on top while
     * keys are pressed.
     */
    static void keys(int... ids) {
        for (int id : ids) {
            dialog().findViewById(id).performClick();
            idle();
        }
    }

    static String display() {
        return field(R.id.editDisplay);
    }

    static void openFromMainMenu() {
        // Each opening launches a new main screen, so state from an earlier calculator never
        // applies.
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.action_calc);
        assertEquals("0", display());
    }

    @Test
    public void mainMenuCalculatorDivides() {
        openFromMainMenu();
        // 12 / 4 = gives 3, shown as "3" because trailing zeros are stripped. Close as the
        // positive button shows the calculator was opened without a callback.
        keys(R.id.buttonOne, R.id.buttonTwo, R.id.buttonDivide, R.id.buttonFour, R.id.buttonEquals);
        assertEquals("3", display());
        assertEquals("Close", dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void calculatorButtonWritesBackIntoItsField() {
        // The calculator opens on the field's own text, 2.5. Then 2.5 × 2 = 5, and OK writes "5"
        // back into the field.
        ComputeActivity compute = ComputeActivityTest.openCompute("Slope percentage");
        EditText rise = (EditText) compute.m_ListInputControls.get(0);
        rise.setText("2.5");
        ComputeActivityTest.calculatorBeside(rise).performClick();
        idle();
        assertEquals("2.5", display());
        keys(R.id.buttonTimes, R.id.buttonTwo, R.id.buttonEquals);
        ok();
        assertEquals("5", rise.getText().toString());
    }

    @Test
    public void keyRules() {
        openFromMainMenu();
        // 2 x^y 10 = calls Math.pow(2, 10), which gives 1024.
        keys(R.id.buttonTwo, R.id.buttonPwrOf, R.id.buttonOne, R.id.buttonZero, R.id.buttonEquals);
        assertEquals("1024", display());

        // sin 30° is computed as 0.49999999999999994 and displayed as "0.5". Inv sin then reads
        // that 0.5 and gives 30.
        keys(R.id.buttonClear, R.id.buttonThree, R.id.buttonZero, R.id.buttonSin);
        assertEquals("0.5", display());
        keys(R.id.buttonInv, R.id.buttonSin);
        assertEquals("30", display());

        // After a result the digit 5 replaces the display, so 5! gives 120.
        keys(R.id.buttonFive, R.id.buttonFactorial);
        assertEquals("120", display());
        // Memory keeps 120 through Clear, and MR brings it back.
        keys(R.id.buttonMS, R.id.buttonClear);
        assertEquals("0", display());
        keys(R.id.buttonMR);
        assertEquals("120", display());

        // The 1 replaces the recalled value, ± makes it -1, and its square root is NaN, shown as
        // "Error".
        keys(R.id.buttonOne, R.id.buttonPlusMinus, R.id.buttonSqrt);
        assertEquals("Error", display());
        keys(R.id.buttonClear, R.id.buttonTwo, R.id.buttonDot, R.id.buttonFive, R.id.buttonFactorial);
        assertEquals("Error", display());
        // A zero divisor in apply gives "Error".
        keys(R.id.buttonClear, R.id.buttonOne, R.id.buttonDivide, R.id.buttonZero, R.id.buttonEquals);
        assertEquals("Error", display());
        keys(R.id.buttonClear);
        assertEquals("0", display());

        // A saved reference is needed because the DMS dialog becomes the latest dialog.
        android.app.AlertDialog calculator = dialog();
        keys(R.id.buttonDMS);
        type(R.id.editTextDeg, "12");
        type(R.id.editTextMinInt, "30");
        type(R.id.editTextSec, "36");
        type(R.id.editTextMinInt, "");
        // The test expects the DM view to show 0.6 decimal minutes when whole minutes are empty
        // and the seconds are 36, since 36 / 60 = 0.6.
        dialog().findViewById(R.id.radioButtonDM).performClick();
        assertEquals("0.6", field(R.id.editTextMinDec));
        dialog().findViewById(R.id.radioButtonDMS).performClick();
        type(R.id.editTextMinInt, "30");
        ok();
        // OK writes decimal degrees back into the display: 12 + 30/60 + 36/3600 = 12 + 0.5 + 0.01
        // = 12.51.
        assertEquals("12.51", ((EditText) calculator.findViewById(R.id.editDisplay)).getText().toString());
    }
}
