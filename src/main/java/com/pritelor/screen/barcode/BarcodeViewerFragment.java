/*
 * Full-screen barcode view: the layout is inflated and its views bound, then onActivityCreated
 * generates the barcode from the nav and the synced QR code content. The caption always shows the
 * instructions text. The options menu is replaced with this screen's own menu, and selecting the
 * item with id f4 goes back.
 */
package com.pritelor.screen.barcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Sync;

public class BarcodeViewerFragment extends AzimovFragmentImpl {

    private ImageView barcodeImage;
    private TextView captionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.m, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onActivityCreated uses these views, so they must be bound before it runs.
        this.barcodeImage = view.findViewById(R.id.a3);
        this.captionView = view.findViewById(R.id.U6);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires a nav: the width, height and format all come from it, and there is no fallback
        // here.
        Nav nav = getNav();
        int width = nav.getWidth();
        int height = nav.getHeight();
        String content = Sync.getQrCode();

        BarcodeGenerator barcodeGenerator = new BarcodeGenerator(width, height, nav.getBarcodeFormat(), content);
        // If generation fails, the bitmap is null and the image stays empty.
        barcodeImage.setImageBitmap(barcodeGenerator.generateBitmap());

        captionView.setText(SEMANTICS.qrAlertViewControllerInstructions());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, so all selections are consumed here, including ones
        // that do nothing.
        if (item.getItemId() == R.id.f4) {
            goBack();
        }
        return true;
    }

    private void goBack() {
        ComponentActivity activity = getActivity();
        // The activity is null when the fragment is detached; then nothing happens.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items added earlier, so only this screen's menu remains.
        menu.clear();
        inflater.inflate(R.menu.a, menu);
    }
}
