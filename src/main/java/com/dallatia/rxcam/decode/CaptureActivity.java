package com.dallatia.rxcam.decode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavavel.R;

import java.io.IOException;

/**
 * QR code scanner (landscape). Shows the camera preview and decodes one preview frame (NV21) at
 * a time until a QR code is read; then beeps and returns RESULT_OK with the text as
 * "decode_content" and the "scan_id" it was started with. Back, a refused camera permission or a
 * camera that cannot be opened return RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView mSurfaceView;
	private Camera mCamera;
	private boolean mHasSurface = false;
	private boolean isPermissionRequested = false;
	private BeepManager mBeepManager;
	private QRCodeReader mQRCodeReader = new QRCodeReader();
	/** 10001 (IP field) or 10002 (DDNS id field), echoed in the result. */
	private int mScanId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_view);
		mSurfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		mScanId = getIntent().getIntExtra("scan_id", 0);
		mBeepManager = new BeepManager(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBeepManager.updatePrefs();
		// The permission dialog pauses this activity; the resume after it comes back here.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (isPermissionRequested) {
				cancelScan();
			} else {
				isPermissionRequested = true;
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA }, 0);
			}
			return;
		}
		SurfaceHolder holder = mSurfaceView.getHolder();
		if (mHasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (!mHasSurface) {
			mSurfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				cancelScan();
				return;
			}
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(parameters);
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			mCamera.setOneShotPreviewCallback(this);
		} catch (IOException | RuntimeException e) {
			cancelScan();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void cancelScan() {
		closeCamera();
		setResult(RESULT_CANCELED);
		finish();
	}

	/** Frames are asked for one at a time, so decoding never falls behind the camera. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		handleDecode(data, size.width, size.height);
		if (!isFinishing() && mCamera != null) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Decodes one NV21 frame (its luminance plane is the first width*height bytes). A frame with
	 * no readable QR code is ignored; a read one ends the scan with RESULT_OK.
	 */
	public void handleDecode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result;
		try {
			result = mQRCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		}
		mBeepManager.playBeepSoundAndVibrate();
		Intent intent = new Intent();
		intent.putExtra("decode_content", result.getText());
		intent.putExtra("scan_id", mScanId);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}
}
