/*
 * Reverse-geocodes a latitude and longitude on a background thread and writes the first address
 * line into two text views on the main thread. doInBackground hands its arguments to
 * reverseGeocode, and onPostExecute passes the result to showAddress.
 */
package app.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressLookupTask extends AsyncTask {
    private Context context;
    private TextView primaryView;
    private TextView secondaryView;

    public AddressLookupTask(Context context, TextView primaryTextView, TextView secondaryTextView) {
        this.context = context;
        this.primaryView = primaryTextView;
        this.secondaryView = secondaryTextView;
    }

    protected String reverseGeocode(Double... coordinates) {
        // The first two arguments are read as latitude, then longitude.
        double latitude = coordinates[0];
        double longitude = coordinates[1];
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            // Asks for at most one result; an IOException or an empty list falls through to
            // returning null.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Location", "Geocoding error: " + e.getMessage());
        }

        return null;
    }

    protected void showAddress(String address) {
        // A null address leaves both views as they were.
        if (address != null) {
            primaryView.setText(address);
            secondaryView.setText(address);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return reverseGeocode((Double[])objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        showAddress((String)object);
    }
}
