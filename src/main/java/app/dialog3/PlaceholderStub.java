package app.dialog3;

/**
 * 空占位类。
 */
public class PlaceholderStub {
    // intentionally empty
}
