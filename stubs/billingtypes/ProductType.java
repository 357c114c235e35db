// Stand-in for the Play Billing wrapper's product type (not served here).
package billingtypes;

public enum ProductType {
    INAPP, SUBS
}
