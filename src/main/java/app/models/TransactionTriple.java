package app.models;

public class TransactionTriple {

    public String first;
    public String second;
    public String third;

    /**
     * Stores the three arguments in the same order as the fields.
     */
    public TransactionTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
