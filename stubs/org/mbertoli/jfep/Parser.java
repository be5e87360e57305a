/*
 * Stand-in for the Parser class of the JFEP expression parser library, which no package registry
 * serves. Own code, written from what this app calls.
 */
package org.mbertoli.jfep;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses an expression into a tree of ExpressionNodes. From loosest to tightest binding:
 * comparisons (&lt; &gt; = and ! # $ for != &lt;= &gt;=), + and -, * and /, unary - and +, ^
 * (right-associative), then numbers, names, function calls and brackets. pi and _e_ are built-in
 * constants.
 */
public class Parser {
    private static final List<String> FUNCTIONS = Arrays.asList(
            "sin", "cos", "tan", "asin", "acos", "atan", "sqrt", "exp", "ln", "log", "abs");

    private final String text;
    private int pos = 0;
    private final Map<String, Double> values = new HashMap<String, Double>();
    private final Set<String> parsedVariables = new LinkedHashSet<String>();
    private final ExpressionNode tree;

    public Parser(String expression) throws ParseError {
        text = expression;
        tree = binary(0);
        skipSpaces();
        if (pos < text.length())
            throw new ParseError("Unexpected '" + text.charAt(pos) + "' at position " + pos);
    }

    public ExpressionNode getTree() {
        return tree;
    }

    /**
     * The variable names in the expression, each once, in order of first appearance.
     */
    public Set<String> getParsedVariables() {
        return parsedVariables;
    }

    private ExpressionNode node(String kind, ExpressionNode left, ExpressionNode right) {
        return new ExpressionNode(values, kind, 0, null, left, right);
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    /** Skips spaces and consumes the next character if it is one of ops; returns it, or 0. */
    private char take(String ops) {
        skipSpaces();
        if (pos < text.length() && ops.indexOf(text.charAt(pos)) >= 0) return text.charAt(pos++);
        return 0;
    }

    /** Binary operators by level, loosest first; each level is left-associative. */
    private static final String[] LEVELS = {"<>=!#$", "+-", "*/"};

    private ExpressionNode binary(int level) throws ParseError {
        if (level == LEVELS.length) return unary();
        ExpressionNode left = binary(level + 1);
        for (char op; (op = take(LEVELS[level])) != 0; )
            left = node(String.valueOf(op), left, binary(level + 1));
        return left;
    }

    private ExpressionNode unary() throws ParseError {
        char op = take("+-");
        if (op == '-') return node("neg", unary(), null);
        if (op == '+') return unary();
        ExpressionNode base = primary();
        if (take("^") != 0) return node("^", base, unary());
        return base;
    }

    private ExpressionNode primary() throws ParseError {
        skipSpaces();
        if (pos >= text.length()) throw new ParseError("Missing operand at the end");
        char c = text.charAt(pos);
        if (c == '(') {
            pos++;
            ExpressionNode inner = binary(0);
            if (take(")") == 0) throw new ParseError("Missing ')'");
            return inner;
        }
        if (Character.isDigit(c) || c == '.') return number();
        if (Character.isLetter(c) || c == '_') {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
            String name = text.substring(start, pos);
            skipSpaces();
            if (pos < text.length() && text.charAt(pos) == '(') {
                if (!FUNCTIONS.contains(name)) throw new ParseError("Unknown function " + name);
                pos++;
                ExpressionNode argument = binary(0);
                if (take(")") == 0) throw new ParseError("Missing ')' after " + name);
                return node(name, argument, null);
            }
            if (name.equals("pi")) return new ExpressionNode(values, "num", Math.PI, null, null, null);
            if (name.equals("_e_")) return new ExpressionNode(values, "num", Math.E, null, null, null);
            parsedVariables.add(name);
            return new ExpressionNode(values, "var", 0, name, null, null);
        }
        throw new ParseError("Unexpected '" + c + "' at position " + pos);
    }

    private ExpressionNode number() throws ParseError {
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
        // An exponent is taken only when digits follow the E and its optional sign.
        int e = pos;
        if (e < text.length() && (text.charAt(e) == 'e' || text.charAt(e) == 'E')) {
            e++;
            if (e < text.length() && (text.charAt(e) == '+' || text.charAt(e) == '-')) e++;
            if (e < text.length() && Character.isDigit(text.charAt(e))) {
                while (e < text.length() && Character.isDigit(text.charAt(e))) e++;
                pos = e;
            }
        }
        try {
            return new ExpressionNode(values, "num", Double.parseDouble(text.substring(start, pos)), null, null, null);
        } catch (NumberFormatException ex) {
            throw new ParseError("Invalid number " + text.substring(start, pos));
        }
    }
}
