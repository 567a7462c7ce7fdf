/*
 * Shows a barcode of the synced QR code content in an alert dialog. The size and format come from
 * the nav, and the title is the nav title or fallback instructions. A single neutral button
 * dismisses the dialog.
 */
package com.pritelor.screen.barcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovDialog_F;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Util;

public class BarcodeViewerDialogFragment extends AzimovDialog_F {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ImageView barcodeView = new ImageView(getActivity());

        String title = "";
        Nav nav = getNavigation();

        // Without a nav, the dialog still opens, showing an empty image and the fallback title.
        if (nav != null) {
            title = nav.getTitle();

            int width = nav.getWidth();
            int height = nav.getHeight();
            String content = Sync.getQrCode();

            BarcodeGenerator barcodeGenerator = new BarcodeGenerator(width, height, nav.getBarcodeFormat(), content);
            // generateBitmap can return null, which leaves the image view empty.
            barcodeView.setImageBitmap(barcodeGenerator.generateBitmap());

            int padding = Util.dpToPx(5);
            barcodeView.setPadding(padding, padding, padding, padding);
        }

        // This covers both a missing nav and a nav whose title is null or empty.
        if (TextUtils.isEmpty(title)) {
            title = SEMANTICS.qrAlertViewControllerInstructions();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(barcodeView)
                .setNeutralButton(R.string.d2, new DialogInterface.OnClickListener() {
                    // Only dismisses the dialog; nothing else happens when it is tapped.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
    }

}
