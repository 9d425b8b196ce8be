import java.awt.Font;

public class DocFont extends Font {
    String fontKey;
    int colorIndex;
    int level;
    String label;
    int count;

    public DocFont(String postscriptName, int style, int size) {
        super(postscriptName, style, size);
    }

    /**
     * The font itself is fixed by the constructor; this only stores the extra fields.
     */
    void setInfo(String key, int colorIdx, int lvl, String name, int cnt) {
        fontKey = key;
        colorIndex = colorIdx;
        level = lvl;
        label = name;
        count = cnt;
    }
}
