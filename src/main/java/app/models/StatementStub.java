/*
 * Declares an empty class with no fields, constructors or methods.
 */
package app.models;

public class StatementStub {
}
