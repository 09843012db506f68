/*
 * Holds one node of an evaluation tree and can be passed between Android components as a
 * Parcelable. Each constructor fills the fields of one node kind, and the rest stay null. The
 * Parcel constructor reads the eight string fields in the same order that writeToParcel writes
 * them, so the two must change together. Several getters and setters are other names for the same
 * field, so a write through any setter is seen by every getter of that field.
 */
package app.school.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One node of an evaluation tree: an evaluation ("cal", from EVALUATION), a category ("cat") or a
 * sub-category ("subcat"). weight is the category or sub-category percentage.
 */
public class EvaluationItem implements Parcelable {

    private String id;
    private String parentId;
    private String name;
    private String type;
    private String minCal;
    private String maxCal;
    private String minCalApr;
    private String weight;

    /**
     * Evaluation node: the score limits are set here, while parentId and weight stay null.
     */
    public EvaluationItem(String id, String name, String minCal, String maxCal, String minCalApr, String type) {
        this.id = id;
        this.name = name;
        this.minCal = minCal;
        this.maxCal = maxCal;
        this.minCalApr = minCalApr;
        this.type = type;
    }

    /**
     * Category node: sets the weight directly, and the score limits stay null.
     */
    public EvaluationItem(String id, String parentId, String name, String type, String weight) {
        this(id, parentId, name, type);
        this.weight = weight;
    }

    /**
     * Sub-category node without a weight; a caller may add one later through any of the weight
     * setters.
     */
    public EvaluationItem(String id, String parentId, String name, String type) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.type = type;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a reordered or added field on
     * one side shifts every later value.
     */
    protected EvaluationItem(Parcel in) {
        id = in.readString();
        parentId = in.readString();
        name = in.readString();
        type = in.readString();
        minCal = in.readString();
        maxCal = in.readString();
        minCalApr = in.readString();
        weight = in.readString();
    }

    public static final Creator<EvaluationItem> CREATOR = new Creator<EvaluationItem>() {
        @Override
        public EvaluationItem createFromParcel(Parcel in) {
            return new EvaluationItem(in);
        }

        @Override
        public EvaluationItem[] newArray(int size) {
            return new EvaluationItem[size];
        }
    };

    /**
     * Zero, since only strings are written and no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(parentId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(minCal);
        dest.writeString(maxCal);
        dest.writeString(minCalApr);
        dest.writeString(weight);
    }

    public String getId() { return id; }
    public String getParentId() { return parentId; }
    public String getName() { return name; }
    public String getType() { return type; }

    /**
     * Minimum score, read from minCal.
     */
    public String getMinValue() { return minCal; }

    /**
     * All three getters return maxCal.
     */
    public String getMaxCal() { return maxCal; }
    public String getMaxValue() { return maxCal; }
    public String getMaxScore() { return maxCal; }

    /**
     * Both getters return minCalApr.
     */
    public String getMinCalApr() { return minCalApr; }
    public String getPassingScore() { return minCalApr; }

    /**
     * Every getter and setter from here on reads or writes the single weight field.
     */
    public String getWeight() { return weight; }
    public String getPercentage() { return weight; }
    public String getValue() { return weight; }
    public void setWeight(String weight) { this.weight = weight; }
    public void setPercentage(String weight) { this.weight = weight; }
    public void setValue(String weight) { this.weight = weight; }
    public void setDescription(String weight) { this.weight = weight; }
}
