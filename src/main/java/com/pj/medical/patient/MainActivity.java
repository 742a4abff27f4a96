/*
 * Entry screen with three buttons that open the register, login and add-person screens. onCreate
 * inflates the layout, looks up the buttons, then attaches this activity as their shared click
 * listener.
 */
package com.pj.medical.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pj.medical.R;
import com.pj.medical.patient.activity.loginandregister.LoginActivity;
import com.pj.medical.patient.activity.loginandregister.RegisterActivity;
import com.pj.medical.patient.activity.paient.AddPersonActivity;

/**
 * @Description: 主界面
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private Button rebt;
	private Button loginbt;
	private Button to_add_person_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before setlistener, which dereferences the buttons found here; reversing the
		// order would throw NullPointerException.
		findview();
		setlistener();
	}

	private void findview() {
		rebt = (Button) findViewById(R.id.rebt);
		loginbt = (Button) findViewById(R.id.loginbt);
		to_add_person_bt = (Button) findViewById(R.id.to_add_person_bt);
	}

	private void setlistener() {
		rebt.setOnClickListener(this);
		loginbt.setOnClickListener(this);
		to_add_person_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A single listener serves all three buttons, so it dispatches on view id; an id not
		// listed falls to default and does nothing.
		switch (v.getId()) {
		case R.id.rebt:
			Intent intent = new Intent(getApplicationContext(),
					RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.loginbt:
			Intent intent1 = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent1);
			break;

		case R.id.to_add_person_bt:
			Intent intent2 = new Intent(getApplicationContext(),
					AddPersonActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}

	}
}
