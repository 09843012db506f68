package app.school.data.model;

/**
 * A file shown in the report and backup folders. It travels between screens as Gson JSON, so the
 * field names are part of that format.
 */
public class FileEntry {

    private String name;
    private String size;
    private String date;

    public FileEntry(String name, String size, String date) {
        this.name = name;
        this.size = size;
        this.date = date;
    }

    public String getName() { return name; }
    public String getSize() { return size; }
    public String getDate() { return date; }
}
