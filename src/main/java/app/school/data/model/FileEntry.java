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

    /**
     * The size text read back as bytes, "2.0 kB" as 2000, so that sizes in different units compare.
     */
    public double getSizeInBytes() {
        // The unit is what remains once digits, separators and spaces are removed: "2.0 kB" gives
        // "kB", and its first letter picks the power of 1000.
        String unit = size.replaceAll("[0-9.,\\s\\u00A0]", "");
        double value = Double.parseDouble(size.replaceAll("[^0-9.,]", "").replace(',', '.'));
        // "B" or no unit gives index -1, so 1000^0 = 1; "1,5 MB" gives 1.5 × 1000². Text without
        // digits makes parseDouble throw.
        return value * Math.pow(1000, "kMGTP".indexOf(unit.isEmpty() ? 'B' : unit.charAt(0)) + 1);
    }
}
