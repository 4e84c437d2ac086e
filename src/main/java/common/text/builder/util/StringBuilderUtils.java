package common.text.builder.util;

public class StringBuilderUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
