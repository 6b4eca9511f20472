package app.models;

/**
 * Same shape as TransactionInfo: three public strings, null until assigned.
 */
public class TransactionRecord {

    public String first;
    public String second;
    public String third;
}
