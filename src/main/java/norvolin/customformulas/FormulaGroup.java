/*
 * Holds the data for one formula group: an ID, a name, the ID of its category and a description,
 * each read and written through the getters and setters. The three-argument constructor leaves
 * FormulaGroupID at 0 until setFormulaGroupID is called. toString joins all four fields into one
 * line of text.
 */
package norvolin.customformulas;

public class FormulaGroup {

	private long FormulaGroupID;			// Unique ID.
	private String Name ;			// Formula group number, name, reference.
	private long CategoryID ;   // Formula category ID.
	private String Description ; // Description or notes of the formula group

	public FormulaGroup(){}

	public FormulaGroup(String name, long categoryID, String description)
	{
		Name = name ;
		CategoryID = categoryID;
		Description = description;
	}

	public long getFormulaGroupID() {
		return FormulaGroupID;
	}

	public void setFormulaGroupID(long formulaGroupID) {
		FormulaGroupID = formulaGroupID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public long getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(long categoryID) {
		CategoryID = categoryID;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	@Override
	public String toString() {
		return "FormulaGroup [FormulaGroupID=" + FormulaGroupID + ", Name=" + Name
				+ "CategoryID=" + CategoryID
				+ "Description=" + Description + "]";
	}
}
