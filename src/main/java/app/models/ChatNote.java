/*
 * Holds a note's text, date, addedType and addedBy, all null at first.
 */
package app.models;

public class ChatNote {

    public String text;
    public String date;
    public String addedType;
    public String addedBy;

    public ChatNote(){

    }

}
