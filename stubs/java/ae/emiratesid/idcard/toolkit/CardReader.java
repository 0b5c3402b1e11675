// Stand-in for the Emirates ID card toolkit's CardReader (ae.emiratesid.idcard.toolkit), which is
// not available here. readPublicData reads the card's serial number from the tag and answers with a
// response XML built from it, the nonce and the NFC authentication parameters (card number, birth
// date and expiry date as yyMMdd). The card's data files and the server signature are not rebuilt.
package ae.emiratesid.idcard.toolkit;

import android.nfc.Tag;

import ae.emiratesid.idcard.toolkit.datamodel.PublicDataResponse;
import ae.emiratesid.idcard.toolkit.datamodel.ResponseStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class CardReader {
    private final String name;
    private Tag tag;
    private String cardNumber;
    private String birthDate;
    private String expiryDate;

    public CardReader(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void connect() throws ToolkitException {
        tag = Toolkit.readers.get(name);
        if (tag == null) {
            throw new ToolkitException(2, "No card on reader " + name);
        }
    }

    public boolean isConnected() {
        return tag != null;
    }

    public void disconnect() {
        tag = null;
    }

    public void setNfcAuthenticationParameters(String cardNumber, String birthDate, String expiryDate) {
        this.cardNumber = cardNumber;
        this.birthDate = birthDate;
        this.expiryDate = expiryDate;
    }

    /**
     * The five flags are ignored here, so the response always holds only the card number, expiry
     * date and birth date with status SUCCESS, whereas the toolkit reads the data groups the flags
     * ask for.
     */
    public PublicDataResponse readPublicData(String nonce, boolean nonModifiableData, boolean modifiableData,
                                             boolean photography, boolean signatureImage, boolean address)
            throws ToolkitException {
        if (tag == null) {
            throw new ToolkitException(3, "Card reader not connected");
        }
        if (isBlank(cardNumber) || !isDate(birthDate) || !isDate(expiryDate)) {
            throw new ToolkitException(4, "Invalid NFC authentication parameters");
        }
        String serial = toHex(tag.getId()).replaceAll("(..)(?!$)", "$1 ");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ValidationGatewayResponse xmlns=\"http://www.emiratesid.ae/toolkit\"><Message xml:id=\"message\"><Header>"
                + "<Service>ReadPublicDataNfc</Service><Action>VerifyPublicData</Action>"
                + "<Nonce>" + escape(nonce) + "</Nonce>"
                + "<CorrelationID>" + UUID.randomUUID() + "</CorrelationID>"
                + "<CardSerialNumber>" + serial + "</CardSerialNumber>"
                + "<CardNumber>" + escape(cardNumber) + "</CardNumber>"
                + "<Timestamp>" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()) + "</Timestamp>"
                + "</Header><Body><ResponseStatus>Success</ResponseStatus><PublicData>"
                + "<CardNumber>" + escape(cardNumber) + "</CardNumber><NonModifiableData>"
                + "<ExpiryDate>" + toDisplayDate(expiryDate) + "</ExpiryDate>"
                + "<DateOfBirth>" + toDisplayDate(birthDate) + "</DateOfBirth>"
                + "</NonModifiableData></PublicData></Body></Message></ValidationGatewayResponse>\n";
        return new PublicDataResponse(ResponseStatus.SUCCESS, xml);
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.US, "%02X", b));
        }
        return hex.toString();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static boolean isDate(String yyMMdd) {
        return yyMMdd != null && yyMMdd.matches("\\d{6}") && toDisplayDate(yyMMdd) != null;
    }

    private static String toDisplayDate(String yyMMdd) {
        SimpleDateFormat compact = new SimpleDateFormat("yyMMdd", Locale.US);
        compact.setLenient(false);
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(compact.parse(yyMMdd));
        } catch (ParseException e) {
            return null;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
