package classformat;

/** Formats the calling class of a log line as its simple name (outer class for nested ones). */
public class ClassFormatter {
    public String format(String className) {
        if (className == null) {
            return "";
        }
        String name = className.substring(className.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return inner > 0 ? name.substring(0, inner) : name;
    }
}
