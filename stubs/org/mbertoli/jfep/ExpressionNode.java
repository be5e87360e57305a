/*
 * Stand-in for the ExpressionNode class of the JFEP expression parser library, which no package
 * registry serves. Own code, written from what this app calls.
 */
package org.mbertoli.jfep;

import java.util.Map;

/**
 * One node of a parsed expression. All nodes of a tree share one map of variable values, so
 * setVariable on the root reaches every leaf.
 */
public class ExpressionNode {
    private final Map<String, Double> variables;
    private final String kind;      // "num", "var", a function name, or an operator
    private final double number;
    private final String name;
    private final ExpressionNode left, right;

    ExpressionNode(Map<String, Double> variables, String kind, double number, String name,
                   ExpressionNode left, ExpressionNode right) {
        this.variables = variables;
        this.kind = kind;
        this.number = number;
        this.name = name;
        this.left = left;
        this.right = right;
    }

    public void setVariable(String name, double value) {
        variables.put(name, value);
    }

    /**
     * Evaluates the tree with the values set so far; a variable never set counts as 0.
     * Comparisons give 1 for true and 0 for false.
     */
    public double getValue() {
        if (kind.equals("num")) return number;
        if (kind.equals("var")) return variables.getOrDefault(name, 0.0);
        double a = left.getValue();
        if (right == null) {
            switch (kind) {
                case "neg": return -a;
                case "sin": return Math.sin(a);
                case "cos": return Math.cos(a);
                case "tan": return Math.tan(a);
                case "asin": return Math.asin(a);
                case "acos": return Math.acos(a);
                case "atan": return Math.atan(a);
                case "sqrt": return Math.sqrt(a);
                case "exp": return Math.exp(a);
                case "ln": return Math.log(a);
                case "log": return Math.log10(a);
                default: return Math.abs(a);   // abs
            }
        }
        double b = right.getValue();
        switch (kind) {
            case "+": return a + b;
            case "-": return a - b;
            case "*": return a * b;
            case "/": return a / b;
            case "^": return Math.pow(a, b);
            case "<": return a < b ? 1 : 0;
            case ">": return a > b ? 1 : 0;
            case "=": return a == b ? 1 : 0;
            case "!": return a != b ? 1 : 0;
            case "#": return a <= b ? 1 : 0;
            default: return a >= b ? 1 : 0;   // "$"
        }
    }
}
