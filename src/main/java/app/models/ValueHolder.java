package app.models;

/**
 * Single-string holder; the no-argument constructor leaves value null until assigned.
 */
public class ValueHolder {

    public String value;

    public ValueHolder(){}

    public ValueHolder(String value, String value2) {
        this.value = value;
    }
}
