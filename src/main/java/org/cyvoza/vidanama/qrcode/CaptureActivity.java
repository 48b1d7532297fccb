/*
 * Shows a viewfinder and, while the screen is resumed, checks CameraFrameSource every 200 ms on
 * the main thread, decoding each new frame with a zxing QRCodeReader until one yields text.
 * onResume starts the loop and onPause stops it, through the shared scanning flag and the handler.
 * A successful decode ends the loop by not rescheduling and finishes with the text, while the
 * cancel button and back finish with RESULT_CANCELED. The viewfinder size and prompt come from the
 * starting intent.
 */
package org.cyvoza.vidanama.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;

import unnamed.AppUtils;

/**
 * QR scanner started for a result (the drawer's web login, request 110) with the zxing scan
 * action and extras: "SCAN_WIDTH"/"SCAN_HEIGHT" (viewfinder size in px) and "PROMPT_MESSAGE".
 * Frames come from the camera stand-in CameraFrameSource and are decoded with zxing core until a
 * QR code is read; the text is returned as "SCAN_RESULT" ("SCAN_RESULT_FORMAT" = "QR_CODE") with
 * RESULT_OK. Cancel or back return RESULT_CANCELED.
 */
public class CaptureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Time between two looks at the camera frame.
     */
    private static final long FRAME_INTERVAL_MS = 200L;

    /**
     * Main-thread handler, so the scan loop and every decode run on the UI thread alongside the
     * view updates.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Decode hints reused by every decode call; onCreate adds TRY_HARDER.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private ImageView viewfinder;
    /**
     * The last frame looked at, compared by identity so the same Bitmap is not decoded again while
     * CameraFrameSource keeps returning it.
     */
    private Bitmap lastFrame;
    /**
     * True only between onResume and onPause or a delivered result; the loop checks it so a
     * callback already queued does nothing after a stop.
     */
    private boolean scanning;

    private final Runnable scanFrame = new Runnable() {
        @Override
        public void run() {
            if (!scanning)
                return;
            Bitmap frame = CameraFrameSource.nextFrame();
            // A null frame or the same Bitmap as last time skips decoding but still reschedules
            // below.
            if (frame != null && frame != lastFrame) {
                lastFrame = frame;
                viewfinder.setImageBitmap(frame);
                String text = decode(frame);
                // A result ends the loop: returning before postDelayed leaves no further callback
                // queued.
                if (text != null) {
                    deliver(text);
                    return;
                }
            }
            // Reached on no frame, a repeated frame or a failed decode; the next look comes 200 ms
            // later.
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // TRY_HARDER makes the reader spend more time on each frame looking for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        Intent intent = getIntent();
        viewfinder = (ImageView) findViewById(R.id.viewfinderCapture);
        int width = intent.getIntExtra("SCAN_WIDTH", 0);
        int height = intent.getIntExtra("SCAN_HEIGHT", 0);
        // Both extras must be positive, otherwise the viewfinder keeps its layout size; for
        // example 600 and 400 give a 600×400 px view centred horizontally.
        if (width > 0 && height > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
            viewfinder.setLayoutParams(params);
        }

        TextView tvPrompt = (TextView) findViewById(R.id.tvPromptCapture);
        tvPrompt.setTypeface(App.typefaceRegular);
        String prompt = intent.getStringExtra("PROMPT_MESSAGE");
        // An absent or empty PROMPT_MESSAGE falls back to the feed_scan_prompt string.
        tvPrompt.setText(AppUtils.formatForDisplay(TextUtils.isEmpty(prompt) ? getString(R.string.feed_scan_prompt) : prompt));

        Button btnCancel = (Button) findViewById(R.id.btnCancelCapture);
        btnCancel.setTypeface(App.typefaceMedium);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's base context is the one AppUtils.wrapContext returns for the given
        // context.
        super.attachBaseContext(AppUtils.wrapContext(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanning = true;
        // Cleared so the frame present when the screen returns is decoded again, even if it is the
        // same Bitmap seen before the pause.
        lastFrame = null;
        // Posted rather than run directly, so the first look happens after onResume has returned.
        handler.post(scanFrame);
    }

    @Override
    protected void onPause() {
        scanning = false;
        // Drops any queued callback; the cleared flag covers one that is already running.
        handler.removeCallbacks(scanFrame);
        super.onPause();
    }

    /**
     * The QR code's text, or null when the frame holds no readable QR code.
     */
    String decode(Bitmap frame) {
        int width = frame.getWidth(), height = frame.getHeight();
        // One ARGB int per pixel, e.g. 307,200 for a 640×480 frame; a stride equal to the width
        // packs the rows with no gaps.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            // HybridBinarizer turns the luminance into black and white by local blocks; no code, a
            // bad checksum or an unreadable format throws a ReaderException, which becomes null.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reader is reused across frames, so it is reset after every attempt, whether it
            // succeeded or not.
            reader.reset();
        }
    }

    private void deliver(String text) {
        // Keeps any scan callback that runs before onPause from decoding again while the activity
        // finishes.
        scanning = false;
        // The result carries the starting intent's action plus the text and format extras the
        // caller reads.
        Intent data = new Intent(getIntent().getAction());
        data.putExtra("SCAN_RESULT", text);
        data.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancelCapture) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super, which finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
