// Stand-in for the Play Billing wrapper (Play Billing is not served here). It answers unpaid: a
// purchase reports an error to the listener on the main looper, and no purchase is ever fetched.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import billingdata.BillingError;

public class BillingConnector {
    private BillingListener listener;

    public BillingConnector(Context context, String base64Key) {
    }

    public BillingConnector setProductIds(List productIds) {
        return this;
    }

    public BillingConnector autoAcknowledge() {
        return this;
    }

    public BillingConnector autoConsume() {
        return this;
    }

    public BillingConnector enableLogging() {
        return this;
    }

    public BillingConnector connect() {
        return this;
    }

    public void setBillingListener(BillingListener listener) {
        this.listener = listener;
    }

    public void purchase(Activity activity, final String productId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBillingError(BillingConnector.this, new BillingError("Billing unavailable: " + productId));
                }
            }
        });
    }
}
