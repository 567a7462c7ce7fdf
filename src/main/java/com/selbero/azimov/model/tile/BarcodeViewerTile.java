package com.selbero.azimov.model.tile;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DialogPostWrapper;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

/**
 * Tile that opens the barcode view
 */
public class BarcodeViewerTile extends BaseTile {
    private String url;

    /**
     * Creates with the given titleString and navigation url
     *
     * @param titleString the title
     * @param url   the navigation url
     */
    public BarcodeViewerTile(final String titleString, final String url) {
        super(titleString);
        this.url = url;
    }

    /**
     * ensureAttendee returns true when it has just started a login. In that case the click ends
     * here. The barcode dialog opens only for a logged-in user with a non-empty QR code, and is
     * posted on the bus tagged "barcode_viewer".
     */
    private void showBarcode(FragmentActivity activity, View v) {
        if (!ensureAttendee(activity)) {
            if (!TextUtils.isEmpty(Sync.getQrCode())) {
                DialogFragment dialog = Product.getInstance().createBarcodeViewerDialog(getNav());
                BusProvider.post(new DialogPostWrapper(dialog, "barcode_viewer"));
            }
        }
    }

    /**
     * Shown while logged out, so a tap can start login. Hidden for a logged-in user who has no QR
     * code.
     */
    @Override public boolean isAvailable(Context context) {
        // check to see if the user is logged in, and if they are is there a qrcode
        return !AttendeeApi.getInstance().isLoggedIn() || !TextUtils.isEmpty(Sync.getQrCode());
    }

    @Override public int getIconResId() {
      return R.drawable.ic_my_profile_barcode;
    }

    @Override public View.OnClickListener getClickListener(FragmentActivity activity) {
        return v -> showBarcode(activity, v);
    }

    @Override
    public Nav getNav(){
        return new Nav(Uri.parse(url));
    }
}
