/*
 * A month's id and its English and Arabic names, all set by the constructor, as AppUtils.addMonth
 * does.
 */
package app.models;

public class MonthEntry {

    public String id;
    public String englishName;
    public String arabicName;

    public MonthEntry(String id, String englishName, String arabicName) {
        this.id = id;
        this.englishName = englishName;
        this.arabicName = arabicName;
    }
}
