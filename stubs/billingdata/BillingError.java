// Stand-in for the Play Billing wrapper's error (not served here).
package billingdata;

public class BillingError {
    private final String message;

    public BillingError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
