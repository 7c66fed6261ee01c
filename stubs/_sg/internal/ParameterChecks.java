// Plain stand-in: the parameter check that sequences/* needs.
package _sg.internal;

public final class ParameterChecks {
    private ParameterChecks() {}

    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
