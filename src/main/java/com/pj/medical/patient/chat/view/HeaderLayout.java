/*
 * Builds a chat screen header: it inflates a shared header layout, adds left and right buttons
 * according to a HeaderStyle, and fills the title area with plain text or with details from an
 * Order or a PatientQueue. Callers pick a style with init(HeaderStyle) first, so the button fields
 * exist, then call one of the setTitle methods. Each of these goes through setDefaultTitle, which
 * also stores the hosting activity and chat user for later clicks. The header's action button
 * either ends an order through a background PUT request and then sends a chat notice and opens the
 * advice screen, or sends an appointment request chat message.
 */
package com.pj.medical.patient.chat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.bean.BmobChatUser;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.doctor.activity.worksattion.ActivityAdvice;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrderReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.chat.AppointmentMsg;
import com.pj.medical.patient.chat.BmobChatManager;
import com.pj.medical.patient.chat.SetBelongId;
import com.pj.medical.patient.chat.bean.PJMsg;
import com.pj.medical.patient.chat.util.PixelUtil;
import com.pj.medical.patient.chat.view.dialog.DialogTips;
import com.pj.medical.patient.tools.GetAge;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A LinearLayout whose only direct child is the inflated common_header view; every other view it
 * touches lives inside that child or inside button views added to its left and right containers.
 */
public class HeaderLayout extends LinearLayout {
    /**
     * Chooses which side buttons init(HeaderStyle) adds; every style starts from an empty left and
     * right container.
     */
    public enum HeaderStyle {
        DEFAULT_TITLE, TITLE_LIFT_IMAGEBUTTON, TITLE_RIGHT_IMAGEBUTTON, TITLE_DOUBLE_IMAGEBUTTON
    }

    /**
     * Set only by titleLeftImageButton, so it stays null unless a style with a left button was
     * applied.
     */
    private ImageButton mLeftImageButton;
    private LinearLayout mLayoutLeftContainer;
    private LinearLayout mLayoutLeftImageButtonLayout;
    private LinearLayout mLayoutRightContainer;
    private LinearLayout mLayoutRightImageButtonLayout;
    private TextView mHtvSubTitle;
    /**
     * Set only by titleRightImageButton; the setTitle methods skip button setup while it is null.
     */
    private Button mRightImageButton;
    private LayoutInflater mInflater;
    private View mHeader;

    private onRightImageButtonClickListener mRightImageButtonClickListener;
    private onLeftImageButtonClickListener mLeftImageButtonClickListener;
    private CircleImageView chat_image;
    private Button chat_bt;
    private TextView header_htv_subtitle1;
    private TextView header_htv_subtitle2;
    private TextView header_htv_subtitle3;
    private TextView header_htv_subtitle4;
    /**
     * Filled only when setDefaultTitle takes the getType() == 0 branch; the close-order task reads
     * it afterwards.
     */
    private Order order;
    /**
     * Filled only in the other branch of setDefaultTitle; also used to build the conversation id
     * when no order is held.
     */
    private PatientQueue patientQueue;
    private String targetId;
    private BmobChatUser bmobChatUser;
    private Context context;
    /**
     * Created when the user confirms closing the order and dismissed by CloseInterrogation on each
     * of its result paths.
     */
    private ProgressDialog progress;
    /**
     * Hosting activity stored by setDefaultTitle and finished after an order is closed
     * successfully.
     */
    private Activity ac;
    private PatientInfo patientInfo;
    private String conversationId;

    /**
     * The context field is set after init, so init relies only on its parameter and never on the
     * field.
     */
    public HeaderLayout(Context context) {
        super(context);
        init(context);
        this.context = context;
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.context = context;
    }

    /**
     * Inflated with a null parent, so layout params from the XML root are not applied; addView
     * then gives the header default LinearLayout params.
     */
    public void init(Context context) {
        mInflater = LayoutInflater.from(context);
        mHeader = mInflater.inflate(R.layout.common_header, null);
        addView(mHeader);
        initViews();
    }

    /**
     * Mixes findViewById on this layout with lookups on mHeader; both search the same inflated
     * tree, since mHeader is this layout's child.
     */
    public void initViews() {

        mLayoutLeftContainer = (LinearLayout) findViewByHeaderId(R.id.header_layout_leftview_container);
        mLayoutRightContainer = (LinearLayout) findViewByHeaderId(R.id.header_layout_rightview_container);
        mHtvSubTitle = (TextView) findViewByHeaderId(R.id.header_htv_subtitle);
        chat_image = (CircleImageView) findViewById(R.id.chat_image);
        header_htv_subtitle1 = (TextView) findViewByHeaderId(R.id.header_htv_subtitle1);
        header_htv_subtitle2 = (TextView) findViewByHeaderId(R.id.header_htv_subtitle2);
        header_htv_subtitle3 = (TextView) findViewByHeaderId(R.id.header_htv_subtitle3);
        chat_bt = (Button) findViewById(R.id.chat_bt);
        header_htv_subtitle4 = (TextView) findViewById(R.id.header_htv_subtitle4);
    }

    public View findViewByHeaderId(int id) {
        return mHeader.findViewById(id);
    }

    /**
     * Each case begins with defaultTitle, so calling this again replaces earlier buttons instead
     * of adding a second set. A style value outside these cases changes nothing.
     */
    public void init(HeaderStyle hStyle) {

        switch (hStyle) {
            case DEFAULT_TITLE:
                defaultTitle();
                break;
            case TITLE_LIFT_IMAGEBUTTON:
                defaultTitle();
                titleLeftImageButton();
                break;
            case TITLE_RIGHT_IMAGEBUTTON:
                defaultTitle();
                titleRightImageButton();
                break;
            case TITLE_DOUBLE_IMAGEBUTTON:
                defaultTitle();
                titleLeftImageButton();
                titleRightImageButton();
                break;
        }

    }

    /**
     * Clears both containers so a later style starts from no buttons.
     */
    private void defaultTitle() {

        mLayoutLeftContainer.removeAllViews();
        mLayoutRightContainer.removeAllViews();
    }

    /**
     * Inflates a fresh button view for each call and wires the click on its wrapping layout, not
     * on the image button itself, so the whole wrapper area reacts.
     */
    private void titleLeftImageButton() {
        View mleftImageButtonView = mInflater.inflate(R.layout.common_header_button, null);
        mLayoutLeftContainer.addView(mleftImageButtonView);

        mLayoutLeftImageButtonLayout = (LinearLayout) mleftImageButtonView
                .findViewById(R.id.header_layout_imagebuttonlayout);
        mLeftImageButton = (ImageButton) mleftImageButtonView.findViewById(R.id.header_ib_imagebutton);

        mLayoutLeftImageButtonLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The listener is read at click time, so it may be set after the style is applied;
                // with none set the click is ignored.
                if (mLeftImageButtonClickListener != null) {
                    mLeftImageButtonClickListener.onClick();
                }
            }
        });

    }

    /**
     * Same wiring as the left side, but the right view holds a Button and uses its own layout
     * file.
     */
    private void titleRightImageButton() {
        View mRightImageButtonView = mInflater.inflate(R.layout.common_header_rightbutton, null);
        mLayoutRightContainer.addView(mRightImageButtonView);
        mLayoutRightImageButtonLayout = (LinearLayout) mRightImageButtonView
                .findViewById(R.id.header_layout_imagebuttonlayout);
        mRightImageButton = (Button) mRightImageButtonView.findViewById(R.id.header_ib_imagebutton);

        mLayoutRightImageButtonLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clicks before a listener is registered do nothing.
                if (mRightImageButtonClickListener != null) {
                    mRightImageButtonClickListener.onClick();
                }
            }
        });
    }

    /**
     * Returns the field as is; it is null until a right-button style has been applied.
     */
    public Button getRightImageButton() {
        if (mRightImageButton != null) return mRightImageButton;
        return null;
    }

    /**
     * 根据身份设置默认标题
     *
     * @param title
     */
    public void setDefaultTitle(Object title, Activity ac, BmobChatUser bmobChatUser) {
        // Stored before the type check so later clicks and the close-order task can reach them
        // even when a plain text title returns early.
        this.ac = ac;
        this.bmobChatUser = bmobChatUser;
        // A plain text title only sets the main title and skips all order, queue and button setup.
        if (title instanceof CharSequence) {
            mHtvSubTitle.setText((CharSequence) title);
            return;
        }
        // Any title that is not text is cast to Order when the application type is 0 and to
        // PatientQueue otherwise; a mismatched object throws ClassCastException here.
        if (CustomApplcation.getInstance().getType() == 0) {
            order = (Order) title;
            patientInfo = order.getPatient();
            // Without an avatar URL the image view keeps whatever it already shows.
            if (patientInfo.getAvatar() != null) {
                ImageLoaderUtils.getInstances()
                        .displayImage(patientInfo.getAvatar(), chat_image, null, null);
            }
            mHtvSubTitle.setText(patientInfo.getName());
            header_htv_subtitle1.setVisibility(View.GONE);
            header_htv_subtitle4.setVisibility(View.GONE);

            // Age is derived from a yyyy-MM-dd birthday; for example "1990-05-01" is parsed to a
            // Date and GetAge turns it into the number shown before the age suffix. A parse
            // failure is printed and leaves the age text unchanged.
            if ((patientInfo.getBirthday() != null
                    && !"".equals(patientInfo.getBirthday()))) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdf.parse(patientInfo.getBirthday());
                    header_htv_subtitle2.setText(GetAge.getAge(date) + "岁");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Only sex codes 0 and 1 set a label; any other value leaves the previous text.
            switch (patientInfo.getSex()) {
                case 0:
                    header_htv_subtitle3.setText(R.string.person_sex_boy);
                    break;
                case 1:
                    header_htv_subtitle3.setText(R.string.person_sex_female);
                    break;
            }

            // Status other than 1 hides the button with INVISIBLE, which keeps its space, while
            // the queue branch below uses GONE. The listener is still attached either way.
            if (order.getStatus() != 1) {
                chat_bt.setVisibility(View.INVISIBLE);
            }
            chat_bt.setText(R.string.close_adcice);
            chat_bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.is_close_order);
                    builder.setTitle(R.string.prompt);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog is created just before the task starts;
                            // CloseInterrogation dismisses this same instance when the request
                            // returns.
                            progress = new ProgressDialog(getContext());
                            progress.setMessage(getContext().getString(R.string.loading));
                            progress.setCanceledOnTouchOutside(false);
                            progress.show();
                            // The order id is passed as a string and becomes part of the request
                            // path in doInBackground.
                            new CloseInterrogation()
                                    .execute(String.valueOf(order.getId()));
                        }
                    });

                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            });

        } else {
            patientQueue = (PatientQueue) title;
            // This branch shows the doctor as the title while the last subtitle names the patient
            // being seen.
            Doctor doctor = patientQueue.getDoctor();
            PatientInfo patientInfo = patientQueue.getPatient();
            if (doctor.getAvatar() != null) {
                ImageLoaderUtils.getInstances()
                        .displayImage(doctor.getAvatar(), chat_image, null, null);
            }
            if (patientQueue.getStatus() != 1) {
                chat_bt.setVisibility(View.GONE);
            }
            mHtvSubTitle.setText(doctor.getName());
            // Grades 0 to 3 each map to a fixed rank label; any other grade leaves the subtitle
            // unchanged.
            switch (doctor.getGrade()) {
                case 0:
                    header_htv_subtitle1.setText("住院医师");
                    break;
                case 1:
                    header_htv_subtitle1.setText("主治医师");
                    break;
                case 2:
                    header_htv_subtitle1.setText("副主任医师");
                    break;
                case 3:
                    header_htv_subtitle1.setText("主任医师");
                    break;
            }
            // The department and hospital names are set only when present, so a missing department
            // skips both.
            if (doctor.getDepartment() != null) {
                header_htv_subtitle2.setText(doctor.getDepartment().getName());
                if (doctor.getDepartment().getHospital() != null) {
                    header_htv_subtitle3.setText(doctor.getDepartment().getHospital().getName());
                }
            }
            header_htv_subtitle4.setText(patientInfo.getName()+"就诊");
            chat_bt.setText(R.string.reservation_clinic);
            chat_bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogTips dialog = new DialogTips(getContext(),"确定要预约门诊吗！","确定","取消","提示",true);
                    dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A stored group id is used as the conversation id; when it is empty,
                            // one is built from both chat user ids and the order id, with the
                            // smaller id first. For example, target "b", own id "a" and order 7
                            // give "ab7", and the reverse pair gives the same value, so both sides
                            // derive one id.
                            targetId =patientQueue.getDoctor().getBombusername();
                            conversationId=patientQueue.getGroupid();
                            if (TextUtils.isEmpty(conversationId)){
                                if (targetId.compareTo(SetBelongId.belongId())<0){
                                    conversationId=targetId+SetBelongId.belongId()+patientQueue.getOrderid();
                                }else{
                                    conversationId=SetBelongId.belongId()+targetId+patientQueue.getOrderid();
                                }
                            }

                            BmobChatManager manager = BmobChatManager.getInstance(context);
                            PJMsg pjMsg = new PJMsg();
                            pjMsg.setBelongId(SetBelongId.belongId());
                            pjMsg.setContent(patientQueue.getPatient().getName()+"请求预约门诊");
                            // Message type 5 flagged as a system message, with app data carrying
                            // the appointment request for the queue's order id.
                            pjMsg.setMsgType(5);
                            pjMsg.setSystemMsg(1);
                            pjMsg.setConversationId(conversationId);
                            pjMsg.setAppdata(AppointmentMsg.request(patientQueue.getOrderid()));
                            manager.sendTextMessage(bmobChatUser, pjMsg, order, patientQueue);
                            // The toast is shown right after the send call returns and does not
                            // wait for any delivery result.
                            Toast.makeText(getContext(), "预约请求发送成功！", 2000).show();

                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Sets the title first, then shows the right container and styles the right button as a 45 by
     * 40 dp button with a background and label. A backid of 0 or less, or no right button from
     * init(HeaderStyle), skips the styling and listener.
     */
    public void setTitleAndRightButton(CharSequence title, int backid, String text,
                                       onRightImageButtonClickListener onRightImageButtonClickListener,
                                       Activity ac, BmobChatUser bmobChatUser) {
        setDefaultTitle(title, ac, bmobChatUser);
        this.mLayoutRightContainer.setVisibility(View.VISIBLE);

        if (mRightImageButton != null && backid > 0) {
            mRightImageButton.setWidth(PixelUtil.dp2px(45));
            mRightImageButton.setHeight(PixelUtil.dp2px(40));
            mRightImageButton.setBackgroundResource(backid);
            mRightImageButton.setText(text);
            setOnRightImageButtonClickListener(onRightImageButtonClickListener);
        }
    }

    /**
     * Like setTitleAndRightButton but sized 30 by 30 dp with transparent text, so only the
     * background resource shows.
     */
    public void setTitleAndRightImageButton(CharSequence title, int backid,
                                            onRightImageButtonClickListener onRightImageButtonClickListener,
                                            Activity ac, BmobChatUser bmobChatUser) {
        setDefaultTitle(title, ac, bmobChatUser);
        this.mLayoutRightContainer.setVisibility(View.VISIBLE);

        if (mRightImageButton != null && backid > 0) {
            mRightImageButton.setWidth(PixelUtil.dp2px(30));
            mRightImageButton.setHeight(PixelUtil.dp2px(30));
            mRightImageButton.setTextColor(getResources().getColor(R.color.transparent));
            mRightImageButton.setBackgroundResource(backid);
            setOnRightImageButtonClickListener(onRightImageButtonClickListener);
        }
    }

    /**
     * Accepts any title object, so order and queue titles can be passed here. The right container
     * is hidden with INVISIBLE, keeping its space in the row.
     */
    public void setTitleAndLeftImageButton(Object title, int id,
                                           onLeftImageButtonClickListener listener, Activity ac, BmobChatUser bmobChatUser) {
        setDefaultTitle(title, ac, bmobChatUser);
        if (mLeftImageButton != null && id > 0) {
            mLeftImageButton.setImageResource(id);
            setOnLeftImageButtonClickListener(listener);
        }
        this.mLayoutRightContainer.setVisibility(View.INVISIBLE);
    }

    public void setOnRightImageButtonClickListener(onRightImageButtonClickListener listener) {
        mRightImageButtonClickListener = listener;
    }

    public void setOnLeftImageButtonClickListener(onLeftImageButtonClickListener listener) {
        mLeftImageButtonClickListener = listener;
    }

    /**
     * Click callbacks carry no arguments; the header only reports that its wrapper area was
     * tapped.
     */
    public interface onLeftImageButtonClickListener {
        void onClick();
    }

    public interface onRightImageButtonClickListener {
        void onClick();
    }

    /**
     * Ends the current order on the server. doInBackground runs the request and onPostExecute
     * updates the UI on the main thread.
     */
    private class CloseInterrogation extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String result) {
            // The literal "error" is treated as a failed request; any other result is parsed as
            // JSON.
            if ("error".equals(result)) {
                progress.dismiss();
                // The toast duration comes from the toast_time string resource, which must parse
                // as an integer or parseInt throws.
                Toast.makeText(
                        getContext(),
                        R.string.get_error,
                        Integer.parseInt(getContext().getString(
                                R.string.toast_time))).show();
            } else {
                Gson gson = new Gson();
                OrderReporse reporse = gson.fromJson(result, OrderReporse.class);
                // Only response code "0" counts as success; any other code dismisses the dialog
                // and shows the same error toast.
                if ("0".equals(reporse.getCode())) {
                    progress.dismiss();
                    chat_bt.setText(getContext().getString(R.string.advice));
                    // The button text changes and it stops taking clicks, so the same order cannot
                    // be closed twice from this header.
                    chat_bt.setFocusable(false);
                    chat_bt.setClickable(false);
                    // The order is checked first; the queue is only used when no order is held.
                    // The conversation id rule matches the appointment flow, smaller chat id
                    // first, followed by the order id.
                    if (order != null) {
                        targetId=order.getUser().getBombusername();
                        conversationId=order.getGroupid();
                        if (TextUtils.isEmpty(conversationId)){
                            if (targetId.compareTo(SetBelongId.belongId())<0){
                                conversationId=targetId+SetBelongId.belongId()+order.getId();
                            }else{
                                conversationId=SetBelongId.belongId()+targetId+order.getId();
                            }
                        }
                    }else if (patientQueue!=null){
                        targetId=patientQueue.getDoctor().getBombusername();
                        conversationId=patientQueue.getGroupid();
                        if (TextUtils.isEmpty(conversationId)){
                            if (targetId.compareTo(SetBelongId.belongId())<0){
                                conversationId=targetId+SetBelongId.belongId()+patientQueue.getOrderid();
                            }else{
                                conversationId=SetBelongId.belongId()+targetId+patientQueue.getOrderid();
                            }
                        }
                    }

                    // A type 0 notice naming the doctor, sent into the same conversation so the
                    // other side sees the visit has ended.
                    PJMsg pjMsg=new PJMsg();
                    pjMsg.setBelongId(SetBelongId.belongId());
                    pjMsg.setContent(order.getDoctor().getName()+":结束了您的就诊！");
                    pjMsg.setMsgType(0);
                    pjMsg.setConversationId(conversationId);
                    BmobChatManager.getInstance(context).sendTextMessage(bmobChatUser,pjMsg,order,patientQueue);

                    // Opens ActivityAdvice with the patient and the closed order, then finishes
                    // the activity saved in setDefaultTitle so the chat screen leaves the back
                    // stack.
                    Intent intent = new Intent(getContext(),
                            ActivityAdvice.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("patient", patientInfo);
                    bundle.putSerializable("adviceorder", order);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                    ac.finish();
                    Toast.makeText(
                            getContext(),
                            R.string.close_adcice_ok,
                            Integer.parseInt(getContext().getString(
                                    R.string.toast_time))).show();
                } else {
                    progress.dismiss();
                    Toast.makeText(
                            getContext(),
                            R.string.get_error,
                            Integer.parseInt(getContext().getString(
                                    R.string.toast_time))).show();
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            // The order id is the only parameter; the path becomes api/order/{id}/end, sent as a
            // PUT with an empty body and headers from SetHttpHeader.
            String orderId = params[0];
            String path = "api/order/" + orderId + "/end";
            String reporse = HttpConnect.connectByput("", path, SetHttpHeader.header(context));
            return reporse;
        }
    }

    /**
     * Posts a JSON string through HttpConnect.PushPost and prints the response; the JSON is also
     * kept in a field on the task.
     */
    private class SetPush extends AsyncTask<String, String, String> {
        String json;
        @Override
        protected void onPostExecute(String result) {
            System.out.println(result);
            super.onPostExecute(result);
        }
        @Override
        protected String doInBackground(String... params) {
            String json = params[0];
            this.json = json;
            String reporse = HttpConnect.PushPost(json);
            return reporse;
        }
    }
}
