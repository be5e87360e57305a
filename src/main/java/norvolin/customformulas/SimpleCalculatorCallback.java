package norvolin.customformulas;

/**
 * Receives the text a calculator or DMS dialog computed, for the field that opened it.
 */
public interface SimpleCalculatorCallback {
	void onValueComputed(String computedoutput);
}
