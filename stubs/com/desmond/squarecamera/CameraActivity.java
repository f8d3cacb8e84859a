// Stand-in for the camera screen: there is no camera device here, so it "takes" a plain one-colour photo, writes it as a JPEG file and returns its file Uri as the result's data.
package com.desmond.squarecamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {

    private static final int SIZE = 640;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        File photo = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try {
            FileOutputStream out = new FileOutputStream(photo);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        } finally {
            bitmap.recycle();
        }
        finish();
    }
}
