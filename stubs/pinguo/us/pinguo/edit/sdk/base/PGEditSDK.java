/*
 * Stand-in for the PinGuo edit SDK's PGEditSDK (us.pinguo.edit.sdk.base.PGEditSDK), written from
 * this project's callers: startEdit opens the given editor activity for a result (request code
 * REQUEST_CODE, 50016, which the callers' onActivityResult expects) with the input photo path and
 * the path the edited photo is to be written to; handleEditResult reads the editor's result.
 */
package us.pinguo.edit.sdk.base;

import android.app.Activity;
import android.content.Intent;

public class PGEditSDK {

    public static final int REQUEST_CODE = 50016;

    /** Intent extras between startEdit, the editor activity and handleEditResult. */
    public static final String EXTRA_INPUT_PATH = "us.pinguo.edit.sdk.INPUT_PATH";
    public static final String EXTRA_OUTPUT_PATH = "us.pinguo.edit.sdk.OUTPUT_PATH";

    private static final PGEditSDK INSTANCE = new PGEditSDK();

    private PGEditSDK() {
    }

    public static PGEditSDK instance() {
        return INSTANCE;
    }

    public void startEdit(Activity activity, Class<?> editActivity, String inputPath, String outputPath) {
        Intent intent = new Intent(activity, editActivity);
        intent.putExtra(EXTRA_INPUT_PATH, inputPath);
        intent.putExtra(EXTRA_OUTPUT_PATH, outputPath);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The edited photo's path from the editor's result, and a thumbnail decoded from it. */
    public PGEditResult handleEditResult(Intent data) {
        String path = data == null ? null : data.getStringExtra(EXTRA_OUTPUT_PATH);
        return new PGEditResult(path, PGEditResult.decodeThumbnail(path));
    }
}
