/*
 * Unit checks of the .imf readers, fed byte arrays. input wraps the bytes in a stream, makes a
 * fresh loader and sets the stream as its fileInput, so each reader call takes its data from
 * there. The AfterEach resets the static jDoc.fontGlyphBroken after each test, so the mapping
 * turned on in one test does not carry over.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.UTFDataFormatException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The readers of the .imf format: coordinates, shapes, polygon points, props, fonts and text. */
class ReadersTest {
    PageLoader loader;

    /**
     * Taking ints lets tests write unsigned byte values; the cast keeps the low eight bits.
     */
    DataInputStream input(int... bytes) throws Exception {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            data[i] = (byte) bytes[i];
        loader = new PageLoader(Browser.applet(), null);
        return loader.fileInput = new DataInputStream(new ByteArrayInputStream(data));
    }

    @AfterEach
    void unmap() {
        jDoc.fontGlyphBroken = false;
    }

    @Test
    void coordinatesAreSignedAndSizesUnsigned() throws Exception {
        // rectangle: x -200, y 5, width 65535, height 2, border 3 of 0x010203, fill 0x040506
        DataInputStream in = input(0x38, 0xFF, 5, 0, 0xFF, 0xFF, 2, 0, 3, 1, 2, 3, 4, 5, 6);
        ShapeElement rect = (ShapeElement) ShapeElement.create(0xC5, in, loader);
        assertEquals(new java.awt.Rectangle(-200, 5, 65535, 2), rect.getBounds());
        assertEquals(3, rect.borderWidth);
        assertEquals(0x010203, rect.borderColor.getRGB() & 0xffffff);
        assertEquals(0x040506, rect.fillColor.getRGB() & 0xffffff);
        // Shape type 2 with eight zero bytes gives null.
        assertNull(ShapeElement.create(2, input(0, 0, 0, 0, 0, 0, 0, 0), loader));
    }

    @Test
    void polygonPoints() throws Exception {
        PolygonShape absolute = (PolygonShape) ShapeElement.create(3,
            input(0, 0, 0, 0, 9, 0, 9, 0, 2, 0, 0xFE, 0xFF, 3, 0, 7, 0, 8, 0), loader);
        // Absolute points come back as given. The pair 0xFE, 0xFF is read low byte first as the
        // signed 16-bit value -2.
        assertArrayEquals(new int[] {-2, 7}, absolute.xs);
        assertArrayEquals(new int[] {3, 8}, absolute.ys);
        // relative points: one byte each biased by 128, or 0 and a 16-bit step
        PolygonShape relative = (PolygonShape) ShapeElement.create(0x23,
            input(10, 0, 20, 0, 9, 0, 9, 0, 2, 0, 133, 125, 0, 0xF6, 0xFF, 4, 0), loader);
        assertArrayEquals(new int[] {142, 132}, relative.xs);
        assertArrayEquals(new int[] {144, 148}, relative.ys);
    }

    @Test
    void actionByMissingParamKeepsTheItemHidden() throws Exception {
        // two props: action 12 with param "link" (on the page) and with "nothing" (not on it)
        input(2, 0x40, 64, 12, 4, 0, 'l', 'i', 'n', 'k', 0x48, 64, 12, 7, 0, 'n', 'o', 't', 'h', 'i', 'n', 'g', 1, 0, 'x');
        Group item = new Group(loader.doc);
        loader.readProps(item);
        // Only the prop whose param is on the page leaves an observer. The item's flags become
        // IMMUTABLE_VISIBLE together with 0x400000.
        assertEquals("link", item.observers.target);
        assertNull(item.observers.next);
        assertEquals(Group.IMMUTABLE_VISIBLE | 0x400000, item.flags);
    }

    @Test
    void fontsScaleAndFit() throws Exception {
        jDoc doc = Browser.applet();
        PageLoader fonts = doc.docFor(new java.io.File("src/test/resources/fonts.imf").toURI().toURL());
        fonts.load();
        // The asserted sizes are 20 for the first font, 0x80 + 12 for the second, below 20 for the
        // third, and 5 with bold italic for the fourth.
        assertEquals(20, fonts.fonts[0].getSize());
        assertEquals(0x80 + 6 * 2, fonts.fonts[1].getSize());
        assertTrue(fonts.fonts[2].getSize() < 20);
        assertEquals(5, fonts.fonts[3].getSize());
        assertEquals(java.awt.Font.ITALIC | java.awt.Font.BOLD, fonts.fonts[3].getStyle());
        assertEquals(0x80, fonts.fonts[3].flags & 0xff & ~3);
    }

    @Test
    void textIsReadAsModifiedUtf8AndMappedWhenAsked() throws Exception {
        int[] utf = {0, 8, 'a', 0xC3, 0xA9, 0xC5, 0x93, 0xE2, 0x80, 0x99};
        // readText reads a two-byte big-endian length, here 8, followed by modified UTF-8. With
        // fontGlyphBroken set, the last two chars come back as the asserted 0x9c and 0x92.
        assertEquals("a\u00e9\u0153\u2019", loader(utf).readText(loader.fileInput));
        jDoc.fontGlyphBroken = true;
        assertEquals("a\u00e9\u009c\u0092", loader(utf).readText(loader.fileInput));
        // A length of 0 gives null. A cut-off sequence, or a byte that cannot start one, throws
        // UTFDataFormatException.
        assertNull(loader(0, 0).readText(loader.fileInput));
        assertThrows(UTFDataFormatException.class, () -> loader(0, 2, 0xC3, 'a').readText(loader.fileInput));
        assertThrows(UTFDataFormatException.class, () -> loader(0, 1, 0xF0).readText(loader.fileInput));
        char[] map = PageLoader.charMap3;
        // mapChar maps chars found in charMap3 to the asserted values and returns others, such as
        // 0x2015 and 0x2200, unchanged.
        assertEquals(0x96, loader.mapChar(map, 0x2013));
        assertEquals(0x99, loader.mapChar(map, 0x2122));
        assertEquals(0x2015, loader.mapChar(map, 0x2015));
        assertEquals(0x2200, loader.mapChar(map, 0x2200));
    }

    PageLoader loader(int... bytes) throws Exception {
        // Java evaluates loader(...) before the argument loader.fileInput, so readText gets the
        // new loader's stream.
        input(bytes);
        return loader;
    }
}
