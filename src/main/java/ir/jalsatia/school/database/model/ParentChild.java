package ir.jalsatia.school.database.model;

import android.database.Cursor;

import com.annimon.stream.Optional;

import ir.jalsatia.school.BuildConfig;

import ir.jalsatia.school.database.ChildrenDatabase;
import ir.jalsatia.school.util.JsonUtil;

/**
 * One child row of the parent, with the child's driver read back from the DRIVER JSON column.
 */
public class ParentChild {
    private Integer id;
    private String name;
    private String image;
    private boolean absence;
    private Driver driver;

    private ParentChild(Integer id, String name, String image, boolean absence, Driver driver) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.absence = absence;
        this.driver = driver;
    }

    /**
     * Reads the row the cursor is on. The 1 or 0 absence column becomes a boolean.
     */
    public static ParentChild get(Cursor cursor) {
        return new ParentChild(
                cursor.getInt(cursor.getColumnIndexOrThrow(ChildrenDatabase.ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(ChildrenDatabase.NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(ChildrenDatabase.IMAGE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ChildrenDatabase.ABSENCE)) == 1,
                JsonUtil.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(ChildrenDatabase.DRIVER)), Driver.class));
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return The full URL of the child's image, or an empty {@link Optional} when there is none.
     */
    public Optional<String> getImage() {
        return imageUrl(image);
    }

    public boolean isAbsence() {
        return absence;
    }

    public void setAbsence(boolean absence) {
        this.absence = absence;
    }

    public Driver getDriver() {
        return driver;
    }

    private static Optional<String> imageUrl(String image) {
        if (image == null)
            return Optional.empty();

        // Image columns hold only a file name; the full URL is built on the build's image base.
        return Optional.of(BuildConfig.JALSATIA_IMAGES_URL + image);
    }

    /**
     * The child's driver. Stored as JSON in the DRIVER column, so its field names are the JSON
     * keys.
     */
    public static class Driver {
        private Integer id;
        private String name;
        private String image;
        private String carName;
        private String carType;
        private String carPelak;
        private String phone;

        public Driver(Integer id, String name, String image, String carName, String carType, String carPelak, String phone) {
            this.id = id;
            this.name = name;
            this.image = image;
            this.carName = carName;
            this.carType = carType;
            this.carPelak = carPelak;
            this.phone = phone;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * @return The full URL of the driver's image, or an empty {@link Optional} when there is none.
         */
        public Optional<String> getImage() {
            return imageUrl(image);
        }

        public String getCarName() {
            return carName;
        }

        public String getCarType() {
            return carType;
        }

        public String getCarPelak() {
            return carPelak;
        }

        public String getPhone() {
            return phone;
        }
    }
}
