package com.talrilix.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.dialogs.ReceiptPrintYesNoDialog;
import com.talrilix.dialogs.SignatureDialog;
import com.talrilix.objects.Category;
import com.talrilix.objects.PaymentDetails;
import com.talrilix.objects.PrintDocument;
import com.talrilix.objects.Product;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.UniRequest;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Printing on the Star Micronics portable printer (3-inch paper, 576 dots, 48 characters a line),
 * reached through StarIO with the port settings "mini" (ESC/POS commands). Tickets are text in the
 * printer's code page: PC862 for the Hebrew tickets, whose lines are put into visual order and
 * aligned to the right, PC866 (Latin and Cyrillic) for the English/Russian ones. The "print size"
 * parameter (AppPref.getPrintSize) prints the text at double height. The print functions are
 * called on the main thread and show an ExceptionDialog when the printer cannot print.
 */
public class MiniPrinterFunctions {

    /**
     * A port kept open between two steps of the port dialogs (PortReadListener,
     * PrinterPortCloseListener), which release it.
     */
    public static StarIOPort portForMoreThanOneFunction = null;

    private static final String PORT_NAME = "BT:Star Micronics";
    private static final String PORT_SETTINGS = "mini";
    private static final int PORT_TIMEOUT = 10000;

    private static final int PAPER_WIDTH_DOTS = 576;
    private static final int LINE_CHARACTERS = 48;

    /**
     * True when text holds a Hebrew letter or mark (U+0590 to U+05FF); false for null.
     */
    public static boolean isHebrew(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0590' && c <= '\u05FF') {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the printer answers and is online (cover closed, paper in). Opens and releases the
     * port, so it may take up to the port timeout.
     */
    public static boolean CheckPrinterStatus(Context context) {
        StarIOPort port = null;
        try {
            port = StarIOPort.getPort(PORT_NAME, PORT_SETTINGS, PORT_TIMEOUT);
            return !port.retreiveStatus().offline;
        } catch (StarIOPortException e) {
            e.printStackTrace();
            return false;
        } finally {
            releasePort(port);
        }
    }

    /**
     * Prints the two texts in the Cyrillic code page, to check that the printer shows them.
     */
    public static void TestEncodingPrint(Context context, String firstText, String secondText) {
        Ticket ticket = new Ticket(false);
        ticket.center(firstText);
        ticket.center(secondText);
        ticket.feed(4);
        sendCommands(context, PORT_NAME, PORT_SETTINGS, ticket.toBytes());
    }

    /**
     * Prints source as a raster image, scaled down to maxWidth dots when wider. With
     * compressionEnable, bands of blank rows are sent as paper feeds instead of image data. With
     * pageModeEnable the image goes in one raster command, otherwise in bands of 24 rows.
     */
    public static void PrintBitmap(Context context, String portName, String portSettings, Bitmap source,
                                   int maxWidth, boolean compressionEnable, boolean pageModeEnable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x40);
        byte[] raster = rasterCommands(source, maxWidth, compressionEnable, pageModeEnable);
        out.write(raster, 0, raster.length);
        // ESC d 4: feed 4 lines, to the tear bar.
        out.write(0x1B);
        out.write(0x64);
        out.write(4);
        sendCommands(context, portName, portSettings, out.toByteArray());
    }

    /**
     * Order ticket of the print dialog (PrintingDialog's fields), Latin/Cyrillic. label is the
     * "original" or "copy" text.
     */
    public static void PrintTicket(Context context, String portName, String portSettings, String label) {
        sendCommands(context, portName, portSettings, buildPrintingDialogTicket(false, label));
    }

    /**
     * PrintTicket for Hebrew.
     */
    public static void PrintHebrewTicket(Context context, String portName, String portSettings, String label) {
        sendCommands(context, portName, portSettings, buildPrintingDialogTicket(true, label));
    }

    /**
     * Prints a document (InfoForPrintTask) in Hebrew; then, when the document asks for it, offers
     * to print a copy.
     */
    public static void PrintTicketHeLang(Context context, PrintDocument document) {
        printDocument(context, document, true);
    }

    /**
     * PrintTicketHeLang for English and Russian.
     */
    public static void PrintTicketEnRuLang(Context context, PrintDocument document) {
        printDocument(context, document, false);
    }

    /**
     * Prints a receipt from the getInfoForPrint reply (ReceiptInfoForPrintTask) in Hebrew; then,
     * with toAskPrintCopy, offers to print a copy.
     */
    public static void PrintReceiptTicketHeLang(Context context, String docNumber, String docType, JSONObject doc,
                                                boolean isOriginal, boolean toAskPrintCopy) {
        printReceipt(context, docNumber, docType, doc, isOriginal, toAskPrintCopy, true);
    }

    /**
     * PrintReceiptTicketHeLang for English and Russian.
     */
    public static void PrintReceiptTicketEnRuLang(Context context, String docNumber, String docType, JSONObject doc,
                                                  boolean isOriginal, boolean toAskPrintCopy) {
        printReceipt(context, docNumber, docType, doc, isOriginal, toAskPrintCopy, false);
    }

    private static void printDocument(Context context, PrintDocument doc, boolean hebrew) {
        Ticket ticket = new Ticket(hebrew);

        ticket.center(doc.getCompanyName());
        if (doc.getRegisteredBusiness() != 0) {
            ticket.center(context.getString(R.string.filter_company_id) + " " + number(doc.getRegisteredBusiness()));
        }
        ticket.center(address(doc.getStreet(), doc.getStreetNo(), doc.getCityNm()));
        if (!isEmpty(doc.getPhoneNumber())) {
            ticket.center(context.getString(R.string.new_order_phone) + " " + doc.getPhoneNumber());
        }
        ticket.separator();

        ticket.center(documentName(context, doc.getDocType()) + " " + number(doc.getDocumentNumber()));
        String copyText = doc.isOriginal() ? context.getString(R.string.open_pickup_dialog_original)
                : context.getString(R.string.open_pickup_dialog_copy);
        if (!isEmpty(doc.getPrintCounter())) {
            copyText += " " + doc.getPrintCounter();
        }
        ticket.center(copyText);
        ticket.pair(context.getString(R.string.date_title), join(" ", doc.getDateDoc(), doc.getTimeDoc()));
        ticket.pair(context.getString(R.string.filter_company_branch_name),
                join(" ", number(doc.getCompanyStoreId()), doc.getCompanyStoreName()));
        ticket.pair(context.getString(R.string.customer_name),
                join(" ", number(doc.getCustomerId()), doc.getCustomerName()));
        if (doc.getTaxId() != 0) {
            ticket.pair(context.getString(R.string.filter_company_id), number(doc.getTaxId()));
        }
        if (!isEmpty(doc.getCustomerAddress())) {
            ticket.pair(context.getString(R.string.address), doc.getCustomerAddress());
        }
        ticket.separator();

        if (doc.getProductsList() != null) {
            for (Product product : doc.getProductsList()) {
                productLines(ticket, product, product.getCmt());
            }
        }
        ticket.separator();

        ticket.pair(context.getString(R.string.quantity), quantity(doc.getTotalItems()));
        if (doc.getDiscount() != 0) {
            ticket.pair(context.getString(R.string.product_free_discount_before), money(doc.getBeforeDiscount()));
            ticket.pair(context.getString(R.string.product_free_discount) + " " + quantity(doc.getDiscountPercent()) + "%",
                    money(doc.getDiscount()));
        }
        ticket.pair(context.getString(R.string.product_free_before_vat), money(doc.getBeforeVat()));
        String vatLabel = context.getString(R.string.product_free_vat);
        if (doc.getVatPercent() != null) {
            vatLabel += " " + quantity(doc.getVatPercent()) + "%";
        }
        ticket.pair(vatLabel, money(doc.getVat()));
        ticket.pair(context.getString(R.string.product_info_total_sum), money(doc.getTotal()));

        if (doc.getPaymentDetails() != null && !doc.getPaymentDetails().isEmpty()) {
            ticket.separator();
            for (PaymentDetails payment : doc.getPaymentDetails()) {
                paymentLines(context, ticket, payment.getPayType(), payment.getMoney(), payment.getBankNm(),
                        payment.getBankBranch(), payment.getBankAccount(), payment.getBankCheck(),
                        payment.getPaymentDate(), payment.getCreditCompanyNm(), payment.getCardNumber(),
                        payment.getPaymenNum());
            }
        }
        if (doc.getCustomerBalance() != null) {
            ticket.pair(context.getString(R.string.obligo_title), money(doc.getCustomerBalance()));
        }
        if (!isEmpty(doc.getRemark())) {
            ticket.start(context.getString(R.string.remark) + ": " + doc.getRemark());
        }
        if (!isEmpty(doc.getPrmDoc_Remark())) {
            ticket.start(doc.getPrmDoc_Remark());
        }
        if (doc.getSignature() != null) {
            ticket.start(context.getString(R.string.dialog_signature));
            ticket.bitmap(doc.getSignature());
        }
        ticket.center(context.getString(R.string.open_pickup_dialog_thank_you));
        ticket.feed(4);

        if (sendCommands(context, PORT_NAME, PORT_SETTINGS, ticket.toBytes()) && doc.isToPrintCopy()) {
            // The copy is fetched and printed again, as a copy that asks no further.
            new PrintYesNoDialog(context, number(doc.getDocumentNumber()), doc.getDocType(), false, false,
                    doc.getDateDoc() != null ? doc.getDateDoc() : "", null).show();
        }
    }

    /**
     * The receipt reply has the shape of getInfoForPrint: Params (a JSON object, or a string
     * holding one) with DocDedtails[0] (DateDoc, TimeDoc, IdxKod, IdxNm, Scm, Remarks) and DocTagmul
     * (the payments: PayType 1 cash, 2 cheque, 3 credit card, Money, BankNm, BankBranch,
     * BankAccount, BankCheck, PaymentDate, CreditCompanyNm, CardNumber, PaymenNum). A missing key
     * prints empty.
     */
    private static void printReceipt(Context context, String docNumber, String docType, JSONObject doc,
                                     boolean isOriginal, boolean toAskPrintCopy, boolean hebrew) {
        JSONObject params = doc.optJSONObject("Params");
        if (params == null) {
            try {
                params = new JSONObject(doc.optString("Params", "{}"));
            } catch (JSONException e) {
                params = new JSONObject();
            }
        }
        JSONArray detailsArray = params.optJSONArray("DocDedtails");
        JSONObject details = detailsArray != null ? detailsArray.optJSONObject(0) : null;
        if (details == null) {
            details = new JSONObject();
        }

        Ticket ticket = new Ticket(hebrew);
        Category branch = UniRequest.branch;
        if (branch != null) {
            ticket.center(branch.getName());
            if (branch.getRegisteredBusiness() != 0) {
                ticket.center(context.getString(R.string.filter_company_id) + " " + number(branch.getRegisteredBusiness()));
            }
            ticket.center(address(branch.getStreet(), branch.getStreetNo(), branch.getCityNm()));
            if (!isEmpty(branch.getTel())) {
                ticket.center(context.getString(R.string.new_order_phone) + " " + branch.getTel());
            }
        }
        ticket.separator();

        ticket.center(documentName(context, docType) + " " + docNumber);
        ticket.center(isOriginal ? context.getString(R.string.open_pickup_dialog_original)
                : context.getString(R.string.open_pickup_dialog_copy));
        ticket.pair(context.getString(R.string.date_title),
                join(" ", details.optString("DateDoc"), details.optString("TimeDoc")));
        ticket.pair(context.getString(R.string.customer_name),
                join(" ", details.optString("IdxKod"), details.optString("IdxNm")));
        ticket.separator();

        JSONArray payments = params.optJSONArray("DocTagmul");
        if (payments != null) {
            for (int i = 0; i < payments.length(); i++) {
                JSONObject payment = payments.optJSONObject(i);
                if (payment == null) {
                    continue;
                }
                paymentLines(context, ticket, payment.optInt("PayType"), payment.optDouble("Money", 0),
                        payment.optString("BankNm"), payment.optString("BankBranch"), payment.optString("BankAccount"),
                        payment.optString("BankCheck"), payment.optString("PaymentDate"),
                        payment.optString("CreditCompanyNm"), payment.optString("CardNumber"),
                        payment.optString("PaymenNum"));
            }
            ticket.separator();
        }
        ticket.pair(context.getString(R.string.product_info_total_sum), money(details.optDouble("Scm", 0)));
        if (!isEmpty(details.optString("Remarks"))) {
            ticket.start(context.getString(R.string.remark) + ": " + details.optString("Remarks"));
        }
        ticket.center(context.getString(R.string.open_pickup_dialog_thank_you));
        ticket.feed(4);

        if (sendCommands(context, PORT_NAME, PORT_SETTINGS, ticket.toBytes()) && toAskPrintCopy) {
            new ReceiptPrintYesNoDialog(context, docNumber, docType, false, false).show();
        }
    }

    /**
     * The order ticket of PrintingDialog: its static fields (labels and values filled by the
     * order screens), the products with their ordered quantity, and the signature drawn last.
     */
    private static byte[] buildPrintingDialogTicket(boolean hebrew, String label) {
        Ticket ticket = new Ticket(hebrew);
        ticket.center(PrintingDialog.company_name);
        ticket.center(join(" ", PrintingDialog.company_id_text, PrintingDialog.company_id));
        ticket.center(PrintingDialog.address);
        ticket.center(PrintingDialog.phone_number);
        ticket.center(join(" ", PrintingDialog.company_store_id_text, PrintingDialog.company_store_id));
        ticket.separator();
        ticket.center(join(" ", PrintingDialog.order, PrintingDialog.order_number));
        ticket.center(label);
        ticket.start(PrintingDialog.date);
        ticket.start(PrintingDialog.customer_name_code);
        ticket.separator();
        if (PrintingDialog.products != null) {
            for (Product product : PrintingDialog.products) {
                ticket.start(product.getName());
                ticket.pair(quantity(product.getQuantity()) + " x " + text(product.getMhr()), text(product.getMoney()));
            }
        }
        ticket.separator();
        ticket.pair(PrintingDialog.before_discount_text, PrintingDialog.before_discount);
        ticket.pair(PrintingDialog.discount_text, PrintingDialog.discount);
        ticket.pair(PrintingDialog.before_vat_text, PrintingDialog.before_vat);
        ticket.pair(PrintingDialog.vat_text, PrintingDialog.vat);
        ticket.pair(PrintingDialog.total_text, PrintingDialog.total);
        if (SignatureDialog.sign != null) {
            ticket.start(PrintingDialog.signature);
            ticket.bitmap(SignatureDialog.sign);
        }
        ticket.center(PrintingDialog.top2);
        ticket.feed(4);
        return ticket.toBytes();
    }

    /**
     * Name line, then quantity x price (less the discount %) and the line total.
     */
    private static void productLines(Ticket ticket, Product product, Double quantity) {
        String code = BarcodeUtils.SwViewItemCode ? product.getAlternateId() : product.getBar_code();
        ticket.start(join(" ", code, product.getName()));
        String priceText = quantity(quantity) + " x " + text(product.getMhr());
        String discount = product.getAcz_dis();
        if (!isEmpty(discount) && parse(discount) != 0) {
            priceText += " -" + discount + "%";
        }
        ticket.pair(priceText, text(product.getMoney()));
    }

    private static void paymentLines(Context context, Ticket ticket, Integer payType, Double amount, String bankName,
                                     Object bankBranch, Object bankAccount, String check, String paymentDate,
                                     String cardCompany, String cardNumber, Object payments) {
        int type = payType != null ? payType : 0;
        if (type == 2) {
            ticket.pair(context.getString(R.string.sales_check_title, "").trim(), money(amount));
            ticket.start(join(" ", context.getString(R.string.bank), bankName, context.getString(R.string.branch),
                    text(bankBranch)));
            ticket.start(join(" ", text(bankAccount), check, paymentDate));
        } else if (type == 3) {
            ticket.pair(context.getString(R.string.sales_card_title, "").trim(), money(amount));
            String lastDigits = cardNumber != null && cardNumber.length() > 4
                    ? cardNumber.substring(cardNumber.length() - 4) : text(cardNumber);
            ticket.start(join(" ", cardCompany, lastDigits, text(payments)));
        } else {
            ticket.pair(context.getString(R.string.sales_cash_title, "").trim(), money(amount));
        }
    }

    private static String documentName(Context context, String docType) {
        if (docType == null) {
            return "";
        }
        switch (docType) {
            case "612":
                return context.getString(R.string.proposal);
            case "616":
                return context.getString(R.string.open_pickup_dialog_order);
            case "650":
                return context.getString(R.string.invoice);
            case "651":
                return context.getString(R.string.invoice_return);
            case "652":
                return context.getString(R.string.tax_invoice);
            case "670":
                return context.getString(R.string.shipping_doc);
            case "671":
                return context.getString(R.string.refund_certificate);
            case "416":
                return context.getString(R.string.inventory_orders);
            case "470":
                return context.getString(R.string.title_transfer);
            case "680":
                return context.getString(R.string.recepts_title);
            default:
                return docType;
        }
    }

    /**
     * Opens the port, checks that the printer is online and writes the commands. Returns whether
     * they were written; otherwise an ExceptionDialog says why.
     */
    private static boolean sendCommands(Context context, String portName, String portSettings, byte[] commands) {
        StarIOPort port = null;
        try {
            port = StarIOPort.getPort(portName, portSettings, PORT_TIMEOUT);
            if (port.retreiveStatus().offline) {
                showError(context, R.string.printer_is_OFF);
                return false;
            }
            port.writePort(commands, 0, commands.length);
            return true;
        } catch (StarIOPortException e) {
            e.printStackTrace();
            showError(context, R.string.printer_not_available);
            return false;
        } finally {
            releasePort(port);
        }
    }

    private static void releasePort(StarIOPort port) {
        if (port != null) {
            try {
                StarIOPort.releasePort(port);
            } catch (StarIOPortException e) {
                e.printStackTrace();
            }
        }
    }

    private static void showError(Context context, int messageId) {
        new ExceptionDialog(context, context.getString(messageId), context.getString(R.string.printer_issue)).show();
    }

    /**
     * ESC/POS raster commands (GS v 0) of source, black where a pixel is opaque and dark.
     */
    private static byte[] rasterCommands(Bitmap source, int maxWidth, boolean compression, boolean pageMode) {
        Bitmap bitmap = source;
        if (bitmap.getWidth() > maxWidth) {
            int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        int bandHeight = pageMode ? height : 24;
        int[] pixels = new int[width];
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (int top = 0; top < height; top += bandHeight) {
            int rows = Math.min(bandHeight, height - top);
            byte[] data = new byte[widthBytes * rows];
            boolean blank = true;
            for (int row = 0; row < rows; row++) {
                bitmap.getPixels(pixels, 0, width, 0, top + row, width, 1);
                for (int x = 0; x < width; x++) {
                    if (isDark(pixels[x])) {
                        data[row * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                        blank = false;
                    }
                }
            }
            if (compression && blank) {
                // ESC J n: feed n dots (n at most 255).
                for (int left = rows; left > 0; left -= 255) {
                    out.write(0x1B);
                    out.write(0x4A);
                    out.write(Math.min(left, 255));
                }
            } else {
                // GS v 0 m xL xH yL yH data, m = 0 (normal size).
                out.write(0x1D);
                out.write(0x76);
                out.write(0x30);
                out.write(0);
                out.write(widthBytes & 0xFF);
                out.write((widthBytes >> 8) & 0xFF);
                out.write(rows & 0xFF);
                out.write((rows >> 8) & 0xFF);
                out.write(data, 0, data.length);
            }
        }
        return out.toByteArray();
    }

    private static boolean isDark(int argb) {
        int alpha = (argb >>> 24) & 0xFF;
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        return alpha >= 128 && (red * 299 + green * 587 + blue * 114) / 1000 < 128;
    }

    private static String money(Double value) {
        return value != null ? String.format("%.2f", value) : "";
    }

    /**
     * Whole numbers without decimals (2, not 2.00), others with two.
     */
    private static String quantity(Double value) {
        if (value == null) {
            return "";
        }
        return value == Math.rint(value) ? String.format("%.0f", value) : String.format("%.2f", value);
    }

    /**
     * Codes and document numbers held as double, without decimals.
     */
    private static String number(double value) {
        return String.format("%.0f", value);
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(Object value) {
        return value != null ? value.toString() : "";
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * The non-empty parts, separated by separator.
     */
    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    private static String address(String street, String streetNo, String city) {
        String streetLine = join(" ", street, streetNo);
        return join(", ", streetLine, city);
    }

    /**
     * The commands of one text ticket. Lines are written in the code page of the language; in a
     * Hebrew ticket the start of a line is its right side.
     */
    private static final class Ticket {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final boolean hebrew;
        private final Charset charset;

        Ticket(boolean hebrew) {
            this.hebrew = hebrew;
            charset = Charset.forName(hebrew ? "IBM862" : "IBM866");
            // ESC @: initialise. ESC t n: code page, 15 = PC862 Hebrew, 17 = PC866 Cyrillic.
            write(0x1B, 0x40);
            write(0x1B, 0x74, hebrew ? 15 : 17);
            if (AppPref.getPrintSize()) {
                // GS ! n: character size, 0x01 = double height.
                write(0x1D, 0x21, 0x01);
            }
        }

        void center(String text) {
            for (String line : wrap(text)) {
                int space = LINE_CHARACTERS - line.length();
                writeLine(spaces(space / 2) + visual(line));
            }
        }

        /**
         * At the start of the line: left, or right in Hebrew.
         */
        void start(String text) {
            for (String line : wrap(text)) {
                writeLine(hebrew ? spaces(LINE_CHARACTERS - line.length()) + visual(line) : line);
            }
        }

        /**
         * At the end of the line: right, or left in Hebrew.
         */
        void end(String text) {
            for (String line : wrap(text)) {
                writeLine(hebrew ? visual(line) : spaces(LINE_CHARACTERS - line.length()) + line);
            }
        }

        /**
         * label at the start of the line and value at its end; on two lines when they do not
         * fit on one.
         */
        void pair(String label, String value) {
            label = label != null ? label.trim() : "";
            value = value != null ? value.trim() : "";
            int space = LINE_CHARACTERS - label.length() - value.length();
            if (space < 1) {
                start(label);
                end(value);
            } else if (hebrew) {
                writeLine(visual(value) + spaces(space) + visual(label));
            } else {
                writeLine(label + spaces(space) + value);
            }
        }

        void separator() {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < LINE_CHARACTERS; i++) {
                line.append('-');
            }
            writeLine(line.toString());
        }

        void bitmap(Bitmap bitmap) {
            byte[] raster = rasterCommands(bitmap, PAPER_WIDTH_DOTS, true, false);
            out.write(raster, 0, raster.length);
        }

        /**
         * ESC d n: print and feed n lines.
         */
        void feed(int lines) {
            write(0x1B, 0x64, lines);
        }

        byte[] toBytes() {
            return out.toByteArray();
        }

        private void writeLine(String line) {
            byte[] bytes = line.getBytes(charset);
            out.write(bytes, 0, bytes.length);
            out.write(0x0A);
        }

        private void write(int... bytes) {
            for (int b : bytes) {
                out.write(b);
            }
        }

        /**
         * The text cut into lines of at most LINE_CHARACTERS, at spaces where possible. Nothing
         * for an empty text.
         */
        private static List<String> wrap(String text) {
            List<String> lines = new ArrayList<String>();
            if (text == null) {
                return lines;
            }
            String rest = text.trim();
            while (rest.length() > LINE_CHARACTERS) {
                int cut = rest.lastIndexOf(' ', LINE_CHARACTERS);
                if (cut <= 0) {
                    cut = LINE_CHARACTERS;
                }
                lines.add(rest.substring(0, cut).trim());
                rest = rest.substring(cut).trim();
            }
            if (!rest.isEmpty()) {
                lines.add(rest);
            }
            return lines;
        }

        /**
         * Printers print left to right: a line with right-to-left text is turned into the order
         * in which it is seen (the Hebrew runs reversed, numbers and Latin words kept).
         */
        private String visual(String line) {
            if (!hebrew) {
                return line;
            }
            Bidi bidi = new Bidi(line, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
            if (bidi.isLeftToRight()) {
                return line;
            }
            int runCount = bidi.getRunCount();
            byte[] levels = new byte[runCount];
            Integer[] runs = new Integer[runCount];
            for (int i = 0; i < runCount; i++) {
                levels[i] = (byte) bidi.getRunLevel(i);
                runs[i] = i;
            }
            Bidi.reorderVisually(levels, 0, runs, 0, runCount);
            StringBuilder visual = new StringBuilder();
            for (Integer run : runs) {
                String part = line.substring(bidi.getRunStart(run), bidi.getRunLimit(run));
                if ((bidi.getRunLevel(run) & 1) != 0) {
                    part = new StringBuilder(part).reverse().toString();
                }
                visual.append(part);
            }
            return visual.toString();
        }

        private static String spaces(int count) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                builder.append(' ');
            }
            return builder.toString();
        }
    }
}
