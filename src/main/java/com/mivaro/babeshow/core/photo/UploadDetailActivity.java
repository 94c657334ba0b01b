/*
 * Shows upload queue status as one list built from TaskList: pending tasks first, then one header
 * row, then finished uploads, each tagged with a row type that getView switches on. An
 * UploadController delivers progress callbacks. The whole-list callback rebuilds the list, while
 * the per-image callback writes straight into the views of the row at position 0, which getView
 * registers as the live progress targets. Cancelling a row pauses a running queue, asks for
 * confirmation, removes or flags the task, and resumes only if the queue was running before the
 * dialog opened.
 */
package com.mivaro.babeshow.core.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.photo.fileupload.UploadController;
import com.mivaro.babeshow.core.photo.utils.ImageWorker;

import java.util.ArrayList;
import java.util.List;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

@SuppressWarnings("deprecation")
public class UploadDetailActivity extends BaseActivity {

	private LayoutInflater mInflater;
	private ListView mListView;
	private View backBtn;
	private UploadController mUploadController;
	private ImageWorker mImageWorker = new ImageWorker();
	private ImageUploadAdapter adapter;
	private TextView uploadSizeText;
	private TextView uploadPrecentText;
	private ProgressBar uploadProgress;
	private List<UploadBean> dataList = new ArrayList<UploadBean>();
	/**
	 * Static, so the last upload percentage outlives this activity and is shared by the progress
	 * callback, getView and the cancel handler.
	 */
	public static int precent = 0;

	/**
	 * Pause states captured when the cancel dialog opens; both dialog buttons use them to decide
	 * whether to resume.
	 */
	private static boolean lastIsPause = false;
	private static boolean lastISforcePause = false;
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.considerExifParams(true).displayer(new FadeInBitmapDisplayer(150))
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bg_zhanweitu1).build(); // 设置图片在下载期间显示的图片

	private UploadDetailActivity mContext = this;
	public static float SIZE_DIV = 1024;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_detail);

		recalculateListData();

		initView();

	}

	/**
	 * Rebuilds dataList in place, and the order fixes the row types: position 0 is the first
	 * pending task when one exists and the header otherwise. The header is always added, so the
	 * list holds at least one row. Types are set on the TaskList beans themselves.
	 */
	private void recalculateListData() {
		dataList.clear();
		for (UploadBean addBean : TaskList.getList()) {
			addBean.setType(1);
			dataList.add(addBean);
		}

		// 标题
		UploadBean bean = new UploadBean();
		bean.setType(0);
		dataList.add(bean);

		// 上传成功的
		for (UploadBean b : TaskList.getUploadList()) {
			b.setType(2);
			dataList.add(b);
		}
	}

	private void initView() {
		mInflater = LayoutInflater.from(this);
		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mUploadController = new UploadController(UploadDetailActivity.this,
				findViewById(R.id.upload_view));
		mUploadController.load();
		mListView = (ListView) findViewById(R.id.list);
		mListView.setEmptyView(mInflater.inflate(R.layout.view_list_no_content,
				mListView, false));
		adapter = new ImageUploadAdapter();
		mListView.setAdapter(adapter);
		mUploadController.setOnReceiverProgressBroadcast(new OnProgressUpdateListener());
	}

	private final class OnProgressUpdateListener implements
			UploadController.OnReceiverProgressBroadcast {

		@Override
		public void onProgressUpdate(Intent intent) {
			// The whole list is rebuilt from TaskList so that rows added, removed or completed
			// since the last broadcast appear.
			recalculateListData();
			adapter.notifyDataSetChanged();
		}

		/**
		 * Formats a byte count: below 1024 as bytes, below 1048576 as kilobytes to two decimals,
		 * otherwise through calImageSize; for example 1536 gives 1.5KB and 3145728 gives 3.0M.
		 */
		private String uploadSize(long progress) {
			String s;
			if (progress < 1024) {
				s = progress + "B";
			} else if (progress >= 1024 && progress < 1048576) {
				s = convert(progress / (float) 1024) + "KB";
			} else {
				s = calImageSize(progress);
			}
			return s;
		}

		@Override
		public void onEachImageProgressUpdate(long total, long currentProgress) {
			String totalString = calImageSize(total);
			if (uploadSizeText != null)
				uploadSizeText.setText(uploadSize(currentProgress) + "/"
						+ totalString);
			// Example: 512000 of 2048000 bytes gives 25. The value is stored in the static field
			// before the clamp, and the clamp to 100 runs only when the percent view is
			// registered.
			precent = (int) ((float) currentProgress / total * 100);
			if (uploadPrecentText != null) {
				if (precent > 100) {
					precent = 100;
				}
				uploadPrecentText.setText(precent + "%");
			}
			// While the queue is paused the bar keeps its last value, though the text views still
			// update.
			if (uploadProgress != null && !TaskList.getPause()
					&& !TaskList.getForcePause()) {
				uploadProgress.setProgress(precent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUploadController != null) {
			mUploadController.close();
		}
	}

	public static String getFileName(String pathandname) {
		// With no slash lastIndexOf gives -1, so start is 0 and the whole string is returned; a
		// trailing slash yields an empty name.
		int start = pathandname.lastIndexOf("/") + 1;
		String filename = pathandname.substring(start);
		return filename;
	}

	public static String calImageSize(long param) {
		String size = "";
		// Chooses megabytes once the kilobyte value, rounded to two decimals, reaches 1024:
		// 2097152 bytes is 2048.0 K and so shows 2.0M, while 512000 bytes shows 500.0K.
		if (((int) convert(param / SIZE_DIV)) >= 1024) {
			size = convert(param / (SIZE_DIV * 1024)) + "M";
		} else {
			size = convert(param / (SIZE_DIV)) + "K";
		}
		return size;
	}

	public static double convert(double value) {
		// Rounds to two decimals through Math.round on the value times 100: 1.234 becomes 123.4,
		// rounds to 123, and returns 1.23.
		long l1 = Math.round(value * 100);
		double ret = (double) l1 / 100;
		return ret;
	}
	
	/**
	 * 删除任务时更新相册
	 */
	private void TaskChangedSendAblumRefresh(){
		Intent refreshIntent = new Intent();
		refreshIntent.setAction("broadcast_update_image");
		refreshIntent.putExtra("type", "uploadTaskChanged");
		mContext.sendBroadcast(refreshIntent);
	}

	/**
	 * Holds one row's views; because rows are recycled, getView must set every visibility both
	 * ways on each call.
	 */
	private static class ViewHolder {
		View normalPanel;
		View noneDataPanel;
		ImageView img;
		TextView name;
		ImageView cancelBtn;
		TextView waitForUploadText;

		RelativeLayout uploadPanel;
		ViewGroup uploadSuccessShowPanel;
		TextView uploadSuccessTimeText;
		TextView uploadSuccessImageSizeText;
		TextView imageUploadText;
		TextView imageUploadPrecentText;
		ProgressBar imageUploadProgress;
	}

	private final class ImageUploadAdapter extends BaseAdapter {

		private CancelUploadImageClick mCancelUploadImageClick = new CancelUploadImageClick();

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public UploadBean getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.view_upload_item, null);
				holder = new ViewHolder();
				holder.normalPanel = view.findViewById(R.id.normal);
				holder.noneDataPanel = view
						.findViewById(R.id.upload_success_text);
				holder.img = (ImageView) view.findViewById(R.id.icon);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.cancelBtn = (ImageView) view.findViewById(R.id.cancel);
				holder.waitForUploadText = (TextView) view
						.findViewById(R.id.wait_for_upload);

				holder.uploadPanel = (RelativeLayout) view
						.findViewById(R.id.upload_panel);
				holder.uploadSuccessShowPanel = (ViewGroup) view
						.findViewById(R.id.upload_success_show);
				holder.uploadSuccessTimeText = (TextView) view
						.findViewById(R.id.upload_success_time);
				holder.uploadSuccessImageSizeText = (TextView) view
						.findViewById(R.id.upload_success_image_size);
				holder.imageUploadText = (TextView) view
						.findViewById(R.id.upload_size_text);
				holder.imageUploadPrecentText = (TextView) view
						.findViewById(R.id.upload_precent_size_text);
				holder.imageUploadProgress = (ProgressBar) view
						.findViewById(R.id.progress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			UploadBean dataBean = getItem(position);

			// The header row hides the item panel and shows only the section text.
			if (dataBean.getType() == 0) { // 标题栏
				holder.normalPanel.setVisibility(View.GONE);
				holder.noneDataPanel.setVisibility(View.VISIBLE);
			} else {
				holder.normalPanel.setVisibility(View.VISIBLE);
				holder.noneDataPanel.setVisibility(View.GONE);

				holder.name.setText(getFileName(dataBean.getFilepath()));
				ImageLoader.getInstance().displayImage("file://"+dataBean.getFilepath(), holder.img, imageOptions);

				// Finished uploads show time and size and hide the progress panel; the cancel
				// button is made INVISIBLE, so it still takes up its layout space.
				if (dataBean.getType() == 2) {
					holder.uploadPanel.setVisibility(View.GONE);
					holder.cancelBtn.setVisibility(View.INVISIBLE);
					holder.uploadSuccessShowPanel.setVisibility(View.VISIBLE);
					holder.waitForUploadText.setVisibility(View.GONE);
					holder.uploadSuccessTimeText
							.setText(dataBean.getUploadTime());
					String orgsize = "0K";
					// With compression on, the compressed size is shown when it is recorded,
					// otherwise the original size; a compressed size of 0 falls back to
					// getOrgSize.
					if (dataBean.getCompress() == 1) {
						if (dataBean.getCompressSize() != 0) {
							orgsize = calImageSize(dataBean.getCompressSize());
						} else {
							orgsize = calImageSize(dataBean.getOrgSize());
						}
					} else {
						orgsize = calImageSize(dataBean.getOrgSize());
					}
					holder.uploadSuccessImageSizeText.setText(orgsize);
				} else {
					holder.cancelBtn.setVisibility(View.VISIBLE);
					// Position and bean travel with the button as tags, since one listener serves
					// every row.
					holder.cancelBtn.setTag(R.id.tag_first, position);
					holder.cancelBtn.setTag(R.id.tag_second, dataBean);
					holder.cancelBtn.setOnClickListener(mCancelUploadImageClick);
					holder.uploadPanel.setVisibility(View.VISIBLE);
					holder.uploadSuccessShowPanel.setVisibility(View.GONE);
					String orgsize = "";
					if (dataBean.getCompress() == 1) {
						if (dataBean.getCompressSize() != 0) {
							orgsize = calImageSize(dataBean.getCompressSize());
						} else {
							orgsize = calImageSize(dataBean.getOrgSize());
						}
					} else if (dataBean.getCompress() == 0) {
						orgsize = calImageSize(dataBean.getOrgSize());
					}
					// Only a pending task at position 0 is the one uploading, so its views become
					// the targets of onEachImageProgressUpdate; other pending rows show the
					// waiting text instead.
					if (position == 0) {
						holder.waitForUploadText.setVisibility(View.GONE);
						holder.uploadPanel.setVisibility(View.VISIBLE);
						uploadSizeText = holder.imageUploadText;
						uploadPrecentText = holder.imageUploadPrecentText;
						uploadProgress = holder.imageUploadProgress;
						uploadSizeText.setText(orgsize + "");
						// A stored value of 100 or more is left over from a finished upload, so
						// the new first task starts from 0.
						if (precent >= 100) {
							precent = 0;
						}
						uploadPrecentText.setText(precent + "%");
						uploadProgress.setProgress(precent);
					} else {
						holder.waitForUploadText.setVisibility(View.VISIBLE);
						// Compressed tasks show no size in the waiting text; others append the
						// original size.
						if (dataBean.getCompress() == 1) {
							holder.waitForUploadText.setText("等待上传    ");
						} else {
							holder.waitForUploadText.setText("等待上传    "
									+ orgsize);
						}

						holder.uploadPanel.setVisibility(View.GONE);
					}

				}
			}
			return view;
		}

	}

	private final class CancelUploadImageClick implements View.OnClickListener {

		public void onClick(View v) {
			int i = (Integer) v.getTag(R.id.tag_first);
			// Cancelling the row at position 0 clears the shared percentage so that the next first
			// task does not start from the old value.
			if (i == 0) {
				precent = 0;
			}
			final UploadBean uploadBean = (UploadBean) v
					.getTag(R.id.tag_second);
			confirmCancelSinglePictureUpload(uploadBean);
		}

		private void confirmCancelSinglePictureUpload(
				final UploadBean uploadBean) {

			// The pause state is remembered before pausing so the dialog buttons can restore it; a
			// queue is paused here only when it is fully running.
			lastIsPause = TaskList.getPause();
			lastISforcePause = TaskList.getForcePause();
			if (!TaskList.getForcePause() && !TaskList.getPause()) {
				mUploadController.setUploadTaskNomalPause();
			}

			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
					.getInstance(mContext);
			dialogBuilder
					.withButton1Text("删除")
					.withButton2Text("取消")
					.withMessage("确定取消上传这个文件吗?")
					.withEffect(Effectstype.RotateBottom)
					.withDuration(200)
					.setButton1Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The first task is matched by getDateTaken. While it is still
								// uploading, setSingleCancel flags it instead of removing it from
								// the list directly; a paused first task, or any other task, is
								// removed at once.
								if (TaskList.getFirstTask().getDateTaken()
										.equals(uploadBean.getDateTaken())) {
									if (!TaskList.getPause()
											&& !TaskList.getForcePause()) {
										TaskList.setSingleCancel(true);
									} else {
										cancelTask(uploadBean);
									}
								} else {
									cancelTask(uploadBean);
								}
								if (TaskList.getList().isEmpty()) {
									mUploadController.sendUploadCompleteBroadcast();
									TaskList.clear();
								}
								// Resumes only when the queue was running before the dialog and is
								// now only normally paused, so a pause the user had already set is
								// kept.
								if (!lastISforcePause && !lastIsPause
										&& TaskList.getPause()
										&& !TaskList.getForcePause()) {
									mUploadController.setUploadTaskNomalResume();
								}
								dialogBuilder.dismiss();
							} catch (Exception ex) {
								dialogBuilder.dismiss();
								Toast.makeText(UploadDetailActivity.this,
										"取消上传任务失败", Toast.LENGTH_LONG).show();
								ex.printStackTrace();
							}
						}
					}).setButton2Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closing the dialog without deleting applies the same resume rule as
							// the delete button.
							if (!lastISforcePause && !lastIsPause
									&& TaskList.getPause()
									&& !TaskList.getForcePause()) {
								mUploadController.setUploadTaskNomalResume();
							}
							dialogBuilder.dismiss();
						}
					}).show();
		}

		private void cancelTask(UploadBean uploadBean) {
			// The remove broadcast and the album refresh are sent only when removeTask reports a
			// removal, and the broadcast carries TaskList's current totals.
			if (TaskList.removeTask(uploadBean)) {
				mUploadController.sendUploadBroadcast("remove",
						TaskList.totalSize, TaskList.currentProgress,
						TaskList.photoTotal, TaskList.uploadPhoto);
				TaskChangedSendAblumRefresh();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "上传照片详情");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "上传照片详情");
	}

}
