/*
 * Runs camera opening on a background thread started by the constructor, then hands the camera to
 * the view on the main thread. startCamera posts the open call to this thread's looper. When the
 * camera is obtained, it posts setupCameraPreview back to the main looper, so the view is touched
 * only from the main thread.
 */
package me.dm7.barcodescanner.core;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class CameraHandlerThread extends HandlerThread {
    public BarcodeScannerView scannerView;

    public CameraHandlerThread(BarcodeScannerView scannerView) {
        super("CameraHandlerThread");
        this.scannerView = scannerView;
        start();
    }

    public void startCamera(final int cameraId) {
        // getLooper waits until the started thread has its looper ready, so posting here is valid
        // straight after construction.
        Handler localHandler = new Handler(getLooper());
        localHandler.post(new Runnable() {
            @Override
            public void run() {
                final Camera camera = CameraUtils.getCameraInstance(cameraId);
                // The preview setup is sent back to the main thread because it works on the view.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scannerView.setupCameraPreview(CameraWrapper.getWrapper(camera, cameraId));
                    }
                });
            }
        });
    }
}
