package unnamed;

public final class InputValidator {

    /**
     * Throws IllegalArgumentException for a value that can't be a path segment.
     */
    public static void validate(String value) {
        if (value == null || value.isEmpty() || value.equals(".") || value.equals("..")) {
            throw new IllegalArgumentException("Invalid path segment: " + value);
        }
    }
}
