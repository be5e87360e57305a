/*
 * Stand-in for the ParseError class of the JFEP expression parser library, which no package
 * registry serves. Own code, written from what this app calls.
 */
package org.mbertoli.jfep;

/**
 * Thrown by Parser for text that is not a valid expression.
 */
public class ParseError extends Exception {
    public ParseError(String message) {
        super(message);
    }
}
