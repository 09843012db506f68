/*
 * Plain value holder for one student's attendance and conduct counts over a date range, filled
 * once through the constructor with no setters afterwards.
 */
package app.school.data.model;

/**
 * Attendance counts of one student over a date range.
 */
public class AttendanceSummary {

    private int attendance, delays, absences, justifiedAbsence;
    private int didNotWork, misconduct, disrespect, didNotDoTasks, didNotBringBooks, didNotBringUniform,
            leavesWithoutPermission;

    /**
     * Arguments are all int and follow the field declaration order, so two swapped arguments still
     * compile and silently store each count in the wrong field.
     */
    public AttendanceSummary(int attendance, int delays, int absences, int justifiedAbsence, int didNotWork,
                             int misconduct, int disrespect, int didNotDoTasks, int didNotBringBooks,
                             int didNotBringUniform, int leavesWithoutPermission) {
        this.attendance = attendance;
        this.delays = delays;
        this.absences = absences;
        this.justifiedAbsence = justifiedAbsence;
        this.didNotWork = didNotWork;
        this.misconduct = misconduct;
        this.disrespect = disrespect;
        this.didNotDoTasks = didNotDoTasks;
        this.didNotBringBooks = didNotBringBooks;
        this.didNotBringUniform = didNotBringUniform;
        this.leavesWithoutPermission = leavesWithoutPermission;
    }

    /**
     * Getters read back the attendance, delay, absence and justified-absence counts exactly as the
     * constructor stored them.
     */
    public int getAttendance() { return attendance; }
    public int getDelays() { return delays; }
    public int getAbsences() { return absences; }
    public int getJustifiedAbsence() { return justifiedAbsence; }
}
