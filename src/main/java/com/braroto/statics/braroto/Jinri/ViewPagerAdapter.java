/*
 * Drives a two-page pager for the day's poem: page 0 shows title, poet, reciter, volume and cover
 * with playback controls, and page 1 shows the reciter's avatar, a blurred copy of it and an intro
 * text. When a page is instantiated, its widgets are bound and a background thread calls readInfo,
 * then posts a String array to mHandler, which fills the widgets on the main thread. Playback runs
 * in a service reached through intents that carry an "op" code and position 0. The service replies
 * with broadcasts that MyBroadcastReceiver turns into seek bar maximum, progress and resets.
 */
package com.braroto.statics.braroto.Jinri;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.braroto.statics.braroto.CareChosen.ContactService;
import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the page 0 controls, so onClick tells the sources apart by
 * comparing the view against the bound fields.
 */
public class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

	/**
	 * Pages indexed by pager position; only indexes 0 and 1 get widgets bound and data loaded, and
	 * any other page is just added to the container.
	 */
	private List<View> views;
	private Activity activity;
	private RequestManager requestManager;

	private final String baseUrl = "http://static.example";
	private final String self = "self.json";
	private final String cover = "cover.jpg";
	private final String avatar = "avatar.jpg";
	private final String intro = "intro.txt";
	private final String mp3 = "poem.mp3";
	private final String article = "article.txt";

	/**
	 * MUSIC_SERVICE is the action of every intent sent to the player service; the other five are
	 * the broadcast actions the receiver is registered for in instantiateItem.
	 */
	private final String MUSIC_SERVICE = "com.app.media.MUSIC_SERVICE";
	private final String DURATION = "com.braroto.DURATION";
	private final String PROGRESS = "com.braroto.PROGRESS";
	private final String ERROR = "com.braroto.ERROR";
	private final String COMPLETION = "com.braroto.COMPLETION";
	private final String RESET = "com.braroto.RESET";

	// 当前日诗
	private final String date = Common.CurrentTimeString();

	/**
	 * Codes sent in the "op" extra; PLAY shares the value 1 with STATE_PLAY but the two are used
	 * in different places.
	 */
	private final int PLAY = 1; // 播放音频
	private final int PAUSE = 2; // 暂停播放
	private final int PROGRESS_CHANGE = 3; // 音频进度改变

	private final int STATE_PLAY = 1;
	private final int STATE_PAUSE = 2;

	// relative to poem.mp3
	private int flag;
	private SeekBar seekBar;
	private ImageButton btn_play;
	private RelativeLayout play_layout;
	private ImageView today_cover;
	// 分享控件
	private ImageView iv_today_share;

	/**
	 * Static, so it outlives this adapter; once true, play() sends a bare PLAY op instead of the
	 * full track description built by init().
	 */
	public static boolean isplaying_today = false;

	// view2
	private ImageView iv_today_reciter;
	private ImageView iv_today_reciter_dim;
	private TextView tv_today_reciter;
	private TextView tv_today_intro;

	private TextView today_title; // 题目
	private TextView today_poet; // 作者
	private TextView today_reciter; // 声优
	private TextView today_vol; // 次数

	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that builds the adapter, which must therefore have one.
	 */
	private Handler mHandler;
	private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();

	// 构造方法，参数是我们的页卡，以及Activity实例
	public ViewPagerAdapter(List<View> views, Activity activity) {
		this.flag = STATE_PAUSE;
		this.views = views;
		this.activity = activity;

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// what 0 carries page 0 data, 1 carries page 1 data, 2 reports an exception. When
				// readInfo returns null, what stays at its default 0 with a null obj, so this
				// branch runs and the null check skips it.
				if (msg.what == 0) {
					String[] strings = (String[]) msg.obj;
					if (strings != null) {
						today_title.setText(strings[0]);
						today_poet.setText(strings[1]);
						today_reciter.setText(strings[2]);
						today_vol.setText("VOL." + strings[3]);
						requestManager.load(strings[4]).placeholder(R.drawable.cover_holder).into(today_cover);
					}
				} else if (msg.what == 1) {
					final String[] str = (String[]) msg.obj;
					if (str != null) {
						// For page 1, slot 5 holds the intro text returned by readIntro, and slot
						// 4 holds the avatar URL used by the loads below.
						tv_today_intro.setText(str[5]);
						tv_today_reciter.setText(str[2]);
						requestManager.load(str[4]).transform(new GlideCircleTransform(activity.getApplicationContext()))
								.placeholder(R.drawable.avatar_holder).into(iv_today_reciter);
						// The same avatar URL is loaded a second time with a blur transformation
						// into the background view behind the round avatar.
						requestManager.load(str[4]).bitmapTransform(new BlurTransformation(activity.getApplicationContext(), 25, 2))
								.placeholder(R.drawable.avatar_blur).into(iv_today_reciter_dim);
						// The listener is set here rather than at bind time because it needs the
						// avatar URL captured from this message's array.
						iv_today_reciter.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity, ShowImageActivity.class);
								intent.putExtra("avatar", str[4]);
								activity.startActivity(intent);
							}
						});
					}
				} else if (msg.what == 2) {
					Toast.makeText(activity.getApplicationContext(), "网络访问异常", Toast.LENGTH_LONG).show();
				}
			}

		};

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View view = views.get(position);
		container.addView(view);

		// Reassigned on every instantiation; the loader threads start after this line, so mHandler
		// always finds it set.
		requestManager = Glide.with(activity);

		if (position == 1) {
			Intent intent = activity.getIntent();
			// The height extra defaults to 0 and is subtracted from the display height. For
			// example, a 1920-pixel display and a main_height of 200 give srcHeight 1720, so the
			// blurred view is 860 high.
			int main_height = intent.getIntExtra("height", 0);
			Display display = activity.getWindowManager().getDefaultDisplay();
			int srcHeight = display.getHeight() - main_height;
			int srcWidth = display.getWidth();

			iv_today_reciter = (ImageView) view.findViewById(R.id.iv_today_reciter);
			iv_today_reciter_dim = (ImageView) view.findViewById(R.id.iv_today_reciter_dim);
			tv_today_reciter = (TextView) view.findViewById(R.id.tv_today_reciter);
			tv_today_intro = (TextView) view.findViewById(R.id.tv_today_intro);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_today_reciter_dim.getLayoutParams();
			layoutParams.height = (srcHeight / 2);
			iv_today_reciter_dim.setLayoutParams(layoutParams);

			// 头像居中于可见区域
			ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(iv_today_reciter.getLayoutParams());
			// With a 200x200 avatar on a 1080-wide screen and srcHeight 1720, x = 540 - 100 = 440
			// and y = 860 - 100 = 760. The avatar's centre then sits on the bottom edge of the
			// blurred view.
			int width = margin.width / 2;
			int height = margin.height / 2;
			int x = srcWidth / 2 - width;
			int y = srcHeight / 2 - height;
			margin.setMargins(x, y, 0, 0);
			// The params are built from the margins and size alone, so any RelativeLayout rules
			// from the layout file are not carried over.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(margin);
			iv_today_reciter.setLayoutParams(params);

			new Thread() {
				public void run() {
					Message message = new Message();
					try {
						String[] str = readInfo(date, position);
						if (str != null) {
							message.what = 1;
							message.obj = str;
						}
					} catch (Exception e) {
						e.printStackTrace();
						message.what = 2;
						message.obj = e;
					}
					// The message is always sent, whether it holds data, an exception or nothing.
					mHandler.sendMessage(message);
				};
			}.start();

		} else if (position == 0) {

			today_title = (TextView) view.findViewById(R.id.today_title);
			today_poet = (TextView) view.findViewById(R.id.today_poet);
			today_reciter = (TextView) view.findViewById(R.id.today_reciter);
			today_vol = (TextView) view.findViewById(R.id.today_vol);
			today_cover = (ImageView) view.findViewById(R.id.today_cover);

			// 分享控件绑定
			iv_today_share = (ImageView) view.findViewById(R.id.iv_today_share);

			seekBar = (SeekBar) view.findViewById(R.id.today_seekbar); // 拖动条
			btn_play = (ImageButton) view.findViewById(R.id.today_play); // 开关按钮
			play_layout = (RelativeLayout) view.findViewById(R.id.play_layout);
			// Taps on play_layout also reach onClick but match none of its branches there.
			play_layout.setOnClickListener(this);
			// 分享控件监听
			btn_play.setOnClickListener(this);
			today_cover.setOnClickListener(this);
			iv_today_share.setOnClickListener(this);

			ShowSeekBar(); // 调用拖动条进度条方法

			IntentFilter filter = new IntentFilter();
			filter.addAction(DURATION);
			filter.addAction(PROGRESS);
			filter.addAction(ERROR);
			filter.addAction(COMPLETION);
			filter.addAction(RESET);
			activity.registerReceiver(myBroadcastReceiver, filter);

			// UNSPECIFIED specs let each view report its natural height before layout has run.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

			seekBar.measure(w, h);
			int seekBar_height = seekBar.getMeasuredHeight();
			play_layout.measure(w, h);
			int play_layout_height = play_layout.getMeasuredHeight();

			// 拖动条压在播放栏上边缘
			int y = play_layout_height - seekBar_height / 2;
			// With play_layout 120 high and the seek bar 40 high, the bottom margin is 120 - 20 =
			// 100. The bar's midline is then 120 above the parent's bottom, the height of
			// play_layout.
			ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(seekBar.getLayoutParams());
			marginLayoutParams.setMargins(0, 0, 0, y);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(marginLayoutParams);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			seekBar.setLayoutParams(params);

			new Thread() {
				public void run() {
					Message message = new Message();
					try {
						String[] str = readInfo(date, position);
						if (str != null) {
							message.what = 0;
							message.obj = str;
						}
						// If this call throws after readInfo succeeded, the catch overwrites what
						// with 2, and page 0 shows the error toast instead of its data.
						ContactService.getDates();
					} catch (Exception e) {
						e.printStackTrace();
						message.what = 2;
						message.obj = e;
					}
					mHandler.sendMessage(message);
				};
			}.start();
		}

		return view;
	}

	@Override
	public int getCount() {
		// A null page list counts as zero pages.
		return views != null ? views.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	/**
	 * Both callers pass the date field, so day and date agree. It returns null when the stream is
	 * null, and getString throws if the JSON lacks a key.
	 */
	private String[] readInfo(String day, int position) throws Exception {
		// 读取json字符串
		String parth = baseUrl + File.separator + day + File.separator + self;
		// Slots: 0 title, 1 poet, 2 reciter, 3 vol, 4 image URL, 5 intro text for page 1 or the
		// position string for page 0. For other positions, slots 4 and 5 stay null.
		String[] str = new String[6];
		InputStream is = Common.ReadService(parth);
		if (is != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder result = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			String jsonData = result.toString();
			// 解析json字符串
			JSONObject object = new JSONObject(jsonData);
			str[0] = object.getString("title");
			str[1] = object.getString("poet");
			str[2] = object.getString("reciter");
			str[3] = object.getString("vol");

			// For page 0, slot 5 is set to the string "0", which the page 0 branch of the handler
			// never reads.
			if (position == 0) {
				str[4] = baseUrl + File.separator + date + File.separator + cover;
				str[5] = "" + position;
				return str;
			} else if (position == 1) {
				str[4] = baseUrl + File.separator + date + File.separator + avatar;
				str[5] = baseUrl + File.separator + date + File.separator + intro;
				// Slot 5 first holds the intro URL and is then replaced by the fetched text, or by
				// null when readIntro gets no stream.
				str[5] = readIntro(str[5]);
			}
			return str;
		}
		return null;
	}

	/**
	 * Appends "\n" after every line, so the text keeps its line breaks and ends with a newline.
	 */
	private String readIntro(String parth) throws Exception {
		InputStream is = Common.ReadService(parth);
		if (is != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder result = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				result.append(line + "\n");
			}
			reader.close();
			return result.toString();
		}
		// This runs on the page's reading thread, so the toast is shown from the main thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), "读取数据失败", Toast.LENGTH_LONG).show();
			}
		});
		return null;
	}

	// 拖动条监听
	private void ShowSeekBar() {
		// Only user drags are forwarded. The receiver's programmatic setProgress calls arrive with
		// fromUser false, so they are not echoed back to the service.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if (fromUser) {
					Intent intent = new Intent();
					intent.setAction(MUSIC_SERVICE);
					intent.setPackage(activity.getPackageName());
					intent.putExtra("op", PROGRESS_CHANGE);
					intent.putExtra("progress", progress);
					intent.putExtra("position", 0);
					activity.startService(intent);
				}
			}
		});
	}

	/**
	 * Reads title, poet and reciter from the TextViews, so it sends whatever they show at that
	 * moment. This intent carries no "op" extra, unlike the other service intents.
	 */
	private void init() {
		// 播放
		String url_mp3 = baseUrl + File.separator + date + File.separator + mp3;
		String url_article = baseUrl + File.separator + date + File.separator + article;
		String url_jxCover = baseUrl + File.separator + date + File.separator + "jxCover.jpg";
		String url_avatar = baseUrl + File.separator + date + File.separator + avatar;
		String url_intro = baseUrl + File.separator + date + File.separator + intro;
		Intent intent = new Intent();
		intent.setAction(MUSIC_SERVICE);
		intent.setPackage(activity.getPackageName());
		intent.putExtra("title", today_title.getText().toString());
		intent.putExtra("poet", today_poet.getText().toString());
		intent.putExtra("reciter", today_reciter.getText().toString());
		intent.putExtra("position", 0);
		intent.putExtra("url_mp3", url_mp3);
		intent.putExtra("article", url_article);
		intent.putExtra("jxCover", url_jxCover);
		intent.putExtra("avatar", url_avatar);
		intent.putExtra("intro", url_intro);
		activity.startService(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_play) {
			// flag holds the current button state: a tap while playing pauses, and a tap while
			// paused plays.
			switch (flag) {
			case STATE_PLAY:
				pause();
				break;
			case STATE_PAUSE:
				play();
				break;
			}
		} else if (v == today_cover) {
			// ShowPoemActivity gets the article URL plus the title and poet currently shown, not
			// the JSON values.
			Intent intent = new Intent(activity, ShowPoemActivity.class);
			String parth = baseUrl + File.separator + date + File.separator + article;
			String title = (String) today_title.getText();
			String poet = (String) today_poet.getText();
			intent.putExtra("title", title);
			intent.putExtra("poet", poet);
			intent.putExtra("article", parth);
			activity.startActivity(intent);
		} else if (v == iv_today_share) {
			// For example, title T and poet P give "[T] | [P] 为你读诗".
			String descript = "[" + today_title.getText().toString() + "]" + " | " + "[" + today_poet.getText().toString()
					+ "] 为你读诗";
			Common.showShare(descript, Common.shareUrl + date, activity.getApplicationContext());
		}

	}

	/**
	 * The first play resets progress, sends the full track through init() and sets the static
	 * flag. Later plays only send the PLAY op.
	 */
	public void play() {
		// 播放状态
		flag = STATE_PLAY;
		btn_play.setImageResource(R.drawable.pause);

		if (!ViewPagerAdapter.isplaying_today) {
			seekBar.setProgress(0);
			init();
			isplaying_today = true;
		} else {
			Intent intent = new Intent();
			intent.setAction(MUSIC_SERVICE);
			intent.setPackage(activity.getPackageName());
			intent.putExtra("op", PLAY);
			intent.putExtra("position", 0);
			activity.startService(intent);
		}
	}

	/**
	 * Leaves isplaying_today set, so the next play() resumes through the PLAY op.
	 */
	public void pause() {
		// 暂停状态
		flag = STATE_PAUSE;
		btn_play.setImageResource(R.drawable.play);
		Intent intent = new Intent();
		intent.setAction(MUSIC_SERVICE);
		intent.setPackage(activity.getPackageName());
		intent.putExtra("op", PAUSE);
		intent.putExtra("position", 0);
		activity.startService(intent);
	}

	/**
	 * Changes only the UI and flag. isplaying_today stays true, so after a completion the next tap
	 * sends PLAY rather than init().
	 */
	public void reset() {
		// 重置状态
		seekBar.setProgress(0);
		flag = STATE_PAUSE;
		btn_play.setImageResource(R.drawable.play);
	}

	/**
	 * Registered in instantiateItem when page 0 is built, and it updates page 0's seek bar and
	 * button.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 marks a missing value. A broadcast without a "position" extra reads as 0 from the
			// Bundle and so counts as page 0.
			if (intent.getAction().equals(DURATION)) {
				int duration = intent.getIntExtra("duration", -1);
				if (duration != -1 && intent.getExtras().getInt("position") == 0) {
					seekBar.setMax(duration);
				}
			} else if (intent.getAction().equals(PROGRESS)) {
				int seekBarProgress = intent.getIntExtra("seekBarProgress", -1);
				if (seekBarProgress != -1 && intent.getExtras().getInt("position") == 0) {
					seekBar.setProgress(seekBarProgress);
				}
			} else if (intent.getAction().equals(ERROR)) {
				// Shown for any position, since the extras are not checked here.
				Toast.makeText(activity.getApplicationContext(), "音频加载出错", Toast.LENGTH_SHORT).show();
			} else if (intent.getAction().equals(COMPLETION)) {
				if (intent.getExtras().getInt("position") == 0) {
					reset();
				}
			} else if (intent.getAction().equals(RESET)) {
				// Unlike COMPLETION, RESET ignores position and always resets.
				reset();
			}
		}
	}

}
