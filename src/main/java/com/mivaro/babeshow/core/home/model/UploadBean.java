package com.mivaro.babeshow.core.home.model;

import java.io.Serializable;

/**
 * 上传图片队列.
 * 
 */
public class UploadBean implements Serializable {
    /**
     * Changing this value stops previously serialized queues from deserializing. TYPE_* values
     * belong in type and COMPRESS_* values in compress. Both sets reuse 0 and 1, so nothing stops
     * them being mixed.
     */
    private static final long serialVersionUID = 5691143281733229472L;
    /** 等待中. */
    public static final int TYPE_WAIT = 1;
    /** 已上传. */
    public static final int TYPE_UPLOADED = 2;
    /** 未知. */
    public static final int TYPE_NONE = 0;
    /** 压缩成功. */
    public static final int COMPRESS_YES = 1;
    /** 压缩失败. */
    public static final int COMPRESS_NO = 0;

    /** The id. */
    private String picId;
    /** The filepath. */
    private String filepath;
    /** The family name. */
    private String familyName;
    
    private String videoId;
    
    private String coverImage;
    private String videoUrl;
    
    /**本地储存的视频缩略图地址 */
    private String mVediocoverPath;
    /** 视频的长度. */
    private int duration;


    /**
     * Like every field here, these have serializable types, so default Java serialization covers
     * the whole bean.
     */
    private String categoryId;
    private String channelId;
	private String channelName;
	private String channelSummary;
    private String length;
    private String videoState;
    private String videoWebId;
    /**pc端视频id*/
    private String channelWebId;
    
    private Long dateTaken;
    private Long picDatetime;
    /** The family id. */
    private String familyId;
    /** The type. */
    private int type;
    /** The name. */
    private String name;
    /** The upload time. */
    private String uploadTime;
    /** The org size. */
    private Long orgSize;
    /** The compress size. */
    private Long compressSize = 0L;
    /** The compress. */
    private int compress = COMPRESS_NO;
    /** The compress file path. */
    private String compressFilePath;
    /**添加图片分类 */
    private int picType;
    /**添加fid**/
    private String fid;
    /**添加到底的url */
    private String salFileUrl;
    /**用户id */
    private String userId;
    /**
     * Public as well as a property, so it can change without going through setTakePhoto.
     */
    public boolean isTakePhoto = false;

    /**
     * 获取图片类型.
     * 
     * @return the picType
     */
    public int getPicType() {
        return picType;
    }

    /**
     * 设置图片类型.
     * 
     * @param picType
     *            the picType to set
     */
    public void setPicType(int picType) {
        this.picType = picType;
    }

    /**
     * 图片拍摄的时候的时间戳.
     * 
     * @return the dateTaken
     */
    public Long getDateTaken() {
        // Null until set, so unboxing it before a value arrives throws.
        return dateTaken;
    }

    /**
     * 设置图片时间戳.
     * 
     * @param dateTaken
     *            the dateTaken to set
     */
    public void setDateTaken(Long dateTaken) {
        this.dateTaken = dateTaken;
    }

    /**
     * Gets the org size.
     * 
     * @return the orgSize
     */
    public Long getOrgSize() {
        // orgSize is boxed and starts null, unlike compressSize, which starts at 0L.
        return orgSize;
    }

    /**
     * Sets the org size.
     * 
     * @param orgSize
     *            the orgSize to set
     */
    public void setOrgSize(Long orgSize) {
        this.orgSize = orgSize;
    }

    public void setOrgSize(int orgSize) {
        this.orgSize = (long) orgSize;
    }

    /**
     * Gets the compress size.
     * 
     * @return the compressSize
     */
    public long getCompressSize() {
        // Unboxes compressSize. It starts at 0L, so this only throws NullPointerException after a
        // null has been set.
        return compressSize;
    }

    /**
     * Sets the compress size.
     * 
     * @param compressSize
     *            the compressSize to set
     */
    public void setCompressSize(long compressSize) {
        // A long argument picks this overload. A Long object picks the boxed one below, which also
        // accepts null.
        this.compressSize = compressSize;
    }

    /**
     * Gets the filepath.
     * 
     * @return the filepath
     */
    public String getFilepath() {
        return filepath;
    }

    /**
     * Sets the filepath.
     * 
     * @param filepath
     *            the new filepath
     */
    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    /**
     * Gets the family id.
     * 
     * @return the family id
     */
    public String getFamilyId() {
        return familyId;
    }

    /**
     * Sets the family id.
     * 
     * @param familyId
     *            the new family id
     */
    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public String getPicId() {
        return picId;
    }

    /**
     * Sets the id.
     * 
     * @param picId
     *            the new id
     */
    public void setPicId(String picId) {
        this.picId = picId;
    }

    /**
     * Gets the type.
     * 
     * @return the type
     */
    public int getType() {
        // Starts at 0, which equals TYPE_NONE. TYPE_WAIT and TYPE_UPLOADED are the other defined
        // values.
        return type;
    }

    /**
     * Sets the type.
     * 
     * @param type
     *            the new type
     */
    public void setType(int type) {
        // Any int is stored unchecked, including values outside the TYPE_ constants.
        this.type = type;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the upload time.
     * 
     * @return the upload time
     */
    public String getUploadTime() {
        return uploadTime;
    }

    /**
     * Sets the upload time.
     * 
     * @param uploadTime
     *            the new upload time
     */
    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Gets the compress.
     * 
     * @return the compress
     */
    public int getCompress() {
        // Starts as COMPRESS_NO. Only COMPRESS_YES and COMPRESS_NO are defined, though any int is
        // stored.
        return compress;
    }

    /**
     * Sets the compress.
     * 
     * @param compress
     *            the new compress
     */
    public void setCompress(int compress) {
        this.compress = compress;
    }

    /**
     * Gets the compress file path.
     * 
     * @return the compress file path
     */
    public String getCompressFilePath() {
        return compressFilePath;
    }

    /**
     * Sets the compress file path.
     * 
     * @param compressFilePath
     *            the new compress file path
     */
    public void setCompressFilePath(String compressFilePath) {
        this.compressFilePath = compressFilePath;
    }

    /**
     * Gets the family name.
     * 
     * @return the family name
     */
    public String getFamilyName() {
        return familyName;
    }

    /**
     * Sets the family name.
     * 
     * @param familyName
     *            the new family name
     */
    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    /**
     * The accessor names keep the field's m prefix, so renaming the field changes these public
     * method names.
     */
    public String getmVediocoverPath() {
		return mVediocoverPath;
	}

	public void setmVediocoverPath(String mVediocoverPath) {
		this.mVediocoverPath = mVediocoverPath;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * @return the channelWebId
	 */
	public String getChannelWebId() {
		return channelWebId;
	}

	/**
	 * @param channelWebId the channelWebId to set
	 */
	public void setChannelWebId(String channelWebId) {
		this.channelWebId = channelWebId;
	}

	/**
	 * @return the fid
	 */
	public String getFid() {
		return fid;
	}

	/**
	 * @param fid the fid to set
	 */
	public void setFid(String fid) {
		this.fid = fid;
	}

	/**
	 * @return the salFileUrl
	 */
	public String getSalFileUrl() {
		return salFileUrl;
	}

	/**
	 * @param salFileUrl the salFileUrl to set
	 */
	public void setSalFileUrl(String salFileUrl) {
		this.salFileUrl = salFileUrl;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

    /**
     * @return the isTakePhoto
     */
    public boolean isTakePhoto() {
        // Returns the public field, so direct writes to isTakePhoto show up here too.
        return isTakePhoto;
    }

    /**
     * @param isTakePhoto the isTakePhoto to set
     */
    public void setTakePhoto(boolean isTakePhoto) {
        this.isTakePhoto = isTakePhoto;
    }

    /**
     * @return the coverImage
     */
    public String getCoverImage() {
        return coverImage;
    }

    /**
     * @param coverImage the coverImage to set
     */
    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    /**
     * @return the videoUrl
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * @param videoUrl the videoUrl to set
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * @return the channelName
     */
    public String getChannelName() {
        return channelName;
    }

    /**
     * @param channelName the channelName to set
     */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * @return the channelSummary
     */
    public String getChannelSummary() {
        return channelSummary;
    }

    /**
     * @param channelSummary the channelSummary to set
     */
    public void setChannelSummary(String channelSummary) {
        this.channelSummary = channelSummary;
    }

    /**
     * @return the serialVersionUID
     */
    public static long getSerialversionuid() {
        // These static getters only return the constants and read no instance state.
        return serialVersionUID;
    }

    /**
     * @return the typeWait
     */
    public static int getTypeWait() {
        return TYPE_WAIT;
    }

    /**
     * @return the typeUploaded
     */
    public static int getTypeUploaded() {
        return TYPE_UPLOADED;
    }

    /**
     * @return the typeNone
     */
    public static int getTypeNone() {
        return TYPE_NONE;
    }

    /**
     * @return the compressYes
     */
    public static int getCompressYes() {
        return COMPRESS_YES;
    }

    /**
     * @return the compressNo
     */
    public static int getCompressNo() {
        return COMPRESS_NO;
    }

    /**
     * @param compressSize the compressSize to set
     */
    public void setCompressSize(Long compressSize) {
        // Accepts null, unlike the primitive overload; getCompressSize would then throw when
        // unboxing.
        this.compressSize = compressSize;
    }

    /**
     * @return the videoId
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * @param videoId the videoId to set
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * @return the categoryId
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * @param categoryId the categoryId to set
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @return the channelId
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * @param channelId the channelId to set
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * @return the length
     */
    public String getLength() {
        return length;
    }

    /**
     * @param length the length to set
     */
    public void setLength(String length) {
        this.length = length;
    }

    /**
     * @return the videoWebId
     */
    public String getVideoWebId() {
        return videoWebId;
    }

    /**
     * @param videoWebId the videoWebId to set
     */
    public void setVideoWebId(String videoWebId) {
        this.videoWebId = videoWebId;
    }

    /**
     * @return the videoState
     */
    public String getVideoState() {
        return videoState;
    }

    /**
     * @param videoState the videoState to set
     */
    public void setVideoState(String videoState) {
        this.videoState = videoState;
    }

    /**
     * @return the picDatetime
     */
    public Long getPicDatetime() {
        // picDatetime is set separately from dateTaken, and the two can differ.
        return picDatetime;
    }

    /**
     * @param picDatetime the picDatetime to set
     */
    public void setPicDatetime(Long picDatetime) {
        this.picDatetime = picDatetime;
    }
    
}
