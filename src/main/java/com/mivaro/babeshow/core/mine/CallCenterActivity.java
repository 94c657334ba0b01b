/*
 * Runs a customer-service chat screen: it loads the user's past suggestion messages and replies
 * from the server page by page, shows them in a pull-to-refresh list, and sends new text or
 * picked-image messages. On create it wires the views and a broadcast receiver, asks the server
 * for its clock so local send times can be shifted by TIME_DIFFERENCE, then fetches page 1. Each
 * outgoing message is added at once to the on-screen list and to a pending list, which is
 * serialized into SharedPreferences under a key for the user id. A message leaves the pending list
 * only when the server answers ret "0". Images go to an upload service first; its broadcasts are
 * matched back to the message by timestamp, and they trigger the suggestion request that carries
 * the uploaded URL.
 */
package com.mivaro.babeshow.core.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.ErrorCode;
import com.mivaro.babeshow.core.album.SingleImageShowActivity;
import com.mivaro.babeshow.core.album.utils.DateUtils;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.mine.controler.picUploadService;
import com.mivaro.babeshow.core.mine.model.ChatMsgEntity;
import com.mivaro.babeshow.core.mine.model.ChatMsgEntityWrapper;
import com.mivaro.babeshow.core.mine.model.TimeDifferenceWrapper;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lib.xlistview.XListView;

import org.apache.http.Header;

/**
 * Description: 客服电话中心
 */
public class CallCenterActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String Tag = "CallCenterActivity";
    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int RESULT_LOAD_IMAGE = 666;

    /**
     * Character cap enforced by the text watcher in initView; a character typed past 140 is
     * deleted again and a toast is shown.
     */
    private int MAX_CONSTENTSIZE = 140;

    private EditText mEditTextContent;
    private Button mBtnSend;
    private ImageView mBtnBack;
    private RelativeLayout mBottom;
    private ImageView sendPic;

    private XListView mListView;
    private ChatMsgViewAdapter mAdapter;
    /**
     * Backing list for the adapter. It is the same instance the adapter holds, so changing it and
     * calling notifyDataSetChanged redraws the list. It holds server history first, then pending
     * local messages, and older pages are inserted at index 0.
     */
    private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
    /**
     * Messages not yet confirmed by the server. Every add or remove is mirrored to
     * SharedPreferences by setWaitToSendMsgList. getWaitToSendMsgList replaces this reference with
     * a deserialized list whose entries are new objects.
     */
    private List<ChatMsgEntity> mWaitToSendArrays = new ArrayList<ChatMsgEntity>();

    /**
     * Upload beans collected by BeanTransfer until StartService hands the whole batch to the
     * upload service and swaps in a fresh list.
     */
    private List<UploadBean> uploadFileList = new ArrayList<UploadBean>();

    /**
     * Milliseconds added to System.currentTimeMillis for every message timestamp. It stays 0
     * unless the server clock differs by at least 60 s. Example: server 1,000,090,000 ms and local
     * 1,000,000,000 ms give 90,000.
     */
    private long TIME_DIFFERENCE = 0;
    /**
     * Page number of the latest history request. It starts at 1 and is incremented before each
     * pull-down request.
     */
    private int pageNo = 1;
    /**
     * Gates pull-down paging. It is cleared when a request goes out and set again only when a page
     * returns exactly 20 rows, so a short page, an empty page or an error ends paging for this
     * screen. Before the first pull it is true, so page 2 is always requested once.
     */
    private boolean isLastLoadMoreSuccess = true;

    private UpdateReceiver mUpdateReceiver;

    /**
     * initView must run first because every response handler touches mAdapter and mListView.
     * initTime and initData are asynchronous and independent, so a message sent before the time
     * reply arrives is stamped with an offset of 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callcenter);
        initView();
        initTime();
        initData();
    }

    /**
     * getTimeDataHandler compares the returned server time with the local clock and may set
     * TIME_DIFFERENCE.
     */
    private void initTime() {
        NetClient.get(MainApplication.getInstance().getConfig().host
                + "msg/getServerTimestamp.do", null, new getTimeDataHandler());
    }

    public void initView() {

        mListView = (XListView) findViewById(R.id.listview);
        // Pulling up at the bottom is disabled. Pulling down at the top is the only paging
        // gesture, and its listener is installed only after a non-empty first page.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);

        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);

        mBtnBack = (ImageView) findViewById(R.id.chat_back);
        mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);

        mBtnBack.setOnClickListener(this);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        // onTextChanged keeps the latest text; afterTextChanged checks its length against
        // MAX_CONSTENTSIZE.
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Over the cap, it deletes from one before the selection start to the selection end,
            // which removes the character just typed. Example: typing a 141st character at the end
            // gives selection 141, so the range 140 to 141 is deleted.
            public void afterTextChanged(Editable s) {
                selectionStart = mEditTextContent.getSelectionStart();
                selectionEnd = mEditTextContent.getSelectionEnd();
                if (temp.length() > MAX_CONSTENTSIZE) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mEditTextContent.setText(s);
                    mEditTextContent.setSelection(tempSelection);
                    displayToast("最多支持" + MAX_CONSTENTSIZE + "个字符哦");
                }
            }
        });


        sendPic = (ImageView) findViewById(R.id.sendImg);
        sendPic.setOnClickListener(this);


        // 内容部分只需添加列表就行
        mAdapter = new ChatMsgViewAdapter(CallCenterActivity.this, mDataArrays);
        mListView.setAdapter(mAdapter);

        // Touching the list hides the soft keyboard when the input method is active. Returning
        // false lets the list still scroll and handle item clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Receives progress from the upload service. It is registered here for the activity's
        // whole lifetime and unregistered in onDestroy.
        mUpdateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_update_callcenter_pic");
        registerReceiver(mUpdateReceiver, filter);
    }

    /**
     * Fetches page pageNo, which is 1 here, with 20 rows per page. onRefresh asks for later pages
     * with the same size, and the load-more handler compares against 20 to decide whether more
     * pages exist.
     */
    public void initData() {
        RequestParams params = new RequestParams();
        params.put("pageNo", pageNo);
        params.put("pageCnt", 20);
        NetClient.get(MainApplication.getInstance().getConfig().host
                        + "msg/getSuggestionList.do", params,
                new getSuggestionDataHandler());
    }

    /**
     * Back goes to HomeActivity with CLEAR_TOP when the screen was opened with fromSysMsg.
     * Otherwise it finishes through onBackPressed with result 501. The picture button opens the
     * gallery, and send posts the typed text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_back:
                boolean fromSysMsg = getIntent().getBooleanExtra("fromSysMsg", false);
                if (fromSysMsg) {
                    Intent it = new Intent(this, HomeActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                } else {
                    onBackPressed();
                }
                break;
            case R.id.sendImg://本地上传图片
                // 发送图片
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The pick result comes back to onActivityResult under RESULT_LOAD_IMAGE.
                startActivityForResult(i, RESULT_LOAD_IMAGE);
                break;
            case R.id.btn_send:
                send();
                break;
        }
    }

    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column and sends
     * that path as an image message. Cancelled picks and other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            LogBabyShow.d("picturePath:" + picturePath);
            sendpic(picturePath);
        }
    }

    /**
     * 发送到服务器,并在是否成功给予提示
     *
     * @param contString 内容
     * @param deviceMode 机型
     * @param dateTime   时间戳
     * @param osVersion  版本
     * @param storeType  0-文字，1-图片
     * @param entity     对应的本地消息
     */
    private void sendRequest(String contString, StringBuffer deviceMode, String dateTime, String osVersion, int storeType, ChatMsgEntity entity) {
        // Posts one message to addSuggestion.do; FeedbackDataHandler then marks the given entity
        // as sent or failed. For images, contString is the uploaded URL and dateTime the original
        // message timestamp. The osVersion argument is only logged here, because the request
        // parameter reads the system version again.
        RequestParams params = new RequestParams();
        params.put("content", contString);
        params.put("appVersion", FunctionUtil.getCurrentAppVersionName(this));
        params.put("osVersion", FunctionUtil.getTelphoneSysVersion(this));
        params.put("deviceMode", deviceMode);
        params.put("storeType", storeType);
        params.put("serverTimestamp", dateTime);
        LogBabyShow.d("osVersion=====" + osVersion);
        LogBabyShow.d("deviceMode====" + deviceMode);
        NetClient.get(MainApplication.getInstance().getConfig().host
                        + "msg/addSuggestion.do", params,
                new FeedbackDataHandler(entity));
    }

    /**
     * Sends the trimmed text box content as a text message (storeType 0). The box is cleared even
     * when the text is blank, and a blank text sends nothing.
     */
    private void send() {
        String contString = mEditTextContent.getText().toString().trim();
        mEditTextContent.setText("");
        if (!TextUtils.isEmpty(contString)) {
            StringBuffer deviceMode = new StringBuffer();
            deviceMode.append(FunctionUtil.getTelphoneManufacturer(this) + ";");
            deviceMode.append(FunctionUtil.getTelphoneModels(this));
            // deviceMode is "manufacturer;model". A value longer than 19 characters is cut to its
            // first 17. Example: a 20-character value keeps 17 characters, while a 19-character
            // value stays whole.
            if (deviceMode.length() > 19) {
                deviceMode.setLength(17);
            }
            String osVersion = FunctionUtil.getTelphoneSysVersion(this);
            // Timestamp in server time. It becomes the message's serverTimestamp, its shown time
            // and, for images, the key that matches upload broadcasts.
            long dateTime = System.currentTimeMillis() + TIME_DIFFERENCE;
            //注意，这里先更新adapter数据，再发收飞包
            ChatMsgEntity entity = addMsg(contString, 0, dateTime);
            sendRequest(contString, deviceMode, String.valueOf(dateTime), osVersion, 0, entity);
        }
    }

    /**
     * Builds a local entity in state 1 (sending), shows it and persists it before any request is
     * made, then returns it. type is the storeType, 0 for text and 1 for image. Both lists hold
     * the same instance, so later status changes on the returned object show up on screen and in
     * the pending list.
     */
    private ChatMsgEntity addMsg(String content, int type, long dateTime) {
        ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
        chatMsgEntity.setStoreType(type);
        chatMsgEntity.setServerTimestamp(String.valueOf(dateTime));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats dateTime as yyyy-MM-dd HH:mm:ss, then passes it through
        // DateUtils.CallCenterShow, the same conversion ReSetShowTime applies to server rows.
        String localTimeShow = DateUtils.CallCenterShow(sdf.format(new Date(dateTime)));
        chatMsgEntity.setCreatedDatetime(localTimeShow);
        chatMsgEntity.setNickName(MainApplication.getInstance()
                .getUser_2().getName());
        chatMsgEntity.setIconUrl(MainApplication.getInstance().getUser_2()
                .getIconUrl());
        chatMsgEntity.setSugContent(content);
        chatMsgEntity.setIsLocal(true);
        chatMsgEntity.setType(1);//0-成功，1-发送中,2-失败
        mWaitToSendArrays.add(chatMsgEntity);
        mDataArrays.add(chatMsgEntity);
        mListView.smoothScrollToPosition(mAdapter.getCount());
        mAdapter.notifyDataSetChanged();

        // The pending list is saved at once, so the message is still known as unsent if the
        // activity ends before the reply.
        setWaitToSendMsgList();

        return chatMsgEntity;
    }

    /**
     * Removes the entity from the pending list only, matching by equals, and rewrites the stored
     * copy. It returns whether the entity was found. mDataArrays is left alone: callers either
     * remove the row themselves or keep it shown as sent.
     */
    private boolean deleteMsg(ChatMsgEntity entity) {
        boolean isSuccessed = mWaitToSendArrays.remove(entity);
        LogBabyShow.d("isSuccessed+" + isSuccessed);
        setWaitToSendMsgList();
        return isSuccessed;
    }

    /**
     * Reads the Base64 string stored under "WaitToSendMsgList" plus the user id and
     * Java-deserializes it into the pending list. When nothing is stored, decoding yields no
     * bytes, and the ObjectInputStream constructor fails with an IOException that is caught, so
     * the current list is kept. Every restored entry is set to state 2 (failed), so its row shows
     * a reload button instead of a progress bar.
     */
    public void getWaitToSendMsgList() {
        try {
            SharedPreferences sharedPreferences = MainApplication.getInstance().getPrefs();
            String base64Msg = sharedPreferences.getString("WaitToSendMsgList" + MainApplication.getInstance().getUser_2().getId(), "");
            LogBabyShow.d("WaitToSendMsgList:" + base64Msg);
            byte[] productBytes = Base64.decode(base64Msg.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(productBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            mWaitToSendArrays = (List<ChatMsgEntity>) ois.readObject();
            ois.close();//关闭输入流
            for (ChatMsgEntity entity : mWaitToSendArrays) {
                entity.setType(2);
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole pending list, Base64-encodes it and commits it synchronously under the
     * per-user key. It runs after every add and remove, so the stored copy always matches memory.
     * If serialization throws an IOException, nothing is written.
     */
    public void setWaitToSendMsgList() {
        try {
            SharedPreferences sharedPreferences = MainApplication.getInstance().getPrefs();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(mWaitToSendArrays);//把对象写到类流中
            String WaitToSendMsgListBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            LogBabyShow.d("WaitToSendMsgList:" + WaitToSendMsgListBase64);
            editor.putString("WaitToSendMsgList" + MainApplication.getInstance().getUser_2().getId(), WaitToSendMsgListBase64);
            editor.commit();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces a failed text message with a fresh one. The old entity is dropped from both lists,
     * a new entity with a new timestamp is appended at the bottom, and that new entity goes to the
     * handler. Unlike sendRequest, this request adds a fixed contactNo parameter and passes the
     * timestamp as a long.
     */
    private void reSendText(final ChatMsgEntity entity) {
        final String contString = entity.getSugContent();
        deleteMsg(entity);
        mDataArrays.remove(entity);

        StringBuffer deviceMode = new StringBuffer();
        deviceMode.append(FunctionUtil.getTelphoneManufacturer(this) + ";");
        deviceMode.append(FunctionUtil.getTelphoneModels(this));
        if (deviceMode.length() > 19) {
            deviceMode.setLength(17);
        }
        String osVersion = FunctionUtil.getTelphoneSysVersion(this);
        long dateTime = System.currentTimeMillis() + TIME_DIFFERENCE;
        ChatMsgEntity entity1 = addMsg(contString, 0, dateTime);

        RequestParams params = new RequestParams();
        params.put("content", contString);
        params.put("appVersion", FunctionUtil.getCurrentAppVersionName(this));
        params.put("osVersion", FunctionUtil.getTelphoneSysVersion(this));
        params.put("deviceMode", deviceMode);
        params.put("storeType", 0);
        params.put("serverTimestamp", dateTime);
        params.put("contactNo", "111");
        LogBabyShow.d("params=====" + params);
        NetClient.get(MainApplication.getInstance().getConfig().host
                        + "msg/addSuggestion.do", params,
                new FeedbackDataHandler(entity1));
    }

    /**
     * Replaces a failed image message. Its content is still the local file path, so it is queued
     * for upload again. The new timestamp becomes the bean's dateTaken and therefore the key the
     * receiver matches on.
     */
    private void reSendPic(final ChatMsgEntity entity) {
        final String contString = entity.getSugContent();
        deleteMsg(entity);
        mDataArrays.remove(entity);
        long dateTime = System.currentTimeMillis() + TIME_DIFFERENCE;
        BeanTransfer(addMsg(contString, 1, dateTime));
        StartService();
    }


    private void sendpic(String path) {
        String contString = path;
        long dateTime = System.currentTimeMillis() + TIME_DIFFERENCE;
        ChatMsgEntity entity = addMsg(contString, 1, dateTime);
        BeanTransfer(entity);
        StartService();
    }

    /**
     * Turns an image message into an UploadBean for the current family. dateTaken is the message's
     * serverTimestamp parsed back to a long, and UpdateReceiver later compares it with the
     * broadcast's dateToken extra.
     */
    public void BeanTransfer(ChatMsgEntity chatMsgEntity) {
        String curFamilyId = MainApplication.getInstance().getUser_2()
                .getCurrentFamily().getFamilyId();
        String curFamilyName = MainApplication.getInstance().getUser_2()
                .getCurrentFamily().getFamilyName();
        UploadBean bean = new UploadBean();
        String path = chatMsgEntity.getSugContent();
        bean.setFilepath(path);
        long size = 0;
        try {
            // If the size lookup throws, the bean is still queued with size 0.
            size = FileUtils.getFolderSize(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        bean.setOrgSize(size);
        bean.setPicType(1);
        bean.setDateTaken(Long.parseLong(chatMsgEntity.getServerTimestamp()));
        bean.setFamilyId(curFamilyId);
        bean.setFamilyName(curFamilyName);
        bean.setCompress(1);
        uploadFileList.add(bean);
    }

    /**
     * Hands every queued bean to picUploadService in one UploadData extra under "file_data". The
     * field then points to a new list, so the dispatched intent keeps the old batch and later
     * BeanTransfer calls start a new one.
     */
    public void StartService() {
        Intent uploadIntent = new Intent(this, picUploadService.class);
        UploadData fileData = new UploadData();
        fileData.setFileList(uploadFileList);
        uploadFileList = new ArrayList<UploadBean>();// 已交给上传服务的不再重发
        uploadIntent.putExtra("file_data", fileData);
        startService(uploadIntent);
    }

    /**
     * Unregisters the upload receiver registered in initView, and clears the application's
     * firstTime and lastTime strings.
     */
    @Override
    protected void onDestroy() {
        if (mUpdateReceiver != null) {
            unregisterReceiver(mUpdateReceiver);
        }
        MainApplication.getInstance().putString(
                "firstTime", "");
        MainApplication.getInstance().putString(
                "lastTime", "");
        super.onDestroy();
    }

    //override物理按键返回事件
    @Override
    public void onBackPressed() {
        // Both the hardware back key and the header back button (when not opened from a system
        // message) return result code 501 with an empty intent.
        Intent resultintent = new Intent();
        setResult(501, resultintent);
        finish();
    }

    /**
     * 把显示时间替换掉
     */
    public void ReSetShowTime(List<ChatMsgEntity> listArray) {
        // Rewrites createdDatetime of every entry in place through CallCenterShow. It runs on the
        // whole list after the first page, restored pending entries included.
        for (ChatMsgEntity chatMsgEntity : listArray) {

            chatMsgEntity.setCreatedDatetime(DateUtils.CallCenterShow(chatMsgEntity.getCreatedDatetime()));
        }
    }

    /**
     * Converts the display time of a newly fetched older page in place with CallCenterAddShow,
     * walking from the last row to the first.
     */
    public void ReSetAddShowTime(List<ChatMsgEntity> AddListArray) {

        for (int i = AddListArray.size() - 1; i >= 0; i--) {

            ChatMsgEntity chatMsgEntity = AddListArray.get(i);
            chatMsgEntity.setCreatedDatetime(DateUtils.CallCenterAddShow(chatMsgEntity.getCreatedDatetime()));
        }
    }

    /**
     * 消息界面
     */
    public class ChatMsgViewAdapter extends BaseAdapter {
        /**
         * Reads the activity's mDataArrays by reference. imageOptionsFade is for message pictures,
         * with loading and failure placeholders; imageTouXiangOptions is for avatars, drawn with a
         * rounded displayer of radius 150. Both cache in memory and on disk and respect EXIF
         * orientation.
         */
        private Context ctx;
        public DisplayImageOptions imageOptionsFade;
        public DisplayImageOptions imageTouXiangOptions;
        private LayoutInflater mInflater;
        private List<ChatMsgEntity> coll;

        public ChatMsgViewAdapter(Context context,
                                  List<ChatMsgEntity> coll) {
            this.ctx = context;
            this.coll = coll;
            mInflater = LayoutInflater.from(context);
            imageOptionsFade = new DisplayImageOptions.Builder()
                    .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.bg_zhanweitu2)
                    .showImageForEmptyUri(R.drawable.imgcode_isnull)
                    .showImageOnFail(R.drawable.imgcode_isnull).build();

            imageTouXiangOptions = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(150)).cacheInMemory(true)
                    .cacheOnDisk(true).showImageOnLoading(R.drawable.image_touxiang_default).build();
        }

        @Override
        public int getCount() {
            return coll.size();
        }

        @Override
        public Object getItem(int position) {
            return coll.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A replyId of "0" marks the user's own message (type 1). Any other value, including an
         * empty one, marks a reply (type 0). With getViewTypeCount returning 2, the list recycles
         * left and right rows separately.
         */
        @Override
        public int getItemViewType(int position) {
            ChatMsgEntity entity = coll.get(position);
            // 发送消息
            if (!TextUtils.isEmpty(entity.getReplyId()) && entity.getReplyId().equals("0")) {
                return IMsgViewType.IMVT_TO_MSG;
            } else {
                // 别人发来的消息
                return IMsgViewType.IMVT_COM_MSG;
            }
        }

        //内容类型总数，这里为2，type为0和1
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Own messages use the right layout, which adds a picture view, a reload button and a
         * progress bar. Replies use the left layout. A recycled view is reused through its
         * ViewHolder tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            final ChatMsgEntity entity = coll.get(position);
            final boolean isToMsg = (entity.getReplyId().equals("0")) ? true
                    : false;
            if (convertView == null) {
                if (!isToMsg) {
                    convertView = mInflater.inflate(
                            R.layout.item_chatting_left, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tvSendTime = (TextView) convertView
                            .findViewById(R.id.tv_sendtime);
                    viewHolder.tvUserName = (TextView) convertView
                            .findViewById(R.id.tv_username);
                    viewHolder.tvContent = (TextView) convertView
                            .findViewById(R.id.tv_chatcontent);
                    viewHolder.iconImg = (ImageView) convertView
                            .findViewById(R.id.iv_userhead);
                    viewHolder.isComMsg = isToMsg ? false : true;
                    convertView.setTag(viewHolder);
                } else {//重新发送添加3个控件
                    convertView = mInflater.inflate(
                            R.layout.item_chatting_right, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tvSendTime = (TextView) convertView
                            .findViewById(R.id.tv_sendtime);
                    viewHolder.tvUserName = (TextView) convertView
                            .findViewById(R.id.tv_username);
                    viewHolder.tvContent = (TextView) convertView
                            .findViewById(R.id.tv_chatcontent);
                    viewHolder.iconImg = (ImageView) convertView
                            .findViewById(R.id.iv_userhead);
                    viewHolder.img = (ImageView) convertView
                            .findViewById(R.id.sendImg);
                    viewHolder.reLoadBtn = (ImageView) convertView
                            .findViewById(R.id.img_reload);
                    viewHolder.loadPrg = (ProgressBar) convertView
                            .findViewById(R.id.img_prsb);
                    viewHolder.isComMsg = isToMsg ? false : true;
                    convertView.setTag(viewHolder);
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The time header is hidden when the entry has no display time.
            if (TextUtils.isEmpty(entity.getCreatedDatetime())) {
                viewHolder.tvSendTime.setVisibility(View.GONE);
            } else {
                viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                viewHolder.tvSendTime.setText(entity.getCreatedDatetime());
            }
            if (isToMsg) {
                viewHolder.tvUserName.setText(entity.getNickName());
                ImageLoader.getInstance().displayImage(entity.getIconUrl(),
                        viewHolder.iconImg, imageTouXiangOptions);
                // storeType 0 shows the text. Any other value hides the text and shows a picture,
                // which opens full screen on tap.
                if (entity.getStoreType() == 0) {
                    viewHolder.tvContent.setVisibility(View.VISIBLE);
                    viewHolder.tvContent.setText(entity.getSugContent());
                    viewHolder.img.setVisibility(View.GONE);
                } else {
                    viewHolder.tvContent.setVisibility(View.GONE);
                    viewHolder.img.setVisibility(View.VISIBLE);
                    final String s;
                    if (entity.isLocal()) {
                        ImageLoader
                                .getInstance()
                                .displayImage("file://" + entity.getSugContent(),
                                        viewHolder.img, imageOptionsFade);
                        s = "file://" + entity.getSugContent();
                    } else {
                        ImageLoader
                                .getInstance()
                                .displayImage(entity.getSugContent(),
                                        viewHolder.img, imageOptionsFade);
                        s = entity.getSugContent();
                    }
                    viewHolder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CallCenterActivity.this, SingleImageShowActivity.class);
                            intent.putExtra("picture", s);
                            UITool.openWindow(CallCenterActivity.this, intent, R.anim.activity_zoom_out, R.anim.activity_zoom_in);
                        }
                    });
                }
                // Status controls appear only on local messages: state 0 (sent) hides both, 1
                // (sending) shows the progress bar, and 2 (failed) shows the reload button. Any
                // other value leaves the visibility from the recycled view. Reload resends by
                // storeType.
                if (entity.isLocal()) {
                    if (entity.getType() == 0) {
                        viewHolder.loadPrg.setVisibility(View.GONE);
                        viewHolder.reLoadBtn.setVisibility(View.GONE);
                    } else if (entity.getType() == 1) {
                        viewHolder.loadPrg.setVisibility(View.VISIBLE);
                        viewHolder.reLoadBtn.setVisibility(View.GONE);
                    } else if (entity.getType() == 2) {
                        viewHolder.loadPrg.setVisibility(View.GONE);
                        viewHolder.reLoadBtn.setVisibility(View.VISIBLE);
                    }
                    viewHolder.reLoadBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (entity.getStoreType() == 0) {
                                reSendText(entity);
                            } else if (entity.getStoreType() == 1) {
                                reSendPic(entity);
                            }
                        }
                    });
                } else {
                    // Rows loaded from the server never show status controls.
                    viewHolder.loadPrg.setVisibility(View.GONE);
                    viewHolder.reLoadBtn.setVisibility(View.GONE);
                }
            } else {
                // Replies show the replier's name and avatar and are always drawn as text, since
                // the left layout has no picture view.
                viewHolder.tvUserName.setText(entity.getReplyNickName());
                ImageLoader.getInstance().displayImage(
                        entity.getReplyIconUrl(), viewHolder.iconImg,
                        imageTouXiangOptions);
                viewHolder.tvContent.setText(entity.getSugContent());
            }
            return convertView;
        }
    }

    /**
     * Values for getItemViewType; they stay within 0 and 1 to match getViewTypeCount.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    /**
     * Caches one row's views. img, reLoadBtn and loadPrg are filled only for right-layout rows.
     */
    static class ViewHolder {
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvContent;
        public boolean isComMsg = true;
        public ImageView iconImg;
        public ImageView img;
        public ImageView reLoadBtn;
        public ProgressBar loadPrg;
    }

    /**
     * Tracks one addSuggestion request for one entity. The send counts as successful only on HTTP
     * 200 with a parsed body whose ret is "0"; the entity is then removed from the pending list
     * and set to state 0. Any other outcome sets state 2, so the row stays on screen and in the
     * pending list with a reload button.
     */
    private final class FeedbackDataHandler extends CustomHttpResponseHandler<Basebean> {
        private ChatMsgEntity chatMsgEntity;

        FeedbackDataHandler(ChatMsgEntity chatMsgEntity1) {
            chatMsgEntity = chatMsgEntity1;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, Basebean response) {
            LogBabyShow.d(Tag + "onSuccess Feedback= ");
            if (statusCode != 200 || response == null) {
                //发送失败修改状态
                chatMsgEntity.setType(2);
                mAdapter.notifyDataSetChanged();
            } else {
                String ret = response.getRet();
                String msg = response.getMsg();
                if ("0".equals(ret)) {
                    deleteMsg(chatMsgEntity);//发送成功,从待发送数据中删除
                    chatMsgEntity.setType(0);
                    mAdapter.notifyDataSetChanged();
                } else {
                    //发送失败修改状态
                    chatMsgEntity.setType(2);
                    mAdapter.notifyDataSetChanged();
                    // The server's msg explains the rejection to the user.
                    displayToast(msg);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            displayToast(getResources().getString(R.string.net_error));
            chatMsgEntity.setType(2);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Parses the body with Gson. Malformed JSON yields null, which onSuccess treats as a
         * failed send.
         */
        @Override
        public Basebean parseJson(String src) {
            LogBabyShow.d(Tag + "parseJson Feedback= " + src);
            Basebean basebean;
            try {
                Gson gson = new Gson();
                basebean = gson.fromJson(src, Basebean.class);
            } catch (Exception e) {
                e.printStackTrace();
                basebean = null;
            }
            return basebean;
        }
    }

    private final class UpdateReceiver extends BroadcastReceiver {
        /**
         * Matches upload broadcasts to messages by comparing dateToken with serverTimestamp.
         * Example: a message created at time 5000 has serverTimestamp "5000", so a broadcast with
         * dateToken 5000 updates it. Two messages created in the same millisecond would both
         * match. "singleFailed" sets matching messages to state 2.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            long dateTaken = intent.getLongExtra("dateToken", 0);
            if ("singleFailed".equals(type)) {
                for (ChatMsgEntity chatMsgEntity : mDataArrays) {
                    if (TextUtils.equals(chatMsgEntity.getServerTimestamp(), String.valueOf(dateTaken))) {
                        chatMsgEntity.setType(2);
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else if ("singleComplete".equals(type)) {//单张成功
                // On "singleComplete", the uploaded URL is posted as an image suggestion. The
                // original timestamp is reused, and the matching entity is passed so
                // FeedbackDataHandler can mark it. The entity keeps its local path and isLocal
                // flag, so its picture still loads from the file.
                String downloadURL = intent.getStringExtra("downloadURL");
                for (ChatMsgEntity chatMsgEntity : mDataArrays) {
                    if (TextUtils.equals(chatMsgEntity.getServerTimestamp(), String.valueOf(dateTaken))) {
                        StringBuffer deviceMode = new StringBuffer();
                        deviceMode.append(FunctionUtil.getTelphoneManufacturer(CallCenterActivity.this) + ";");
                        deviceMode.append(FunctionUtil.getTelphoneModels(CallCenterActivity.this));
                        if (deviceMode.length() > 19) {
                            deviceMode.setLength(17);
                        }
                        String osVersion = FunctionUtil.getTelphoneSysVersion(CallCenterActivity.this);
                        //发给服务器
                        if (!TextUtils.isEmpty(downloadURL) && dateTaken != 0) {
                            // With no URL or a dateToken of 0 no request is made, and the message
                            // stays in state 1.
                            sendRequest(downloadURL, deviceMode, String.valueOf(dateTaken), osVersion, 1, chatMsgEntity);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 初始化加载联系记录
     */
    private final class getSuggestionDataHandler extends CustomHttpResponseHandler<ChatMsgEntityWrapper> {
        /**
         * Handles the first page. When there is history, the list is replaced with the server
         * rows, the restored pending messages are appended, all times are converted and the
         * pull-down listener is installed. With empty history, only the pending messages are shown
         * and no listener is set, so older pages are never requested. After getWaitToSendMsgList,
         * the pending list and mDataArrays share the restored objects.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, ChatMsgEntityWrapper response) {
            LogBabyShow.d(Tag + "onSuccess Feedback= "
                    + statusCode);
            if (statusCode == 200 && response != null) {
                // 请求成功
                if ("0".equals(response.getRet())) {
                    if (response.getData() != null && response.getData().size() != 0) {
                        mDataArrays.clear();
                        mDataArrays.addAll(response.getData());
                        //sp获取等待发送列表
                        getWaitToSendMsgList();
                        if (mWaitToSendArrays != null && mWaitToSendArrays.size() > 0) {
                            mDataArrays.addAll(mWaitToSendArrays);
                        }
                        ReSetShowTime(mDataArrays);
                        mAdapter.notifyDataSetChanged();
                        mListView
                                .setXListViewListener(new XListView.IXListViewListener() {
                                    @Override
                                    public void onRefresh() {
                                        //查看上次下拉加载是否成功
                                        if (isLastLoadMoreSuccess) {
                                            // Example: page 1 had 20 rows. The first pull asks for
                                            // page 2 and clears the flag. If page 2 returns 20
                                            // rows the flag is set again; if page 3 returns 7 it
                                            // stays cleared. A pull while a request is in flight
                                            // also takes the else branch, because the flag is
                                            // cleared.
                                            pageNo++;
                                            isLastLoadMoreSuccess = false;
                                            RequestParams params = new RequestParams();
                                            params.put("pageNo", pageNo);
                                            params.put("pageCnt", 20);
                                            NetClient
                                                    .get(MainApplication
                                                                    .getInstance()
                                                                    .getConfig().host
                                                                    + "msg/getSuggestionList.do",
                                                            params,
                                                            new loadMoreSuggestionDataHandler());
                                        } else {
                                            // Without a request to end it, the refresh header is
                                            // stopped after one second, together with a "no more
                                            // records" toast.
                                            mListView
                                                    .postDelayed(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mListView
                                                                            .stopRefresh();
                                                                    Toast.makeText(
                                                                            getApplicationContext(),
                                                                            "没有更多联系记录了",
                                                                            0)
                                                                            .show();
                                                                }
                                                            }, 1000);
                                        }
                                    }

                                    // Pulling up is disabled in initView, so this is not expected
                                    // to run.
                                    @Override
                                    public void onLoadMore() {
                                    }
                                });
                    } else {
                        mDataArrays.clear();
                        //sp获取等待发送列表
                        getWaitToSendMsgList();
                        if (mWaitToSendArrays != null && mWaitToSendArrays.size() > 0) {
                            mDataArrays.addAll(mWaitToSendArrays);
                        }
                        ReSetShowTime(mDataArrays);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(CallCenterActivity.this,
                            ErrorCode.findStringByCode(response.getRet()), 0).show();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            displayToast(getResources().getString(R.string.net_error));
        }

        /**
         * Malformed JSON yields null; onSuccess then does nothing and shows no message.
         */
        @Override
        public ChatMsgEntityWrapper parseJson(String src) {
            LogBabyShow.d(Tag + "parseJson Feedback= "
                    + src);
            ChatMsgEntityWrapper wrapper;
            try {
                Gson gson = new Gson();
                wrapper = gson.fromJson(src, ChatMsgEntityWrapper.class);
            } catch (Exception e) {
                e.printStackTrace();
                wrapper = null;
            }
            return wrapper;
        }
    }

    /**
     * 加载更多联系记录操作记录
     */
    private final class loadMoreSuggestionDataHandler extends CustomHttpResponseHandler<ChatMsgEntityWrapper> {

        /**
         * The refresh header is stopped on every outcome. A non-200 status or an unparsed body
         * ends silently. An empty page leaves isLastLoadMoreSuccess cleared, which ends paging.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, ChatMsgEntityWrapper response) {
            LogBabyShow.d(Tag + "onSuccess Feedback= "
                    + statusCode);
            mListView.stopRefresh();
            if (statusCode != 200 || response == null) {
                return;
            }
            // 请求成功
            if ("0".equals(response.getRet())) {
                if (response.getData() != null && response.getData().size() != 0) {
                    mListView.setRefreshTime("");
                    // Only a full page of 20 re-enables paging. Fewer rows mean the oldest record
                    // has been reached.
                    if (response.getData().size() == 20) {
                        isLastLoadMoreSuccess = true;
                    }
                    // removeAll relies on ChatMsgEntity.equals to drop rows already shown. The
                    // rest are inserted at index 0, and the selection moves to the position equal
                    // to the number inserted. Example: 20 fetched with 2 duplicates inserts 18 and
                    // selects position 18.
                    List<ChatMsgEntity> AddArrays = response.getData();
                    // 去重
                    AddArrays.removeAll(mDataArrays);
                    ReSetAddShowTime(AddArrays);
                    mDataArrays.addAll(0, AddArrays);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(AddArrays.size());
                }

            } else {// ret!=0，请求返回错误码
                Toast.makeText(CallCenterActivity.this,
                        ErrorCode.findStringByCode(response.getRet()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            displayToast(getResources().getString(R.string.net_error));
            mListView.stopRefresh();
        }

        @Override
        public ChatMsgEntityWrapper parseJson(String src) {
            LogBabyShow.d(Tag + "parseJson Feedback= "
                    + src);
            ChatMsgEntityWrapper wrapper;
            try {
                Gson gson = new Gson();
                wrapper = gson.fromJson(src, ChatMsgEntityWrapper.class);
            } catch (Exception e) {
                e.printStackTrace();
                wrapper = null;
            }
            return wrapper;
        }
    }

    /**
     * 获取服务器时间信息
     */
    private final class getTimeDataHandler extends CustomHttpResponseHandler<TimeDifferenceWrapper> {

        /**
         * The server returns seconds, which are multiplied by 1000 to compare with local
         * milliseconds. Gaps under 60 s leave TIME_DIFFERENCE at 0. Example: server 1,000,000 s
         * becomes 1,000,000,000 ms. A local time of 999,970,000 gives 30,000, which is ignored; a
         * local time of 999,900,000 gives 100,000, which becomes the offset.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, TimeDifferenceWrapper response) {
            LogBabyShow.d(Tag + "onSuccess Feedback= ");
            if (statusCode == 200 && response != null) {
                // 请求成功
                if ("0".equals(response.getRet())) {
                    // Data that is not a number makes parseLong throw NumberFormatException, which
                    // this method does not catch.
                    long ServiceTimeStamp = Long.parseLong(response.getData()) * 1000;
                    long LocalTimeStamp = System.currentTimeMillis();
                    LogBabyShow.d("Timedif:" + (ServiceTimeStamp - LocalTimeStamp));
                    if (Math.abs(ServiceTimeStamp - LocalTimeStamp) >= 60 * 1000) {//相差60s
                        TIME_DIFFERENCE = ServiceTimeStamp - LocalTimeStamp;
                        LogBabyShow.d("TIME_DIFFERENCE:" + TIME_DIFFERENCE);
                    }
                } else {
                    Toast.makeText(CallCenterActivity.this,
                            ErrorCode.findStringByCode(response.getRet()), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            displayToast(getResources().getString(R.string.net_error));
        }

        @Override
        public TimeDifferenceWrapper parseJson(String src) {
            LogBabyShow.d(Tag + "parseJson Feedback= "
                    + src);
            TimeDifferenceWrapper wrapper;
            try {
                Gson gson = new Gson();
                wrapper = gson.fromJson(src, TimeDifferenceWrapper.class);
            } catch (Exception e) {
                e.printStackTrace();
                wrapper = null;
            }
            return wrapper;
        }
    }

}
