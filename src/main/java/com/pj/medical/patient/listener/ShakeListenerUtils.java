/*
 * Treats a reading above 19 on any accelerometer axis as a shake. When user settings exist, every
 * shake resets the shared CustomApplcation.min counter to 0 and starts a MyThread if none is
 * alive; the thread counts min back up once per second. Emeay.set runs only when the action
 * setting is 0 and min has reached 60, so after each shake another call needs 60 seconds without
 * shakes. When settings are null, a toast is shown and the counter is left alone.
 */
package com.pj.medical.patient.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.widget.Toast;

import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.tools.Emeay;

public class ShakeListenerUtils implements SensorEventListener{

	
	private Context context;
	/**
	 * Remembered so that a new counting thread starts only when the previous one has finished.
	 */
	private MyThread thread;
	
	public ShakeListenerUtils(Context context){
		this.context=context;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		//values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float[] values = event.values;
		
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			 
	        if ((Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19 || Math.abs(values[2]) > 19)) {
	        	System.out.println("摇一摇");
	        	if(CustomApplcation.getInstance().getUserSettings()!=null){// 如果存在设置，就继续做判断，如果没有，提醒用户设置
	        		if(CustomApplcation.getInstance().getUserSettings().getActionsetting()==0){
	        			// Example: a shake sets min to 0, and the thread raises it 1, 2 … 60 over
	        			// about a minute; only a shake after that finds min == 60.
	        			if(CustomApplcation.min==60){//先判断设置、然后是否超过时间
					        //启动紧急呼叫
					        Emeay. set(context) ;
					        } 
	        			}
	        	CustomApplcation.min=0;//每次有摇一摇的动作就重新记时
	        	if(thread==null||!thread.isAlive()){
	        		thread=new MyThread();
	        		thread.start();
	        	}
	        	}else{
	        		Toast.makeText(context, "请对设置紧急呼叫的相关情况", Toast.LENGTH_SHORT).show();
	        		}
	        }
	    }
		
		
	}
	
	public class MyThread extends Thread{
		@Override
		public void run() {
			// Increments min once per loop, then sleeps about a second. A reset to 0 from
			// onSensorChanged while running lengthens this loop instead of starting a second
			// thread.
			while (CustomApplcation.min<60){
				 super.run() ;
				 CustomApplcation.min++ ;
			        try {
			          sleep(1000);//单位是毫秒
			         } catch (InterruptedException e) {
			          e.printStackTrace() ;
			         }
			        }
					}
	}
}
