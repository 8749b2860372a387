package app.connection;

//This class is responsible to clean the text read from the servers' replies
public abstract class TextSanitizer {

    public static String sanitize(String text) {
        // \p{Cntrl} covers ASCII 0 to 31 and 127, so tabs and line breaks are removed as well.
        return text.replaceAll("\\p{Cntrl}", "");
    }
}
