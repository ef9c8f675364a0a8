/*
 * Sets up a preview image, a shutter button and a switch button. A broadcast receiver is kept
 * registered only between onResume and onPause and checks incoming payloads for the AA BB header.
 * On destroy the activity sends a 16-byte frame to the connected device. saveAndDisplay shows a
 * bitmap and writes it through ImageUtils under a random name in DCIM/Camera.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.nologin.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled with the single data action in onCreate and reused on every onResume registration.
     */
    IntentFilter filter = new IntentFilter();
    ImageView iv_preview, iv_start,iv_switch;
    boolean facingDirection = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        iv_preview = (ImageView) this.findViewById(R.id.photo_iv_preview);
        iv_start = (ImageView) this.findViewById(R.id.photo_iv_start);
        iv_start.setOnClickListener(this);
        iv_switch = (ImageView)this.findViewById(R.id.photo_iv_change);
        iv_switch.setOnClickListener(this);
        // The action must be added before the first onResume, because that is where the filter is
        // first used.
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Bytes 0 and 15 are set to 0x90 and the rest stay zero; nothing is sent if no device is
        // connected.
        byte[] frame = new byte[16];
        if (HomeActivity.mDevice != null) {
            frame[0] = (byte) 0x90;
            frame[1] = 0x00;
            frame[15] = (byte) 0x90;
            HomeActivity.mDevice.sendData(frame);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; Android throws if a receiver is unregistered
        // while not registered, so the two must stay balanced.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                byte[] array = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // Guards the reads of array[0] through array[2] below.
                if (array == null || array.length < 3)
                    return;
                if (array[0] == -86 && array[1] == -69) {//AA BB

                    switch (array[2]) {//from band data
                        case (byte) 0xCC://CC: nothing is done here
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == iv_start) {
        } else if (v == iv_switch) {

        }
    }

    /**
     * Shows the bitmap first, then saves it at quality 50 under a name made from a time-seeded
     * random float with a .png extension.
     */
    private void saveAndDisplay(Bitmap bitmap) {
        iv_preview.setImageBitmap(bitmap);
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/" + "Camera" + File.separator + new Random(System.currentTimeMillis()).nextFloat() + ".png"));

        try {
            ImageUtils.saveBackgroundImage(this,uri.getEncodedPath(),bitmap,50);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
