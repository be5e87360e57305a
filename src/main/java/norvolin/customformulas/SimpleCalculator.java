/*
 * Runs a small calculator inside an AlertDialog built from a layout. ShowCalculatorTool makes a
 * fresh instance, wires every Button in the layout to one listener and sends each key to press.
 * The only exception is the DMS key, which opens an angle editor on the display instead. press
 * keeps a pending binary operator, its left operand, the memory and the Inv state in instance
 * fields between taps. It writes every computed value through show, which formats the number and
 * marks the next digit as the start of a new entry.
 */
package norvolin.customformulas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A pocket calculator in a dialog. Binary operations (+ - * / and x^y) wait for = or the next
 * operator; the other keys act on the display at once. Trigonometry works in degrees.
 */
public class SimpleCalculator {

	/**
	 * The display is both the input and the output. Each press reparses its text through current
	 * instead of keeping a separate number.
	 */
	EditText m_display;
	Button m_inv;
	/**
	 * Left operand of the pending operator, captured when an operator key is pressed.
	 */
	double m_accumulator = 0;
	int m_pendingOp = 0;			// id of the operator key waiting for its second operand, 0 for none
	boolean m_startNew = true;		// the next digit replaces the display
	/**
	 * Set by the Inv key and used by only the next other key, because press clears it before
	 * dispatching.
	 */
	boolean m_inverse = false;
	/**
	 * Clear does not touch this field, so a stored value survives Clear and can be shown again
	 * with MR.
	 */
	double m_memory = 0;

	/**
	 * Opens the calculator showing value ("" shows 0). With a callback, OK hands it the display
	 * text; without one, the dialog only has Close.
	 */
	public static void ShowCalculatorTool(final Activity activity, String value, final SimpleCalculatorCallback callback, final boolean useHapticFeedback) {
		// A new instance per dialog means pending operators and memory never carry over from an
		// earlier opening.
		final SimpleCalculator calc = new SimpleCalculator();
		final View layout = LayoutInflater.from(activity).inflate(R.layout.calculator_layout, null);
		calc.m_display = (EditText) layout.findViewById(R.id.editDisplay);
		// value must be non-null because its length is read. An empty value starts the display at
		// "0".
		calc.m_display.setText(value.length() > 0 ? value : "0");
		calc.m_inv = (Button) layout.findViewById(R.id.buttonInv);

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				if (useHapticFeedback)
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// DMS bypasses press, so it neither clears Inv nor reads the display as a number.
				// Setting m_startNew first means a digit typed after the angle dialog replaces the
				// value it wrote.
				if (v.getId() == R.id.buttonDMS) {
					// The display is edited as an angle; the dialog writes decimal degrees back.
					calc.m_startNew = true;
					Utils.editDMS(activity, layout, calc.m_display, false, true, null);
				} else
					calc.press(v.getId(), ((Button) v).getText().toString());
			}
		};
		// The walk reaches Buttons nested at any depth, so new keys added to the layout are wired
		// without code changes. The dialog's own OK and Close buttons are not in this layout.
		bindButtons((ViewGroup) layout, listener);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Calculator").setView(layout);
		if (callback != null) {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The raw display text is handed over, so the callback can receive "Error".
					callback.onValueComputed(calc.m_display.getText().toString());
				}
			}).setNegativeButton("Cancel", null);
		} else
			builder.setPositiveButton("Close", null);
		builder.create().show();
	}

	private static void bindButtons(ViewGroup group, View.OnClickListener listener) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button)
				child.setOnClickListener(listener);
			else if (child instanceof ViewGroup)
				bindButtons((ViewGroup) child, listener);
		}
	}

	/**
	 * The display as a number, or NaN when it shows an error.
	 */
	double current() {
		// "Error" fails to parse and becomes NaN. Partial entries such as "0." or "-3" parse
		// normally.
		try {
			return Double.parseDouble(m_display.getText().toString());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * Shows a result without a trailing ".0", rounded to 12 significant digits; NaN and infinity
	 * show "Error".
	 */
	void show(double value) {
		// Every shown result, including an error, makes the next digit start a new number.
		m_startNew = true;
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			m_display.setText("Error");
			// Dropping the pending operator here means a later = after an error changes nothing.
			m_pendingOp = 0;
			return;
		}
		double magnitude = Math.abs(value);
		// Values outside 1e-6 to 1e15 use Java's own form, e.g. 1e20 shows "1.0E20". Others are
		// rounded to 12 significant digits: sin 30° is 0.49999999999999994, which rounds to
		// 0.500000000000 and strips to "0.5". Zero also takes the second path and shows "0".
		if (magnitude != 0 && (magnitude >= 1e15 || magnitude < 1e-6))
			m_display.setText(Double.toString(value));
		else
			m_display.setText(new BigDecimal(value).round(new MathContext(12)).stripTrailingZeros().toPlainString());
	}

	/**
	 * Any op id other than the four listed falls through to Math.pow. A zero divisor yields NaN,
	 * so show prints "Error".
	 */
	double apply(int op, double a, double b) {
		if (op == R.id.buttonPlus) return a + b;
		if (op == R.id.buttonMinus) return a - b;
		if (op == R.id.buttonTimes) return a * b;
		if (op == R.id.buttonDivide) return b == 0 ? Double.NaN : a / b;
		return Math.pow(a, b);	// buttonPwrOf
	}

	/**
	 * Negative and non-whole inputs give NaN, so 2.5 shows "Error". 0 and 1 give 1. Above 170 the
	 * product overflows to infinity, which show also turns into "Error".
	 */
	static double factorial(double x) {
		if (x < 0 || x != Math.floor(x))
			return Double.NaN;
		double result = 1;
		for (int i = 2; i <= x; i++)
			result *= i;
		return result;
	}

	void press(int id, String key) {
		String text = m_display.getText().toString();
		double x = current();
		// The Inv state is copied before it is cleared below, so the trig and log branches still
		// see the Inv pressed just before them.
		boolean inverse = m_inverse;
		if (id != R.id.buttonInv) {
			m_inverse = false;
			m_inv.setText("Inv");
		}

		// Digits are recognised by their one-character label, not by id. A display of "0" is
		// replaced rather than extended, so 0, 1, 2 gives "12".
		if (key.length() == 1 && Character.isDigit(key.charAt(0))) {
			m_display.setText(m_startNew || text.equals("0") ? key : text + key);
			m_startNew = false;
		} else if (id == R.id.buttonDot) {
			// A dot right after a result starts "0.". A second dot in the same entry is ignored.
			if (m_startNew)
				m_display.setText("0.");
			else if (!text.contains("."))
				m_display.setText(text + ".");
			m_startNew = false;
		} else if (id == R.id.buttonPlus || id == R.id.buttonMinus || id == R.id.buttonTimes
				|| id == R.id.buttonDivide || id == R.id.buttonPwrOf) {
			// Chaining: 12 / 4 + first shows 3, then keeps 3 as the new left operand. When no
			// second operand was typed, pressing another operator only swaps the pending one.
			if (m_pendingOp != 0 && !m_startNew) {
				show(apply(m_pendingOp, m_accumulator, x));
				// The value is reread because the chained result, or NaN after an error, must
				// become the new left operand.
				x = current();
			}
			m_accumulator = x;
			// A NaN operand, from an "Error" display, leaves no operation pending.
			m_pendingOp = Double.isNaN(x) ? 0 : id;
			m_startNew = true;
		} else if (id == R.id.buttonEquals) {
			// Clearing the pending operator afterwards makes a repeated = do nothing.
			if (m_pendingOp != 0)
				show(apply(m_pendingOp, m_accumulator, x));
			m_pendingOp = 0;
		} else if (id == R.id.buttonClear) {
			m_display.setText("0");
			m_accumulator = 0;
			m_pendingOp = 0;
			m_startNew = true;
		} else if (id == R.id.buttonPlusMinus) {
			// Toggles the sign in the text itself, so an entry such as "0.5" keeps its typed form.
			// Zero and "Error" are left alone.
			if (!Double.isNaN(x) && x != 0)
				m_display.setText(text.startsWith("-") ? text.substring(1) : "-" + text);
		} else if (id == R.id.buttonInv) {
			m_inverse = !inverse;
			m_inv.setText(m_inverse ? "INV" : "Inv");
		} else if (id == R.id.buttonMS) {
			// MS and M+ skip an error display. They also end the current entry, so the next digit
			// starts a new number.
			if (!Double.isNaN(x)) m_memory = x;
			m_startNew = true;
		} else if (id == R.id.buttonMR) {
			show(m_memory);
		} else if (id == R.id.buttonMemoryPlus) {
			if (!Double.isNaN(x)) m_memory += x;
			m_startNew = true;
		} else if (id == R.id.buttonPi) {
			show(Math.PI);
		} else if (id == R.id.buttonPercent) {
			// The percentage acts on the display alone and does not use the pending left operand.
			show(x / 100);
		} else if (id == R.id.buttonOneOverX) {
			show(x == 0 ? Double.NaN : 1 / x);
		} else if (id == R.id.buttonSquared) {
			show(x * x);
		} else if (id == R.id.buttonSqrt) {
			show(Math.sqrt(x));
		} else if (id == R.id.buttonFactorial) {
			show(factorial(x));
		} else if (id == R.id.buttonSin) {
			// Angles are in degrees both ways: 30 gives 0.5, and Inv then sin on 0.5 gives 30.
			// asin and acos outside -1 to 1 give NaN, which shows "Error".
			show(inverse ? Math.toDegrees(Math.asin(x)) : Math.sin(Math.toRadians(x)));
		} else if (id == R.id.buttonCos) {
			show(inverse ? Math.toDegrees(Math.acos(x)) : Math.cos(Math.toRadians(x)));
		} else if (id == R.id.buttonTan) {
			show(inverse ? Math.toDegrees(Math.atan(x)) : Math.tan(Math.toRadians(x)));
		} else if (id == R.id.buttonLn) {
			// The log of zero is negative infinity and the log of a negative number is NaN. Both
			// show "Error".
			show(inverse ? Math.exp(x) : Math.log(x));
		} else if (id == R.id.buttonLog) {
			show(inverse ? Math.pow(10, x) : Math.log10(x));
		}
	}
}
