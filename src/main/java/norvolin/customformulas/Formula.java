/*
 * Holds the data for one formula: an ID, a name, the ID of the group it belongs to, the expression
 * text, an output name and an ordering number. Callers read and write the fields through the
 * getters and setters. The five-argument constructor sets every field except FormulaID, which
 * stays 0 until setFormulaID is called. toString joins all six fields into one line of text.
 */
package norvolin.customformulas;

public class Formula {

	private long FormulaID;			// Unique ID.
	private String Name ;			// Formula number, name, reference.
	private long FormulaGroupID ;   // Formula group ID.
	private String Expression ;		// Formulas Expression.
	private String OutputName;
	private int Order ;

	public Formula(){}

	/**
	 * The arguments arrive in the order name, group, output name, expression, order, which differs
	 * from the field order, so callers must pass them in this order.
	 */
	public Formula(String name, long formulaGroupID, String outputName, String expression, int order)
	{
		Name = name ;
		FormulaGroupID = formulaGroupID;
		Expression = expression ;
		OutputName = outputName ;
		Order = order ;
	}

	public long getFormulaID() {
		return FormulaID;
	}
	public void setFormulaID(long formulaID) {
		FormulaID = formulaID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public long getFormulaGroupID() {
		return FormulaGroupID;
	}
	public void setFormulaGroupID(long formulaGroupID) {
		FormulaGroupID = formulaGroupID;
	}
	public String getExpression() {
		return Expression;
	}
	public void setExpression(String expression) {
		Expression = expression;
	}

	public String getOutputName() {
		return OutputName;
	}
	public void setOutputName(String outputName) {
		this.OutputName = outputName;
	}
	public int getOrder() {
		return Order;
	}
	public void setOrder(int order) {
		Order = order;
	}

	@Override
	public String toString() {
		return "Formula [FormulaID=" + FormulaID + ", Name=" + Name
				+ "FormulaGroupID=" + FormulaGroupID
				+ ", Expression=" + Expression 
				+ ", OutputName=" + OutputName
				+ ", Order=" + Order + "]";
	}	
}
