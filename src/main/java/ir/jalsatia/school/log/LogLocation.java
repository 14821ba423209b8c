/*
 * Value holder for one location sample plus device state: coordinates, accuracy, speed, time,
 * battery level, and whether GPS and the network were on. Only the constructor sets the fields,
 * and the class has no accessors. Boxed types let any field be null.
 */
package ir.jalsatia.school.log;

import java.util.Date;

public class LogLocation {

    private Double latitude;
    private Double longitude;
    private Float accuracy;
    private Float speed;
    private Date timestamp;
    private Float battery;
    private Boolean isGPSEnabled;
    private Boolean isNetworkConnected;

    public LogLocation(Double latitude, Double longitude, Float accuracy, Float speed, Date timestamp, Float battery, Boolean isGPSEnabled, Boolean isNetworkConnected) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.timestamp = timestamp;
        this.battery = battery;
        this.isGPSEnabled = isGPSEnabled;
        this.isNetworkConnected = isNetworkConnected;
    }
}
