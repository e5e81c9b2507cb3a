package cn.evvitra.ad.inland.base.util.init;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. A location the app may hand to the SDK.
 */
public class EvvitraLocation {
    private final double latitude;
    private final double longitude;
    private final double accuracy;

    public EvvitraLocation(double latitude, double longitude, double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }
}
