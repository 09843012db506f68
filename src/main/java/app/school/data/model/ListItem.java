package app.school.data.model;

/**
 * One LISTAS row as the lists screen reads it. colorKey is _EXTRA1 ("1".."10"); position is the
 * saved display order (_EXTRA3, written after a drag).
 */
public class ListItem {

    private String schoolName;
    private String group;
    private String subject;
    private int id;
    private String colorKey;
    private String position;

    /**
     * colorKey and position stay text exactly as read from the row; no number check is made here.
     */
    public ListItem(String schoolName, String group, String subject, int id, String colorKey, String position) {
        this.schoolName = schoolName;
        this.group = group;
        this.subject = subject;
        this.id = id;
        this.colorKey = colorKey;
        this.position = position;
    }

    public String getSchoolName() { return schoolName; }
    /**
     * getName returns the school name, not the subject.
     */
    public String getName() { return schoolName; }

    public String getGroup() { return group; }
    public String getGroupName() { return group; }

    public String getSubject() { return subject; }
    public String getSubjectName() { return subject; }

    public int getId() { return id; }
    /**
     * Both return the list's row id.
     */
    public int getListId() { return id; }

    public String getColorKey() { return colorKey; }
    /**
     * getStatus returns the colour key.
     */
    public String getStatus() { return colorKey; }

    public String getPosition() { return position; }
}
