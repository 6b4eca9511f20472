package app.models;

/**
 * One city of a city list: its id and its English and Arabic names, null until assigned.
 */
public class CityEntry {

    public String id;
    public String englishName;
    public String arabicName;
}
