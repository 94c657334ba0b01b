/*
 * Builds the upload request fields from a local file, all in the constructor. It takes the current
 * family's id unless noFamily is set, then the file's name, byte size, modification time in
 * milliseconds and pixel size. Everything is filled once; only familyId can be changed afterwards.
 */
package com.mivaro.babeshow.core.babyinfo.model.req;

import android.graphics.BitmapFactory;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;

import java.io.File;

/**
 * 获取上传地址 upload/getFileUrl.do 的请求参数，由要上传的文件得出：文件名、大小、日期和图片宽高。
 */
public class GetFileUrlReq {

	/** 所属家庭ID，为空时按 "0" 发送 */
	private String familyId;
	/** 文件名 */
	private String fileName;
	/** 文件大小（字节） */
	private String fileSize;
	/** 文件日期（毫秒） */
	private String picDate;
	/** 文件路径 */
	private String picPath;
	/** 图片宽，不是图片时为 0 */
	public int picWidth;
	/** 图片高，不是图片时为 0 */
	public int picHeight;

	/**
	 * @param noFamily true 表示文件不属于家庭相册（头像、图标、影集页面），不带家庭ID；
	 *                 false 表示上传到当前家庭
	 * @param picPath  本地文件路径
	 */
	public GetFileUrlReq(boolean noFamily, String picPath) {
		this.picPath = picPath;
		if (!noFamily) {
			// The family id stays null when there is no current family.
			FamilylistBean family = MainApplication.getInstance().getUser_2().getCurrentFamily();
			if (family != null) {
				familyId = family.getFamilyId();
			}
		}
		if (picPath == null) {
			return;
		}
		// A null path returns early above, so every field except familyId stays null or 0.
		File file = new File(picPath);
		fileName = file.getName();
		// Directories and missing paths keep only the name; size, date and dimensions stay null or
		// 0.
		if (file.isFile()) {
			fileSize = String.valueOf(file.length());
			picDate = String.valueOf(file.lastModified());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding only the header allocates no pixels. A non-image leaves outWidth and
			// outHeight at -1, which the max below clamps to 0.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, options);
			picWidth = Math.max(options.outWidth, 0);
			picHeight = Math.max(options.outHeight, 0);
		}
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getPicDate() {
		return picDate;
	}

	public String getPicPath() {
		return picPath;
	}

}
