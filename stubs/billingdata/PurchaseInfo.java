// Stand-in for the Play Billing wrapper's purchase (not served here); none is ever made.
package billingdata;

public class PurchaseInfo {
}
