package app.models;

public class TransactionDetail {

    public String first;
    public String second;
    public String third;
    public String fourth;

    /**
     * Leaves all four fields null; callers assign them directly afterwards.
     */
    public TransactionDetail(){

    }

}
