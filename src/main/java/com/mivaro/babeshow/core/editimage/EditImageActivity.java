/*
 * Runs a one-image editor whose layout is built in code: a title bar with cancel and save, a
 * zoomable ImageViewTouch, and a horizontal tool strip. onCreate loads the image, downsampled and
 * upright, into mOriginal. Each tool in applyTool derives a new bitmap from mCurrent, shows it,
 * and recycles the bitmap it replaced unless that is the original, so mOriginal stays available
 * for restore. save writes mCurrent as JPEG and returns its path, while the cancel button and the
 * back key share one cancel result. The static helpers are also used by the album crop screen.
 */
package com.mivaro.babeshow.core.editimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.core.editimage.filter.ImageBlur;
import com.mivaro.babeshow.core.editimage.ui.HorizontalListView;
import com.mivaro.babeshow.core.photo.imagezoom.ImageViewTouch;
import com.mivaro.babeshow.core.photo.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片编辑：打开 extra "file_path" 的图片，用底部工具栏旋转、翻转、变黑白、模糊、按 "imageRatio"
 * 裁剪（有这个 extra 时才有），可还原；“保存”把结果存到 "extra_output"（没给时在原图旁新建文件）。
 * <p>
 * 返回：RESULT_OK 带 "save_file_path"、"save_file_length"（字节数），给了 "pictureDate" 时带回
 * "pictureDateBack"。放弃编辑时返回 RESULT_CANCELED；但 "comefrom" 为 AddTalkActivity 时
 * 放弃也返回 RESULT_OK，带 "iscancel"=true（话题页只读 RESULT_OK）。
 */
public class EditImageActivity extends BaseActivity {

	/** 编辑时图片的最长边，超过的按 2 的倍数缩小读入 */
	private static final int MAX_SIDE = 1600;

	/**
	 * The names double as the commands applyTool matches on, so renaming one here breaks its
	 * branch.
	 */
	private static final String[] TOOL_NAMES = { "旋转", "翻转", "黑白", "模糊", "裁剪", "还原" };

	private String mFilePath;
	private String mOutputPath;
	/**
	 * Crop ratio from parseRatio; 0 means the crop tool is hidden.
	 */
	private float mRatio;
	/**
	 * Boxed so that absence can be told apart from 0; it is set only when the extra is a Long.
	 */
	private Long mPictureDate;
	private boolean mCancelAsResult;

	/**
	 * The bitmap as loaded. It is never recycled here, because restore returns to it.
	 */
	private Bitmap mOriginal;
	/**
	 * The bitmap on screen and the input to every tool. It is either mOriginal or a bitmap this
	 * screen created.
	 */
	private Bitmap mCurrent;
	private ImageViewTouch mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mFilePath = intent.getStringExtra("file_path");
		mOutputPath = intent.getStringExtra("extra_output");
		mRatio = parseRatio(intent.getExtras() == null ? null : intent.getExtras().get("imageRatio"));
		Object date = intent.getExtras() == null ? null : intent.getExtras().get("pictureDate");
		// Only a Long extra counts; an Integer or String date is ignored, and then no
		// pictureDateBack is returned.
		mPictureDate = date instanceof Long ? (Long) date : null;
		mCancelAsResult = "AddTalkActivity".equals(intent.getStringExtra("comefrom"));
		boolean isFromQutu = intent.getBooleanExtra("isFromQutu", false);

		setContentView(buildContent(isFromQutu ? "制作趣图" : "编辑图片"));

		// Loading must follow setContentView, because buildContent creates the image view it
		// fills.
		mOriginal = loadBitmap(mFilePath, MAX_SIDE);
		if (mOriginal == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			// A failed load finishes with the same result as a user cancel. mCurrent stays null,
			// which applyTool and save check for.
			cancel();
			return;
		}
		mCurrent = mOriginal;
		mImageView.setImageBitmap(mCurrent);
	}

	private View buildContent(String title) {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		root.addView(titleBar(this, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		}, title, "保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		}), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		mImageView = new ImageViewTouch(this);
		mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		// Zero height with weight 1 gives the image all the height left after the 48dp bar and the
		// 56dp tool strip.
		root.addView(mImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		HorizontalListView tools = new HorizontalListView(this);
		tools.setAdapter(new ToolAdapter());
		tools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped item's name, not its position, picks the tool, because positions
				// shift when crop is hidden.
				applyTool((String) parent.getAdapter().getItem(position));
			}
		});
		root.addView(tools, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (56 * density)));
		return root;
	}

	/**
	 * 标题栏：左右各一个文字按钮，中间是标题（裁剪页也用它）
	 */
	public static LinearLayout titleBar(Context context, String left, View.OnClickListener onLeft, String title,
			String right, View.OnClickListener onRight) {
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView leftView = barText(context, left);
		leftView.setOnClickListener(onLeft);
		TextView titleView = barText(context, title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		TextView rightView = barText(context, right);
		rightView.setOnClickListener(onRight);
		bar.addView(leftView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The title takes all remaining width with weight 1, while the two buttons only wrap their
		// text.
		bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		bar.addView(rightView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return bar;
	}

	private static TextView barText(Context context, String text) {
		float density = context.getResources().getDisplayMetrics().density;
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
		return view;
	}

	/**
	 * 用一个工具处理当前图片，工具名见 TOOL_NAMES
	 */
	public void applyTool(String tool) {
		// Nothing happens before an image is loaded, for example after a failed load.
		if (mCurrent == null) {
			return;
		}
		Bitmap result;
		if ("旋转".equals(tool)) {
			Matrix m = new Matrix();
			m.postRotate(90);
			// Rotates 90 degrees clockwise with filtering, so a 1000x750 image becomes 750x1000.
			result = Bitmap.createBitmap(mCurrent, 0, 0, mCurrent.getWidth(), mCurrent.getHeight(), m, true);
		} else if ("翻转".equals(tool)) {
			Matrix m = new Matrix();
			// A negative x scale mirrors left to right; createBitmap shifts the result back into
			// view.
			m.preScale(-1, 1);
			result = Bitmap.createBitmap(mCurrent, 0, 0, mCurrent.getWidth(), mCurrent.getHeight(), m, true);
		} else if ("黑白".equals(tool)) {
			// Drawn into a new ARGB_8888 bitmap through a zero-saturation color filter, so
			// mCurrent itself is not changed.
			result = Bitmap.createBitmap(mCurrent.getWidth(), mCurrent.getHeight(), Bitmap.Config.ARGB_8888);
			ColorMatrix gray = new ColorMatrix();
			gray.setSaturation(0);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(gray));
			new Canvas(result).drawBitmap(mCurrent, 0, 0, paint);
		} else if ("模糊".equals(tool)) {
			// The radius scales with the shorter side: 750 px gives 750/60 = 12, and anything
			// under 120 px drops to the floor of 2.
			int radius = Math.max(2, Math.min(mCurrent.getWidth(), mCurrent.getHeight()) / 60);
			result = ImageBlur.doBlurJniBitMap(mCurrent, radius, false);
		} else if ("裁剪".equals(tool)) {
			result = cropCenter(mCurrent, mRatio);
		} else if ("还原".equals(tool)) {
			// Restore shows mOriginal again. Since it is never recycled here, it can be restored
			// any number of times.
			result = mOriginal;
		} else {
			return;
		}
		// A tool that yields null leaves the current image unchanged.
		if (result == null) {
			return;
		}
		Bitmap old = mCurrent;
		mCurrent = result;
		mImageView.setImageBitmap(mCurrent);
		// Frees the replaced bitmap unless it is the original, or the tool returned it unchanged,
		// as cropCenter does when the ratio already matches.
		if (old != mOriginal && old != mCurrent) {
			old.recycle();
		}
	}

	/**
	 * 按宽高比从中间裁下最大的一块
	 */
	static Bitmap cropCenter(Bitmap src, float ratio) {
		// ratio must be positive. The tool strip only offers crop when mRatio > 0.
		int w = src.getWidth();
		int h = src.getHeight();
		int cw = w;
		// Starts from the full width. For 1000x750 at ratio 2, ch = 500, which fits. At ratio 1,
		// ch would be 1000 > 750, so the full height is kept and cw = 750.
		int ch = Math.round(w / ratio);
		if (ch > h) {
			ch = h;
			cw = Math.round(h * ratio);
		}
		// Returns src itself when nothing would be cut, so callers must not recycle src when the
		// result is the same object.
		if (cw == w && ch == h) {
			return src;
		}
		// The offsets center the cut: 1000x750 cut to 750x750 starts at x = 125, y = 0. Math.max
		// keeps both sides at least 1 pixel.
		return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
	}

	private void save() {
		if (mCurrent == null) {
			return;
		}
		// Without an output path, the file is written beside the source as "edit" plus the current
		// milliseconds, with a .jpg ending.
		if (TextUtils.isEmpty(mOutputPath)) {
			File src = new File(mFilePath);
			mOutputPath = new File(src.getParentFile(), "edit" + System.currentTimeMillis() + ".jpg")
					.getAbsolutePath();
		}
		if (!saveBitmap(mCurrent, mOutputPath)) {
			// On a write failure the screen stays open, so the user can save again.
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("save_file_path", mOutputPath);
		// The length is read back from the written file, so it is the size of the JPEG actually
		// saved.
		data.putExtra("save_file_length", new File(mOutputPath).length());
		if (mPictureDate != null) {
			data.putExtra("pictureDateBack", mPictureDate.longValue());
		}
		// false is always sent, so callers that read iscancel on RESULT_OK get an explicit value.
		data.putExtra("iscancel", false);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void cancel() {
		if (mCancelAsResult) {
			Intent data = new Intent();
			data.putExtra("iscancel", true);
			setResult(Activity.RESULT_OK, data);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through cancel, so the AddTalkActivity case also gets RESULT_OK with
			// iscancel instead of the default finish.
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 宽高比：数字（如 "1"、"0.75"，或 Float）或 "宽:高"；没有或不合法时为 0（不裁剪）
	 */
	public static float parseRatio(Object value) {
		// Numbers are returned as they are, even when zero or negative; CropYjImageActivity turns
		// those into 1.
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		if (!(value instanceof String) || TextUtils.isEmpty((String) value)) {
			return 0f;
		}
		String text = ((String) value).trim();
		try {
			int sep = text.indexOf(':');
			// sep > 0 requires text before the colon. "4:3" gives about 1.333. ":3" skips this
			// branch, fails in parseFloat, and returns 0.
			if (sep > 0) {
				float w = Float.parseFloat(text.substring(0, sep));
				float h = Float.parseFloat(text.substring(sep + 1));
				// A zero or negative height gives 0 instead of a division, for example "4:0".
				return h > 0 ? w / h : 0f;
			}
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/**
	 * 读入图片：最长边超过 maxSide 时按 2 的倍数缩小，并按照片的 EXIF 方向转正。读不了时为 null。
	 */
	public static Bitmap loadBitmap(String path, int maxSide) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Doubles the sample size until the long side fits. With 4000 px and maxSide 1600 the long
		// side goes 4000, 2000, 1000, so inSampleSize is 4 and a 4000x3000 photo loads at about
		// 1000x750. If the size could not be read, outWidth is -1 and the loop never runs.
		while (longSide / options.inSampleSize > maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Null when the file is not a decodable image.
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		// The EXIF turn is applied after decoding, so the returned bitmap is upright and its width
		// and height already reflect the rotation.
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			// Unreadable EXIF data means no rotation.
			degree = 0;
		}
		if (degree != 0) {
			Matrix m = new Matrix();
			m.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		return bitmap;
	}

	/**
	 * 存成 JPEG（质量 90），需要时建好目录
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			// The result of mkdirs is ignored. A folder that still does not exist shows up as the
			// FileOutputStream failure below, which returns false.
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// compress reports encoding failure as false; the stream is closed in finally either
			// way.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// 已写完
				}
			}
		}
	}

	/**
	 * Page start and end are reported in pairs under the same page name.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "图片编辑");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "图片编辑");
	}

	/**
	 * 底部工具栏；没有裁剪比例时不列“裁剪”
	 */
	private final class ToolAdapter extends BaseAdapter {
		private final String[] tools;

		ToolAdapter() {
			// With a crop ratio all six tools are shown. Otherwise the array is one shorter and
			// crop is skipped, leaving the other five in their order.
			if (mRatio > 0) {
				tools = TOOL_NAMES;
			} else {
				tools = new String[TOOL_NAMES.length - 1];
				int n = 0;
				for (String name : TOOL_NAMES) {
					if (!"裁剪".equals(name)) {
						tools[n++] = name;
					}
				}
			}
		}

		@Override
		public int getCount() {
			return tools.length;
		}

		@Override
		public Object getItem(int position) {
			return tools[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled TextView is reused when given; otherwise a new one is built with the
			// title bar's text style.
			TextView view = convertView instanceof TextView ? (TextView) convertView : barText(EditImageActivity.this, "");
			view.setText(tools[position]);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}
	}
}
