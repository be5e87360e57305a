package norvolin.customformulas;

/**
 * A named category of formula groups. FormulaGroup.CategoryID refers to it.
 */
public class Category {

	private long CategoryID;		// Unique ID.
	private String Name ;			// Category name.

	public Category(){}

	/**
	 * CategoryID stays 0 until setCategoryID assigns it.
	 */
	public Category(String name)
	{
		Name = name ;
	}

	public long getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(long categoryID) {
		CategoryID = categoryID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	@Override
	public String toString() {
		return "Category [CategoryID=" + CategoryID + ", Name=" + Name + "]";
	}
}
