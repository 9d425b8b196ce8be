/*
 * Font subclass that also stores a face name, flag bits, a given size, a sample string and a
 * width, all set together by setInfo.
 */
import java.awt.Font;

public class DocFont extends Font {
    String face;
    int flags;
    int fontSize;
    String sample;
    int sampleWidth;

    public DocFont(String postscriptName, int style, int size) {
        super(postscriptName, style, size);
    }

    void setInfo(String faceName, int fontFlags, int givenSize, String sampleText, int width) {
        face = faceName;
        flags = fontFlags;
        fontSize = givenSize;
        sample = sampleText;
        sampleWidth = width;
    }
}
