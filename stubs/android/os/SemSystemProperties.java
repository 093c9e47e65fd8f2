package android.os;

/**
 * Stand-in for Samsung's platform class that reads the device's system properties; it exists only
 * on Samsung devices. Here it reads the same properties through android.os.SystemProperties, which
 * Robolectric serves.
 */
public class SemSystemProperties {
    public static String get(String key) {
        return SystemProperties.get(key);
    }
}
