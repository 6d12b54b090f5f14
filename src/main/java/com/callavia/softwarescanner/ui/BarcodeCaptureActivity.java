/*
 * Decodes barcodes from camera preview frames with ZXing, drops repeats and barcodes of the wrong
 * length, and asks a weight for each accepted one in a dialog; accepted pairs collect in scan
 * order until Done returns them. onResume opens and sets up the camera and onPause releases it,
 * while the surface callbacks hand over the holder, so either side may be ready first. The frame
 * callback and the dialog share two fields: askingWeight drops frames while a dialog is open, and
 * lastBarcode ignores the barcode still in view until refuse clears it.
 */
package com.callavia.softwarescanner.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callavia.softwarescanner.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scanner: decodes barcodes from the camera's preview frames and asks the weight of each new one of
 * the length set in the settings dialog. Done returns RESULT_OK with "RESULT_STRING": the tokens
 * "barcode:weight" joined by commas.
 */
public class BarcodeCaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * One reader is reused for every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Insertion order fixes the order of the result tokens; keys are unique, so a barcode that
     * already has a weight is never asked again.
     */
    private final Map<String, String> weights = new LinkedHashMap<String, String>();
    private Camera camera;
    private SurfaceHolder holder;
    private SharedPreferences loginPref;
    private TextView scanned;
    // The barcode last seen in the preview, so that one in view is handled once.
    private String lastBarcode;
    /**
     * True from askWeight until the dialog is dismissed by any path, so no frame can open a second
     * dialog.
     */
    private boolean askingWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        // Read here for the required barcode length and the weight cap.
        loginPref = getSharedPreferences("login_filename", 0);
        scanned = findViewById(R.id.scanned);
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: {A→"2.4", B→"1.25"} gives "A:2.4,B:1.25"; an empty map gives "".
                // Weights are returned as typed and trimmed, not reformatted.
                List<String> tokens = new ArrayList<String>();
                for (Map.Entry<String, String> entry : weights.entrySet()) {
                    tokens.add(entry.getKey() + ":" + entry.getValue());
                }
                Intent result = new Intent();
                result.putExtra("RESULT_STRING", TextUtils.join(",", tokens));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opened on every resume because onPause releases it.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the starting intent asks for it and the device
            // lists the mode; otherwise the camera keeps its default.
            if (getIntent().getBooleanExtra("AutoFocus", false) && focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (getIntent().getBooleanExtra("UseFlash", false) && flashModes != null
                    && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(parameters);
            // If the surface does not exist yet, surfaceCreated attaches it later, so the preview
            // shows whichever callback comes first.
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Camera unavailable", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        // Null after a failed open or a previous pause.
        if (camera != null) {
            // The callback is removed before stopping so no frame reaches a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so the next onResume does not attach a destroyed surface.
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (askingWeight) {
            return;
        }
        // PlanarYUVLuminanceSource reads only the first width×height bytes, the Y plane of an NV21
        // frame, and the crop here is the whole frame, unmirrored.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        String barcode;
        try {
            barcode = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            return;
        }
        // lastBarcode stops the barcode still in view; the map stops one accepted earlier even
        // after others were scanned.
        if (barcode.equals(lastBarcode) || weights.containsKey(barcode)) {
            return;
        }
        // Set before the length check, so a wrong-length barcode shows its message once while in
        // view rather than on every frame.
        lastBarcode = barcode;
        // Defaults to 13 when unset. Example: "100042" is 6 characters, so it is refused with the
        // length message.
        int length = loginPref.getInt("barcode_dialog", 13);
        if (barcode.length() != length) {
            Toast.makeText(this, "Barcode " + barcode + " is not " + length + " digits long", Toast.LENGTH_LONG).show();
            return;
        }
        askWeight(barcode);
    }

    private void askWeight(final String barcode) {
        askingWeight = true;
        final EditText weightInput = new EditText(this);
        weightInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Cancel leaves lastBarcode set, so a cancelled barcode still in view is not asked again
        // until another barcode is seen.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Weight of " + barcode)
                .setView(weightInput)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String weight = weightInput.getText().toString().trim();
                        // An empty cap disables the check. The comparison is strict: with a cap of
                        // "5", "5.5" is refused and "5" is accepted.
                        String maxWeight = loginPref.getString("max_weight", "50");
                        try {
                            // Empty or non-numeric text throws here and is refused with the prompt
                            // to enter the weight.
                            double bagWeight = Double.parseDouble(weight);
                            if (!maxWeight.isEmpty() && bagWeight > Double.parseDouble(maxWeight)) {
                                refuse("Weight is over the maximum of " + maxWeight);
                            } else {
                                weights.put(barcode, weight);
                                scanned.setText(TextUtils.join("\n", weights.keySet()));
                            }
                        } catch (NumberFormatException e) {
                            refuse("Enter the weight of the bag");
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        // Dismissal follows OK, Cancel and back alike, so scanning always resumes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                askingWeight = false;
            }
        });
        dialog.show();
    }

    /**
     * Shared by both weight refusals.
     */
    private void refuse(String message) {
        // Scanning the same barcode again asks its weight again.
        lastBarcode = null;
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
