/*
 * Binds a list of chat messages to row views. It picks one of ten layouts from the message kind
 * (text, image, location, voice or record) and from whether the message's belongId matches the
 * current user's chat name. getItemViewType drives createViewByType as well as the avatar and
 * status branches in bindView, so its numbering must stay in step with getViewTypeCount. Record
 * rows (msgType 5) carry appdata, and tapping one does one of these: a type 0 user accepts or
 * refuses an outpatient request, a type 1 user opens the appointment screen, an outpatient order
 * is fetched through GetOutPatient, or the case screen opens. The order, patientQueue, patientInfo
 * and targetUser given to the constructor are read by these click handlers and by the avatar code.
 */
package com.pj.medical.patient.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.bean.BmobChatUser;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pj.medical.R;
import com.pj.medical.activity.MapActivity;
import com.pj.medical.doctor.fragment.workstation.OutpatientDesc;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.main.DoctorAppointmentActivity;
import com.pj.medical.patient.activity.paient.CaseManagmentFragment;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OutpatientOrder;
import com.pj.medical.patient.bean.OutpatientOrderReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.chat.AppointmentMsg;
import com.pj.medical.patient.chat.BmobChatManager;
import com.pj.medical.patient.chat.BmobDownloadManager;
import com.pj.medical.patient.chat.SetBelongId;
import com.pj.medical.patient.chat.adapter.base.BaseListAdapter;
import com.pj.medical.patient.chat.adapter.base.ViewHolder;
import com.pj.medical.patient.chat.bean.PJMsg;
import com.pj.medical.patient.chat.ifc.DownloadListener;
import com.pj.medical.patient.chat.util.FaceTextUtils;
import com.pj.medical.patient.chat.util.TimeUtil;
import com.pj.medical.patient.chat.view.dialog.DialogTips;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 聊天适配器
 */
public class MessageChatAdapter extends BaseListAdapter<PJMsg> {

    /**
     * Used for dialogs, the clipboard, the geocoder, toasts and GetOutPatient's result screen,
     * while most other launches go through the base class's mContext.
     */
    private Context context;
    /**
     * Compared with each message's belongId to tell sent rows from received ones. If the app type
     * is neither 0 nor 1 it stays empty, so only messages with an empty belongId would count as
     * sent.
     */
    String currentObjectId = "";
    /**
     * Applied only to received images in dealWithImage; sent images load with the image loader's
     * default options.
     */
    DisplayImageOptions options;// 显示图像设置
    private BmobChatUser targetUser;
    private PatientInfo patientInfo;
    private Order order;
    private PatientQueue patientQueue;
    /**
     * Created by the record-row click handler and dismissed in GetOutPatient.onPostExecute, so the
     * task can close the dialog its tap opened.
     */
    private ShowProgressDialog progress;
    /**
     * Needed for startActivityForResult (request code 4) and as the owner of the progress dialog,
     * which a plain Context cannot supply.
     */
    private Activity activity;
    /*
    * 文本
    * 接收消息
    */
    private final int TYPE_RECEIVER_TXT = 0;
    /*
     * 文本
     * 发送消息
     */
    private final int TYPE_SEND_TXT = 1;
    /*
     * 图片
     * 发送消息
     */
    private final int TYPE_SEND_IMAGE = 2;
    /*
    * 图片
    * 接收消息
    */
    private final int TYPE_RECEIVER_IMAGE = 3;
    /*
     * 发送的Location
     */
    private final int TYPE_SEND_LOCATION = 4;
    /*
    * 接收的Location
    */
    private final int TYPE_RECEIVER_LOCATION = 5;
    /**
     * Voice rows (msgType 4). All ten type constants must be distinct values in 0..9 because
     * ListView uses them as indexes into its recycled-view pools.
     */
    private final int TYPE_SEND_VOICE = 6;
    private final int TYPE_RECEIVER_VOICE = 7;
    /**
     * Record rows (msgType 5), the tappable rows whose appdata drives the appointment actions in
     * bindView.
     */
    private final int TYPE_SEND_RECORD = 8;
    private final int TYPE_RECEIVER_RECORD = 9;

    /**
     * Any instance of AnimateFirstDisplayListener shares one static list of already shown URIs
     * with every other instance.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Sets currentObjectId from the application singleton before any row is bound. Every later
     * sent/received decision depends on it.
     */
    public MessageChatAdapter(Context context, List<PJMsg> list, PatientInfo patientInfo, Order order, PatientQueue patientQueue, BmobChatUser targetUser, Activity activity) {
        super(context, list);
        this.context = context;
        this.activity = activity;
        this.targetUser = targetUser;
        CustomApplcation app = CustomApplcation.getInstance();
        // App type 0 takes the chat name from getDoctor() and type 1 takes it from getUser_2().
        // The same type value later decides who may answer a request and who may open the
        // appointment screen.
        if (app.getType() == 0) {
            currentObjectId = app.getDoctor().getBombusername();
        } else if (app.getType() == 1) {
            currentObjectId = app.getUser_2().getBombusername();
        }

        this.patientInfo = patientInfo;
        this.order = order;
        this.patientQueue = patientQueue;
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空时显示的图片
                .showImageOnFail(R.drawable.ic_launcher) // 设置图片加载失败时显示的图片
                .resetViewBeforeLoading(true)  // 设置图片在下载前是否重置，复位
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY)
                        // 设置图片的缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .considerExifParams(true) // 考虑图片的EXIF参数
                .displayer(new FadeInBitmapDisplayer(300))// 图片加载好后渐入的动画时间
                .build();
    }

    /**
     * Maps msgType and direction to a layout slot. msgType 1 is image, 3 is location, 4 is voice,
     * 5 is record, and any other value (0, 2, …) falls back to text. For example, msgType 3 with
     * belongId equal to currentObjectId returns TYPE_SEND_LOCATION (4), and with any other
     * belongId it returns 5.
     */
    @Override
    public int getItemViewType(int position) {
        PJMsg item = list.get(position);

        if (item.getMsgType() == 1) {
            // belongId must be non-null for every message, because equals is called on it in each
            // branch.
            if(item.getBelongId().equals(currentObjectId)){
                return TYPE_SEND_IMAGE;
            }
            return TYPE_RECEIVER_IMAGE;
        } else if (item.getMsgType() == 3) {
            if(item.getBelongId().equals(currentObjectId)){
                return TYPE_SEND_LOCATION;
            }
            return TYPE_RECEIVER_LOCATION;
        } else if (item.getMsgType() == 4) {
            if(item.getBelongId().equals(currentObjectId)){
                return TYPE_SEND_VOICE;
            }
            return TYPE_RECEIVER_VOICE;
        } else if (item.getMsgType() == 5) {
            if(item.getBelongId().equals(currentObjectId)){
                return TYPE_SEND_RECORD;
            }
            return TYPE_RECEIVER_RECORD;
        }else {
            if(item.getBelongId().equals(currentObjectId)){
                return TYPE_SEND_TXT;
            }
            return TYPE_RECEIVER_TXT;
        }

    }

    @Override
    public int getViewTypeCount() {
        // Must stay at least one greater than the largest type constant (9); ListView sizes its
        // recycler pools from this count.
        return 10;
    }

    /**
     * Inflates a fresh row layout for a message. It checks the raw msgType first, then asks
     * getItemViewType only to choose between the received and sent variant. Inflating with a null
     * parent means layout params from the XML root are not applied.
     */
    private View createViewByType(PJMsg message, int position) {
        int type = message.getMsgType();

        if (type == 1) {
            // Example: an image message from someone else gives TYPE_RECEIVER_IMAGE, so the
            // received-image layout is used. Any other result, here only TYPE_SEND_IMAGE, picks
            // the sent layout.
            return getItemViewType(position) == TYPE_RECEIVER_IMAGE ?
                    mInflater.inflate(R.layout.item_chat_received_image, null)
                    :
                    mInflater.inflate(R.layout.item_chat_sent_image, null);
        } else if (type == 5) {
            return getItemViewType(position) == TYPE_RECEIVER_RECORD ?
                    mInflater.inflate(R.layout.item_chat_received_record, null)
                    :
                    mInflater.inflate(R.layout.item_chat_sent_record, null);
        } else if (type == 3) {
            return getItemViewType(position) == TYPE_RECEIVER_LOCATION ?
                    mInflater.inflate(R.layout.item_chat_received_location, null)
                    :
                    mInflater.inflate(R.layout.item_chat_sent_location, null);
        } else if (type == 4) {
            return getItemViewType(position) == TYPE_RECEIVER_VOICE ?
                    mInflater.inflate(R.layout.item_chat_received_voice, null)
                    :
                    mInflater.inflate(R.layout.item_chat_sent_voice, null);
        }else {
            //默认是文本类型
            return getItemViewType(position) == TYPE_RECEIVER_TXT ?
                    mInflater.inflate(R.layout.item_chat_received_message, null)
                    :
                    mInflater.inflate(R.layout.item_chat_sent_message, null);
        }
    }

    /**
     * Fills one row. The recycled view it receives always comes from the same view type, so its
     * layout already matches the message. Every listener and visibility is set again on each call,
     * because the view may still carry state from a different message.
     */
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        final PJMsg item = list.get(position);

        // A new layout is inflated only when the list has no recycled view to offer.
        if (convertView == null) {
            convertView = createViewByType(item, position);
        }

        // 文本类型（接收和发送）
        ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_avatar);
        // Each lookup can yield null when the row's layout has no such id. tv_message is checked
        // before its long-press listener is set.
        ImageView iv_fail_resend = ViewHolder.get(convertView, R.id.iv_fail_resend);
        TextView tv_send_status = ViewHolder.get(convertView, R.id.tv_send_status);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        final TextView tv_message = ViewHolder.get(convertView, R.id.tv_message);
        if (tv_message!=null) {
            // Setting the listener on each bind replaces the one a recycled view still holds from
            // its previous message.
            tv_message.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogTips dialog = new DialogTips(context, "是否复制此内容！", "是","否","提示",true);
                    dialog.SetOnSuccessListener(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface,int i)
                        {
                            // The text is read when the user confirms, so it copies whatever the
                            // view shows at that moment, including any emoticon-span text
                            // converted to a plain string.
                            String toCopy = tv_message.getText().toString();
                            // Uses the older android.text.ClipboardManager, whose setText replaces
                            // the clipboard with plain text.
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(toCopy);
                        }
                    });
                    dialog.SetOnCancelListener(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Returning true consumes the long press, so the view's click listener,
                    // which is set for type 5 rows, does not also run on release.
                    return true;
                }
            });
        }

        // Styles record rows as red underlined links. setFlags replaces every paint flag with the
        // underline flag, so anti-aliasing has to be turned back on right after. Recycled views
        // only return to record layouts, so this styling does not spread to other message kinds.
        if (item.getMsgType() == 5) {
            tv_message.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_message.getPaint().setAntiAlias(true);  // 抗锯齿
            tv_message.setTextColor(mContext.getResources().getColor(R.color.color_tv_message_red));
            final String ss = tv_message.getText().toString();
            System.out.println(ss);
            tv_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // appdata is matched by substring in a fixed order: "outPatient&request", then
                    // "outPatient&accpet", then "outPatient&show". Anything else, including
                    // appdata without these markers, opens the case-management screen.
                    String appdata = item.getAppdata();
                    if (appdata.contains("outPatient&request")) {
                        System.out.println(ss);

                        // Only app type 0 gets the accept/refuse dialog. For a type 1 user,
                        // tapping a request row does nothing.
                        if (CustomApplcation.getInstance().getType() == 0) {
                            DialogTips dialog = new DialogTips(context, "是否同意此预约门诊！！", "同意", "拒绝", "提示", true);

                            dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The conversation id comes from the order's group id. If that
                                    // is empty, it is built by putting the two chat names in
                                    // lexicographic order and appending the order id, so both
                                    // sides derive the same value. Example: target "b" and own "a"
                                    // give "ab" plus the order id.
                                    targetId = order.getUser().getBombusername();
                                    conversationId = order.getGroupid();
                                    if (TextUtils.isEmpty(conversationId)) {
                                        if (targetId.compareTo(SetBelongId.belongId()) < 0) {
                                            conversationId = targetId + SetBelongId.belongId() + order.getId();
                                        } else {
                                            conversationId = SetBelongId.belongId() + targetId + order.getId();
                                        }
                                    }

                                    // The acceptance goes out as msgType 5 with systemMsg 1, so
                                    // the receiver sees a tappable record row. Its appdata comes
                                    // from AppointmentMsg.accpet with the order's doctor id and
                                    // order id, and it matches the "outPatient&accpet" branch on
                                    // the other side.
                                    BmobChatManager manager = BmobChatManager.getInstance(context);
                                    final PJMsg pjMsg = new PJMsg();
                                    pjMsg.setBelongId(SetBelongId.belongId());
                                    pjMsg.setContent("同意了" + order.getPatient().getName() + "的门诊预约请求！");
                                    pjMsg.setMsgType(5);
                                    pjMsg.setSystemMsg(1);
                                    pjMsg.setConversationId(conversationId);
                                    String appdata = AppointmentMsg.accpet(order.getDoctor().getId(), order.getId());
                                    pjMsg.setAppdata(appdata);// 向对方发送这个请求
                                    //发送消息
                                    manager.sendTextMessage(targetUser, pjMsg, order, patientQueue);

                                    // The toast appears as soon as sendTextMessage returns; it
                                    // does not wait for any delivery result.
                                    Toast.makeText(context, "已同意用户的预约请求", 2000).show();
                                }
                            });

                            dialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Refusal repeats the same conversation-id derivation, and its
                                    // result is written to the same shared targetId and
                                    // conversationId fields as the accept path.
                                    targetId = order.getUser().getBombusername();
                                    conversationId = order.getGroupid();
                                    if (TextUtils.isEmpty(conversationId)) {
                                        if (targetId.compareTo(SetBelongId.belongId()) < 0) {
                                            conversationId = targetId + SetBelongId.belongId() + order.getId();
                                        } else {
                                            conversationId = SetBelongId.belongId() + targetId + order.getId();
                                        }
                                    }

                                    BmobChatManager manager = BmobChatManager.getInstance(context);
                                    final PJMsg pjMsg = new PJMsg();
                                    pjMsg.setBelongId(SetBelongId.belongId());
                                    pjMsg.setContent(order.getDoctor().getName() + "拒绝了您的请求！");
                                    // The refusal is sent as msgType 0, so the receiver gets a
                                    // plain text row with no tap action, unlike the msgType 5
                                    // acceptance.
                                    pjMsg.setMsgType(0);
                                    pjMsg.setSystemMsg(1);
                                    pjMsg.setConversationId(conversationId);
                                    String appdata = AppointmentMsg.deney();
                                    pjMsg.setAppdata(appdata);// 向对方发送这个请求
                                    //发送消息
                                    manager.sendTextMessage(targetUser, pjMsg, order, patientQueue);

                                    Toast.makeText(context, "已拒绝用户的预约请求", 2000).show();

                                }
                            });

                            dialog.show();
                        }
                    } else if (appdata.contains("outPatient&accpet")) {

                        // Only app type 1 acts on an acceptance. It opens the appointment screen
                        // with patientQueue's doctor, the queue itself and the chat target, so
                        // patientQueue must be non-null on this path.
                        if (CustomApplcation.getInstance().getType() == 1) {
                            Intent intent = new Intent(context, DoctorAppointmentActivity.class);
                            Bundle bundle = new Bundle();
                            //跳转到预约界面。。。。。
                            bundle.putSerializable("doctor", patientQueue.getDoctor());
                            bundle.putSerializable("patientQueue", patientQueue);
                            bundle.putSerializable("targetUser", targetUser);
                            intent.putExtras(bundle);
                            // Request code 4 is how the hosting activity's onActivityResult
                            // recognises the return from the appointment screen.
                            activity.startActivityForResult(intent, 4);
                        }

                    }else if(appdata.contains("outPatient&show")){
                        // The order id is the third '&'-separated field. Example:
                        // "outPatient&show&42" splits into ["outPatient", "show", "42"], and "42"
                        // is passed to GetOutPatient.
                        String data[] = appdata.split("&");
                        // Stored in the field so that GetOutPatient.onPostExecute can dismiss it.
                        // Each tap creates and runs a new task.
                        progress = ShowProgressDialog.getInstance(activity);
                        progress.show();
                        new GetOutPatient().execute(data[2]);
                        // 查询门诊单，跳转到详细界面
                    } else {
                        // 跳转到病历管理界面。
                        Intent i = new Intent(mContext, CaseManagmentFragment.class);
                        // The order's patient takes priority over the queue's patient. If both are
                        // null the bundle is sent empty.
                        Bundle bundle = new Bundle();
                        if (order != null) {
                            bundle.putSerializable("patientInfo", order.getPatient());
                        } else if (patientQueue != null) {
                            bundle.putSerializable("patientInfo", patientQueue.getPatient());
                        }
                        i.putExtras(bundle);
                        mContext.startActivity(i);
                    }
                }
            });
        }


        // 图片类型（接收和发送）
        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        // Shared by image and voice rows: it shows loading for received images and download
        // progress for voice clips.
        ProgressBar progress_load = ViewHolder.get(convertView, R.id.progress_load);

        // 位置类型（接收和发送）
        TextView tv_location = ViewHolder.get(convertView, R.id.tv_location);
        ImageView iv_voice = ViewHolder.get(convertView, R.id.iv_voice);
        TextView tv_voice_length = ViewHolder.get(convertView, R.id.tv_voice_length);

        // 时间
        tv_time.setText(TimeUtil.getChatTime(item.getCreatedAt()));

        //显示头图像

        if (getItemViewType(position) == TYPE_SEND_TXT || getItemViewType(position) == TYPE_SEND_IMAGE || getItemViewType(position) == TYPE_SEND_LOCATION ||
                getItemViewType(position) == TYPE_SEND_RECORD || getItemViewType(position) == TYPE_SEND_VOICE) {

            // Sender avatar on sent rows. Type 1 shows patientInfo's avatar or the default patient
            // image. Other types show the order's doctor avatar or the default doctor image, but
            // only when order is non-null; otherwise a recycled view keeps its previous picture.
            if (CustomApplcation.getInstance().getType() == 1) {
                if (!TextUtils.isEmpty(patientInfo.getAvatar())) {
                    ImageLoaderUtils.getInstances().displayImage(patientInfo.getAvatar(), iv_avatar, null, null);
                } else {
                    iv_avatar.setImageResource(R.drawable.patient_image);
                }
            } else {

                if (order != null) {
                    if (!TextUtils.isEmpty(order.getDoctor().getAvatar())) {
                        ImageLoaderUtils.getInstances().displayImage(order.getDoctor().getAvatar(), iv_avatar, null, null);
                    } else {
                        iv_avatar.setImageResource(R.drawable.doctor_image);
                    }
                }

            }
            // Sent rows hide loading and resend controls. The status text is fixed rather than
            // taken from the message's send state, and voice rows hide it so the clip length can
            // show in its place.
            progress_load.setVisibility(View.INVISIBLE);
            iv_fail_resend.setVisibility(View.INVISIBLE);
            if (item.getMsgType() == 4) {
                tv_send_status.setVisibility(View.GONE);
                tv_voice_length.setVisibility(View.VISIBLE);
            } else {
                tv_send_status.setVisibility(View.VISIBLE);
                tv_send_status.setText("已发送");
            }
        } else {
            // Avatar on received rows: the queue's doctor avatar wins over the order's patient
            // avatar. With neither present the view is left as recycled.
            if (patientQueue != null) {
                if (patientQueue.getDoctor() != null) {
                    if (!TextUtils.isEmpty(patientQueue.getDoctor().getAvatar())) {
                        ImageLoaderUtils.getInstances().displayImage(patientQueue.getDoctor().getAvatar(), iv_avatar, null, null);
                    } else {
                        iv_avatar.setImageResource(R.drawable.doctor_image);
                    }
                }
            } else if (order != null) {
                if (!TextUtils.isEmpty(order.getPatient().getAvatar())) {
                    ImageLoaderUtils.getInstances().displayImage(order.getPatient().getAvatar(), iv_avatar, null, null);
                } else {
                    iv_avatar.setImageResource(R.drawable.patient_image);
                }
            }

        }

        // Fills the per-kind content. Exceptions are swallowed in each case so one malformed
        // message leaves its row partly filled instead of failing the list. msgType 2 and other
        // unknown kinds use the text layout but get no content set here.
        final String text = item.getContent();
        switch (item.getMsgType()) {
            case 0:
                try {
                    // Converts emoticon codes in the text into image spans. Text and record rows
                    // share this conversion.
                    SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, text);
                    tv_message.setText(spannableString);
                } catch (Exception e) {
                }
                break;
            case 5:
                try {
                    SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, text);
                    tv_message.setText(spannableString);
                } catch (Exception e) {
                }
                break;
            // The picture loads only when the content is non-empty, but the click listener is set
            // either way. Tapping opens the image browser with a one-item list at index 0.
            case 1:
                try {
                    if (text != null && !text.equals("")) {
                        dealWithImage(position, progress_load, iv_fail_resend, tv_send_status, iv_picture, item);
                    }

                    iv_picture.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(mContext, ImageBrowserActivity.class);
                            ArrayList<String> photos = new ArrayList<String>();
                            // The URL is worked out at click time with getImageUrl, so a sent
                            // image opens from its local path part.
                            photos.add(getImageUrl(item));
                            intent.putStringArrayListExtra("photos", photos);
                            intent.putExtra("position", 0);
                            mContext.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    // The tag records which content this view shows now. The geocoder callback
                    // checks it before writing, so a view recycled for another message is not
                    // overwritten.
                    tv_location.setTag(text);

                    if (text != null && !text.equals("")) {
                        // Location content is "address&latitude&longitude". Example: "Main
                        // St&31.2&121.5" gives latitude 31.2 and longitude 121.5. The address part
                        // is read, but the label shown comes from the reverse-geocode result.
                        String address = text.split("&")[0];// 地址
                        final String latitude = text.split("&")[1];// 纬度
                        final String longtitude = text.split("&")[2];// 经度
                        // A new GeocodeSearch is created on each bind, and its callback keeps this
                        // row's tv_location and content.
                        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
                        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                            @Override
                            public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
                                // Runs asynchronously after bindView has returned. It writes into
                                // the captured tv_location only if it still shows this message.
                                if (arg0 == null || arg0.getRegeocodeAddress() == null || !text.equals(tv_location.getTag())) {
                                    return;
                                }
                                // The formatted address gets a fixed suffix before display. A null
                                // result or address returns early, leaving the previous label in
                                // place.
                                String addressName = arg0.getRegeocodeAddress().getFormatAddress() + "附近";
                                tv_location.setText(addressName);
                            }

                            @Override
                            public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

                            }
                        });
                        LatLonPoint latlonPoint = new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longtitude));
                        // Searches within 200 metres of the point for the nearest address.
                        RegeocodeQuery query = new RegeocodeQuery(latlonPoint, 200,
                                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                        geocoderSearch.getFromLocationAsyn(query);

                        // Tapping the location opens MapActivity with type 2 and the parsed
                        // coordinates. These extra keys must match the ones MapActivity reads.
                        tv_location.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(mContext, MapActivity.class);
                                intent.putExtra("type", 2);
                                intent.putExtra("latitude", Double.parseDouble(latitude));
                                intent.putExtra("longtitude", Double.parseDouble(longtitude));
                                mContext.startActivity(intent);
                            }
                        });
                    }

                } catch (Exception e) {
                }
                break;
            case 4:

                try {

                    // Voice content is "length&url". Sent rows show only the length. Received rows
                    // first look for a local copy and download only if none is found.
                    if (text != null && !text.equals("")) {
                        tv_voice_length.setVisibility(View.VISIBLE);
                        final String content = item.getContent();
                        if (item.getBelongId().equals(currentObjectId)) {
                            tv_voice_length.setVisibility(View.VISIBLE);
                            final String length = content.split("&")[0];
                            tv_voice_length.setText(length + "''");
                        } else {
                            // 先从本地路径寻找，没有找到，则从网络下载
                            boolean isExist = BmobDownloadManager.checkTargetPathExist(currentObjectId, item);
                            if (!isExist) {// 去下载
                                // Example: content "5&x" gives length "5", shown as 5'' after
                                // download, and download source "x".
                                final String net = content.split("&")[1];
                                final String length = content.split("&")[0];
                                // The callbacks swap the progress bar, length label and voice icon
                                // of the views captured from this bind. On error the length stays
                                // hidden.
                                BmobDownloadManager downloadTask = new BmobDownloadManager(mContext, item, new DownloadListener() {

                                    @Override
                                    public void onStart() {
                                        progress_load.setVisibility(ProgressBar.VISIBLE);
                                        tv_voice_length.setVisibility(View.GONE);
                                        iv_voice.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        progress_load.setVisibility(ProgressBar.GONE);
                                        tv_voice_length.setVisibility(View.VISIBLE);
                                        tv_voice_length.setText(length + "''");
                                        iv_voice.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        progress_load.setVisibility(ProgressBar.GONE);
                                        tv_voice_length.setVisibility(View.GONE);
                                        iv_voice.setVisibility(View.INVISIBLE);
                                    }
                                });
                                // Starts the download on the task's background thread.
                                downloadTask.execute(net);
                            } else {

                                // A local copy exists, so the length is shown at once without any
                                // network work.
                                final String length = content.split("&")[0];
                                tv_voice_length.setText(length + "''");
                            }
                        }

                    }
                    // Playback is attached even when the content is empty. The listener receives
                    // the message and the icon it may animate.
                    iv_voice.setOnClickListener(new NewRecordPlayClickListener(mContext, item, iv_voice));
                } catch (Exception e) {

                }
                break;
            default:
                break;

        }
        return convertView;
    }

    /**
     * Finds the image address to open. For sent messages it takes the part before the first '&',
     * the local path, when one is present; received content is returned as is. Example:
     * "a.png&remote" gives "a.png".
     */
    private String getImageUrl(PJMsg item) {
        String text = item.getContent();
        String showUrl = text;
        if (item.getBelongId().equals(currentObjectId)) {
            if (text.contains("&")) {
                showUrl = text.split("&")[0];
            } else {
                showUrl = text;
            }
        } else {
            showUrl = text;
        }
        return showUrl;

    }

    /**
     * Sent images skip the progress bar, show a fixed sent status and display the local part of
     * the content. Received images load the whole content with the shared options, and a listener
     * shows the progress bar while loading and hides it on success, failure or cancel.
     */
    private void dealWithImage(int position, final ProgressBar progress_load, ImageView iv_fail_resend, TextView tv_send_status, final ImageView iv_picture, PJMsg item) {
        String text = item.getContent();
        if (getItemViewType(position) == TYPE_SEND_IMAGE) {
            progress_load.setVisibility(ProgressBar.INVISIBLE);
            iv_fail_resend.setVisibility(ImageView.INVISIBLE);
            tv_send_status.setVisibility(View.VISIBLE);
            tv_send_status.setText("已发送");
            String showUrl = text;
            // 发送的时候，文本内容是本地文件路径和在服务器的地址，用&隔开
            // c:\adfa.png&http://bmob.com/adfa.png
            if (text.contains("&")) {
                showUrl = text.split("&")[0];
            } else {
                showUrl = text;
            }
            System.out.println("showUrl" + showUrl);
            ImageLoader.getInstance().displayImage(showUrl, iv_picture);
        } else {
            System.out.println(text);
            // Empty or failed URIs fall back to the launcher icon, and results are cached on disk
            // and in memory. Decoding uses RGB_565, which takes half the memory of ARGB_8888, and
            // loaded images fade in over 300 ms.
            ImageLoader.getInstance().displayImage(text, iv_picture, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    progress_load.setVisibility(ProgressBar.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    progress_load.setVisibility(ProgressBar.INVISIBLE);

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    progress_load.setVisibility(ProgressBar.INVISIBLE);

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    progress_load.setVisibility(ProgressBar.INVISIBLE);
                }
            });
        }
    }

    /**
     * Fades an image in only the first time its URI finishes loading. displayedImages is static
     * and synchronized, so every instance and loader thread shares it. URIs are added and never
     * removed, so it grows by one entry per distinct image.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A null bitmap is ignored above, so a failed load does not mark its URI as
                // displayed.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);//淡入淡出效果
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Fetches one outpatient order. doInBackground does the GET off the UI thread, and
     * onPostExecute, on the UI thread, dismisses the shared progress dialog on every path and then
     * opens the detail screen or shows a failure toast.
     */
    private class GetOutPatient extends AsyncTask<String,String,String>{

        @Override
        protected void onPostExecute(String s) {
            System.out.println(s);
            // A literal "error" result is treated as failure before any parsing.
            if ("error".equals(s)) {
                progress.dismiss();
                android.widget.Toast.makeText(context, "打开门诊预约单详情失败！", 1000).show();
            }else{
                Gson gson = new Gson();
                // Parsed first into the generic response only to read its code. The code "0" means
                // success, and the same JSON is then parsed again into the typed response that
                // holds the order.
                MyReporse reporse = gson.fromJson(s, MyReporse.class);
                if ("0".equals(reporse.getCode())) {
                    OutpatientOrderReporse orderReporse = gson.fromJson(s, OutpatientOrderReporse.class);
                    OutpatientOrder outpatientOrder = orderReporse.getObject();
                    progress.dismiss();
                    // The detail screen receives the order as a Serializable extra and is started
                    // from context, not from the activity.
                    Intent intent = new Intent(context,OutpatientDesc.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("outpatientOrder",outpatientOrder);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else{
                    progress.dismiss();
                    android.widget.Toast.makeText(context, "打开门诊预约单详情失败！", 1000).show();
                }
            }
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the id taken from the record row's appdata, and it is added to the path
            // "api/outpatientorder/" with the app's usual headers.
            String id = params[0];
            String path = "api/outpatientorder/"+id;
            String s = HttpConnect.ConnectByGet2(path, SetHttpHeader.header(context));
            return s;
        }
    }

    /**
     * Written by the accept and refuse dialog handlers just before they build a message. They are
     * kept as fields shared by every row, not held per message.
     */
    private String targetId;
    private String conversationId;
    /**
     * Downloads an image from a URL in the background, decodes it, compresses it with
     * ImageCompression, then sets it on the given view and hides the given progress bar. Any
     * exception leaves the result null, so the view is cleared.
     */
    public class GetImage extends AsyncTask<String, String, Bitmap> {


        private ImageView im;
        private ProgressBar progress_load;
        public GetImage(ImageView im,ProgressBar progress) {
            this.im =  im;
            progress_load = progress;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            im.setImageBitmap(result);
            progress_load.setVisibility(View.INVISIBLE);
            super.onPostExecute(result);
        }

        @Override
        protected Bitmap doInBackground(String... key) {
            HttpURLConnection conn = null;
            InputStream input = null;
            Bitmap bitmap = null;
            try {
                String url = key[0];
                URL desUrl = new URL(url);
                // 开启网络连接
                conn = (HttpURLConnection) desUrl.openConnection();
                // 开启连接
                conn.connect();
                //获取输入文件流
                input = conn.getInputStream();
                // decodeStream returns null when the stream is not a decodable image, and that
                // null is then passed on to compressImage.
                bitmap = BitmapFactory.decodeStream(input);
                bitmap = ImageCompression.compressImage(bitmap);//压缩图像
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the stream runs whether or not the download failed. The catch also
                // covers input still being null after an early failure.
                try {
                    //关闭输入文件流
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //关闭网络连接
            if (conn != null) {
                // The connection is released after the stream is closed, and only if
                // openConnection got far enough to assign it.
                conn.disconnect();
            }
            return bitmap;
        }

    }
}
