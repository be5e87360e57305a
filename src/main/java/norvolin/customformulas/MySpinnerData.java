/*
 * Pairs a display label with a long value; toString returns only the label, so any text rendering
 * of the object shows the label and leaves the value out.
 */
package norvolin.customformulas;

public class MySpinnerData {
    String spinnerText;
    long value;

    public MySpinnerData(String text, long value) {
        this.spinnerText = text;
        this.value = value;
    }

    public String getSpinnerText() {
        return spinnerText;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return spinnerText;
    }
}
