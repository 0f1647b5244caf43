/*
 * Full-screen barcode scanner activity that hands the first decoded text back to its caller
 * through setResult and then finishes. onCreate builds the scanner view and reads "content" and
 * "type" from the launching intent. onResume either starts the camera or asks for the camera
 * permission, and onPause stops the camera. A back press returns "-1" as content.
 * permissionDenials counts refusals, and the third refusal ends the screen the same way a back
 * press does.
 */
package com.sytato.marinaor.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class CameraActivity extends Activity implements ZXingScannerView.ResultHandler {
    public ZXingScannerView scannerView;

    public static final int PERMISSION_REQUEST_CAMERA = 1;
    public int permissionDenials = 0;

    public String origin;
    public String contentType;

    /**
     * Below API 23 there are no runtime permissions, so the check passes without asking.
     */
    public final boolean hasCameraPermission(){

        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ||
                checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override public void handleResult(Result scanResult) {
        String scannedContent = scanResult.getText();
        scannerView.resumeCameraPreview(this);

        Intent intent = new Intent();

        // type and origin are echoed back exactly as received, and they stay null if the launching
        // intent lacked those extras.
        intent.putExtra("content", scannedContent);
        intent.putExtra("type", contentType);
        intent.putExtra("origin", origin);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        // The camera is released before finishing so it is not left open after the activity
        // closes.
        scannerView.stopCameraPreview();
        scannerView.stopCamera();
        // The result code is still RESULT_OK, so a caller can tell a cancel from a scan only by
        // this "-1" content.
        intent.putExtra("content", "-1");
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        scannerView = new ZXingScannerView(this);

        // The list has sixteen formats, and UPC_A is not among them.
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.UPC_EAN_EXTENSION );
        formats.add(BarcodeFormat.UPC_E );
        formats.add(BarcodeFormat.EAN_8 );
        formats.add( BarcodeFormat.EAN_13 );
        formats.add( BarcodeFormat.AZTEC );
        formats.add( BarcodeFormat.CODABAR );
        formats.add( BarcodeFormat.CODE_39 );
        formats.add( BarcodeFormat.CODE_93 );
        formats.add( BarcodeFormat.CODE_128 );
        formats.add( BarcodeFormat.DATA_MATRIX );
        formats.add( BarcodeFormat.ITF );
        formats.add( BarcodeFormat.PDF_417 );
        formats.add( BarcodeFormat.QR_CODE );
        formats.add( BarcodeFormat.RSS_14 );
        formats.add( BarcodeFormat.RSS_EXPANDED );
        formats.add( BarcodeFormat.MAXICODE );

        scannerView.setFormats(formats);
        setContentView(scannerView);
        // The count restarts whenever the activity is created again.
        permissionDenials = 0;

        // origin is taken from the "content" extra, not an "origin" extra.
        String _origin = getIntent().getStringExtra("content");
        if (_origin != null)
        {
            origin = _origin;
        }


        String _type = getIntent().getStringExtra("type");
        if (_type != null)
        {
            contentType = _type;
        }
    }

    @Override public void onPause() {
        super.onPause();

        scannerView.stopCamera();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty result arrays are ignored and are not counted as a denial.
        if (permissions.length == 0 || grantResults.length == 0) return;
        if (requestCode == PERMISSION_REQUEST_CAMERA){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                 scannerView.startCamera();
            else
            {
                // First and second refusals ask again. The third calls onBackPressed, which
                // returns "-1".
                permissionDenials++;
                if (permissionDenials >= 3){
                    onBackPressed();
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                }
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        // The handler is set again on every resume because onPause stops the camera. Without
        // permission, the camera start waits for onRequestPermissionsResult.
        scannerView.setResultHandler(this);
        if (!hasCameraPermission()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            }
        }
        else
            scannerView.startCamera();
    }
}
