/*
 * Converts between decimal degrees and degree, minute and second text, and imports formula
 * definitions from a text file. Parsing goes through getDegrees, MyParseDouble or parseDMS, and
 * the first two map the device's decimal separator to '.' before Double.parseDouble. Formatting
 * builds DecimalFormat patterns, so its output uses the default locale's separator. editDMS joins
 * both directions in a dialog driven by the LatLonDecPlaces and LatLonFormat preferences, and
 * importFormulasStatic feeds file records to MySQLiteHelper in file order.
 */
package norvolin.customformulas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Utils {

	/**
	 * Accepts one decimal number or space-separated degrees, minutes and seconds, and ignores any
	 * parts past the third. For example, 12°30'45" becomes "12 30 45 ", which gives 12 + 30/60 +
	 * 45/3600 = 12.5125. Any failure shows a Toast and returns 0, so callers cannot tell an error
	 * from a real 0.
	 */
	public static double getDegrees(Activity a, String stringToConvert) {
		// Convert string to decimal. First, remove all the unwanted
		// characters and possible space doubles
		stringToConvert = stringToConvert.replaceAll("\u00b0", " ");
		stringToConvert = stringToConvert.replaceAll("'", " ");
		stringToConvert = stringToConvert.replaceAll("\"", " ");
		// This runs in one pass. "12° 30'" has a space after the symbol, collapses to "12 30 ",
		// and split then drops the trailing empty part.
		stringToConvert = stringToConvert.replaceAll("  ", " ");
		char decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
		// Scan the string for invalid characters
		int slen = stringToConvert.length();
		for (int i = 0; i < slen; i++) {
			char c = stringToConvert.charAt(i);
			// '.' is accepted alongside the locale separator because MyParseDoubleLocale maps the
			// latter to '.'. Any letter is rejected.
			if (!((c == '-') || (c == '+') || (c == decimalSeparator) || (c == '.') || (c == ' ') || ((c >= '0') && (c <= '9')))) {
				Toast.makeText(a, "Invalid characters in latitude or longitude", Toast.LENGTH_LONG).show();
				return 0;
			}
		}
		// Break down the string
		String[] parts = stringToConvert.split(" ");
		// Only one number (decimal)
		double retval;
		try {
			if (parts.length <= 1) {
				retval = MyParseDoubleLocale(parts[0]);
			} else {
				double h = 1.0;
				double m;
				double s;
				if (parts.length == 2) {
					double dd = MyParseDoubleLocale(parts[0]);
					// Check for negative 0
					if (dd < 0.0 || parts[0].trim().startsWith("-"))
						h = -1.0;
					// Only the degrees carry the sign. Minutes and seconds are added to the
					// magnitude as typed, so "-12 30" gives -12.5.
					dd = Math.abs(dd);
					m = MyParseDoubleLocale(parts[1]);
					retval = h * (dd + (m / 60));
				} else {
					double dd = MyParseDoubleLocale(parts[0]);
					// Check for negative 0
					if (dd < 0.0 || parts[0].trim().startsWith("-"))
						h = -1.0;
					dd = Math.abs(dd);
					m = MyParseDoubleLocale(parts[1]);
					s = MyParseDoubleLocale(parts[2]);
					retval = h * (dd + (m / 60.0) + (s / 3600.0));
				}
			}
		} catch (Exception e) {
			Toast.makeText(a, "Degree values must be numeric", Toast.LENGTH_LONG).show();
			retval = 0;
		}
		return retval;
	}

	/**
	 * With fromUserInput set, the text goes through getDegrees, which also accepts D M S text and
	 * reports errors with a Toast and a 0. Otherwise Double.parseDouble throws
	 * NumberFormatException on bad text.
	 */
	public static double MyParseDouble(Activity a, String dString, boolean fromUserInput) {
		// First check if separator of dString matches that of the device
		char decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
		double retval;
		if (decimalSeparator != '.')
			dString = dString.replace(decimalSeparator, '.');
		if (fromUserInput)
			retval = getDegrees(a, dString);
		else
			retval = Double.parseDouble(dString);
		return retval;
	}

	public static double MyParseDoubleLocale(String dString) {
		// First check if separator of dString matches that of the device
		char decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
		if (decimalSeparator != '.')
			dString = dString.replace(decimalSeparator, '.');
		return Double.parseDouble(dString);
	}

	public static String generateHashString(int length) {
		String retval = "";
		for (int i = 0; i < length; i++)
			retval = retval + "#";
		return retval;
	}

	/**
	 * (3, 2) gives "###.##", and decPlaces 0 leaves out the point. '#' digits are optional, so
	 * 12.5 formats as "12.5" and 12.0 as "12".
	 */
	public static DecimalFormat makeDecFormat(int beforeFormat, int decPlaces) {
		String formatstring = generateHashString(beforeFormat);
		if (decPlaces != 0)
			formatstring = formatstring + "." + generateHashString(decPlaces);
		return new DecimalFormat(formatstring);
	}

	/**
	 * Whole degrees and whole minutes are truncated from the magnitude, and the remainder becomes
	 * seconds with up to two decimals. For 12.5125, minutes are (0.5125*60) = 30 and seconds are
	 * (0.5125 - 0.5)*3600 = 45, giving "12° 30' 45"". The sign is prefixed separately, so -0.5
	 * still prints as "-0° 30' 0"".
	 */
	public static String formatDMS(double latlon) {
		boolean negative = (latlon < 0);
		latlon = Math.abs(latlon);
		// Set degrees
		int latdeg = (int) latlon;
		// Set minutes
		int latmin = (int) ((latlon - (double) latdeg) * 60.0);
		// Set seconds
		double seconds = ((latlon - (double) latdeg) - ((double) latmin / 60)) * 3600.0;
		DecimalFormat df = new DecimalFormat("##.##");
		String retval = (negative) ? "-" : "";
		return retval + Integer.toString(latdeg) + "\u00b0 " + Integer.toString(latmin) + "\' " + df.format(seconds) + "\"";
	}

	/**
	 * Uses the same split, but minutes keep up to four decimals and the text ends in a space:
	 * 12.5125 gives "12° 30.75' ".
	 */
	public static String formatDM(double latlon) {
		boolean negative = (latlon < 0);
		latlon = Math.abs(latlon);
		// Set degrees
		int latdeg = (int) latlon;
		// Set minutes
		double minutes = ((latlon - (double) latdeg) * 60.0d);
		DecimalFormat df = new DecimalFormat("##.####");
		String retval = (negative) ? "-" : "";
		return retval + Integer.toString(latdeg) + "° " + df.format(minutes) + "' ";
	}

	/**
	 * Format 0 gives plain decimal degrees, 1 gives D M S, and any other value gives D M.
	 * decPlaces only affects format 0, because the one-argument formatDMS and formatDM are used.
	 */
	public static String formatDegrees(double value, int format, int decPlaces) {
		switch (format) {
		case 0:
			return makeDecFormat(3, decPlaces).format(value);
		case 1:
			return formatDMS(value);
		}
		return formatDM(value);
	}

	/**
	 * Opens a dialog for entering etDecDeg's value either as degrees, minutes and seconds or as
	 * degrees and decimal minutes. OK formats the result, writes it into etDecDeg, and passes the
	 * same string to finalCB when finalCB is not null.
	 */
	public static void editDMS(final Activity finalact, View v, final EditText etDecDeg, final boolean isLatitude,
			final boolean isAngle, final SimpleCalculatorCallback finalCB) {
		final Context con = v.getContext();
		double d = 0.0d;
		try {
			// getDegrees returns 0 with its own Toast on bad text, so an empty or invalid field
			// opens the dialog at 0.
			d = MyParseDouble(finalact, etDecDeg.getText().toString(), true);
		} catch (Exception e) {
		}
		LayoutInflater factory = LayoutInflater.from(finalact);
		// Use text layout field for both input and output
		View textEntryView = factory.inflate(R.layout.enter_dms, null);
		final RadioButton inputDMS = (RadioButton) textEntryView.findViewById(R.id.radioButtonDMS);
		RadioButton inputDM = (RadioButton) textEntryView.findViewById(R.id.radioButtonDM);
		// Set checked to DMS
		inputDMS.setChecked(true);
		// Find the text views
		final TextView eTVMinDec = (TextView) textEntryView.findViewById(R.id.textViewMinDec);
		final EditText eMinDec = (EditText) textEntryView.findViewById(R.id.editTextMinDec);
		final EditText eDeg = (EditText) textEntryView.findViewById(R.id.editTextDeg);
		final TextView eTVMinInt = (TextView) textEntryView.findViewById(R.id.textViewMinInt);
		final EditText eMinInt = (EditText) textEntryView.findViewById(R.id.editTextMinInt);
		final TextView eTVSec = (TextView) textEntryView.findViewById(R.id.textViewSec);
		final EditText eSec = (EditText) textEntryView.findViewById(R.id.editTextSec);
		final TextView degreesLabel = (TextView) textEntryView.findViewById(R.id.textViewDeg);
		// If this is not an angle alter degrees label to display negative
		// integers for either south or west
		if (isAngle) {
			degreesLabel.setText("Degrees");
		} else {
			String latlon = (isLatitude) ? "-ve for south" : "-ve for west";
			degreesLabel.setText("Degrees (" + latlon + ")");
		}
		// Hide the decimal part of minutes
		eTVMinDec.setVisibility(View.GONE);
		eMinDec.setVisibility(View.GONE);
		// Negative
		boolean negative = (d < 0);
		// Degrees part
		d = Math.abs(d);
		int degrees = (int) d;
		// Minutes part
		double minupart = (d - (double) degrees) * 60.0;
		int intminutes = (int) minupart;
		double secpart = (minupart - (double) intminutes) * 60.0;
		// Now set the values
		if ((degrees == 0) && negative) {
			eDeg.setText("-" + Integer.toString(degrees));
		} else {
			if (negative)
				degrees *= -1;
			eDeg.setText(Integer.toString(degrees));
		}
		eMinInt.setText(Integer.toString(intminutes));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(finalact);
		// With the default of 6, minutes show up to 4 decimals and seconds up to 2. Lower settings
		// never drop below 4 and 2.
		int decPlaces = prefs.getInt("LatLonDecPlaces", 6);
		final DecimalFormat dfMin = Utils.makeDecFormat(1, Utils.max(decPlaces - 2, 4));
		final DecimalFormat dfSec = Utils.makeDecFormat(1, Utils.max(decPlaces - 4, 2));
		eSec.setText(dfSec.format(secpart));
		// Both layouts are filled here, so either radio button can be used first without reparsing
		// the original value.
		eMinDec.setText(dfMin.format(minupart));
		// Set on click listeners
		inputDMS.setOnClickListener(new View.OnClickListener() {
			// Switch to degrees, whole minutes and seconds
			@Override
			public void onClick(View v) {
				double tempminutes = 0.0;
				try {
					// The formats write the locale separator, so ',' is mapped to '.' here.
					// Unreadable text counts as 0.
					tempminutes = Double.parseDouble(eMinDec.getText().toString().replaceAll(",", "."));
				} catch (Exception e) {

				}
				eTVMinDec.setVisibility(View.GONE);
				eMinDec.setVisibility(View.GONE);
				eTVMinInt.setVisibility(View.VISIBLE);
				eMinInt.setVisibility(View.VISIBLE);
				eTVSec.setVisibility(View.VISIBLE);
				eSec.setVisibility(View.VISIBLE);
				int minutesInt = (int) tempminutes;
				eMinInt.setText(Integer.toString(minutesInt));
				eSec.setText(dfSec.format(((tempminutes - (double) minutesInt)) * 60.0d));
			}
		});
		inputDM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switch to degrees and decimal minutes. Bad text counts as 0, as above.
				int minutes = 0;
				try {
					minutes = Integer.parseInt(eMinInt.getText().toString());
				} catch (Exception e) {

				}
				double seconds = 0.0;
				try {
					seconds = Double.parseDouble(eSec.getText().toString().replaceAll(",", "."));
				} catch (Exception e) {

				}
				eTVMinDec.setVisibility(View.VISIBLE);
				eMinDec.setVisibility(View.VISIBLE);
				eTVMinInt.setVisibility(View.GONE);
				eMinInt.setVisibility(View.GONE);
				eTVSec.setVisibility(View.GONE);
				eSec.setVisibility(View.GONE);
				eMinDec.setText(dfMin.format(minutes + seconds / 60.0d));
			}
		});
		String title = (isLatitude) ? "Enter latitude" : (isAngle) ? "Enter angle" : "Enter longitude";
		new AlertDialog.Builder(finalact).setTitle(title).setView(textEntryView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				double latlon = 0.0;
				boolean negative = false;
				try {
					String degree = eDeg.getText().toString().trim();
					// The sign is also read from the text because Integer.parseInt("-0") returns
					// 0.
					negative = degree.startsWith("-");
					int degrees = Integer.parseInt(degree);
					if (degrees < 0)
						negative = true;
					degrees = Math.abs(degrees);
					if (eSec.getVisibility() == View.VISIBLE) {
						// Do the D M S thing
						int minutes = Integer.parseInt(eMinInt.getText().toString());
						// MyParseDouble with fromUserInput ends in getDegrees, which returns 0
						// with a Toast instead of throwing. Only a non-integer degrees or minutes
						// field reaches the catch below.
						double seconds = MyParseDouble(finalact, eSec.getText().toString(), true);
						latlon = (double) degrees + ((double) minutes / 60.0d) + (seconds / 3600.0d);
					} else {
						double minutes = MyParseDouble(finalact, eMinDec.getText().toString(), true);
						latlon = (double) degrees + (minutes / 60.0d);
					}
				} catch (Exception e) {
					Toast.makeText(con, "Could not convert number", Toast.LENGTH_LONG).show();
					return;
				}
				if (negative)
					latlon *= -1;
				try {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(finalact);
					int decPlaces = prefs.getInt("LatLonDecPlaces", 6);
					String retval = Utils.formatDegrees(latlon, prefs.getInt("LatLonFormat", 0), decPlaces);
					etDecDeg.setText(retval);
					if (finalCB != null)
						finalCB.onValueComputed(retval);
				} catch (Exception e) {
					Toast.makeText(con, "Could not convert number", Toast.LENGTH_LONG).show();
				}
			}
		}).setNegativeButton("Cancel", null).create().show();

	}

	/**
	 * (1, 2, true) gives "#.00" and (1, 2, false) gives "#.##". The point is added only before the
	 * first decimal place, so decPlaces 0 adds none.
	 */
	public static String getDecimalFormatString(int beforeDec, int decPlaces, boolean zeroPad) {
		String retval = "";
		for (int i = 0; i < beforeDec; i++)
			retval += "#";
		String c = (zeroPad) ? "0" : "#";
		for (int i = 0; i < decPlaces; i++) {
			if (i == 0)
				retval += ".";
			retval += c;
		}
		return retval;
	}

	/**
	 * Unlike the one-argument version, seconds always show decPlaces digits: 12.5125 with 2 gives
	 * "12° 30' 45.00"".
	 */
	public static String formatDMS(double latlon, int decPlaces) {
		boolean negative = (latlon < 0);
		latlon = Math.abs(latlon);
		// Set degrees
		int latdeg = (int) latlon;
		// Set minutes
		int latmin = (int) ((latlon - (double) latdeg) * 60.0);
		// Set seconds
		double seconds = ((latlon - (double) latdeg) - ((double) latmin / 60)) * 3600.0;
		DecimalFormat df = new DecimalFormat(getDecimalFormatString(1, decPlaces, true));
		String retval = (negative) ? "-" : "";
		return retval + Integer.toString(latdeg) + "\u00b0 " + Integer.toString(latmin) + "\' " + df.format(seconds) + "\"";
	}

	/**
	 * Minutes always show decPlaces digits, and no space follows the closing mark: 12.5125 with 4
	 * gives "12° 30.7500'".
	 */
	public static String formatDM(double latlon, int decPlaces) {
		boolean negative = (latlon < 0);
		latlon = Math.abs(latlon);
		// Set degrees
		int latdeg = (int) latlon;
		// Set minutes
		double minutes = ((latlon - (double) latdeg) * 60.0d);
		DecimalFormat df = new DecimalFormat(getDecimalFormatString(1, decPlaces, true));
		String retval = (negative) ? "-" : "";
		return retval + Integer.toString(latdeg) + "° " + df.format(minutes) + "'";
	}

	/**
	 * Only deg gives the sign, and min and sec are added to its magnitude. (-12, 30, 0) gives
	 * -12.5, while deg 0 always gives a non-negative result.
	 */
	public static double DMStoDecDeg(int deg, int min, double sec) {
		double sign = (deg < 0) ? -1.0 : 1.0;
		return ((Math.abs(deg) + (double) min / 60.0 + sec / 3600.0) * sign);
	}

	/**
	 * Expects the space-separated layout formatDMS or formatDM writes. The symbols are removed,
	 * not turned into spaces, so 12°30' reads as 1230. Degrees must be a whole number, and so must
	 * minutes when seconds follow; '.' is the only decimal separator, and unparsable parts throw
	 * NumberFormatException. The sign is read from the text, so "-0° 30' 0.00"" gives -0.5.
	 */
	public static double parseDMS(String dmsText) {
		String modText = dmsText.replace("\u00b0", "");
		modText = modText.replace("'", "");
		modText = modText.replace("\"", "");
		String parts[] = modText.split(" ");
		double sign = parts[0].startsWith("-") ? -1.0 : 1.0;
		// Two parts are degrees and decimal minutes, passed on as seconds: "12 30.75" gives 12 +
		// 1845/3600 = 12.5125. The trailing space that formatDM(double) writes becomes an empty
		// part, which split drops.
		if (parts.length == 1)
			return Double.parseDouble(modText);
		else if (parts.length == 2)
			return sign * Math.abs(DMStoDecDeg(Integer.parseInt(parts[0]), 0, Double.parseDouble(parts[1]) * 60.0));
		else
			return sign * Math.abs(DMStoDecDeg(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Double.parseDouble(parts[2])));
	}

	/**
	 * Reads ';'-separated records, one per line, whose first field is GROUP, FORMULA, INPUT or
	 * OUTPUT in any case. Other lines are ignored unless a group is being built. Returns the ID of
	 * the last group added, nullGroupID if none was added, or -1 if the file cannot be opened or
	 * read.
	 */
	public static long importFormulasStatic(Activity act, long nullGroupID, long groupIDBase, File f, final String fileName, final MySQLiteHelper dbHelper,
			boolean bToast) {
		try {
			long importedGroupID = -1;
			FileInputStream fis = new FileInputStream(f);
			DataInputStream in = new DataInputStream(fis);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			String groupName = "", groupDescription = "";
			long lastFormulaID = -1, lastImportedGroupID = -1;
			boolean buildingGroup = false;
			// Bytes are decoded with the platform default charset, and blank lines are skipped.
			// split drops trailing empty fields, so "GROUP;name;" leaves the description empty.
			while ((strLine = br.readLine()) != null) {
				if (strLine.length() <= 0)
					continue;
				strLine = strLine.trim();
				String[] str = strLine.split(";");
				if (str.length > 0) {
					if (str[0].equalsIgnoreCase("GROUP")) {
						// This contains group information
						if (str.length > 1)
							groupName = str[1];
						if (str.length > 2)
							groupDescription = str[2];
						else
							groupDescription = "";
						// Lines up to the next FORMULA are appended to this group's description.
						// The group is stored only when that FORMULA arrives.
						buildingGroup = true;
					} else if (buildingGroup) {
						if (str[0].equalsIgnoreCase("FORMULA")) {
							FormulaGroup fg = new FormulaGroup(groupName, groupIDBase, groupDescription);
							lastImportedGroupID = dbHelper.addFormulaGroup(fg);
							buildingGroup = false;
						} else {
							groupDescription += "\n" + strLine;
						}
					}
					// This is not an else branch, so the FORMULA line that stored a group is
					// itself added as a formula in that group. FORMULA lines before any GROUP get
					// group ID -1.
					if (str[0].equalsIgnoreCase("FORMULA")) {
						if (str.length >= 4) {
							// 0 - Identifier, 1 - Description, 2 - Decimal
							// places, 3 - HEquation
							String heq = str[3];
							// The split happens at the first '=', so "a=b=c" gives name "a" and
							// equation "b=c". A record without '=' adds nothing, and later INPUT
							// lines then attach to the previous formula.
							int indx = heq.indexOf('=');
							if (indx != -1) {
								String hname = heq.substring(0, indx);
								String hequation = heq.substring(indx + 1);
								// A non-numeric decimal places field throws NumberFormatException,
								// which neither catch handles, so it propagates to the caller. The
								// same holds for the INPUT and OUTPUT numbers.
								Formula f2 = new Formula(str[1], lastImportedGroupID, hname, hequation, Integer.parseInt(str[2]));
								lastFormulaID = dbHelper.addFormula(f2);
							}
						}
					} else if (str[0].equalsIgnoreCase("INPUT")) {
						// 1 - Name, 2 - Description, 3 - Order, 4 - Precision
						if (str.length >= 5) {
							// Variables attach to the most recently added formula, or to -1 before
							// any formula exists.
							Variable v = new Variable(str[1], lastFormulaID, str[2], true, Integer.parseInt(str[3]), Integer.parseInt(str[4]), false, 0.0);
							dbHelper.addVariable(v);
						}
					} else if (str[0].equalsIgnoreCase("OUTPUT")) {
						// 1 - Name, 2 - Description, 3 - Order, 4 - Precision
						if (str.length >= 5) {
							Variable v = new Variable(str[1], lastFormulaID, str[2], false, Integer.parseInt(str[3]), Integer.parseInt(str[4]), false, 0.0);
							dbHelper.addVariable(v);
						}
					}
				}
			}
			br.close();
			in.close();
			fis.close();
			if (bToast)
				Toast.makeText(act, fileName + " imported", Toast.LENGTH_LONG).show();
			importedGroupID = lastImportedGroupID;
			if (importedGroupID < 0)
				// No group was created, fall back to the given group ID
				importedGroupID = nullGroupID;
			return importedGroupID;
		} catch (FileNotFoundException e) {
			return -1;
		} catch (IOException e) {
			return -1;
		}
	}

	public static int max(int x, int y) {
		return (x > y) ? x : y;
	}

}
