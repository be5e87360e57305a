/*
 * Downloads a plain-text catalog of formula files from a hub, shows its categories and members in
 * two spinners, and downloads and imports the chosen member's file into the local database.
 * onResume starts a DownloadFileFromURL task for the catalog. The task saves the response under
 * the app's external files directory, and onPostExecute uses the downloadingCatalog flag to choose
 * between parsing it with ReadCatalogIntoMemory and importing it with ImportFormulaGroup. The task
 * callbacks, spinner listeners and download handler share downloadingCatalog, m_path, categories
 * and the two index fields, so the flag must be set before each task starts.
 */
package norvolin.customformulas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends Activity {
    /**
     * True means the next finished download is the catalog, false means a formula file.
     * doInBackground reads it to pick the file name and onPostExecute reads it to pick the
     * follow-up step.
     */
    boolean downloadingCatalog = true;
    private ProgressDialog pDialog;
    /**
     * Dialog id passed to showDialog and dismissDialog; onCreateDialog builds the progress dialog
     * only for this id.
     */
    public static final int progress_bar_type = 0;
    private String base_url = "https://formulas-hub.example/CustomFormulasHub/";
    /**
     * Index of the selected category in categories and of the selected member within it; -1 means
     * no selection yet.
     */
    int currentCategory = -1;
    int currentMember = -1;
    /**
     * Absolute path of the file the last download wrote, set in doInBackground and read in
     * onPostExecute.
     */
    String m_path = "";
    /**
     * Stays null until a catalog has been parsed, and is replaced by a new list on each parse.
     */
    List<Category> categories = null;

    /**
     * One catalog entry: the display name shown in the member spinner and the file name appended
     * to base_url when downloading.
     */
    private class Member {
        public String filename;
        public String name;

        Member() {
        }
    }

    /**
     * A named catalog section holding its members in file order.
     */
    private class Category {
        public List<Member> members;
        public String name;

        private Category() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int bgColor;
        int textColor;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean darkTheme = sp.getBoolean("DarkMode", false);
        // The "HubUrl" setting points the downloads at another copy of the hub.
        base_url = sp.getString("HubUrl", base_url);
        // Dark mode gives a black background with light grey text; otherwise the background is
        // white and the text black.
        if (darkTheme) {
            bgColor = Color.argb(255, 0, 0, 0);
            textColor = Color.argb(255, 204, 204, 204);
        } else {
            bgColor = Color.argb(255, 255, 255, 255);
            textColor = Color.argb(255, 0, 0, 0);
        }
        View rl = findViewById(android.R.id.content);
        if (rl != null) {
            rl.setBackgroundColor(bgColor);
        }
        // Only the dark theme recolors the four text views; the light theme keeps the text colors
        // set by the layout.
        if (darkTheme) {
            TextView t = (TextView) findViewById(R.id.textViewHeading);
            t.setTextColor(textColor);
            TextView t2 = (TextView) findViewById(R.id.textViewCategory);
            t2.setTextColor(textColor);
            TextView t3 = (TextView) findViewById(R.id.textViewMember);
            t3.setTextColor(textColor);
            TextView t4 = (TextView) findViewById(R.id.textViewInfoText);
            t4.setTextColor(textColor);
        }
    }

    @Override
    public void onResume() {
        // The catalog is fetched again on every resume. Setting the flag before execute makes the
        // task save to catalog.txt and parse it when finished.
        this.downloadingCatalog = true;
        new DownloadFileFromURL().execute(base_url + "catalog.txt");
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                // A horizontal bar from 0 to 100 that matches the whole-number percentages
                // doInBackground publishes.
                this.pDialog = new ProgressDialog(this);
                this.pDialog.setMessage("Downloading file\nPlease wait...");
                this.pDialog.setIndeterminate(false);
                this.pDialog.setMax(100);
                this.pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.pDialog.setCancelable(true);
                this.pDialog.show();
                return this.pDialog;
            default:
                return null;
        }
    }

    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        DownloadFileFromURL() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onCreateDialog assigns pDialog, which onProgressUpdate later uses.
            DownloadActivity.this.showDialog(progress_bar_type);
        }

        /**
         * Runs off the UI thread. It opens the URL and copies the body in 1024-byte chunks into
         * the Downloads folder, publishing the percent done after each chunk. It returns null on
         * success and "" on failure.
         */
        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // Length reported by the server, used as the denominator for the progress
                // percentage.
                int lenghtOfFile = conection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                try {
                    File dir = DownloadActivity.this.getExternalFilesDir(null);
                    File dir2 = new File(dir.getAbsolutePath() + "/Downloads");
                    if (!dir2.exists()) {
                        dir2.mkdirs();
                    }
                    // Each kind of download always writes to the same file, so a new catalog or
                    // formula file replaces the previous one.
                    DownloadActivity.this.m_path = dir2.getAbsolutePath() + (DownloadActivity.this.downloadingCatalog ? "/catalog.txt" : "/formula.cf");
                    OutputStream output = new FileOutputStream(DownloadActivity.this.m_path);
                    byte[] data = new byte[1024];
                    long total = 0;
                    while (true) {
                        int count = input.read(data);
                        if (count == -1) {
                            break;
                        }
                        total += count;
                        // The multiplication is done in long because total is long. For example,
                        // 2048 bytes of 8192 gives 100*2048/8192 = 25, which is published as "25".
                        publishProgress("" + ((int) ((100 * total) / lenghtOfFile)));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    try {
                        input.close();
                        return null;
                    } catch (Exception e) {
                        Log.e("Error: ", e.getMessage());
                        return null;
                    }
                } catch (Exception e2) {
                    // null means the file at m_path is whole; "" tells onPostExecute that the
                    // download failed, so the file is not read.
                    return "";
                }
            } catch (Exception e3) {
                Log.e("Error: ", e3.getMessage());
                return "";
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread and parses the percent string built in doInBackground.
            DownloadActivity.this.pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before any branch, so it closes on success and on failure
            // alike.
            DownloadActivity.this.dismissDialog(progress_bar_type);
            if (result != null) {
                Toast.makeText(DownloadActivity.this, "Download failed", Toast.LENGTH_LONG).show();
            } else if (DownloadActivity.this.downloadingCatalog) {
                DownloadActivity.this.ReadCatalogIntoMemory(DownloadActivity.this.m_path);
            } else {
                DownloadActivity.this.ImportFormulaGroup(DownloadActivity.this.m_path);
            }
        }
    }

    /**
     * Parses the catalog line by line after trimming. "Category:" starts a new category, "Member:"
     * sets a pending name, and "Filename:" adds a member with that name to the newest category.
     * Other lines are ignored. For example, "Category:Physics", "Member:Motion" and
     * "Filename:motion.cf" give a category Physics holding member Motion with file motion.cf. The
     * pending name carries over to later Filename lines until the next Member line.
     */
    public void ReadCatalogIntoMemory(String sPath) {
        try {
            File file = new File(sPath);
            InputStream inputstream = new FileInputStream(file);
            String currentMember = "";
            this.categories = new ArrayList<>();
            DataInputStream in = new DataInputStream(inputstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // This local shadows the field and counts the categories added, so it always indexes
            // the newest one.
            int currentCategory = -1;
            while (true) {
                String sLine = br.readLine();
                if (sLine == null) {
                    break;
                }
                if (sLine.length() > 0) {
                    String sTrimmedLine = sLine.trim();
                    if (sTrimmedLine.startsWith("Category:")) {
                        // The substring offsets match the prefix lengths: "Category:" and
                        // "Filename:" are 9 characters and "Member:" is 7.
                        String sName = sTrimmedLine.substring(9);
                        Category category = new Category();
                        category.name = sName;
                        category.members = new ArrayList<>();
                        this.categories.add(category);
                        currentCategory++;
                    } else if (sTrimmedLine.startsWith("Member:")) {
                        currentMember = sTrimmedLine.substring(7);
                    } else if (sTrimmedLine.startsWith("Filename:")) {
                        String filename = sTrimmedLine.substring(9);
                        Member member = new Member();
                        member.name = currentMember;
                        member.filename = filename;
                        this.categories.get(currentCategory).members.add(member);
                    }
                }
            }
            br.close();
            in.close();
            inputstream.close();
            // Only a catalog with at least one category resets the selection to the first category
            // and member and refills the spinners.
            if (this.categories.size() > 0) {
                this.currentCategory = 0;
                this.currentMember = 0;
                PopulateCategorySpinner(this, 0L);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Each non-empty line is split on ';', and its first token names the record type, ignoring
     * case. GROUP creates a group, FORMULA creates a formula in the most recent group, and INPUT
     * or OUTPUT creates a variable for the most recent formula. Both ids start at -1 before their
     * first record. The file is read only through the file argument.
     */
    public void importFormulas(long lCategoryID, File file, String sPath, MySQLiteHelper db) {
        try {
            InputStream inputstream = new FileInputStream(file);
            DataInputStream in = new DataInputStream(inputstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String sFormulaName = "";
            long lLastFormulaID = -1;
            long lLastFormulaGroupID = -1;
            while (true) {
                String sLine = br.readLine();
                if (sLine == null) {
                    break;
                }
                if (sLine.length() > 0) {
                    String[] tokens = sLine.trim().split(";");
                    if (tokens.length > 0) {
                        // For example, "GROUP;Kinematics;Motion formulas" gives the group name
                        // "Kinematics" and the description "Motion formulas". A bare "GROUP" gives
                        // empty strings for both.
                        if (tokens[0].equalsIgnoreCase("GROUP")) {
                            String sFormulaGroup = "";
                            if (tokens.length > 1) {
                                sFormulaGroup = tokens[1];
                                sFormulaName = sFormulaGroup;
                            }
                            String sDescription = "";
                            if (tokens.length > 2) {
                                sDescription = tokens[2];
                            }
                            // Every group read from the file is created under the category id taken
                            // from preferences, so groups in one file become siblings rather than
                            // nested.
                            lLastFormulaGroupID = db.addFormulaGroup(new FormulaGroup(sFormulaGroup, lCategoryID, sDescription));
                        } else if (tokens[0].equalsIgnoreCase("FORMULA")) {
                            if (tokens.length >= 4) {
                                String sEquation = tokens[3];
                                // split the equation at '='
                                int pos = sEquation.indexOf('=');
                                if (pos != -1) {
                                    String sEquationLeft = sEquation.substring(0, pos);
                                    String sEquationRight = sEquation.substring(pos + 1);
                                    lLastFormulaID = db.addFormula(new Formula(tokens[1], lLastFormulaGroupID, sEquationLeft, sEquationRight, Integer.parseInt(tokens[2])));
                                }
                            }
                        } else if (tokens[0].equalsIgnoreCase("INPUT")) {
                            if (tokens.length >= 5) {
                                // INPUT and OUTPUT records differ only in the boolean passed, true
                                // for INPUT and false for OUTPUT. Lines with fewer than five
                                // tokens are skipped.
                                db.addVariable(new Variable(tokens[1], lLastFormulaID, tokens[2], true, Integer.parseInt(tokens[3]), Integer.parseInt(tokens[4]), false, 0.0));
                            }
                        } else if (tokens[0].equalsIgnoreCase("OUTPUT")) {
                            if (tokens.length >= 5) {
                                db.addVariable(new Variable(tokens[1], lLastFormulaID, tokens[2], false, Integer.parseInt(tokens[3]), Integer.parseInt(tokens[4]), false, 0.0));
                            }
                        }
                    }
                }
            }
            br.close();
            in.close();
            inputstream.close();
            // The message names the last group that had a name, or shows empty quotes if no group
            // line had one.
            Toast.makeText(this, "\"" + sFormulaName + "\" imported", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
        } catch (IOException e2) {
        }
    }

    /**
     * Reads the target category id from preferences, defaulting to 0, and hands the downloaded
     * file to importFormulas with a new database helper.
     */
    public void ImportFormulaGroup(String sPath) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        long lCategoryID = sp.getLong("CurrentCategoryID", 0);
        MySQLiteHelper db = new MySQLiteHelper(this);
        File file = new File(sPath);
        importFormulas(lCategoryID, file, sPath, db);
    }

    /**
     * Builds one spinner item per category, whose value is its list index, so lIDInQuestion is
     * compared with indexes rather than database ids. A non-negative match sets currentCategory
     * and the starting position, and a negative value selects the first entry. The member spinner
     * is filled from the selection callback, not directly here.
     */
    public void PopulateCategorySpinner(final DownloadActivity finalact, long lIDInQuestion) {
        int count = this.categories.size();
        int pos = 0;
        Spinner spinner = (Spinner) finalact.findViewById(R.id.spinnerCategory);
        final MySpinnerData[] items = new MySpinnerData[count];
        for (int i = 0; i < count; i++) {
            if (lIDInQuestion >= 0) {
                if (lIDInQuestion == i) {
                    finalact.currentCategory = i;
                    pos = i;
                }
            } else if (i == 0) {
                finalact.currentCategory = i;
            }
            items[i] = new MySpinnerData(this.categories.get(i).name, i);
        }
        ArrayAdapter<MySpinnerData> adapter = new ArrayAdapter<>(finalact, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                finalact.currentCategory = (int) items[position].value;
                // Picking a category rebuilds the member spinner while keeping the current member
                // index. If that index is past the end of the new list, the first entry is
                // chosen.
                DownloadActivity.this.PopulateMemberSpinner(finalact, finalact.currentMember);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selecting pos reports that category to the listener above, which then fills the member
        // spinner.
        spinner.setSelection(pos);
    }

    /**
     * Follows the same pattern as PopulateCategorySpinner for the members of
     * categories[currentCategory], so currentCategory must already point at a valid category.
     */
    public void PopulateMemberSpinner(final DownloadActivity finalact, long lIDInQuestion) {
        int count = this.categories.get(this.currentCategory).members.size();
        int pos = 0;
        Spinner spinner = (Spinner) finalact.findViewById(R.id.spinnerMember);
        final MySpinnerData[] items = new MySpinnerData[count];
        // An index past the end of this list falls back to the first member, and an empty list
        // leaves nothing to download.
        finalact.currentMember = count > 0 ? 0 : -1;
        for (int i = 0; i < count; i++) {
            if (lIDInQuestion >= 0) {
                if (lIDInQuestion == i) {
                    finalact.currentMember = i;
                    pos = i;
                }
            } else if (i == 0) {
                finalact.currentMember = i;
            }
            items[i] = new MySpinnerData(this.categories.get(this.currentCategory).members.get(i).name, i);
        }
        ArrayAdapter<MySpinnerData> adapter = new ArrayAdapter<>(finalact, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item's value is its index in the current category's member list, which
                // downloadFormula uses.
                finalact.currentMember = (int) items[position].value;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With no members there is nothing to select, and the host would report position 0 of the
        // empty list.
        if (count > 0)
            spinner.setSelection(pos);
    }

    /**
     * Takes a View so it can be used as a click handler. It marks the next download as a formula
     * file, so onPostExecute imports it rather than parsing a catalog. The flag stays false when
     * nothing is downloaded until the next onResume resets it.
     */
    public void downloadFormula(View v) {
        this.downloadingCatalog = false;
        // Both indexes stay -1 until a catalog with at least one category has been read, and the
        // member index is -1 for a category with no members.
        if (this.currentCategory >= 0 && this.currentMember >= 0) {
            String filename = this.categories.get(this.currentCategory).members.get(this.currentMember).filename;
            // The member's catalog file name is appended to base_url, which the "HubUrl" setting
            // may have replaced.
            new DownloadFileFromURL().execute(base_url + filename);
            return;
        }
        Toast.makeText(this, "Nothing to download", Toast.LENGTH_LONG).show();
    }
}
