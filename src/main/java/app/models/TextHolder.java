/*
 * Wraps one public text string, settable directly or through the constructor.
 */
package app.models;

public class TextHolder {

    public String text;

    public TextHolder(){}

    /**
     * Only text is stored; the name argument is not kept.
     */
    public TextHolder(String text, String name) {
        this.text = text;
    }
}
