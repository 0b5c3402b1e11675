/*
 * Works out whether the configured document has an NFC chip the device can read, and reports the
 * answer to the server. start probes a document-info class, looked up by reflection, only while
 * the shared config flag is still false, so a true result sticks for later calls. It then sends
 * the flag with a fresh request id, whatever the probe did. finish returns ResponseService's
 * result for the reply unchanged.
 */
package de.valvidex.core.services;

import android.content.Context;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.nfc.NfcChipSupportConverter;
import de.valvidex.core.util.Analytics;

import java.util.HashMap;
import java.util.Map;

class DocumentNfcFeature extends ResponseService<DocumentSupportsNfcResponse> {

    @Override
    public final void start(StateEvent stateEvent) {
        super.sessionState = stateEvent.state;
        SessionConfigHolder config = SessionConfigHolder.getInstance();
        if(!config.nfcChipSupported) {
            try {
                // If the class is not on the classpath, ClassNotFoundException lands in the catch
                // below and the flag stays false.
                Class<?> documentInfoClass = Class.forName("com.readid.core.configuration.DocumentInfo");

                // The constructor arguments are document code, issuing country, birthday and
                // expiry date, in that order.
                Object documentInfo = documentInfoClass.getConstructor(String.class, String.class,
                        String.class, String.class).newInstance(config.nfcDocumentCode, config.nfcIssuingCountry,
                        config.nfcBirthday, config.nfcExpiryDate);

                Enum nfcStatus = (Enum)documentInfoClass.getMethod("getNFCChipSupport",
                        new Class[]{Context.class}).invoke(documentInfo,
                        IDnowOrchestrator.getAppContext());
                // Enum constants are singletons, so the == test below is an identity match against
                // the SUPPORTED constant; any other status leaves the flag unchanged.
                Enum nfcStatusSupported = Enum.valueOf((Class) Class.forName("com.readid.core.results.NFCChipSupport"), "SUPPORTED");
                if(nfcStatus != null && nfcStatus == nfcStatusSupported) {
                    config.nfcChipSupported = true;
                }

                // Any non-null status, supported or not, triggers the analytics event.
                if(nfcStatus != null) {
                    String documentType = config.nfcDocumentType;
                    String documentCode = config.nfcDocumentCode;
                    String documentNumber = config.nfcDocumentNumber;
                    String issuingCountry = config.nfcIssuingCountry;
                    String dob = config.nfcBirthday;
                    Map<String, Object> eventParams = new HashMap<>();
                    eventParams.put("documentType", documentType);
                    eventParams.put("documentCode", documentCode);
                    eventParams.put("documentNumber", documentNumber);
                    eventParams.put("issuingCountry", issuingCountry);
                    eventParams.put("birthday", dob);
                    eventParams.put("NFCChipSupported", NfcChipSupportConverter.convert(nfcStatus));
                    Analytics.logEvent("ReadID Document Info");
                }
            } catch (Exception ex) {
                // Any reflection or library failure is only printed; the send below still runs
                // with the current flag.
                ex.printStackTrace();
            }
        }

        network.sendDocumentSupportsNfc(sessionState, network.nextRequestId(), config.nfcChipSupported);
    }

    @Override
    public final HandlerResult<DocumentSupportsNfcResponse> finish(WebSocketResponse wsResp) {
        wsResp.toString();
        return super.finish(wsResp);
    }

    public DocumentNfcFeature(AiSocketListener network) {
        super(network);
    }

}
