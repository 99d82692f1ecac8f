/*
 * Stand-in for the scan kit's camera view (the scan kit and a camera can't be had here). A frame
 * handed to onFrame takes the camera's place: while the view is started it reads a QR code in the
 * frame with zxing and reports the text and the code's border to the result callback.
 */
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    private OnResultCallback callback;
    private boolean started;

    private RemoteView(Context context) {
        super(context);
    }

    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        callback = null;
    }

    /**
     * One camera frame; a frame without a readable QR code gives no result.
     */
    public void onFrame(Bitmap frame) {
        if (!started || callback == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            Rect border = null;
            for (ResultPoint point : result.getResultPoints()) {
                int x = (int) point.getX();
                int y = (int) point.getY();
                if (border == null) {
                    border = new Rect(x, y, x, y);
                } else {
                    border.union(x, y);
                }
            }
            callback.onResult(new HmsScan[]{new HmsScan(result.getText(), border)});
        } catch (ReaderException e) {
            // no code in this frame
        }
    }

    /**
     * Only QR codes are read, the one format the view is built for.
     */
    public static class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * The format is ignored here and only QR codes are ever read, whereas the scan kit's
         * builder limits recognition to the formats given.
         */
        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context);
        }
    }
}
