// Stand-in for the picture chooser library: a screen listing the phone's pictures (MediaStore) in a grid; a tap returns the picture's path, date taken and size.
package lib.picturechooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回 RESULT_OK，extras：imgPath(图片路径)、dateTaken(拍摄时间毫秒数的字符串)、imageSize(字节数, long)。
 */
public class SelectPictureActivity extends Activity {

	private static final int COLUMNS = 3;

	private final List<String> mPaths = new ArrayList<String>();
	private final List<String> mDatesTaken = new ArrayList<String>();
	private final List<Long> mSizes = new ArrayList<Long>();
	private LruCache<String, Bitmap> mThumbs;
	private int mCellSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择图片");
		mCellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		mThumbs = new LruCache<String, Bitmap>(60);
		loadPictures();

		if (mPaths.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setGravity(Gravity.CENTER);
			empty.setText("手机里没有图片");
			setContentView(empty);
			return;
		}
		GridView grid = new GridView(this);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new PictureAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("imgPath", mPaths.get(position));
				data.putExtra("dateTaken", mDatesTaken.get(position));
				data.putExtra("imageSize", mSizes.get(position).longValue());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setContentView(grid);
	}

	/** 按拍摄时间从新到旧读出手机里的图片 */
	private void loadPictures() {
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.SIZE };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null) {
					continue;
				}
				mPaths.add(path);
				mDatesTaken.add(String.valueOf(cursor.getLong(1)));
				mSizes.add(cursor.getLong(2));
			}
		} finally {
			cursor.close();
		}
	}

	/** 按格子大小采样解码 */
	private Bitmap thumbnail(String path) {
		Bitmap bitmap = mThumbs.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= mCellSize && options.outHeight / (sample * 2) >= mCellSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			mThumbs.put(path, bitmap);
		}
		return bitmap;
	}

	private final class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(SelectPictureActivity.this);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
			}
			view.setImageBitmap(thumbnail(mPaths.get(position)));
			return view;
		}
	}
}
