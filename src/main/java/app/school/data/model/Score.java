/*
 * Plain holder for one student's name, second name and final grade, with an optional evaluation
 * id. Three getters return the same total.
 */
package app.school.data.model;

/**
 * The final grade of one student in one evaluation.
 */
public class Score {

    private String name;
    private String secondName;
    private float total;
    private String evaluationId;

    public Score(String name, String secondName, float total) {
        this.name = name;
        this.secondName = secondName;
        this.total = total;
    }

    /**
     * With the three-argument constructor, evaluationId stays null.
     */
    public Score(String name, String secondName, float total, String evaluationId) {
        this(name, secondName, total);
        this.evaluationId = evaluationId;
    }

    public String getName() { return name; }
    public String getSecondName() { return secondName; }

    /**
     * getScore, getGrade and getTotal all return the same total.
     */
    public float getScore() { return total; }
    public float getGrade() { return total; }
    public float getTotal() { return total; }

    public String getEvaluationId() { return evaluationId; }
}
