// Stand-in for the Play Billing wrapper's listener (not served here).
package billing;

import java.util.List;

import billingdata.BillingError;
import billingdata.PurchaseInfo;
import billingtypes.ProductType;

/**
 * Billing callbacks; the stub connector here calls only onBillingError.
 */
public interface BillingListener {
    void onProductsFetched(List productDetails);

    void onPurchasedProductsFetched(ProductType productType, List purchases);

    void onProductsPurchased(List purchases);

    void onPurchaseAcknowledged(PurchaseInfo purchase);

    void onPurchaseConsumed(PurchaseInfo purchase);

    void onBillingError(BillingConnector billingConnector, BillingError billingError);
}
