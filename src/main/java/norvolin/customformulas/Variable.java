/*
 * Holds one input or output variable of a formula: its name, owning formula ID, description,
 * order, precision and an optional default. importFormulasStatic builds these from INPUT and
 * OUTPUT records with HasDefault false and stores them through MySQLiteHelper.addVariable.
 */
package norvolin.customformulas;

public class Variable {

	/**
	 * Both constructors leave this at 0, and only setVariableID changes it.
	 */
	private long VariableID;
	private String Name;
	private long FormulaID;
	private String Description;
	private boolean IsInput;
	/**
	 * Order and Precision are parsed from the fourth and fifth fields of an INPUT or OUTPUT
	 * record.
	 */
	private int Order;
	private int Precision;
	private boolean HasDefault;
	private double DefaultValue;
	
	/**
	 * Every field keeps its Java default (null, 0 or false) until a setter runs.
	 */
	public Variable()
	{
	}
	
	/**
	 * Sets every field except VariableID.
	 */
	public Variable(String name,long formulaID,String description,boolean isInput,int order,int precision,boolean hasDefault,double defaultValue)
	{
		this.Name = name;
		this.FormulaID = formulaID;
		this.Description = description;
		this.IsInput = isInput;
		this.Order = order;
		this.Precision = precision;
		this.HasDefault = hasDefault;
		this.DefaultValue = defaultValue;
	}
	
	public long getVariableID() {
		return VariableID;
	}

	public void setVariableID(long variableID) {
		VariableID = variableID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public long getFormulaID() {
		return FormulaID;
	}

	public void setFormulaID(long formulaID) {
		FormulaID = formulaID;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public boolean getIsInput() {
		return IsInput;
	}

	public void setIsInput(boolean isInput) {
		IsInput = isInput;
	}

	public int getOrder() {
		return Order;
	}

	public void setOrder(int order) {
		Order = order;
	}

	public int getPrecision() {
		return Precision;
	}

	public void setPrecision(int precision) {
		Precision = precision;
	}

	public boolean getHasDefault() {
		return HasDefault;
	}

	public void setHasDefault(boolean hasDefault) {
		HasDefault = hasDefault;
	}

	public double getDefaultValue() {
		return DefaultValue;
	}

	public void setDefaultValue(double defaultValue) {
		DefaultValue = defaultValue;
	}


	@Override
	public String toString() {
		return "Variable [VariableID=" + VariableID + ", Name=" + Name
				+ "FormulaID=" + FormulaID + "Description=" + Description
				+ "IsInput=" + IsInput + "Order=" + Order + "Precision="
				+ Precision + "HasDefault=" + HasDefault + "DefaultValue="
				+ DefaultValue + "]";
	}	
	
}
