package app.discovery;

public abstract class BuildInfo {

    // Returns null when the version class is not on the classpath.
    public static String getVersion() {
        try {
            // Reading the field loads the class, and that load is what the catch guards.
            return p7.e_2.f.toString();
        } catch (NoClassDefFoundError ignored) {
            return null;
        }
    }
}
