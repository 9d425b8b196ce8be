import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class holds the information for a loaded page: its displayables,
 * named items and actions.  Page loaders are ordinary frames themselves.
 */
public class PageLoader extends Group implements Runnable {
	// Information held by all loaders.
	Color background;
	Color textColor;
	URL pageUrl;
	boolean started;
	boolean finished;
	boolean ready;
	Hashtable namedItems;
	Hashtable imageCache;
	int format;
	URL parentUrl;
	long stamp;

	// Information only held during loading.
	DataInputStream fileInput;
	byte[] buffer;
	int bufferLength;
	DocFont[] fonts;
	String[] fontFaces;
	int pendingAction;
	URL pendingUrl;
	Thread loaderThread;

	static boolean scaleFonts;
	static boolean mapChars;
	Group rootFrame;

	// Character maps for decoding: sorted (from, to) pairs that take
	// characters to their Windows-1252 positions 0x80-0x9F.
	static final char[] charMap2 = {
		'\u0152', '\u008C', '\u0153', '\u009C', '\u0160', '\u008A', '\u0161', '\u009A',
		'\u0178', '\u009F', '\u017D', '\u008E', '\u017E', '\u009E', '\u0192', '\u0083',
		'\u02C6', '\u0088', '\u02DC', '\u0098',
	};
	static final char[] charMap3 = {
		'\u2013', '\u0096', '\u2014', '\u0097', '\u2018', '\u0091', '\u2019', '\u0092',
		'\u201A', '\u0082', '\u201C', '\u0093', '\u201D', '\u0094', '\u201E', '\u0084',
		'\u2020', '\u0086', '\u2021', '\u0087', '\u2022', '\u0095', '\u2026', '\u0085',
		'\u2030', '\u0089', '\u2039', '\u008B', '\u203A', '\u009B', '\u20AC', '\u0080',
		'\u2122', '\u0099',
	};

	PageLoader(jDoc host, URL pageUrl) {
		super(host);
		doc = host;
		this.pageUrl = pageUrl;
		rootFrame = this;
		scaleFonts = jDoc.bitmapFont;
		mapChars = jDoc.fontGlyphBroken;
		namedItems = new Hashtable();
	}

	// Starts loading on a background thread, unless loading has already
	// started.
	void startLoad(int action, URL item) {
		if (!started) {
			started = true;
			pendingAction = action;
			pendingUrl = item;
			loaderThread = new Thread(this);
			loaderThread.start();
		}
	}

	// Releases the contents of this page loader, flushing all graphic images.
	void release(boolean force) {
		if (finished && (force ||
				parentUrl != null && !visible)) {
			children = new Vector();
			namedItems = new Hashtable();
			started = false;
			finished = false;
			ready = false;
			visible = false;
		}

		if (imageCache != null) {
			for (Enumeration e = imageCache.elements(); e.hasMoreElements();)
				((Image)e.nextElement()).flush();
			imageCache = null;
		}
	}

	// Loads the file, showing the wait cursor meanwhile.
	void loadWithCursor() {
		boolean setCursor = doc.frame != null;
		if (setCursor) doc.frame.setCursor(Frame.WAIT_CURSOR);
		load();
		if (setCursor) doc.frame.setCursor(doc.cursorType);
	}

	// Loads the file synchronously.
	void load() {
		if (started) return;
		if (parent != null)
			doc.showMsg("Loading Page ", new Integer(1 + parent.children.indexOf(this)));

		pendingAction = -1;
		run();

		doc.idleCount++;
	}

	// Loads the file.  On failure, hands the error over to Transition.
	public void run() {
		started = true;

		boolean success = false;
		background = Color.white;
		textColor = Color.black;

		try {
			// Open the URL and initialize data streams.
			InputStream fileStream = pageUrl.openStream();
			fileInput = new DataInputStream(fileStream);
			format = fileInput.read();
			stamp = fileInput.readLong();
			width = fileInput.read() | fileInput.read() << 8;
			height = fileInput.read() | fileInput.read() << 8;

			// Read the page parent string and load the page.
			String parentName = readShortString();
			fileInput.readInt();
			if (parentName != null) {
				parentUrl = new URL(pageUrl, parentName);
				doc.docFor(parentUrl).load();
			}

			// Builds the font list.
			String lastSample = "";
			Toolkit toolkit = doc.getToolkit();
			int length = fileInput.read();
			fontFaces = new String[length];
			short[] fontFaceIds = new short[length];
			byte[] fontFaceStyles = new byte[length];
			String[] fontSamples = new String[length];
			for (int i = 0; i < length; i++) {
				fontFaces[i] = readByteString();
				fontFaceIds[i] = (short)fileInput.read();
				fontFaceStyles[i] = (byte)fileInput.read();
				String sample = readText(fileInput);
				if (sample != null) lastSample = sample;
				fontSamples[i] = lastSample;
			}
			int fontCount = fileInput.read() | fileInput.read() << 8;
			fonts = new DocFont[fontCount];

			for (int i = 0; i < fontCount; i++) {
				// Decode this font description.
				short fontFaceId = (short)fileInput.read();
				int fontSize = fileInput.read();
				byte fontFlags = (byte)fileInput.read();
				byte fontStyle = (byte)(fontFlags &~0x84);
				int fontWidth = fileInput.read() | fileInput.read() << 8;
				String fontSample = 
					fontSamples[fontFaceId];

				fontStyle |= fontFaceStyles[fontFaceId];

				// If this font's size is relative (indicated by the high
				// bit of the font size), then it should be transformed to its
				// absolute size.
				if ((fontSize &0x80) != 0)
					fontSize = fontSize * 6 - 640;

				// If the text holds characters beyond Latin-1, scale the
				// font down to 90% of its size, or 80% for bold fonts.
				DocFont instance = null;
				if (scaleFonts) {
					int j = fontSample.length();
					while (--j >= 0)
						if (fontSample.charAt(j) > 255)
							break;
					if (j >= 0) {
						int factor = (fontStyle &1) != 0 ? 8 : 9;
						instance = new DocFont(fontFaces[
							fontFaceIds[fontFaceId]], fontStyle,
							(fontSize * factor + 9) / 10);
					}
				}

				// Otherwise, check the width that the text will occupy
				// and reduce the font size until it fits, but not below
				// size 5.
				if (instance == null) {
					int size = fontSize;
					do instance = new DocFont(fontFaces[
						fontFaceIds[fontFaceId]], fontStyle, size);
					while (toolkit.getFontMetrics(
						instance).stringWidth(fontSample) > fontWidth &&
						--size > 4);
				}

				// Save the font instance into the font map.
				instance.setInfo(fontFaces[fontFaceId], fontFlags,
						fontSize, fontSample, fontWidth);
				fonts[i] = instance;
			}

			// If the following value is at least 3, a background color
			// follows.
			if ((fileInput.read() | fileInput.read() << 8) >= 3)
				background = readColor();

			// Recursively read-in the frame.
			readFrame(fileInput.read(), this, this);
			success = true;

			// Close the data streams.
			fileStream.close();
			fileInput.close();
		}

		catch (Throwable e) {
			System.err.println("Error loading "+pageUrl);
			e.printStackTrace();
			// Close the data stream of the failed read too.
			try {
				if (fileInput != null) fileInput.close();
			} catch (IOException x) {}
		}

		// The image cache is no longer necessary.
		imageCache = null;

		// We should flush the text buffers.
		bufferLength = 0;
		buffer = null;

		// If a failure occurred while reading-in the data, then we should
		// report it.
		if (!success)
			Transition.showErrorPage(doc);
		else {
			// Mark the page as fully ready.  This allows components to be
			// placed into it.
			if (parentUrl == null)
				doc.swapDocs();
			ready = true;

			// If a message was posted during load, then we should redirect
			// that now.  Also, send the message generating when the page
			// is prepared to be operational.
			if (pendingAction != -1)
				dispatchToRef(pendingAction, pendingUrl, null);
			if (parentUrl == null)
				doc.attach(this);

			// Mark the page as operational.
			finished = true;
		}
	}

	// Reads the children of this frame.
	void readChildren(Group frame) throws IOException {
		int childCount = fileInput.read() | fileInput.read() << 8;
		boolean readEm = childCount == 0xFFFF;

		while (readEm || childCount-- > 0) {
			DocElement child = null;
			int tag = fileInput.read();
			if (tag < 0) break;

			switch (tag &31) {
			case 1:
				child = readFrame(tag, frame, null);
				break;
			case ShapeElement.SHAPE_POLYGON:
				child = ShapeElement.create(tag, fileInput, this);
				break;
			case ShapeElement.SHAPE_OVAL:
			case ShapeElement.SHAPE_RECTANGLE:
			case ShapeElement.SHAPE_ROUND_RECT:
			case ShapeElement.SHAPE_ARC:
				child = ShapeElement.create(tag, fileInput, this);
				break;
			case 7:
				child = readItem(tag);
				break;
			case 10:
				PageLoader loader = loadChild();
				loader.parent = frame;
				child = loader;
				break;
			case 26:
				int dx = fileInput.read() |
					(byte)fileInput.read() << 8;
				int dy = fileInput.read() |
					(byte)fileInput.read() << 8;
				int dwidth = fileInput.read() | fileInput.read() << 8;
				int dheight = fileInput.read() |
					fileInput.read() << 8;
				if (scaleFonts && (tag &0xc0) == 0x40)
					dheight++;
				String path = readShortString();
				try {
					if (imageCache == null)
						imageCache = new Hashtable();
					Image image = (Image)imageCache.get(path);
					if (image == null) {
						image = doc.getImage(
							pageUrl, path);
						imageCache.put(path, image);
					}
					child = new ImageElement(image, doc, frame, tag &~31);
				} catch (Exception e) {
					ShapeElement rect = new ShapeElement(ShapeElement.SHAPE_RECTANGLE);
					rect.borderWidth = 1;
					rect.borderColor = Color.lightGray;
					child = rect;
				}
				child.reshape(dx, dy, dwidth, dheight);
				break;
			case 18:
				return;
			}
			frame.add(child);
		}
	}

	// Records an item reference for later retrieval.
	String registerItem(DocElement item) throws IOException {
		String ref = readByteString();
		namedItems.put(ref, item);
		return ref;
	}

	// Reads a transition from the source.
	Transition readTransition() throws IOException {
		short steps = (short)fileInput.read();
		short duration = (short)fileInput.read();
		short cols = (short)fileInput.read();
		short rows = (short)fileInput.read();
		short directions = (short)(fileInput.read() |
			fileInput.read() << 8);
		return new Transition(doc, steps, duration, cols, rows, directions);
	}

	// Reads a frame.
	Group readFrame(int tag, Group parent, Group frame) throws IOException {
		// Read-in the frame dimensions.
		int dx1 = fileInput.read() | (byte)fileInput.read() << 8;
		int dy1 = fileInput.read() | (byte)fileInput.read() << 8;
		int dx2 = fileInput.read() | fileInput.read() << 8;
		int dy2 = fileInput.read() | fileInput.read() << 8;
		int flags = fileInput.read();

		// We should read-in the frame itself.
		Group childFrame;
		if ((flags &1) != 0) {
			Slideshow show = new Slideshow(doc);
			show.interval = 10 *
				(fileInput.read() | fileInput.read() << 8);
			childFrame = show;
		} else if (
				(flags &2) != 0)
			childFrame = PageView.create(this,
				fileInput.read());
		else if (frame != null) {
			if (parentUrl == null) {
				Dimension size = doc.size();
				if (jDoc.isNetscape
						&& frame.width <= size.width
						&& frame.height <=
						size.height)
					childFrame = frame;
				else {
					childFrame = Scroller.wrapInScrollPane(
						doc, frame);
					rootFrame = childFrame;
				}
			} else
				childFrame = frame;
		} else childFrame = new Group(doc);

		if ((parent.flags & DISABLE_PROPOGATION) != 0)
			childFrame.visible = true;
		childFrame.flags = flags;

		// If this frame has no host, then we should position it.
		if (frame == null) {
			frame = childFrame;
			frame.reshape(dx1, dy1, dx2, dy2);
			frame.parent = parent;
		}

		// We should now read-in any tags that placed on this frame.
		// These may be named-item declarations, rectangles, properties
		// or children.
		boolean readTags = true;
		while (readTags) switch (fileInput.read()) {
		case 28:
			registerItem(frame);
			break;
		case 29:
			frame.transition = readTransition();
			break;
		case 30:
			readProps(frame);
			break;
		case 31:
			readChildren(childFrame);
			break;
		default:
			// Any other tag ends the list of tags for this frame.
			readTags = false;
		}

		// If this frame is paginated, then we should paginate it now.
		if ((tag &0x80) != 0)
			((Slideshow)childFrame).linkChildren(this);

		// Return the newly initialized frame.
		return childFrame;
	}

	// Reads properties from the stream.
	void readProps(Group frame) throws IOException {
		int limit = fileInput.read();
		while (limit-- > 0) {
			byte flags = (byte)fileInput.read();
			short n1 = (short)fileInput.read();
			short n2 = (short)fileInput.read();
			String key = readShortString();
			String eval = null;

			if ((flags &8) != 0)
				eval = readShortString();
			if (n2 != 12
					|| doc.getParameter(key) != null)
				frame.addObserver(new Observer(
					this, flags, n1, n2, key, eval));
			else
				frame.flags |= IMMUTABLE_VISIBLE;
		}
	}

	// Maps a character through a sorted table of (from, to) pairs.
	int mapChar(char[] map, int in) {
		int length = map.length;
		if (in < map[0] || in > map[length - 2])
			return in;

		int i = 0;
		int j = length / 2 - 1;
		while (i < j) {
			int k = (i + j) / 2;
			char c = map[k*2];
			if (in < c) j = k - 1;
			else if (in > c) i = k + 1;
			else return map[k*2 + 1];
		}

		if (in != map[i*2]) return in;
		else return map[i*2 + 1];
	}

	// Reads a modified UTF-8 string, optionally mapping its characters.
	String readText(
			DataInput in) throws IOException {
		int utfLength = in.readUnsignedShort();
		if (utfLength == 0) return null;
		char[] chars = new char[utfLength];

		int count = 0;
		int strLen = 0;
		while (count < utfLength) {
			int c = in.readUnsignedByte();
			switch (c >> 4) {
			case 0: case 1: case 2: case 3:
			case 4: case 5: case 6: case 7:
				count++;
				chars[strLen++] = (char)c;
				break;
			case 12: case 13:
				count += 2;
				if (count > utfLength)
					throw new
						UTFDataFormatException();
				int c2 = in.readUnsignedByte();
				if ((c2 &0xC0) != 0x80)
					throw new
						UTFDataFormatException();
				c = ((c &0x1F) << 6) | (c2 &0x3F);
				if (mapChars) c = mapChar(charMap2, c);
				chars[strLen++] = (char)c;
				break;
			case 14:
				count += 3;
				if (count > utfLength)
					throw new
						UTFDataFormatException();
				c2 = in.readUnsignedByte();
				int c3 = in.readUnsignedByte();
				if (((c2 &0xC0) != 0x80) ||
						((c3 &0xC0) != 0x80))
					throw new
						UTFDataFormatException();
				c = ((c &0x0F) << 12) |
					((c2 &0x3F) << 6 ) |
						((c3 &0x3F) << 0 );
				if (mapChars) c = mapChar(charMap3, c);
				chars[strLen++] = (char)c;
				break;
			default:
				throw new UTFDataFormatException();
			}
		}

		return new String(chars, 0, strLen);
	}

	// Reads a text item.
	DocElement readItem(int flags) throws IOException {
		// Read-in the text item dimensions and font.
		int dx = fileInput.read() | (byte)fileInput.read() << 8;
		int dy = fileInput.read() | (byte)fileInput.read() << 8;
		int dwidth = fileInput.read() | fileInput.read() << 8;
		int fontFace = fileInput.read() | fileInput.read() << 8;
		DocFont font = fonts[fontFace];

		// If there is a color associated, then it should be assigned to
		// the text item as well.
		if ((flags &32) != 0)
			textColor = readColor();
		int dheight = font.getSize();

		// For wider text, Unicode characters must be examined carefully
		// while reading.
		boolean wideText = (flags &64) != 0;

		// Read-in the text and its extra fragments as well as their
		// offsets.
		String content = wideText ? readText(fileInput) :
			readByteString();
		short[] offsets = null;
		String[] parts = null;
		if ((flags &128) != 0) {
			int length = fileInput.read();
			offsets = new short[length];
			parts = new String[length];
			for (int i = 0; i < length; i++) {
				offsets[i] = (short)fileInput.read();
				parts[i] = wideText ? readText(fileInput) :
					readByteString();
			}
		}

		// Initialize the text item with the read-in information.
		TextItem item = new TextItem(content, offsets,
			parts, font, textColor);
		item.reshape(dx, dy -= dheight, dwidth, 2 * dheight);
		return item;
	}

	// Loads a child page from the stream.
	PageLoader loadChild() throws IOException {
		fileInput.read();
		fileInput.read();
		fileInput.read();
		fileInput.read();
		fileInput.read();
		fileInput.read();
		fileInput.read();
		fileInput.read();
		fileInput.read();
		String resPath = readShortString();
		URL loaderUrl = new URL(pageUrl, resPath);
		PageLoader loader = doc.docFor(loaderUrl);
		registerItem(loader);
		return loader;
	}

	// Reads a string with a two-byte length prefix from the input stream.
	String readShortString() throws IOException {
		return readStringOf(fileInput.read() |
			fileInput.read() << 8);
	}

	// Reads a string with a one-byte length prefix from the input stream.
	String readByteString() throws IOException {
		return readStringOf(fileInput.read());
	}

	// Reads a string of the given length; a length of zero gives null.
	String readStringOf(int length) throws IOException {
		if (length == 0) return null;
		if (length > bufferLength)
			buffer = new byte[bufferLength = length + 20];
		fileInput.readFully(buffer, 0, length);
		return new String(buffer, 0, 0, length);
	}

	// Reads a color from the input stream.
	Color readColor() throws IOException {
		int rgb = (fileInput.read() << 16) +
			(fileInput.read() << 8) +
			fileInput.read();
		return new Color(rgb);
	}

	// Shows or hides this page, loading it first if not yet loaded.
	void applyVisible(boolean status, boolean propagate) {
		if (status && !started)
			loadWithCursor();
		super.applyVisible(status, propagate);
	}

	// Loads the page if needed before handling the action.
	void dispatch(int action, Object source) {
		if (!started)
			loadWithCursor();
		super.dispatch(action, source);
	}

	// Returns the item with the specified name, or null.
	Group findItem(Object name) {
		return (Group)namedItems.get(name);
	}

	// Sends an action to the named item.
	void handleAction(int action, Object target) {
		handleAction(action, target, null);
	}

	// Sends an action to the item named by the URL's reference, or to
	// this page if the URL has none.
	void dispatchToRef(int action, URL uref, Object arg) {
		String mark = uref.getRef();
		if (mark == null)
			dispatch(action, arg);
		else
			handleAction(action, mark, arg);
		doc.markDirty(this);
		doc.flushRepaint();
	}

	// Reads the first line at a URL relative to the base.  If that fails,
	// the given string is returned.
	static String readLineFrom(URL base, String name) {
		try {
			URL url = new URL(base, name);
			InputStream stream = url.openStream();
			DataInputStream input = new DataInputStream(stream);
			try {
				name = input.readLine();
			} finally {
				input.close();
				stream.close();
			}
		} catch (Exception ex) {}

		return name;
	}

	// Handles an action for the item with the given tag, loading this
	// page first if needed.
	void handleAction(int action, Object target, Object arg) {
		Group item;

		switch (action) {
		case 10:
			String location = (String)target+stamp;
			if (!doc.documentBase.getProtocol().equals("file"))
				location += "+"+doc.documentBase.toExternalForm();

			doc.openUrl(doc.documentBase, location, ACTION_SHOW, null);
			return;
		case 12:
			String key = (String)target;
			target = doc.getParameter(key);
			arg = doc.getParameter(key+"_target");
			action = ACTION_SHOW;
			break;
		case 14:
			doc.checkPrint();
			return;
		case 20:
			doc.statusMsg = (String)target;
			return;
		case 21:
			doc.statusMsg = "";
			return;
		case ACTION_HIDE:
			if (!ready)
				return;
			break;
		default:
			;
		}

		if (target instanceof String) {
			if (!started)
				this.loadWithCursor();
			item = findItem(target);
		} else
			item = (Group)target;
		if (item != null)
			item.dispatch(action, arg);
		else
			doc.openUrl(pageUrl, (String)target, action, arg);
	}
}
