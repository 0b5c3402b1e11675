// Stand-in for the Emirates ID card toolkit's ToolkitException (ae.emiratesid.idcard.toolkit),
// which is not available here. It carries the error code the caller turns into a message.
package ae.emiratesid.idcard.toolkit;

public class ToolkitException extends Exception {
    private final long code;

    public ToolkitException(long code, String message) {
        super(message);
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
