package app.models;

/**
 * Three public string fields and no constructor, so all start null.
 */
public class TransactionInfo {

    public String first;
    public String second;
    public String third;
}
