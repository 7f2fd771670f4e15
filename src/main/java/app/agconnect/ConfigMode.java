/*
 * A closed set of five mode constants, told apart only by an int. Equality and hashing use that
 * int, and the private constructor stops other values being created outside this class.
 */
package app.agconnect;

import java.util.Objects;

public final class ConfigMode {
    public static final ConfigMode ZERO = new ConfigMode(0);

    public static final ConfigMode ONE = new ConfigMode(1);

    public static final ConfigMode TWO = new ConfigMode(2);

    public static final ConfigMode THREE = new ConfigMode(3);

    public static final ConfigMode FOUR = new ConfigMode(4);

    private final int value;
    private ConfigMode(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Compares exact classes rather than using instanceof, so any non-ConfigMode object, or
        // null, is unequal.
        if ((obj == null) || (!ConfigMode.class.equals(obj.getClass()))) {
            return false;
        }

        ConfigMode other = (ConfigMode) obj;
        return this.value == other.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.value);
    }
}
