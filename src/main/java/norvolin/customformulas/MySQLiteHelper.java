package norvolin.customformulas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores categories, formula groups, formulas and variables in four tables. The parent-child links
 * are plain integer columns with no foreign keys, so the delete methods remove children by hand.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "FormulaDB";

    /**
     * Any increase here runs onUpgrade, which drops every table and so erases all stored formulas.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each array lists columns in the same order as the matching CREATE TABLE. The readers take
     * values by position (0, 1, 2...), and "SELECT *" also returns columns in table order. Keep
     * the schema, these arrays and the index reads in step.
     */
    private static final String[] CATEGORIES_COLUMNS = {
            "CategoryID",
            "Name"
    };
    private static final String[] FORMULAGROUPS_COLUMNS = {
            "FormulaGroupID",
            "Name",
            "CategoryID",
            "Description"
    };
    private static final String[] FORMULAS_COLUMNS = {
            "FormulaID",
            "Name",
            "FormulaGroupID",
            "Expression",
            "OutputName",
            "_Order"
    };
    private static final String[] VARIABLES_COLUMNS = {
            "VariableID",
            "Name",
            "FormulaID",
            "Description",
            "IsInput",
            "_Order",
            "Precision"
    };

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. AUTOINCREMENT keeps SQLite from reusing
     * the ID of a deleted row, so a stale ID never matches a newer row.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create tables
        db.execSQL("CREATE TABLE Categories ( CategoryID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT )");
        db.execSQL("CREATE TABLE FormulaGroups ( FormulaGroupID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, CategoryID INTEGER,Description TEXT )");
        db.execSQL("CREATE TABLE Formulas ( FormulaID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, FormulaGroupID INTEGER, Expression TEXT, OutputName TEXT, _Order INTEGER )");
        db.execSQL("CREATE TABLE Variables ( VariableID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, FormulaID INTEGER, Description TEXT, IsInput INTEGER, _Order INTEGER, Precision INTEGER )");
    }

    /**
     * Wipes all data and rebuilds the empty schema on the current connection. Every row is lost
     * and the IDs of new rows start again.
     */
    public void dropAllTables() {

        Log.d("dropAllTables", "");
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS Categories");
        db.execSQL("DROP TABLE IF EXISTS FormulaGroups");
        db.execSQL("DROP TABLE IF EXISTS Formulas");
        db.execSQL("DROP TABLE IF EXISTS Variables");
        // Create tables
        onCreate(db);
    }

    /**
     * Ignores the old and new version numbers: any version change drops all four tables and
     * recreates them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older tables if they exist
        db.execSQL("DROP TABLE IF EXISTS Categories");
        db.execSQL("DROP TABLE IF EXISTS FormulaGroups");
        db.execSQL("DROP TABLE IF EXISTS Formulas");
        db.execSQL("DROP TABLE IF EXISTS Variables");

        // Create tables again
        onCreate(db);
    }

    /* Categories CRUD */
    public long addCategory(Category category) {
        Log.d("addCategory", category.toString());
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("Name", category.getName()); // Name

        // 3. insert
        long id = db.insert("Categories", // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/values

        // 4. close
        db.close();

        // SQLiteDatabase.insert returns the new CategoryID, or -1 if the insert failed.
        return id;
    }

    /**
     * CategoryID must exist. With no matching row moveToFirst leaves the cursor before the first
     * row, and getString then throws.
     */
    public Category getCategory(long CategoryID) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor =
                db.query("Categories", // a. table
                        CATEGORIES_COLUMNS, // b. column names
                        " CategoryID = ?", // c. selections
                        new String[] { String.valueOf(CategoryID) }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit

        // 3. if we got results get the first one
        if (cursor != null)
            cursor.moveToFirst();

        // 4. build category object
        Category category = new Category();
        // Column 0 is CategoryID and column 1 is Name, as in CATEGORIES_COLUMNS.
        category.setCategoryID(Integer.parseInt(cursor.getString(0)));
        category.setName(cursor.getString(1));

        Log.d("getCategory(" + CategoryID + ")", category.toString());

        if (cursor != null)
            cursor.close();

        // 5. return category
        return category;
    }

    // Get All Categories
    public List<Category> getAllCategories(boolean sorted) {
        List<Category> categorys = new LinkedList<Category>();

        // 1. build the query
        String query;
        // NOCASE sorts without regard to case, so "apple" comes before "Banana". Without ORDER BY
        // the row order is whatever SQLite returns.
        if (sorted)
            query = "SELECT * FROM Categories ORDER BY Name COLLATE NOCASE ASC";
        else
            query = "SELECT * FROM Categories";

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, build category and add it to list
        Category category = null;
        // moveToFirst is false on an empty result, so an empty table yields an empty list rather
        // than an error.
        if (cursor.moveToFirst()) {
            do {
                category = new Category();
                category.setCategoryID(Integer.parseInt(cursor.getString(0)));
                category.setName(cursor.getString(1));

                // Add category to categories
                categorys.add(category);
            } while (cursor.moveToNext());
        }

        Log.d("getAllCategories()", categorys.toString());
        if (cursor != null)
            cursor.close();

        // return categories
        return categorys;
    }

    // Updating single category
    public int updateCategory(Category category) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("Name", category.getName()); // Name

        // 3. updating row
        int i = db.update("Categories", //table
                values, // column/value
                "CategoryID = ?", // selections
                new String[] { String.valueOf(category.getCategoryID()) }); //selection args

        // 4. close
        db.close();

        // Number of rows changed. It is 0 when the category's ID has no row.
        return i;
    }

    // Deleting single category
    public void deleteCategory(long CategoryID) {

        // 0. delete all FormulaGroups
        List<FormulaGroup> formulaGroups = getAllFormulaGroupsForCategory(CategoryID, false);
        // Groups, and through them their formulas and variables, are removed first, because
        // nothing in the schema cascades the delete.
        for(int x = 0; x < formulaGroups.size(); x++) {
            // deleteFormulaGroup closes the database. The getWritableDatabase call below opens it
            // again.
            deleteFormulaGroup(formulaGroups.get(x).getFormulaGroupID());
        }

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. delete
        db.delete("Categories",
                "CategoryID = ?",
                new String[] { String.valueOf(CategoryID) });

        // 3. close
        db.close();

        Log.d("deleteCategory", Long.toString(CategoryID));
    }

    /* FormulaGroups CRUD */
    public long addFormulaGroup(FormulaGroup formulaGroup) {
        Log.d("addFormulaGroup", formulaGroup.toString());
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("Name", formulaGroup.getName()); // Name
        values.put("CategoryID", formulaGroup.getCategoryID()); // CategoryID
        values.put("Description", formulaGroup.getDescription()); // Description

        // 3. insert
        long id = db.insert("FormulaGroups", // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/values

        // 4. close
        db.close();

        return id;
    }

    /**
     * Unlike the other single-row getters, this returns null when the ID has no row or a column
     * fails to parse.
     */
    public FormulaGroup getFormulaGroup(long FormulaGroupID) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor =
                db.query("FormulaGroups", // a. table
                        FORMULAGROUPS_COLUMNS, // b. column names
                        " FormulaGroupID = ?", // c. selections
                        new String[] { String.valueOf(FormulaGroupID) }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit

        // 3. if we got results get the first one
        if (cursor != null)
            cursor.moveToFirst();

        // 4. build FormulaGroup object
        FormulaGroup formulaGroup = null;
        // Reading from a cursor with no current row throws. That case, and a non-numeric ID, ends
        // up in the catch.
        try {
            formulaGroup = new FormulaGroup();
            formulaGroup.setFormulaGroupID(Integer.parseInt(cursor.getString(0)));
            formulaGroup.setName(cursor.getString(1));
            formulaGroup.setCategoryID(Integer.parseInt(cursor.getString(2)));
            formulaGroup.setDescription(cursor.getString(3));

            Log.d("getFormulaGroup(" + FormulaGroupID + ")", formulaGroup.toString());
        } catch (Exception ex) {
            Log.d("getFormulaGroup(" + FormulaGroupID + ")", "Failed!");
            formulaGroup = null;
        }
        if (cursor != null)
            cursor.close();

        // 5. return FormulaGroup
        return formulaGroup;
    }

    // Get All FormulaGroups for the given CategoryID
    public List<FormulaGroup> getAllFormulaGroupsForCategory(long CategoryID, boolean sorted) {
        List<FormulaGroup> formulaGroups = new LinkedList<FormulaGroup>();

        // 1. build the query
        String query = "SELECT * FROM FormulaGroups WHERE CategoryID = " + Long.toString(CategoryID);
        // Unsorted results come in no guaranteed order. Sorted results ignore case, as in
        // getAllCategories.
        if (sorted)
            query += " ORDER BY Name COLLATE NOCASE ASC";


        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, build FormulaGroup and add it to list
        FormulaGroup formulaGroup = null;
        if (cursor.moveToFirst()) {
            do {
                formulaGroup = new FormulaGroup();
                formulaGroup.setFormulaGroupID(Integer.parseInt(cursor.getString(0)));
                formulaGroup.setName(cursor.getString(1));
                formulaGroup.setCategoryID(Integer.parseInt(cursor.getString(2)));
                formulaGroup.setDescription(cursor.getString(3));

                // Add FormulaGroup to FormulaGroups
                formulaGroups.add(formulaGroup);
            } while (cursor.moveToNext());
        }

        Log.d("getAllFormulaGroups()", formulaGroups.toString());
        if (cursor != null)
            cursor.close();

        // return FormulaGroups
        return formulaGroups;
    }

    // Updating single FormulaGroup
    public int updateFormulaGroup(FormulaGroup formulaGroup) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("Name", formulaGroup.getName()); // Name
        values.put("CategoryID", formulaGroup.getCategoryID()); // CategoryID
        values.put("Description", formulaGroup.getDescription()); // Description

        // 3. updating row
        int i = db.update("FormulaGroups", //table
                values, // column/value
                "FormulaGroupID = ?", // selections
                new String[] { String.valueOf(formulaGroup.getFormulaGroupID()) }); //selection args

        // 4. close
        db.close();

        return i;
    }

    // Export single FormulaGroup
    public void exportFormulaGroup(long FormulaGroupID, PrintStream printStream) {

        // 0. get the formula group and write its name and description out
        FormulaGroup formulaGroup = getFormulaGroup(FormulaGroupID);
        // FormulaGroupID must exist, because getFormulaGroup returns null otherwise. The output is
        // one line per record, with fields separated by ';'. A formula line has one tab before it
        // and a variable line has two.
        printStream.println("GROUP;" + formulaGroup.getName() + ";" + formulaGroup.getDescription());
        // 1. get all formulas for the group and write them out
        List<Formula> formulas = getAllFormulasForFormulaGroup(FormulaGroupID);
        for(int i = 0; i < formulas.size(); i++) {
            // For example, a formula "Area" with order 2, output A and expression w*h gives
            // "\tFORMULA;Area;2;A=w*h". Formulas follow _Order.
            printStream.println("\tFORMULA;" + formulas.get(i).getName() + ";"+ formulas.get(i).getOrder() + ";" + formulas.get(i).getOutputName() + "=" + formulas.get(i).getExpression());
            // 2. get all input variables for the formula and write them out
            long formulaID = formulas.get(i).getFormulaID();
            // Inputs for each formula are written before its outputs, each group in _Order.
            // Descriptions come back with any %%default%% prefix already removed, so defaults are
            // not part of these lines.
            List<Variable> inputVariables = getAllVariablesForFormula(formulaID, true);
            for (int x = 0; x < inputVariables.size(); x++) {
                printStream.println("\t\tINPUT;" + inputVariables.get(x).getName() + ";" + inputVariables.get(x).getDescription() + ";" + inputVariables.get(x).getOrder() + ";" + inputVariables.get(x).getPrecision() );
            }
            // 3. get all output variables for the formula and write them out
            List<Variable> outputVariables = getAllVariablesForFormula(formulaID, false);
            for (int x = 0; x < outputVariables.size(); x++) {
                printStream.println("\t\tOUTPUT;" + outputVariables.get(x).getName() + ";" + outputVariables.get(x).getDescription() + ";" + outputVariables.get(x).getOrder() + ";" + outputVariables.get(x).getPrecision());
            }
        }
        Log.d("exportFormulaGroup", Long.toString(FormulaGroupID));
    }

    // Deleting single FormulaGroup
    public void deleteFormulaGroup(long FormulaGroupID) {

        // 0. get all formulas for the formulaGroup and delete them
        List<Formula> Formulas = getAllFormulasForFormulaGroup(FormulaGroupID);
        // Each formula's variables go first, then the formula itself, and the group row is deleted
        // last.
        for(int i = 0; i < Formulas.size(); i++) {
            deleteFormula(Formulas.get(i).getFormulaID());
        }

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. delete
        db.delete("FormulaGroups",
                "FormulaGroupID = ?",
                new String[] { String.valueOf(FormulaGroupID) });

        // 3. close
        db.close();

        Log.d("deleteFormulaGroup", Long.toString(FormulaGroupID));
    }

    /* Formulas CRUD */
    public long addFormula(Formula formula) {
        Log.d("addFormula", formula.toString());
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("Name", formula.getName()); // Formula Name
        values.put("FormulaGroupID", formula.getFormulaGroupID()); // FormulaGroupID
        values.put("Expression", formula.getExpression()); // Expression
        values.put("OutputName", formula.getOutputName()); // OutputName
        values.put("_Order", formula.getOrder()); // Order

        // 3. insert
        long id = db.insert("Formulas", // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/values

        // 4. close
        db.close();

        return id;
    }

    /**
     * FormulaID must exist. A missing row leaves the cursor before the first row, and getString
     * throws.
     */
    public Formula getFormula(long FormulaID) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor =
                db.query("Formulas", // a. table
                        FORMULAS_COLUMNS, // b. column names
                        " FormulaID = ?", // c. selections
                        new String[] { String.valueOf(FormulaID) }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit

        // 3. if we got results get the first one
        if (cursor != null)
            cursor.moveToFirst();

        // 4. build Formula object
        Formula formula = new Formula();
        formula.setFormulaID(Integer.parseInt(cursor.getString(0)));
        formula.setName(cursor.getString(1));
        formula.setFormulaGroupID(Integer.parseInt(cursor.getString(2)));
        formula.setExpression(cursor.getString(3));
        formula.setOutputName(cursor.getString(4));
        // _Order sets the position of the formula within its group, and list queries sort on it.
        formula.setOrder(Integer.parseInt(cursor.getString(5)));

        Log.d("getFormula(" + FormulaID + ")", formula.toString());

        if (cursor != null)
            cursor.close();

        // 5. return Formula
        return formula;
    }

    // Get All Formulas for the given FormulaGroupID
    public List<Formula> getAllFormulasForFormulaGroup(long FormulaGroupID) {
        // Formulas of the group in ascending _Order. If two formulas share the same _Order, their
        // relative order is not fixed.
        List<Formula> formulas = new LinkedList<Formula>();

        // 1. build the query
        String query = "SELECT * FROM Formulas WHERE FormulaGroupID = " + Long.toString(FormulaGroupID) + " ORDER by _Order";

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, build formula and add it to list
        Formula formula = null;
        if (cursor.moveToFirst()) {
            do {
                formula = new Formula();
                formula.setFormulaID(Integer.parseInt(cursor.getString(0)));
                formula.setName(cursor.getString(1));
                formula.setFormulaGroupID(Integer.parseInt(cursor.getString(2)));
                formula.setExpression(cursor.getString(3));
                formula.setOutputName(cursor.getString(4));
                formula.setOrder(Integer.parseInt(cursor.getString(5)));

                // Add formula to formulas
                formulas.add(formula);
            } while (cursor.moveToNext());
        }

        Log.d("getAllFormulasForFormulaGroup()", formulas.toString());

        if (cursor != null)
            cursor.close();

        // return formulas
        return formulas;
    }

    // Updating single formula
    public int updateFormula(Formula formula) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("Name", formula.getName()); // Formula name
        values.put("FormulaGroupID", formula.getFormulaGroupID()); // FormulaGroupID
        values.put("Expression", formula.getExpression()); // Expression
        values.put("OutputName", formula.getOutputName()); // OutputName
        values.put("_Order", formula.getOrder()); // Order

        // 3. updating row
        int i = db.update("Formulas", //table
                values, // column/value
                "FormulaID = ?", // selections
                new String[] { String.valueOf(formula.getFormulaID()) }); //selection args

        // 4. close
        db.close();

        return i;
    }

    // Deleting single formula
    public void deleteFormula(long FormulaID) {

        // 0. get all Variables for the formula and delete them
        List<Variable> variables = getAllVariablesForFormula(FormulaID, true); // Get all input variables for the formula
        // getAllVariablesForFormula filters on IsInput, so inputs (IsInput = 1) and outputs
        // (IsInput = 0) are fetched and deleted in two passes.
        for(int i = 0; i < variables.size(); i++) {
            deleteVariable(variables.get(i).getVariableID());
        }
        variables = getAllVariablesForFormula(FormulaID, false); // get all output variables for the formula
        for(int i = 0; i < variables.size(); i++) {
            deleteVariable(variables.get(i).getVariableID());
        }

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. delete
        db.delete("Formulas",
                "FormulaID = ?",
                new String[] { String.valueOf(FormulaID) });

        // 3. close
        db.close();

        Log.d("deleteFormula", Long.toString(FormulaID));
    }

    /* Variables CRUD */
    public long addVariable(Variable variable) {
        Log.d("addVariable", variable.toString());
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Set description to contain the default value if any (stored as: %%<default value>%%<text>)
        String description = "";
        // Default value 2.5 with text "Length" is stored as "%%2.5%%Length". Without a default
        // only "Length" is stored. The readers parse this back apart.
        if(variable.getHasDefault())
            description += "%%" + Double.toString(variable.getDefaultValue()) + "%%";
        description += variable.getDescription();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("Name", variable.getName()); // Variable Name
        values.put("FormulaID", variable.getFormulaID()); // FormulaID
        values.put("Description", description); // Description (including default information)
        // Stored as 1 for input and 0 for output, which is what the IsInput filters in the list
        // queries compare against.
        values.put("IsInput", variable.getIsInput()); // IsInput
        values.put("_Order", variable.getOrder()); // Order
        values.put("Precision", variable.getPrecision()); // Precision

        // 3. insert
        long id = db.insert("Variables", // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/values

        // 4. close
        db.close();

        return id;
    }

    /**
     * VariableID must exist. A missing row leaves the cursor before the first row, and getString
     * throws.
     */
    public Variable getVariable(long VariableID) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor =
                db.query("Variables", // a. table
                        VARIABLES_COLUMNS, // b. column names
                        " VariableID = ?", // c. selections
                        new String[] { String.valueOf(VariableID) }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit

        // 3. if we got results get the first one
        if (cursor != null)
            cursor.moveToFirst();

        // 4. build Variable object
        Variable variable = new Variable();
        variable.setVariableID(Integer.parseInt(cursor.getString(0)));
        variable.setName(cursor.getString(1));
        variable.setFormulaID(Integer.parseInt(cursor.getString(2)));
        String description = cursor.getString(3);
        boolean hasDefault = false;
        double defaultValue = 0.0;
        // Parse description for default value
        if(description.startsWith("%%")) {
            // The limit 3 keeps empty fields and any later "%%" in the text. "%%2.5%%Length" splits
            // into "", "2.5", "Length", so split[1] is the default and split[2] is the text.
            String[] split = description.split("%%", 3);
            // Text such as "%%abc" splits into only two parts. It is then kept whole as the
            // description, with no default.
            if(split.length >= 3) {
                // If the default fails to parse, it stays 0.0 but hasDefault is still set to true.
                try {
                    defaultValue = Double.parseDouble(split[1]);
                } catch (NumberFormatException nfe) {}
                description = split[2];
                hasDefault = true;
            }
        }
        variable.setHasDefault(hasDefault);
        variable.setDefaultValue(defaultValue);
        variable.setDescription(description);
        // Any non-zero IsInput counts as an input.
        variable.setIsInput(Integer.parseInt(cursor.getString(4))==0?false:true);
        variable.setOrder(Integer.parseInt(cursor.getString(5)));
        variable.setPrecision(Integer.parseInt(cursor.getString(6)));

        Log.d("getVariable(" + VariableID + ")", variable.toString());

        if (cursor != null)
            cursor.close();

        // 5. return Variable
        return variable;
    }

    // Get All Variables for the given FormulaID if isInput is true or !isInput
    public List<Variable> getAllVariablesForFormula(long FormulaID, boolean isInput) {
        // Only variables whose IsInput equals exactly 1 (isInput true) or 0 (false), in ascending
        // _Order.
        List<Variable> variables = new LinkedList<Variable>();

        // 1. build the query
        String query = "SELECT * FROM Variables WHERE FormulaID = " + Long.toString(FormulaID) + " AND IsInput = " + (isInput==true?"1":"0") + " ORDER by _Order";

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, build variable and add it to list
        Variable variable = null;
        if (cursor.moveToFirst()) {
            do {
                variable = new Variable();
                variable.setVariableID(Integer.parseInt(cursor.getString(0)));
                variable.setName(cursor.getString(1));
                variable.setFormulaID(Integer.parseInt(cursor.getString(2)));
                String description = cursor.getString(3);
                boolean hasDefault = false;
                double defaultValue = 0.0;
                // Parse description for default value
                if(description.startsWith("%%")) {
                    String[] split = description.split("%%", 3);
                    if(split.length >= 3) {
                        try {
                            defaultValue = Double.parseDouble(split[1]);
                        } catch (NumberFormatException nfe) {}
                        description = split[2];
                        hasDefault = true;
                    }
                }
                variable.setHasDefault(hasDefault);
                variable.setDefaultValue(defaultValue);
                variable.setDescription(description);
                variable.setIsInput(Integer.parseInt(cursor.getString(4))==0?false:true);
                variable.setOrder(Integer.parseInt(cursor.getString(5)));
                variable.setPrecision(Integer.parseInt(cursor.getString(6)));

                // Add Variable to variables
                variables.add(variable);
            } while (cursor.moveToNext());
        }

        Log.d("getAllVariablesForFormula()", variables.toString());
        if (cursor != null)
            cursor.close();

        // return variables
        return variables;
    }

    // Get All Input or Output Variables for the given FormulaGroupID if isInput is true or !isInput
    public List<Variable> getAllVariablesForFormulaGroup(long FormulaGroupID, boolean isInput) {
        // Collects the chosen kind of variable from every formula in the group. Sorting is by each
        // variable's _Order alone, so variables from different formulas mix together, and ties are
        // in no fixed order.
        List<Variable> variables = new LinkedList<Variable>();

        // 1. build the query
        String query = "SELECT * FROM Variables" +
                " WHERE FormulaID" +
                " IN (" +
                "SELECT FormulaID" +
                " FROM Formulas" +
                " WHERE FormulaGroupID= " + Long.toString(FormulaGroupID) +
                ")" +
                " AND IsInput = " + (isInput==true?"1":"0") +
                " ORDER by _Order";

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, build variable and add it to list
        Variable variable = null;
        if (cursor.moveToFirst()) {
            do {
                variable = new Variable();
                variable.setVariableID(Integer.parseInt(cursor.getString(0)));
                variable.setName(cursor.getString(1));
                variable.setFormulaID(Integer.parseInt(cursor.getString(2)));
                String description = cursor.getString(3);
                boolean hasDefault = false;
                double defaultValue = 0.0;
                // Parse description for default value
                if(description.startsWith("%%")) {
                    String[] split = description.split("%%", 3);
                    if(split.length >= 3) {
                        try {
                            defaultValue = Double.parseDouble(split[1]);
                        } catch (NumberFormatException nfe) {}
                        description = split[2];
                        hasDefault = true;
                    }
                }
                variable.setHasDefault(hasDefault);
                variable.setDefaultValue(defaultValue);
                variable.setDescription(description);
                variable.setIsInput(Integer.parseInt(cursor.getString(4))==0?false:true);
                variable.setOrder(Integer.parseInt(cursor.getString(5)));
                variable.setPrecision(Integer.parseInt(cursor.getString(6)));

                // Add Variable to variables
                variables.add(variable);
            } while (cursor.moveToNext());
        }

        Log.d("getAllVariablesForFormulaGroup()", variables.toString());

        if (cursor != null)
            cursor.close();

        // return variables
        return variables;
    }

    // Get All Input and Output Variables for the given FormulaGroupID
    public List<Variable> getAllVariablesForFormulaGroupInOut(long FormulaGroupID) {
        // Same as getAllVariablesForFormulaGroup, but inputs and outputs together, sorted only by
        // _Order.
        List<Variable> variables = new LinkedList<Variable>();

        // 1. build the query
        String query = "SELECT * FROM Variables" +
                " WHERE FormulaID" +
                " IN (" +
                "SELECT FormulaID" +
                " FROM Formulas" +
                " WHERE FormulaGroupID= " + Long.toString(FormulaGroupID) +
                ")" +
                " ORDER by _Order";

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, build variable and add it to list
        Variable variable = null;
        if (cursor.moveToFirst()) {
            do {
                variable = new Variable();
                variable.setVariableID(Integer.parseInt(cursor.getString(0)));
                variable.setName(cursor.getString(1));
                variable.setFormulaID(Integer.parseInt(cursor.getString(2)));
                String description = cursor.getString(3);
                boolean hasDefault = false;
                double defaultValue = 0.0;
                // Parse description for default value
                if(description.startsWith("%%")) {
                    String[] split = description.split("%%", 3);
                    if(split.length >= 3) {
                        try {
                            defaultValue = Double.parseDouble(split[1]);
                        } catch (NumberFormatException nfe) {}
                        description = split[2];
                        hasDefault = true;
                    }
                }
                variable.setHasDefault(hasDefault);
                variable.setDefaultValue(defaultValue);
                variable.setDescription(description);
                variable.setIsInput(Integer.parseInt(cursor.getString(4))==0?false:true);
                variable.setOrder(Integer.parseInt(cursor.getString(5)));
                variable.setPrecision(Integer.parseInt(cursor.getString(6)));

                // Add Variable to variables
                variables.add(variable);
            } while (cursor.moveToNext());
        }

        Log.d("getAllVariablesForFormulaGroupInOut()", variables.toString());

        if (cursor != null)
            cursor.close();

        // return variables
        return variables;
    }

    // Updating single variable
    public int updateVariable(Variable variable) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Set description to contain the default value if any (stored as: %%<default value>%%<text>)
        String description = "";
        // Same encoding as addVariable, so a variable read back by getVariable keeps its default
        // and its text.
        if(variable.getHasDefault())
            description += "%%" + Double.toString(variable.getDefaultValue()) + "%%";
        description += variable.getDescription();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("Name", variable.getName()); // Variable Name
        values.put("FormulaID", variable.getFormulaID()); // FormulaID
        values.put("Description", description); // Description
        // Written as 1/0 to match the IsInput filters.
        values.put("IsInput", variable.getIsInput()?1:0); // IsInput
        values.put("_Order", variable.getOrder()); // Order
        values.put("Precision", variable.getPrecision()); // Precision

        // 3. updating row
        int i = db.update("Variables", //table
                values, // column/value
                "VariableID = ?", // selections
                new String[] { String.valueOf(variable.getVariableID()) }); //selection args

        // 4. close
        db.close();

        return i;
    }

    // Deleting single variable
    public void deleteVariable(long VariableID) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. delete
        db.delete("Variables",
                "VariableID = ?",
                new String[] { String.valueOf(VariableID) });

        // 3. close
        db.close();

        Log.d("deleteVariable", Long.toString(VariableID));
    }
}
