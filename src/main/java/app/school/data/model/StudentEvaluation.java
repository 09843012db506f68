/*
 * Plain holder for one student's grade in one sub-category, keyed by four long ids. The three
 * grade getters all return the same float.
 */
package app.school.data.model;

/**
 * One STUDENTS_EVALUATIONS row: the grade of one student in one sub-category.
 */
public class StudentEvaluation {

    /**
     * The ids are longs so that row ids from the database fit without narrowing.
     */
    private long studentId;
    private long evaluationId;
    private long categoryId;
    private long subcategoryId;
    private float grade;
    private String extra1;
    private String extra2;

    /**
     * extra1 and extra2 are stored here but have no getters.
     */
    public StudentEvaluation(long studentId, long evaluationId, long categoryId, long subcategoryId, float grade,
                             String extra1, String extra2) {
        this.studentId = studentId;
        this.evaluationId = evaluationId;
        this.categoryId = categoryId;
        this.subcategoryId = subcategoryId;
        this.grade = grade;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    public long getStudentId() { return studentId; }
    public long getEvaluationId() { return evaluationId; }
    public long getCategoryId() { return categoryId; }
    public long getSubcategoryId() { return subcategoryId; }

    /**
     * getCalif, getGrade and getScore all return grade.
     */
    public float getCalif() { return grade; }
    public float getGrade() { return grade; }
    public float getScore() { return grade; }
}
