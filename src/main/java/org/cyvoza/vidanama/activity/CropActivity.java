/*
 * Builds a cropped bitmap once in onCreate and keeps it until the confirm button writes it out.
 * cropCenter reads only the image bounds first, picks a power-of-two sample size, decodes, then
 * applies the EXIF rotation. It then cuts the centred target-shaped rectangle and scales it down.
 * A missing path or an image that cannot be read ends the activity at once with RESULT_CANCELED.
 * Otherwise onClick compresses the kept bitmap as JPEG quality 90 into the cache directory.
 */
package org.cyvoza.vidanama.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;

import unnamed.AppUtils;

/**
 * Crops the image at "filePath" around its centre: square for an avatar, 4:1 (the shape of the
 * channel cover) for a cover ("CoverOrAvatar" = true for an avatar, the default). Confirm writes
 * the crop to a JPEG file and returns RESULT_OK with its file Uri as "CroppedImageUri".
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Target sizes: the avatar is 512 square and the cover 1280x320 (4:1). They set both the crop
     * shape and the largest output size.
     */
    private static final int AVATAR_SIZE = 512;
    private static final int COVER_WIDTH = 1280;
    private static final int COVER_HEIGHT = 320;

    /**
     * Set only in onCreate. onClick relies on it being non-null, which holds because onCreate
     * finishes before the listener is set when it is null.
     */
    private Bitmap croppedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        AppUtils.setupActivity(this);

        boolean isAvatar = getIntent().getBooleanExtra("CoverOrAvatar", true);
        String filePath = getIntent().getStringExtra("filePath");
        if (filePath != null) {
            if (isAvatar)
                croppedImage = cropCenter(filePath, AVATAR_SIZE, AVATAR_SIZE);
            else
                croppedImage = cropCenter(filePath, COVER_WIDTH, COVER_HEIGHT);
        }
        // Covers both a missing filePath and cropCenter returning null. The early return leaves
        // the views unwired.
        if (croppedImage == null) {
            AppUtils.showToast(getString(R.string.image_not_valid));
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        ImageView ivCropImage = (ImageView) findViewById(R.id.ivCropImage);
        ivCropImage.setImageBitmap(croppedImage);
        Button btnCropConfirm = (Button) findViewById(R.id.btnCropConfirm);
        btnCropConfirm.setTypeface(App.typefaceMedium);
        btnCropConfirm.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.wrapContext(newBase));
    }

    @Override
    public void onClick(View v) {
        // A timestamped name gives each confirmation its own cache file instead of overwriting an
        // earlier crop.
        File croppedFile = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(croppedFile);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            AppUtils.logException(e);
            AppUtils.showToast(getString(R.string.file_not_available));
            return;
        } finally {
            // Runs on both paths so the stream is closed before the Uri is returned; errors while
            // closing are ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        Intent result = new Intent();
        result.putExtra("CroppedImageUri", Uri.fromFile(croppedFile));
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Decodes the image upright (by its EXIF orientation), cuts the largest centred part of the
     * shape width:height and scales it down to at most width x height. Returns null when the
     * file is not a readable image.
     */
    static Bitmap cropCenter(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode returns no bitmap, but fills outWidth and outHeight; these stay at
        // zero or below when the file is not an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        // sample down while the image stays at least twice the target on its shorter side
        int sampleSize = 1;
        // Example: 4000x3000 for a 512 avatar. 1500 ≥ 512 gives 2, 750 ≥ 512 gives 4, 375 stops,
        // so the decode is about 1000x750. For a 1280 cover, 750 < 1280 stops at 2.
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= Math.max(width, height))
            sampleSize *= 2;
        // Fresh options turn bounds-only mode off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap source = BitmapFactory.decodeFile(filePath, options);
        if (source == null)
            return null;

        Matrix matrix = new Matrix();
        try {
            // Only the three rotation values change the matrix; any other orientation, or an EXIF
            // read error, leaves it identity and the image is used as decoded.
            int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                matrix.postRotate(90);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                matrix.postRotate(180);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                matrix.postRotate(270);
        } catch (IOException ignored) {
        }
        if (!matrix.isIdentity()) {
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // createBitmap may hand back the same bitmap, so the source is recycled only when a
            // new one was made.
            if (rotated != source)
                source.recycle();
            source = rotated;
        }

        // the largest centred rectangle of the wanted shape
        int cropWidth = source.getWidth();
        // The long cast keeps width × height from overflowing int. Example: a 1000x750 avatar
        // first tries 1000 high, which exceeds 750, so it becomes 750x750. A 2000x1500 cover gets
        // 2000x500.
        int cropHeight = (int) ((long) cropWidth * height / width);
        if (cropHeight > source.getHeight()) {
            cropHeight = source.getHeight();
            cropWidth = (int) ((long) cropHeight * width / height);
        }
        if (cropWidth <= 0 || cropHeight <= 0)
            return null;
        // Equal margins on both sides: for 750x750 out of 1000x750, left is 125 and top is 0.
        int left = (source.getWidth() - cropWidth) / 2;
        int top = (source.getHeight() - cropHeight) / 2;
        // Scaling only ever shrinks: 750 wide for a 512 avatar gives 0.683, about 512 px, while a
        // crop already narrower than the target keeps its size.
        float scale = Math.min(1f, (float) width / cropWidth);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scale, scale);
        Bitmap cropped = Bitmap.createBitmap(source, left, top, cropWidth, cropHeight, scaleMatrix, true);
        // The same rule as after rotation: recycle the source only when createBitmap made a new
        // bitmap.
        if (cropped != source)
            source.recycle();
        return cropped;
    }
}
