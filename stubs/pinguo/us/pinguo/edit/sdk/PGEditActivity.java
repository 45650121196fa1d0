/*
 * Stand-in for the PinGuo edit SDK's PGEditActivity (us.pinguo.edit.sdk.PGEditActivity), written
 * from this project's callers. There is no photo editor here: the activity hands the chosen photo
 * back unchanged as the edited one, copying the input file to the output path, and finishes with
 * RESULT_OK and the output path (PGEditSDK.handleEditResult then gives it with its thumbnail). If
 * the photo cannot be copied it finishes with result code 1, which the callers read as failure.
 */
package us.pinguo.edit.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import us.pinguo.edit.sdk.base.PGEditSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PGEditActivity extends Activity {

    static final int RESULT_FAILED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String input = getIntent().getStringExtra(PGEditSDK.EXTRA_INPUT_PATH);
        String output = getIntent().getStringExtra(PGEditSDK.EXTRA_OUTPUT_PATH);
        try {
            copy(input, output);
            Intent result = new Intent();
            result.putExtra(PGEditSDK.EXTRA_OUTPUT_PATH, output);
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            Log.w("PGEditActivity", "cannot hand back " + input + " as " + output, e);
            setResult(RESULT_FAILED);
        }
        finish();
    }

    private static void copy(String input, String output) throws IOException {
        if (input == null || output == null) {
            throw new IOException("no input or output path");
        }
        File in = new File(input);
        File out = new File(output);
        if (in.getCanonicalPath().equals(out.getCanonicalPath())) {
            if (!in.isFile()) {
                throw new IOException("no photo at " + input);
            }
            return;
        }
        File dir = out.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        InputStream from = new FileInputStream(in);
        try {
            OutputStream to = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = from.read(buffer)) != -1) {
                    to.write(buffer, 0, n);
                }
            } finally {
                to.close();
            }
        } finally {
            from.close();
        }
    }
}
