/*
 * Callback for the Bmob btp upload API that takes the same chat context as ImageUploadListener:
 * message, file, users, order, queue and adapter. Its constructor only stores these values. The
 * success, progress and error callbacks only print to standard output.
 */
package com.pj.medical.patient.chat.ifc;

import android.content.Context;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.v3.datatype.BmobFile;

import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.chat.BmobChatManager;
import com.pj.medical.patient.chat.adapter.MessageChatAdapter;
import com.pj.medical.patient.chat.bean.PJMsg;

/**
 * Implements the btp library's UploadListener, not this package's interface of the same name,
 * which is the type of the uploadListener field.
 */
public class ImageUploadListenerNew implements com.bmob.btp.callback.UploadListener{

	private MessageChatAdapter mAdapter;
	String local;// 上传文件的本地路径
	PJMsg pjMsg;
	private BmobFile bmobFile;
	Context context;
	BmobChatUser bmobChatUser;
	UploadListener uploadListener;
	Order order;
	PatientQueue queue;

	/**
	 * 文件上传
	 * context
	 * mMessageManager bmob im的消息管理类
	 * local  文件本地路径
	 */
	public ImageUploadListenerNew(Context context,BmobChatManager mMessageManager,String local,
			BmobChatUser bmobChatUser,PJMsg pjMsg,BmobFile bmobFile,UploadListener uploadListener,Order order,PatientQueue queue,
			MessageChatAdapter mAdapter) {
		this.context = context;
		this.local = local;
		this.bmobFile = bmobFile;
		this.bmobChatUser = bmobChatUser;
		this.pjMsg = pjMsg;
		this.uploadListener = uploadListener;
		this.order = order;
		this.queue = queue;
		this.mAdapter = mAdapter;
	}

	/**
	 * Leaves every field null.
	 */
	public ImageUploadListenerNew() {
	}

	@Override
	public void onSuccess(String fileName, String msg, BmobFile file) {
		System.out.println("ddd");
		
	}

	@Override
	public void onProgress(int num) {
		System.out.println("onProgress"+num);
		
	}

	@Override
	public void onError(int error, String msg) {
		System.out.println("onError"+error);
		
	}

	
}
