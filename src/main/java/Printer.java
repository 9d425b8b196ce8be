import jDocPrt.PrintGraphics;
import jDocPrt.PrintJob;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Enumeration;

/** 
* Prints the jDoc document 
*/ 
class Printer extends Thread {

    /// static variables
    static int mjPrintVersion = 1010;
    static volatile boolean mjDocPrinting;

    /// instance variables
        jDoc doc;                   // the document instance

    /**
     * constructor
     * @param doc the document instance
     */
        Printer(jDoc doc) {
            this.doc = doc;
        }

    /**
     * print the contents of the jDoc
     */
        public static synchronized void print(jDoc doc) throws Exception {

        // fail quietly if printing is in progress
        if (mjDocPrinting) return;

        // refuse if the installed print library is too old
        if (PrintJob.mjPrintVersion < mjPrintVersion) {
            throw new Exception("jPrintOutOfDate");
        }

        // spawn a thread to print the jDoc in background, marked as printing from now on
        mjDocPrinting = true;
        new Printer(doc).start();

    }

    /**
     * print the contents of the jDoc (thread version)
     */
        public void run() {

        // print the jDoc
        mjDocPrinting = true;
        try {

            // count the pages
            int pages = 1;
            PageLoader printDocument = doc.root;
            Slideshow container = doc.pagesItem();
            if (container != null) {
                pages = container.children.size();
            }
            PrintJob printJob = PrintJob.getPrintJob("jDoc Print Job", doc, printDocument, 1, pages);
            if (printJob != null) {

                try {
                    // get details from job setup
                    boolean printing = true;
                    PrintGraphics g = printJob.getGraphics(printDocument);
                    int toPage = printJob.getToPage();
                    int fromPage = printJob.getFromPage();

                    // a single page: print the current view
                    if (toPage < 2) {

                        // print the document
                        doc.printDocument(g);

                    } 

                    // loop through jDoc pages
                    else if (container != null) {

                        // record the current page
                        int page = container.current;
                        int logicalPage = 1;
                        int printedPage = 0;

                        // print selected pages
                        Enumeration elements = container.children.elements();
                        while (printing && elements.hasMoreElements()) {
                            Group o = (Group)elements.nextElement();
                            if (logicalPage >= fromPage && logicalPage <= toPage) {
                                if (printedPage > 0) {
                                    printing = printJob.pageBreak();
                                }
                                if (printing) {
                                    // display the page
                                    container.selectChild(o);
                                    o.setVisible(true);
                                    // print the page
                                    doc.printDocument(g);
                                    printedPage++;
                                }
                            }
                            logicalPage++;
                        }

                        // restore current page
                        container.setCurrent(page);
                    }

                } catch (Throwable e) {
                    System.err.println("Printing: "+e+" "+e.getMessage());
                    e.printStackTrace();
                }
            
                // end this print job
                printJob.end();

            }

        }
        catch (Throwable e) {
            System.err.println("Print setup: "+e+" "+e.getMessage());
            e.printStackTrace();
        }
        mjDocPrinting = false;

    }

    /**
     * redirect to the page listed for this platform, or to the error page
     * @param doc the jDoc instance in hand
     */
    public static void redirect(jDoc doc) {

        /// read the redirection file
        boolean redirected = false;
        InputStream in = null;
        try {

            // read the control file
            URL url = new URL(doc.getCodeBase(), "jPrintXS.txt");
            in = url.openStream();
            StreamTokenizer stream = new StreamTokenizer(in);
            stream.eolIsSignificant(true);
            stream.wordChars('.', '.');

            // each line holds a file name followed by property/prefix pairs
            int token = stream.nextToken();
            boolean matched = true;
            while (token != StreamTokenizer.TT_EOF) {

                // get the file for this line
                String file = stream.sval;

                // check the property qualifiers
                token = stream.nextToken();
                while (token != StreamTokenizer.TT_EOL && token != StreamTokenizer.TT_EOF) {
                    String property = stream.sval;
                    stream.nextToken();
                    String value = stream.sval;
                    boolean testMatched = System.getProperty(property).startsWith(value);
                    matched = matched && testMatched;
                    token = stream.nextToken();

                    // skip rest of line
                    if (!matched) {
                        while (token != StreamTokenizer.TT_EOL && token != StreamTokenizer.TT_EOF) {
                            token = stream.nextToken();
                        }
                    }
                }

                // redirect on a match
                if (matched) {
                    URL matchURL = new URL(doc.getCodeBase(), file);
                    doc.getAppletContext().showDocument(matchURL, "_top");
                    redirected = true;
                    break;
                }

                // try next line
                if (token == StreamTokenizer.TT_EOL) {
                    token = stream.nextToken();
                    matched = true;
                }
            }
        }
        catch(Exception x) {
            x.printStackTrace();
        }
        try {
            if (in != null) in.close();
        }
        catch(IOException x) {
        }
        if (!redirected) {
            Transition.showErrorPage(doc);
        }

    }
}
