/*
 * Wraps one public value string, settable directly or through the constructor.
 */
package app.models;

public class ValueHolder {

    public String value;

    public ValueHolder(){}

    /**
     * Only value is stored; the name argument is not kept.
     */
    public ValueHolder(String value, String name) {
        this.value = value;
    }
}
