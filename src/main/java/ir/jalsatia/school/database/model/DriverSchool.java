package ir.jalsatia.school.database.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import ir.jalsatia.school.database.SchoolDatabase;
import ir.jalsatia.school.util.JsonUtil;

import java.util.Arrays;
import java.util.List;

/**
 * One school row: its name and its branches, which the table keeps as one JSON list.
 */
public class DriverSchool implements Parcelable {
    private String name;
    private List<Branch> branches;

    private DriverSchool(String name, List<Branch> branches) {
        this.name = name;
        this.branches = branches;
    }

    /**
     * Reads the row the cursor is on. The BRANCHES column is parsed back into Branch objects.
     */
    public static DriverSchool get(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow(SchoolDatabase.NAME));
        String branches = cursor.getString(cursor.getColumnIndexOrThrow(SchoolDatabase.BRANCHES));
        return new DriverSchool(name, parseBranches(branches));
    }

    private static List<Branch> parseBranches(String json) {
        return Arrays.asList(JsonUtil.fromJson(json, Branch[].class));
    }

    public String getName() {
        return name;
    }

    public List<Branch> getBranches() {
        return branches;
    }

    /**
     * The branches travel in the parcel as the same JSON the table stores.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(JsonUtil.toJson(branches));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DriverSchool> CREATOR = new Creator<DriverSchool>() {
        @Override
        public DriverSchool createFromParcel(Parcel source) {
            return new DriverSchool(source.readString(), parseBranches(source.readString()));
        }

        @Override
        public DriverSchool[] newArray(int size) {
            return new DriverSchool[size];
        }
    };

    /**
     * One branch of a school. Stored inside the school's JSON, so its field names are the JSON
     * keys.
     */
    public static class Branch {
        private Integer id;
        private String schoolName;
        private String branchName;
        private BranchState state;

        public Branch(Integer id, String schoolName, String branchName, BranchState state) {
            this.id = id;
            this.schoolName = schoolName;
            this.branchName = branchName;
            this.state = state;
        }

        public Integer getId() {
            return id;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getBranchName() {
            return branchName;
        }

        public BranchState getState() {
            return state;
        }

        public void setState(BranchState state) {
            this.state = state;
        }
    }
}
