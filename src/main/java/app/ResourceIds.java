/*
 * Holds three integer resource identifiers as constants, assigned once in a static initializer
 * when the class loads.
 */
package app;

public abstract class ResourceIds {
    public static final int firstResourceId;
    public static final int secondResourceId;
    public static final int thirdResourceId;

    static {
        /**
         * App resources
         */
        firstResourceId = 2130903086;
        secondResourceId = 2130903569;
        thirdResourceId = 2130903775;
    }
}
