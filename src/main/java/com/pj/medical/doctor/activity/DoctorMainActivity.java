/*
 * Hosts the doctor's main screen, a bottom menu over one container that holds five page fragments.
 * onCreate starts the location service, builds the pages and shows the one named by the launch
 * intent's "which" extra, sends status 1, registers with the application singleton and EventBus.
 * Menu clicks reach DoctorMemuClick, which hides the current page and shows the chosen one through
 * switchFragment, tracking the page in the static which. Two back presses within 2 seconds send
 * status 0 and end the process once the request returns. onDestroy stops the service and
 * unregisters from EventBus.
 */
package com.pj.medical.doctor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pj.medical.R;
import com.pj.medical.activity.MsgActivity;
import com.pj.medical.community.activity.PublishMessageActivity;
import com.pj.medical.community.fragment.CommunityTatalFragment;
import com.pj.medical.doctor.SetDoctorSatues;
import com.pj.medical.doctor.fragment.MenuFragment;
import com.pj.medical.doctor.fragment.main.MainFragment2;
import com.pj.medical.doctor.fragment.mypatients.MyPatientsFragment;
import com.pj.medical.doctor.fragment.personal.PersonalFragment;
import com.pj.medical.doctor.fragment.workstation.WorkstationFragment;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.chat.JPush.SetAlias;
import com.pj.medical.patient.fragment.UpdateDialogFragment;
import com.pj.medical.patient.myservice.LocationService;
import com.pj.medical.tools.InsertSdCard;
import com.pj.medical.tools.UpdateApk;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生主Activity
 *
 */
@SuppressLint("NewApi")
public class DoctorMainActivity extends FragmentActivity implements
		MenuFragment.OnDoctorMemuClick {

	private MenuFragment menuFragment;// 菜单底布局Fragment
	private List<Fragment> fragments = new ArrayList<Fragment>(); // 主Fragment数组
	/**
	 * Static, so it outlives this instance; DoctorMemuClick reads it as the page now showing to
	 * decide which fragment to hide.
	 */
	public static int which = 1; // 主Fragment选择（1-5，对应fragments下标0-4）
	private ImageView msg; // 图片按钮，消息
	private ImageView add;// 添加按钮
	/**
	 * The launch intent; DoctorMemuClick stores the current page in it as the "which" extra, the
	 * same extra setFragment reads through getIntent().
	 */
	private Intent intent;// 意图
	/**
	 * Static; set by the first back press and cleared by mHandler 2000 ms later, so only a second
	 * press inside that window exits.
	 */
	private static boolean isExit = false; // 退出标志
	private TextView case_managment_title_tx;// 案例管理标题
	private RelativeLayout case_main_title; // 标题项

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_main);
		// Kept in a field so onDestroy can stop the same service it started here.
		serviceIntent = new Intent(this.getApplicationContext(),
				LocationService.class);
		startService(serviceIntent);// 启动定位服务
		intent = getIntent();
		menuFragment = new MenuFragment();
		menuFragment.setOnDoctorMemuClick(this); // 底部菜单项监听
		// The order of these adds fixes the indices used by setFragment and DoctorMemuClick: menu
		// page n is fragments.get(n - 1).
		fragments.add(new MainFragment2());// 首页
		fragments.add(new WorkstationFragment());// 工作站
		fragments.add(new MyPatientsFragment());// 我的咨询
		fragments.add(new PersonalFragment());// 个人中心
		fragments.add(new CommunityTatalFragment());// 社区
		msg = (ImageView) this.findViewById(R.id.msg);
		// Must run after msg is looked up and the list is filled, since setFragment makes msg
		// visible and picks a page by index.
		setFragment();// 添加Fragment在布局中
		add = (ImageView) this.findViewById(R.id.add);
		msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(
						DoctorMainActivity.this.getApplicationContext(),
						MsgActivity.class);
				DoctorMainActivity.this.startActivity(intent);
			}
		});
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DoctorMainActivity.this
						.getApplicationContext(), PublishMessageActivity.class);
				intent.putExtra("where", 1);
				DoctorMainActivity.this.startActivityForResult(intent,
						1);
			}
		});
		// 保存默认图片为本地存储
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.pj);
		InsertSdCard.DrawableToSdCard(b, getApplicationContext(), "pj");

		// 设置医生在线状态
		new SetDoctorSatues(1, getApplicationContext()).execute();
		CustomApplcation.getInstance();
		CustomApplcation.isReceiver = 1;// 接收推送消息标志
		CustomApplcation.getInstance().exitMain();// 退出主界面
		CustomApplcation.getInstance().cleanMainActivitys();
		CustomApplcation.getInstance().addMainActivity(this);

		case_managment_title_tx = (TextView) findViewById(R.id.case_managment_title_tx);
		case_main_title = (RelativeLayout) findViewById(R.id.case_main_title);
		MobclickAgent.onProfileSignIn(
				"doctor",
				CustomApplcation.getInstance().getDoctor()
						.getBombusername());// 统计登录
		// Paired with unregister in onDestroy; posted JSONObject events arrive in onEvent.
		EventBus.getDefault().register(this);// 注册EventBus监听
	}

	/**
	 * Bottombar点击事件
	 *
	 * @param position
	 */
	@Override
	public void DoctorMemuClick(int position) {
		// Each case hides the page for the current which and shows the selected one, then records
		// the new page. Example: which is 3 and position 1 is clicked, so fragments.get(2) is
		// hidden, fragments.get(0) shown, and which becomes 1. Clicking the page already showing
		// matches no inner case, so only the title bar and which are updated.
		switch (position) {
		case 1:// 点击首页
			msg.setVisibility(View.VISIBLE);
			add.setVisibility(View.GONE);
			case_main_title.setVisibility(View.VISIBLE);// 大标题显示
			case_managment_title_tx.setText("首页");
			switch (which) {
			case 2: // 工作站
				switchFragment(fragments.get(1),
						fragments.get(0));
				break;
			case 3: // 历史案例
				switchFragment(fragments.get(2),
						fragments.get(0));
				break;
			case 4: // 我
				switchFragment(fragments.get(3),
						fragments.get(0));
				break;
			case 5: // 社区
				switchFragment(fragments.get(4),
						fragments.get(0));
				break;
			}
			which = 1;
			intent.putExtra("which", which);
			break;
		case 2:// 点击工作站
			msg.setVisibility(View.GONE);
			add.setVisibility(View.GONE);
			case_main_title.setVisibility(View.VISIBLE);
			case_managment_title_tx.setText("工作站");
			switch (which) {
			case 1:// 主页
				switchFragment(fragments.get(0),
						fragments.get(1));
				break;
			case 3:// 历史案例
				switchFragment(fragments.get(2),
						fragments.get(1));
				break;
			case 4: // 我
				switchFragment(fragments.get(3),
						fragments.get(1));
				break;
			case 5: // 社区
				switchFragment(fragments.get(4),
						fragments.get(1));
				break;
			}
			which = 2;
			intent.putExtra("which", which);
			break;
		case 3:// 历史
			msg.setVisibility(View.GONE);
			add.setVisibility(View.GONE);
			case_main_title.setVisibility(View.VISIBLE);
			case_managment_title_tx.setText("历史管理");
			switch (which) {
			case 1:// 主页
				switchFragment(fragments.get(0),
						fragments.get(2));
				break;
			case 2: // 工作站
				switchFragment(fragments.get(1),
						fragments.get(2));
				break;
			case 4: // 我
				switchFragment(fragments.get(3),
						fragments.get(2));
				break;
			case 5: // 社区
				switchFragment(fragments.get(4),
						fragments.get(2));
				break;
			}
			which = 3;
			intent.putExtra("which", which);
			break;
		case 4:// 个人中心
			msg.setVisibility(View.GONE);
			add.setVisibility(View.GONE);
			// The personal page hides the title bar; the community branch below makes it visible
			// again.
			case_main_title.setVisibility(View.GONE);
			switch (which) {
			case 1:// 主页
				switchFragment(fragments.get(0),
						fragments.get(3));
				break;
			case 2:// 工作站
				switchFragment(fragments.get(1),
						fragments.get(3));
				break;
			case 3:// 历史
				switchFragment(fragments.get(2),
						fragments.get(3));
				break;
			case 5: // 社区
				switchFragment(fragments.get(4),
						fragments.get(3));
				break;
			}
			which = 4;
			intent.putExtra("which", which);

			break;
		case 5:// 社区
			switch (which) {
			case 1:
				switchFragment(fragments.get(0),
						fragments.get(4));
				break;
			case 2:
				switchFragment(fragments.get(1),
						fragments.get(4));
				break;
			case 3:
				switchFragment(fragments.get(2),
						fragments.get(4));
				break;
			case 4:
				switchFragment(fragments.get(3),
						fragments.get(4));
				break;
			default:
				break;
			}
			msg.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
			which = 5;
			intent.putExtra("which", which);
			// Needed only after the personal page, the one branch that hides the title bar.
			if (case_main_title.getVisibility() == View.GONE) {
				case_main_title.setVisibility(View.VISIBLE);
			}
			case_managment_title_tx.setText("社区");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		// Called before super.onStart, so it runs on every start of this activity, not just on
		// creation.
		UpdateApk.Update(this);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same intent built in onCreate so the started service is the one stopped.
		stopService(serviceIntent);
		EventBus.getDefault().unregister(this);// 注销EventBus监听
	}

	private Intent serviceIntent;

	/**
	 * Builds the screen in one transaction: the menu goes into its container and the chosen page
	 * replaces whatever is in the main container.
	 */
	private void setFragment() {
		// A missing extra gives 1. Every value except 2, 3 and 4 shows the first page, and
		// "which" keeps the value that was read.
		which = this.getIntent().getIntExtra("which", 1);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.add(R.id.doctor_modular_menu_fragment,
				menuFragment);
		msg.setVisibility(View.VISIBLE);
		if (which == 4) {
			transaction.replace(
					R.id.doctor_modular_mian_fragment,
					fragments.get(3));
		} else if (which == 2) {
			transaction.replace(
					R.id.doctor_modular_mian_fragment,
					fragments.get(1));
		} else if (which == 3) {
			transaction.replace(
					R.id.doctor_modular_mian_fragment,
					fragments.get(2));
		} else {
			transaction.replace(
					R.id.doctor_modular_mian_fragment,
					fragments.get(0));
		}
		transaction.addToBackStack("doctormain");
		// Commits even if the activity state was already saved, where commit() would throw.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * A page's first visit adds it to the container on top of the hidden one; later visits only
	 * show it, so every page keeps its views while hidden. The page placed by setFragment is
	 * already added, so its first switch goes through show. A null on either side does nothing.
	 */
	public void switchFragment(Fragment from, Fragment to) {
		if (from == null || to == null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (!to.isAdded()) {
			transaction
					.hide(from)
					.add(R.id.doctor_modular_mian_fragment, to)
					.commit();
		} else {

			transaction.hide(from).show(to).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First press: arm the flag, show the hint and schedule its reset. Second press within
			// the window: sign off analytics, clear the push alias and the receive flags, then
			// send status 0.
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(),
						R.string.systemout, Toast.LENGTH_SHORT).show();
				// The delayed message carries no data; any message arriving at mHandler clears
				// isExit.
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {

				MobclickAgent.onKillProcess(this);
				MobclickAgent.onProfileSignOff();// 注销登录
				SetAlias.set(getApplicationContext(), "");
				CustomApplcation.getInstance();
				CustomApplcation.isReceiver = 0;
				CustomApplcation.wechatfrom = 0;
				// The process ends only once the offline request has been answered.
				new SetDoctorSatues(0, this.getApplicationContext()) {
					// Replaces the print-only callback so the activity finishes and the process is
					// killed only after the request returns.
					@Override
					protected void onPostExecute(String result) {
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}.execute();
			}
			// The back key is returned here in both branches without calling super.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to that
	 * thread's looper and clears isExit there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}

	};

	/**
	 * 接入EventBus后台提供的消息项
	 *
	 * @param json
	 */
	public void onEvent(JSONObject json) {
		// Each field is read in its own try, so a missing title still lets the content through; a
		// missing key leaves that text empty and the dialog is still shown.
		String title = "", content = "";
		try {
			title = json.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			content = json.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UpdateDialogFragment dialogFragment = new UpdateDialogFragment(title,
				content);
		dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
	}
}
