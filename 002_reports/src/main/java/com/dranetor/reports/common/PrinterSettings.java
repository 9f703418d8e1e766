package com.dranetor.reports.common;

import com.dranetor.reports.common.enums.PageOrientation;
import com.dranetor.reports.common.enums.PrintOrientation;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * The printer a report is laid out for and its print options: orientation, paper (its size code
 * and its width and length in twips), paper source, copies and the printer's margins. The
 * printer is either the system's default printer, a named printer, or none (the "un-printer",
 * which lays out on the paper alone). A named printer is valid while the system has a print
 * service of that name. The print options are kept in a PrinterSettings too.
 */
public final class PrinterSettings {
    /** Paper size code 1: US Letter, 8.5 x 11 inches. */
    private static final int LETTER = 1;
    private static final int LETTER_WIDTH = 12240;
    private static final int LETTER_LENGTH = 15840;
    /** Paper size code 256: a size of the user's own, given in tenths of a millimetre. */
    private static final int USER_SIZE = 256;
    /** Width and length in tenths of a millimetre of the paper size codes the settings know. */
    private static final int[][] PAPER_SIZES = {
        {1, 2159, 2794}, {3, 2794, 4318}, {4, 4318, 2794}, {5, 2159, 3556}, {6, 1397, 2159},
        {7, 1841, 2667}, {8, 2970, 4200}, {9, 2100, 2970}, {11, 1480, 2100}, {13, 1820, 2570}, {14, 2159, 3302}};

    private String printerName;
    private String driverName;
    private String portName;
    private boolean defaultPrinter;
    private PageOrientation orientation;
    private int paperSize;
    private int paperWidth;
    private int paperLength;
    private int paperSource;
    private int copies;
    private PageMargins printerMargins;
    /** The duplex mode of the printer driver; 0 leaves it to the printer (kept while the document is open). */
    private int duplex;

    private PrinterSettings() {
        this.printerName = "";
        this.driverName = "";
        this.portName = "";
        this.orientation = PageOrientation.PORTRAIT;
        this.paperSize = LETTER;
        this.paperWidth = LETTER_WIDTH;
        this.paperLength = LETTER_LENGTH;
        this.copies = 1;
        this.printerMargins = PageMargins.DEFAULT;
    }

    /** The default printer with the default options; no printer if asked so or if the system has none. */
    public static PrinterSettings createDefault(boolean noPrinter) {
        PrinterSettings settings = new PrinterSettings();
        PrintService service = noPrinter ? null : PrintServiceLookup.lookupDefaultPrintService();
        if (service != null) {
            settings.printerName = service.getName();
            settings.defaultPrinter = true;
        }
        return settings;
    }

    /** The default printer with the given print options. */
    public static PrinterSettings createDefaultFor(PrinterSettings options, boolean noPrinter) {
        PrinterSettings settings = createDefault(noPrinter);
        settings.copyOptions(options);
        return settings;
    }

    /** No printer, with the given print options. */
    public static PrinterSettings createUnPrinter(PrinterSettings options) {
        PrinterSettings settings = new PrinterSettings();
        settings.copyOptions(options);
        return settings;
    }

    /**
     * A named printer (its driver and port) with the given print options; null when the printer
     * must exist and the system has no print service of that name.
     */
    public static PrinterSettings createForPrinter(String printerName, String driverName, String portName, PrinterSettings options, boolean mustExist) {
        PrinterSettings settings = new PrinterSettings();
        settings.printerName = printerName == null ? "" : printerName;
        settings.driverName = driverName == null ? "" : driverName;
        settings.portName = portName == null ? "" : portName;
        settings.copyOptions(options);
        if (mustExist && !settings.isValid()) {
            return null;
        }
        return settings;
    }

    /** Whether the given settings have the same print options as these (the printer is not compared). */
    public boolean hasSameOptions(PrinterSettings options) {
        return this.orientation == options.orientation && this.paperSize == options.paperSize
                && this.paperWidth == options.paperWidth && this.paperLength == options.paperLength
                && this.paperSource == options.paperSource && this.copies == options.copies
                && this.duplex == options.duplex && this.printerMargins.equals(options.printerMargins);
    }

    private void copyOptions(PrinterSettings options) {
        this.orientation = options.orientation;
        this.paperSize = options.paperSize;
        this.paperWidth = options.paperWidth;
        this.paperLength = options.paperLength;
        this.paperSource = options.paperSource;
        this.copies = options.copies;
        this.printerMargins = options.printerMargins;
        this.duplex = options.duplex;
    }

    public static PrinterSettings read(RecordReader reader) throws SerializationException {
        PrinterSettings settings = new PrinterSettings();
        settings.printerName = reader.readString();
        settings.driverName = reader.readString();
        settings.portName = reader.readString();
        settings.defaultPrinter = reader.readBoolean();
        settings.orientation = reader.readInt() == 2 ? PageOrientation.LANDSCAPE : PageOrientation.PORTRAIT;
        settings.paperSize = reader.readInt();
        settings.paperWidth = reader.readInt();
        settings.paperLength = reader.readInt();
        settings.paperSource = reader.readInt();
        settings.copies = reader.readInt();
        settings.printerMargins = PageMargins.read(reader);
        return settings;
    }

    /** Writes the settings as read reads them; orientation 1 is portrait and 2 landscape. */
    public void write(ObjectWriter writer) throws SerializationException {
        writer.writeString(this.printerName);
        writer.writeString(this.driverName);
        writer.writeString(this.portName);
        writer.writeBoolean(this.defaultPrinter);
        writer.writeInt(this.orientation == PageOrientation.LANDSCAPE ? 2 : 1);
        writer.writeInt(this.paperSize);
        writer.writeInt(this.paperWidth);
        writer.writeInt(this.paperLength);
        writer.writeInt(this.paperSource);
        writer.writeInt(this.copies);
        this.printerMargins.write(writer);
    }

    /** The un-printer and the default printer are always valid; a named printer while the system has it. */
    public boolean isValid() {
        if (this.defaultPrinter || this.printerName.length() == 0) {
            return true;
        }
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(this.printerName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDefaultPrinter() {
        return this.defaultPrinter;
    }

    public PrinterSettings getPrintOptions() {
        PrinterSettings options = new PrinterSettings();
        options.copyOptions(this);
        return options;
    }

    public String getPrinterName() {
        return this.printerName;
    }

    public String getDriverName() {
        return this.driverName;
    }

    public String getPortName() {
        return this.portName;
    }

    public PageOrientation getOrientation() {
        return this.orientation;
    }

    public PageOrientation getPageOrientation() {
        return this.orientation;
    }

    /** The orientation as the report prints it (the settings always name one). */
    public PrintOrientation getPrintOrientation() {
        return this.orientation == PageOrientation.LANDSCAPE ? PrintOrientation.LANDSCAPE : PrintOrientation.PORTRAIT;
    }

    /** Sets the orientation; null (or DEFAULT) leaves it to the printer, which lays out portrait. */
    public void setPrintOrientation(PrintOrientation orientation) {
        this.orientation = orientation == PrintOrientation.LANDSCAPE ? PageOrientation.LANDSCAPE : PageOrientation.PORTRAIT;
    }

    /** The paper size code. */
    public int getPaperSize() {
        return this.paperSize;
    }

    /**
     * Sets the paper by its size code; 0 keeps the current paper. A code the settings do not
     * know the size of (the user size among them, which needs its width and length) is invalid.
     */
    public void setPaperSize(int paperSize) throws InvalidArgumentException {
        if (paperSize == 0) {
            return;
        }
        for (int[] size : PAPER_SIZES) {
            if (size[0] == paperSize) {
                this.paperSize = paperSize;
                this.paperWidth = size[1] * 567 / 100;
                this.paperLength = size[2] * 567 / 100;
                return;
            }
        }
        throw new InvalidArgumentException();
    }

    /** Sets a paper of the user's own size, width and length in tenths of a millimetre. */
    public void setCustomPaperSize(int width, int length) {
        this.paperSize = USER_SIZE;
        this.paperWidth = width * 567 / 100;
        this.paperLength = length * 567 / 100;
    }

    public int getPaperWidth() {
        return this.paperWidth;
    }

    public int getPaperLength() {
        return this.paperLength;
    }

    /** The size of the page in twips: the paper turned by the orientation. */
    public TwipSize getPageSize() {
        return this.orientation == PageOrientation.LANDSCAPE ? new TwipSize(this.paperLength, this.paperWidth)
                : new TwipSize(this.paperWidth, this.paperLength);
    }

    /** The width of the page in twips (the page size's width). */
    public int getPageWidth() {
        return getPageSize().getWidth();
    }

    public int getPaperSource() {
        return this.paperSource;
    }

    public int getCopies() {
        return this.copies;
    }

    public PageMargins getPrinterMargins() {
        return this.printerMargins;
    }

    public int getDuplex() {
        return this.duplex;
    }

    public void setDuplex(int duplex) {
        this.duplex = duplex;
    }
}
