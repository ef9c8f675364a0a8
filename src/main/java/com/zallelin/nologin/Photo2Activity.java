/*
 * Shows a live camera preview and takes photos either from the on-screen shutter button or from a
 * data broadcast whose payload carries a capture command, with both paths sharing one 3-second
 * throttle. Each photo is decoded to a bitmap for the preview thumbnail, then written as a JPEG
 * under DCIM/Camera on an RxJava IO thread and handed to the media scanner back on the main
 * thread. The camera follows the activity lifecycle: it starts in onResume, stops in onPause and
 * is destroyed in onDestroy. onDestroy also unregisters the receiver and sends a 16-byte frame to
 * the connected device.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallelin.nologin.utils.ImageUtils;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

public class Photo2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate; the lifecycle methods, the click handler and the receiver all
     * dereference it, so they rely on onCreate having run first.
     */
    CameraView cameraView = null;

    ImageView iv_back,iv_start,iv_change,iv_preview;
    /**
     * The bitmap currently shown by the field listener below, kept so it can be recycled when the
     * next one replaces it.
     */
    Bitmap lastPreview = null;

    /**
     * Saves the raw JPEG bytes through ImageUtils at quality 50 and shows a decoded copy,
     * recycling the previous preview; it is separate from the listener attached in onCreate.
     */
    CameraListener listener = new CameraListener() {
        @Override
        public void onPictureTaken(byte[] jpeg) {
            super.onPictureTaken(jpeg);


            // The file name is the string form of a float in [0, 1) from a Random seeded with the
            // current time, e.g. "0.41.jpg".
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/" + "Camera"+ File.separator + new Random(System.currentTimeMillis()).nextFloat() + ".jpg"));
            CameraUtils.decodeBitmap(jpeg, new CameraUtils.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    iv_preview.setImageBitmap(bitmap);
                    // Recycling happens only after the view holds the new bitmap, so the old one
                    // is no longer drawn when it is freed.
                    if (lastPreview != null)
                        lastPreview.recycle();
                    lastPreview = bitmap;
                }
            });
            try {
                // A write failure is only printed; the user sees no message on this path.
                ImageUtils.saveBackgroundImageJPEGByte(Photo2Activity.this, uri.getEncodedPath(), jpeg, 50);
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.gc();
        }
    };
    /**
     * Shared by the button and the broadcast path. Example: a tap at 10,000 ms sets it; a band
     * command at 12,500 ms gives 2,500, which is not over 3,000, so it is ignored; one at 13,001
     * ms passes and resets it.
     */
    long lastCaptureTime = 0;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {

                byte[] array = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // At least three bytes are needed because the two header bytes and the command
                // byte are read below.
                if (array == null || array.length < 3)
                    return;
                if (array[0] == -86 && array[1] == -69) {//AA BB

                    switch (array[2]) {//from band data
                        case (byte) 0xCC://CC: take a picture, at most once every 3 seconds
                            long c_time = System.currentTimeMillis();
                            if (c_time - lastCaptureTime > 3000) {
                                lastCaptureTime = c_time;
                                cameraView.capturePicture();
                            }
                            break;
                    }
                }
            }
        }
    };


    /**
     * true means the back camera; each tap on iv_change flips it and then applies the matching
     * facing.
     */
    boolean faceDirection = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo2);
        cameraView = (CameraView) this.findViewById(R.id.camera);
        // This listener drives the save path: the decoded bitmap goes both to the preview and to
        // savePicture.
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                super.onPictureTaken(jpeg);
                CameraUtils.decodeBitmap(jpeg, new CameraUtils.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        iv_preview.setImageBitmap(bitmap);
                        savePicture(bitmap);
                    }
                });
            }
        });
        iv_change = (ImageView) this.findViewById(R.id.photo_iv_change);
        iv_change.setOnClickListener(this);
        iv_start = (ImageView) this.findViewById(R.id.photo_iv_start);
        iv_start.setOnClickListener(this);
        iv_back = (ImageView) this.findViewById(R.id.photo_iv_back);
        iv_back.setOnClickListener(this);
        iv_preview = (ImageView) this.findViewById(R.id.photo_iv_preview);




        IntentFilter filter = new IntentFilter();
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        // Registered here and unregistered in onDestroy, so broadcasts can trigger a capture for
        // the whole life of the activity, including while paused.
        registerReceiver(receiver, filter);

    }

    /**
     * Does the file work on Schedulers.io() and delivers the saved path or the error on the main
     * thread, where the media scan and the toast run.
     */
    private void savePicture(final Bitmap bitmap){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String path = "";
                try {
                    String file_name = new Date().getTime() + ".jpg";
                    // The file goes to DCIM/Camera on external storage, named by the current time
                    // in milliseconds.
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/" + "Camera"
                            + File.separator + file_name;
                    // Creates DCIM/Camera if it is missing; FileOutputStream cannot open a file
                    // whose parent directory does not exist.
                    new File(path).getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A photo that could not be written is reported, not scanned.
                    emitter.onError(e);
                    return;
                }
                // Reached only after a successful write; onComplete is never signalled, so the
                // observer acts only on onNext or onError.
                emitter.onNext(path);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                // Asks the media scanner to index the new file so gallery apps can see it.
                MediaScannerConnection.scanFile(Photo2Activity.this, new String[]{s}, null, null);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(Photo2Activity.this, R.string.photo_save_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
        unregisterReceiver(receiver);
        // A 16-byte frame with bytes 0 and 15 set to 0x90 and the rest zero, sent only when a
        // device is connected.
        byte[] frame = new byte[16];
        if (HomeActivity.mDevice != null) {
            frame[0] = (byte) 0x90;
            frame[1] = 0x00;
            frame[15] = (byte) 0x90;
            HomeActivity.mDevice.sendData(frame);
        }
        System.gc();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_change) {
            faceDirection = !faceDirection;

            if (faceDirection) {
                cameraView.setFacing(Facing.BACK);
            } else {
                cameraView.setFacing(Facing.FRONT);
            }
        } else if (v == iv_start) {
            long c_time = System.currentTimeMillis();
            if (c_time - lastCaptureTime > 3000) {
                lastCaptureTime = c_time;
                cameraView.capturePicture();
            }
        } else if (v == iv_back) {
            finish();
        }
    }
}
