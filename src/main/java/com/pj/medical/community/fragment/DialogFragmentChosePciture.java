/*
 * Shows a dialog without a title that lets the user pick a picture from local storage or take one
 * with the camera; the third button is hidden in setview. Each choice starts an activity for
 * result on the host activity, not on this fragment, with request code 3 for a gallery pick and 4
 * for a camera shot. The dialog dismisses itself right after starting either one.
 */
package com.pj.medical.community.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.pj.medical.R;

/**
 *弹出选择图片方式对话框
 */
public class  DialogFragmentChosePciture  extends DialogFragment implements View.OnClickListener{
	private Button add_report_by_local;
	private Button add_report_by_photograph;
	private Button add_report_by_had;
	/**
	 * Static, so the camera target stays reachable after this dialog has been dismissed.
	 */
	public static Uri photoUri=null;//拍照图片的uri
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A window feature has to be requested before the dialog's content is set, which is why
		// this runs first in onCreateView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    	View v = inflater.inflate(R.layout.dialogfragment_add_report_method, container, false);
    	findview(v);
    	setlistener();
    	setview();
    	return v;
	}
	
    private void findview(View v){
    	add_report_by_local=(Button) v.findViewById(R.id.add_report_by_local);
    	add_report_by_photograph=(Button) v.findViewById(R.id.add_report_by_photograph);
    	add_report_by_had=(Button) v.findViewById(R.id.add_report_by_had);
    }
    
    
    private void setlistener(){
    	add_report_by_local.setOnClickListener(this);
    	add_report_by_photograph.setOnClickListener(this);
    	add_report_by_had.setOnClickListener(this);
    }
    
    private void setview(){
    	add_report_by_had.setVisibility(View.GONE);
    }
    
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_report_by_local:
			
			Intent intent1 = new Intent();
                /* 开启Pictures画面Type设定为image */
			intent1.setType("image/*");
                /* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent1.setAction(Intent.ACTION_GET_CONTENT); 
                /* 取得相片后返回本画面 */
			getActivity().startActivityForResult(Intent.createChooser(intent1, "Select Picture"), 3);
			DialogFragmentChosePciture.this.dismiss();
			
			break;
			
		case R.id.add_report_by_photograph:
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();  
			
			// Inserting an empty row creates a new image entry, and its uri is passed as
			// EXTRA_OUTPUT so the camera writes the full photo there.
			photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); 
			getActivity().startActivityForResult(intent, 4);
			DialogFragmentChosePciture.this.dismiss();
			break;
		}
		
	}

}
