package common.text.builder.util;

public class StringBuilderUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /** Appends first and then second to builder and returns the builder's whole text. */
    public static String joinToString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
