// Stand-in for the result of the Emirates ID card toolkit's readPublicData
// (ae.emiratesid.idcard.toolkit), which is not available here: the status and the response XML.
package ae.emiratesid.idcard.toolkit.datamodel;

public class PublicDataResponse {
    private final ResponseStatus responseStatus;
    private final String xml;

    public PublicDataResponse(ResponseStatus responseStatus, String xml) {
        this.responseStatus = responseStatus;
        this.xml = xml;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public String toXmlString() {
        return xml;
    }
}
