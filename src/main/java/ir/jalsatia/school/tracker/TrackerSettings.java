package ir.jalsatia.school.tracker;

/**
 * Settings of a {@link LocationTracker}: which LocationManager providers it may use, the time and
 * distance between updates, and how long it waits for a location before its timeout. Each setter
 * returns the settings, so they can be chained.
 */
public class TrackerSettings {

    boolean useGPS;
    boolean useNetwork;
    boolean usePassive;
    long timeBetweenUpdates;
    int timeout;
    float metersBetweenUpdates;

    public TrackerSettings setUseGPS(boolean useGPS) {
        this.useGPS = useGPS;
        return this;
    }

    public TrackerSettings setUseNetwork(boolean useNetwork) {
        this.useNetwork = useNetwork;
        return this;
    }

    public TrackerSettings setUsePassive(boolean usePassive) {
        this.usePassive = usePassive;
        return this;
    }

    /**
     * @param timeBetweenUpdates The minimum time between two updates in milliseconds
     */
    public TrackerSettings setTimeBetweenUpdates(long timeBetweenUpdates) {
        this.timeBetweenUpdates = timeBetweenUpdates;
        return this;
    }

    /**
     * @param timeout The time in milliseconds to wait for a location before {@link LocationTracker#onTimeout()}
     */
    public TrackerSettings setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * @param metersBetweenUpdates The minimum distance between two updates in meters
     */
    public TrackerSettings setMetersBetweenUpdates(float metersBetweenUpdates) {
        this.metersBetweenUpdates = metersBetweenUpdates;
        return this;
    }
}
