/*
 * Plain stand-in for the QR scanner screen (camera hardware + scanner), for tests and the start
 * command: it answers AddCameraStep1Activity's scan intent (action = the app's package name,
 * category DEFAULT, extra SCAN_FORMATS) with RESULT_OK and SCAN_RESULT, the text that zxing decodes
 * from an image file standing for what the camera sees. The file is named by the meta-data
 * "scanner_image" of this activity in the manifest (a path, relative to the working directory or
 * absolute). When nothing can be decoded the screen stays up saying so; back cancels.
 */
package stubs.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.seldefen.eview.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ScannerActivity extends Activity {

    private static final String META_IMAGE = "scanner_image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_layout);
        TextView status = (TextView) findViewById(R.id.scr_scanner_status_tv);
        findViewById(R.id.scr_scanner_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        String path = imagePath();
        if (path == null) {
            status.setText(getString(R.string.scr_scanner_no_image));
            return;
        }
        status.setText(getString(R.string.scr_scanner_scanning, path));
        try {
            String text = decode(new File(path), getIntent().getStringExtra("SCAN_FORMATS"));
            Intent data = new Intent();
            data.putExtra("SCAN_RESULT", text);
            setResult(RESULT_OK, data);
            finish();
        } catch (NotFoundException e) {
            status.setText(getString(R.string.scr_scanner_not_found, path));
        } catch (IOException e) {
            status.setText(getString(R.string.scr_scanner_not_found, path) + "\n" + e.getMessage());
        }
    }

    /** The one setting: meta-data "scanner_image" of this activity. */
    private String imagePath() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(META_IMAGE);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads the image (PNG, JPEG, GIF or BMP) and decodes the barcode in it. formats is a comma
     * separated list of zxing format names, as the intent's SCAN_FORMATS gives; null means any.
     */
    static String decode(File file, String formats) throws IOException, NotFoundException {
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            throw new IOException("not an image: " + file);
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (formats != null && formats.length() > 0) {
            List<BarcodeFormat> list = new ArrayList<BarcodeFormat>();
            for (String f : formats.split(",")) {
                list.add(BarcodeFormat.valueOf(f.trim()));
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, list);
        }
        Result result = new MultiFormatReader().decode(bitmap, hints);
        return result.getText();
    }
}
