// Stand-in for the Emirates ID card toolkit's ResponseStatus (ae.emiratesid.idcard.toolkit), which
// is not available here.
package ae.emiratesid.idcard.toolkit.datamodel;

public enum ResponseStatus {
    SUCCESS
}
