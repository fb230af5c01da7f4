package com.zalroto.power;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.base.LXApplication;
import com.zalroto.config.ApiUrls;
import com.zalroto.mine.CollectStationActivity;
import com.zalroto.power.bean.StationBean;
import com.zalroto.tools.DatabaseHelper;
import com.zalroto.tools.GlideImageLoader;
import com.zalroto.tools.LanguageUtils;
import com.zalroto.tools.ScreenUtils;
import com.zalroto.tools.UserUtils;
import com.zalroto.widget.ChangeFontTextView;
import com.zalroto.widget.RiseNumberTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电站详情
 */
public class PowerStationDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageLoader imageLoader;
	private DisplayImageOptions bgImageOptions;// 电站背景
	private DisplayImageOptions weatherImageOptions;// 天气小图标

	/**
	 * 对控件进行初始化
	 */
	private void initViews() {
		// 更新电站名称
		Intent mIntent = getIntent();
		String station_name = mIntent.getStringExtra("detailName");
		ChangeFontTextView mStationName = (ChangeFontTextView) findViewById(R.id.detail_power_station_title);
		// A missing extra shows an empty title until bindStationData replaces it with the server
		// name.
		station_name = station_name == null ? "" : station_name;
		mStationName.setText(station_name);
		// 事件监听
		findViewById(R.id.btn_back_detail).setOnClickListener(this);
		findViewById(R.id.hd_back_btn).setOnClickListener(this);
		findViewById(R.id.station_detail_btn1).setOnClickListener(this);
		findViewById(R.id.btn_collect_station).setOnClickListener(this);
		findViewById(R.id.show_detail_infor).setOnClickListener(this);
		findViewById(R.id.hide_detail_infor).setOnClickListener(this);

		chartView = (LineChartView) findViewById(R.id.station_detail_chart);

	}

	/**
	 * 设置图片选项
	 */
	private void initImageOptions() {
		imageLoader = ImageLoader.getInstance();
		bgImageOptions = new DisplayImageOptions.Builder()
				.a(true).b(true)
				.a(Bitmap.Config.RGB_565).a(ImageScaleType.EXACTLY_STRETCHED)
				.a();
		weatherImageOptions = new DisplayImageOptions.Builder()
				.a(true).a(true)
				.b(false).a(Bitmap.Config.ALPHA_8)
				.a(ImageScaleType.IN_SAMPLE_INT)
				.a();
	}

	private LineChartView chartView;

	/**
	 * 根据查询出的集合,绘制周七日的曲线图
	 * @param listWeek 包含7条数据的曲线图
	 * @param MaxValue 最大值
	 * @param MinValue 最小值
	 */
	private void drawChart(List<PointValue> listWeek, int MaxValue, int MinValue) {

		List<Line> lines = new ArrayList<Line>();
		Line line = new Line(listWeek).a(
				Color.parseColor("#93d6ff"));
		line.setShape(ValueShape.CIRCLE);
		line.d(false);
		line.f(true);
		line.c(false);
		line.b(true);
		line.a(true);
		line.d(2);
		line.c(2);
		line.b(Color.parseColor("#FFA500"));
		lines.add(line);

		List<AxisValue> aixsValues = buildChartLabels();

		LineChartData data = new LineChartData(lines);
		Axis axisBottom = new Axis();
		axisBottom.a(Color.WHITE);
		axisBottom.b(8);
		axisBottom.setValues(aixsValues);
		axisBottom.c(1);
		axisBottom.b(false);
		data.a(axisBottom);

		Axis axisLeft = new Axis();
		axisLeft.b(true);
		data.b(axisLeft);

		axisLeft.a(true);
		axisLeft.c(7);
		axisLeft.a(Color.WHITE);
		axisLeft.b(8);

		chartView.setLineChartData(data);
		chartView.setInteractive(true);// false则表格数据不能滑动
		chartView.setZoomEnabled(false);// 设置是否可缩放
		chartView.setContainerScrollEnabled(true,
				ContainerScrollType.HORIZONTAL);// 父视图是否可以滑动
		chartView.setVisibility(View.VISIBLE);

		Viewport v = new Viewport(chartView.getMaximumViewport());
		v.d = 0;
		// If the two bounds are equal, 100 is added so this bound differs from MinValue. A flat
		// week at 50 passes 50 for both and ends with 150 here.
		v.b = MinValue == MaxValue ? MaxValue + 100 : MaxValue;
		v.a = 0;
		v.c = 6;
		chartView.setMaximumViewport(v);
		chartView.setCurrentViewport(v);

	}


	private String panoramaUrl;
	private boolean isCollected;

	/** 将json解析出的电站数据显示在界面 **/
	private void bindStationData(JSONObject jo) throws JSONException {
		// 判断接口返回的内容并显示出来(头几个值)
		String stationWeather= "", stationName= "",stationQuality="",ePc= "--",stationIntro= "",
				stationCompany= "";
		// org.json getString throws JSONException when a key is absent. Every key read in this
		// method must be present, or binding stops part way and onSuccess shows the no-result
		// view. This test uses "en", while buildChartLabels uses isChinese, so other languages get
		// the simplified fields with Arabic day labels.
		if (LanguageUtils.getLanguage(this).equals("en")) {
			stationWeather = jo.getString("englishWeather") == null ? "" : jo.getString("englishWeather");
			stationName = jo.getString("englishName") == null ? "" : jo.getString("englishName");
			stationQuality = jo.getString("englishQuality") == null ? "" : jo.getString("englishQuality");
			ePc = jo.getString("englishEpc") == null ? "--" : jo.getString("englishEpc");
			stationIntro = jo.getString("englishIntroduction") == null ? "" : jo.getString("englishIntroduction");
			stationCompany = jo.getString("englishOperator") == null ? "" : jo.getString("englishOperator");
		} else {
			stationWeather = jo.getString("weather") == null ? "" : jo.getString("weather");
			stationName = jo.getString("simplifiedName") == null ? "" : jo.getString("simplifiedName");
			stationQuality = jo.getString("quality") == null ? "" : jo.getString("quality");
			ePc = jo.getString("simplifiedEpc") == null ? "--" : jo.getString("simplifiedEpc");
			stationIntro = jo.getString("simplifiedIntroduction") == null ? "" : jo.getString("simplifiedIntroduction");
			stationCompany = jo.getString("simplifiedOperator") == null ? "" : jo.getString("simplifiedOperator");
		}

		RiseNumberTextView pwo = (RiseNumberTextView) findViewById(R.id.station_detail_power_num);
		String power = jo.getString("productPowerDay") == null ? "" : jo.getString("productPowerDay").toString();

		ChangeFontTextView mention = (ChangeFontTextView) findViewById(R.id.station_detail_power_unit);
		try {
			String mentionResult = jo.getString("mention").toString();
			pwo.setText("0.0");
			mention.setText(mentionResult);
		} catch (JSONException e) {
			mention.setText("(kWh)");
		}
		if (power.equals("")) {
			pwo.setText("0.0");
			mention.setText("(kWh)");
		} else {
			mention.setText("(kWh)");
			// A zero value shows "0.0" without the rising animation. Non-numeric text throws
			// NumberFormatException, which is caught in onSuccess.
			double ynValue = Double.parseDouble(power);
			if (ynValue == 0) {
				pwo.setText("0.0");
			} else {
				pwo.setNumber(ynValue);
				pwo.start();
			}
		}
		//更新标题
		ChangeFontTextView title = (ChangeFontTextView) findViewById(R.id.detail_power_station_title);
		ChangeFontTextView stnAE = (ChangeFontTextView) findViewById(R.id.station_detail_name);
		title.setText(stationName);
		stnAE.setText(stationName);
		//更新天气显示
		TextView weatherDetail = (TextView) findViewById(R.id.station_detail_weather);
		TextView weatherDetail2 = (TextView) findViewById(R.id.station_detail_weather2);
		weatherDetail.setText(stationWeather);
		weatherDetail2.setText(stationWeather);
		// 更新EPC值
		ChangeFontTextView epcNum = (ChangeFontTextView) findViewById(R.id.station_detail_epc);
		epcNum.setText("EPC:" + ePc);
		// 更新天气小图标
		String weatherImg = jo.getString("weatherPicUrl") == null ? "" : jo.getString("weatherPicUrl");
		ImageView weatherImgView = (ImageView) findViewById(R.id.station_detail_weather_img);
		imageLoader.displayImage(weatherImg, weatherImgView, weatherImageOptions);
		ImageView weatherImgView2 = (ImageView) findViewById(R.id.station_detail_weather_img2);
		imageLoader.displayImage(weatherImg, weatherImgView2, weatherImageOptions);
		// 更新电站背景图
		String jpgUrl = jo.getString("backgroundMap") == null ? "" : jo.getString("backgroundMap");
		ImageView jpgImg = (ImageView) findViewById(R.id.station_detail_bg);
		imageLoader.displayImage(jpgUrl, jpgImg, bgImageOptions);
		// 更新电站ID号
		String stationId = jo.getString("stationId") == null ? "" : jo.getString("stationId");
		TextView stationidView = (TextView) findViewById(R.id.station_detail_id);
		stationidView.setText(stationId);

		// 判断接口返回的内容并显示出来(后几个值)
		String temperature = jo.getInt("temperature") == 0 ? "" : String.valueOf(jo.getInt("temperature"));
		// 更新温度数值
		TextView tmpNumView = (TextView) findViewById(R.id.station_detail_tmp);
		tmpNumView.setText(temperature + "℃");
		TextView tmpNumView2 = (TextView) findViewById(R.id.station_detail_tmp2);
		tmpNumView2.setText(temperature + "°");
		// 更新数据更新时间
		String time = jo.getString("endDate") == null ? "" : jo.getString("endDate");
		ChangeFontTextView timeView = (ChangeFontTextView) findViewById(R.id.station_detail_time);
		String asOf =getString(R.string.sd1_asof);
		if (time.equals("")) {
			timeView.setText(asOf + " --");
		} else {
			timeView.setText(asOf + " " + time);
		}
		// 更新天气类型
		TextView weatherTypeView = (TextView) findViewById(R.id.station_detail_weather_type);
		weatherTypeView.setText(stationQuality);
		// 更新湿度
		String humidity = jo.getString("humidity") == null ? "" : jo.getString("humidity");
		ChangeFontTextView humidityView = (ChangeFontTextView) findViewById(R.id.station_detail_wet_infor);
		String humidityStr = getString(R.string.sd1_humidity);
		humidityView.setText(humidityStr + humidity);
		// 更新风速
		String speed = jo.getString("speed") == null ? "" : jo.getString("speed");
		ChangeFontTextView speedView = (ChangeFontTextView) findViewById(R.id.station_detail_windy_infor);
		String speedStr = getString(R.string.sd1_velocity);
		speedView.setText(speedStr + speed);
		// 更新辐射
		String fushe = jo.getString("radiant") == null ? "--" : jo.getString("radiant");
		String fusheStr = getString(R.string.sd1_intensity);
		TextView radiantView = (TextView) findViewById(R.id.station_detail_radiant);
		radiantView.setText(fusheStr + fushe);
		// 更新日出
		TextView sunriseView = (TextView) findViewById(R.id.station_detail_sunrise_infor);
		// 更新日落
		TextView sunsetView = (TextView) findViewById(R.id.station_detail_sunset_infor);
		String sunRise = jo.getString("sunBegin") == null ? "--" : jo.getString("sunBegin");
		String sunSet = jo.getString("sunEnd") == null ? "--" : jo.getString("sunEnd");
		sunriseView.setText(sunRise);
		sunsetView.setText(sunSet);
		// 更新减少的煤电
		String coalValue = jo.getString("reductionCoal") == null ? "" : jo.getString("reductionCoal");
		RiseNumberTextView coalView = (RiseNumberTextView) findViewById(R.id.station_detail_coal_num);
		// An empty value shows "--". Anything else must parse as a double and is animated.
		if (coalValue.equals("")) {
			coalView.setText("--");
		} else {
			coalView.setNumber(Double.parseDouble(coalValue));
			coalView.start();
		}
		// 更新减少的二氧化碳
		String co2Value = jo.getString("reductionCO2") == null ? "" : jo.getString("reductionCO2");
		RiseNumberTextView co2View = (RiseNumberTextView) findViewById(R.id.station_detail_co2_num);
		if (co2Value.equals("")) {
			co2View.setText("--");
		} else {
			co2View.setNumber(Double.parseDouble(co2Value));
			co2View.start();
		}
		// 更新增加的树木
		String treesValue = jo.getString("addPlantTree") == null ? "" : jo.getString("addPlantTree");
		RiseNumberTextView treesView = (RiseNumberTextView) findViewById(R.id.station_detail_add_trees_num);
		if (treesValue.equals("")) {
			treesView.setText("--");
		} else {
			treesView.setNumber(Double.parseDouble(treesValue));
			treesView.start();
		}

		// 更新电站容量、运营公司和电站简介
		String capcity = jo.getString("capacity") == null ? "--" : jo.getString("capacity");
		ChangeFontTextView capcityView = (ChangeFontTextView) findViewById(R.id.station_detail_capacity);
		String capcityStr = getString(R.string.sd2_capacity);
		capcityView.setText(capcityStr + capcity);
		TextView detailView = (TextView) findViewById(R.id.station_detail_intro);
		detailView.setText(stationIntro);
		ChangeFontTextView companyView = (ChangeFontTextView) findViewById(R.id.station_detail_company);
		String operatorStr = getString(R.string.sd2_operator);
		companyView.setText(operatorStr + stationCompany);

		// 1 shows the weekly power section. Any other value shows the introduction directly and
		// hides its expand button, so the chart stays hidden.
		int isReturnPower = jo.getInt("isReturnPower");
		if (isReturnPower == 1) {
			findViewById(R.id.sun_data_layout).setVisibility(View.VISIBLE);
			String sunData = jo.getString("productPowerWeek");
			// An empty string means there is no seven-day data. Anything else must be a JSON array
			// string.
			if (!sunData.equals("")) {// 有七日发电量
				JSONArray sunArray = new JSONArray(sunData);
				// 更新曲线
				findViewById(R.id.station_detail_line_chart).setVisibility(View.VISIBLE);
				findViewById(R.id.station_detail_bottom_layout).setVisibility(View.VISIBLE);
				List<PointValue> listWeek = new ArrayList<PointValue>();

				double sunSum = 0, sunMax = 0, sunMin = 0, sunAver = 0;
				for (int i = 0; i < sunArray.length(); i++) {
					// A value that is not numeric throws NumberFormatException. It escapes this
					// method and reaches the catch in onSuccess, which shows the no-result view.
					float sd = (float) Double.parseDouble(sunArray.getString(i));
					sunSum += sd;
					// The first value seeds both the maximum and the minimum, so later values
					// compare against real data rather than against 0.
					if (i == 0) {
						sunMax = sd;
						sunMin = sd;
					} else {
						if (sd > sunMax) {
							sunMax = sd;
						} else if (sd < sunMin) {
							sunMin = sd;
						}
					}
					// The x position is the day index and the label is taken from arabicNumerals.
					// More than seven values throw ArrayIndexOutOfBoundsException, which also ends
					// in the no-result view.
					listWeek.add(new PointValue(i, sd).setLabel(arabicNumerals[i]));
				}
				// Only the widened maximum and the minimum reach the chart; this average is not
				// passed on.
				sunAver = sunSum / (sunArray.length() + 2);
				// Widens the top bound by the week's spread so the curve sits in the lower part of
				// the chart. For a maximum of 80 and a minimum of 20 this gives 140. The cast
				// below truncates fractions.
				sunMax = sunMax - sunMin + sunMax;//放大Y轴坐标
				drawChart(listWeek, (int) sunMax, (int) sunMin);
			}
		} else {
			findViewById(R.id.station_detail_intro).setVisibility(View.VISIBLE);
			findViewById(R.id.show_detail_infor).setVisibility(View.GONE);

		}
	}

	private float swipeStartX;
	private float swipeStartY;
	private float touchStartY;
	private boolean panelScrolled;

	/**
	 *  显示或隐藏详情面板
	 * @param visible 是否显示详情面板
	 */
	private void toggleDetailPanel(boolean visible) {
		Animation hide, show;
		final ScrollView mScrollView = (ScrollView) findViewById(R.id.station_detail_scroll);
		// The scroll view's visibility is switched before the animations start, so it is already
		// shown or gone while they run. Both animations use 500 ms with deceleration.
		if (visible) {
			hide = AnimationUtils.loadAnimation(this, R.anim.swipe_up_hide);
			show = AnimationUtils.loadAnimation(this, R.anim.swipe_up);
			mScrollView.setVisibility(View.VISIBLE);
		} else {
			hide = AnimationUtils.loadAnimation(this, R.anim.swipe_down_show);
			show = AnimationUtils.loadAnimation(this, R.anim.swipe_down);
			mScrollView.setVisibility(View.GONE);
		}
		show.setInterpolator(new DecelerateInterpolator());
		show.setDuration(500);
		mScrollView.startAnimation(show);

		hide.setInterpolator(new DecelerateInterpolator());
		hide.setDuration(500);
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.station_detail_layout1);
		bottom.startAnimation(hide);

	}

	/**
	 * Both label arrays have seven entries. They cap the chart at seven days, and buildChartLabels
	 * always returns seven axis values.
	 */
	private String[] chineseNumerals = { "一", "二", "三", "四", "五", "六", "七" };
	private String[] arabicNumerals = { "1", "2", "3", "4", "5", "6", "7" };

	/**
	 * 设置表格隔离线下的坐标内容
	 * @return 包含7项表格腿部坐标的List集合
	 */
	private List<AxisValue> buildChartLabels() {
		List<AxisValue> aixsValues = new ArrayList<AxisValue>();
		if (LanguageUtils.isChinese(this)) {
			for (int i = 0; i < chineseNumerals.length; i++) {
				aixsValues.add(new AxisValue(i).setLabel(chineseNumerals[i]));
			}
		} else {
			for (int i = 0; i < arabicNumerals.length; i++) {
				aixsValues.add(new AxisValue(i).setLabel(arabicNumerals[i]));
			}
		}
		return aixsValues;
	}

	/**
	 * 访问网络, 获取json数据
	 */
	private void loadDetail(int isShow, int id,int subscriberId) {
		FinalHttp finalHttp = new FinalHttp();
		// Built by concatenation. All three parameters are ints, so no URL encoding is needed.
		String url = ApiUrls.STATION_DETAIL + "?status=" + isShow + "&id="+id+"&subscriberId="+subscriberId;
		finalHttp.a(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jo = new JSONObject(t);
					int status = jo.getInt("status");
					// A non-zero status skips all binding and only hides the loading view, so the
					// screen keeps its layout defaults.
					if (status == 0) {
						String stationData = jo.getString("stationData");
						JSONObject stationDataJson = new JSONObject(stationData);

						// 全景地址, 有则显示入口按钮
						panoramaUrl = stationDataJson.getString("connect") == null ? "" : stationDataJson.getString("connect");
						if (!"".equals(panoramaUrl)) {
							findViewById(R.id.station_detail_btn1).setVisibility(View.VISIBLE);
						}

						String picUrl = stationDataJson.getString("picUrl") == null ? "" : stationDataJson.getString("picUrl");
						// picUrl must be a JSON array string. The banner is set up before
						// bindStationData, so a bad picUrl skips all station binding.
						JSONArray ja = new JSONArray(picUrl);
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < ja.length(); i++) {
							list.add(ja.get(i).toString());
						}
						setupBanner(list);

						// 将电站数据显示在界面
						bindStationData(stationDataJson);

					}
					// Reached only when nothing above threw. Otherwise the catch shows the
					// no-result view instead.
					hideLoading();
				} catch (Exception e) {
					showNoResult();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showNoResult();
			}
		});
	}

	private void setupBanner(List<String> bannerImgs) {
		// The banner height is 40% of the screen width, for example 432 px on a 1080 px wide
		// screen. The -1 below is MATCH_PARENT for the width.
		int banner_height = (int) (ScreenUtils.getScreenWidth(this) * .4);

		Banner mBanner = (Banner) findViewById(R.id.station_detail_banner);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, banner_height);
		mBanner.setLayoutParams(lp);
		mBanner.setImageLoader(new GlideImageLoader());
		mBanner.a(bannerImgs);
		mBanner.a();
	}

	@Override
	public void showLoading() {
		super.showLoading();
	}

	@Override
	public void showNoResult() {
		super.showNoResult();
	}

	@Override
	public void hideLoading() {
		super.hideLoading();
	}

	@Override
	public void onBackPressed() {
		// 先设置返回结果, 再交给系统处理返回
		finishWithResult();
		super.onBackPressed();
	}

	private void finishWithResult() {
		// Result code 3001 with the station id is set only when the screen was opened with
		// fromType 1 and the station is no longer collected. setResult must come before finish for
		// the result to be delivered.
		if (getIntent().getIntExtra("fromType", 0) == 1) {
			if (!isCollected) {
				Intent dto = new Intent(this, CollectStationActivity.class);
				// The default here is -1, while onCreate and toggleCollect default the id to 0.
				dto.putExtra("id", getIntent().getIntExtra("id", -1));
				setResult(3001, dto);
				finish();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hd_back_btn:
			finishWithResult();
			break;
		case R.id.btn_back_detail:
			finishWithResult();
			break;
		case R.id.btn_collect_station:
			toggleCollect();
			break;
		case R.id.station_detail_btn1:
			if (panoramaUrl != null && !"".equals(panoramaUrl)) {
				Intent mIntent = new Intent(this, StationPanoramaActivity.class);
				mIntent.putExtra("url", panoramaUrl);
				startActivity(mIntent);
			}
			break;
		case R.id.show_detail_infor:
			v.setVisibility(View.GONE);
			findViewById(R.id.station_detail_intro).setVisibility(View.VISIBLE);
			findViewById(R.id.hide_detail_infor).setVisibility(View.VISIBLE);
			break;
		case R.id.hide_detail_infor:
			v.setVisibility(View.GONE);
			findViewById(R.id.station_detail_intro).setVisibility(View.GONE);
			findViewById(R.id.show_detail_infor).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_station_detail);
		/** 初始化控件 **/
		super.initLoadingViews();
		initViews();
		/** 初始化图片加载的参数 **/
		initImageOptions();
		Intent mIntent = getIntent();
		int isShow = mIntent.getIntExtra("isVisiable", 0);
		int id = mIntent.getIntExtra("id", 0);
		DatabaseHelper mDB = DatabaseHelper.getInstance(this);
		// The collected state is read once from the local database. After that, toggleCollect
		// keeps it in step.
		isCollected = mDB.hasStation(id);
		if (isCollected) {
			ImageView img = (ImageView) findViewById(R.id.collect_station_img);
			img.setImageResource(R.mipmap.icon_success_collect);
		}

		int subscriberId = UserUtils.getSubscriberId(this);
		loadDetail(isShow, id,subscriberId);

		// 通过上下滑动显示或隐藏详情面板
		final ScrollView mScrollView = (ScrollView) findViewById(R.id.station_detail_scroll);
		LinearLayout mTitleBar = (LinearLayout) findViewById(R.id.station_detail_title_bar);
		final int availableHeight = ((LXApplication) getApplicationContext()).getHeight() - mTitleBar.getHeight();
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.station_detail_scroll_child);
		linearLayout.setFocusableInTouchMode(true);
		linearLayout.setFocusable(true);
		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean eventHandled = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float deltaY = event.getY() - touchStartY;

					// When the scroll view fits in the available height, a downward drag of more
					// than 20 px closes the panel. Smaller drags are passed on.
					if (availableHeight >= mScrollView.getHeight()) {
						if (deltaY > 20) {
							toggleDetailPanel(false);
						} else {
							// Returning false lets the scroll view handle the move itself.
							eventHandled = false;
						}
					} else {
						// When the content is taller, the first move only sets panelScrolled and
						// every later move closes the panel. panelScrolled is never cleared here.
						if (panelScrolled) {
							toggleDetailPanel(false);
						} else {
							mScrollView.smoothScrollBy(0, 0);
							panelScrolled = true;
						}
					}
					break;
				default:
					break;
				}
				return eventHandled;

			}

		});

		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.station_detail_layout1);
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean eventHandled = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					swipeStartX = event.getX();
					swipeStartY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float diff = event.getY();
					float diffX = event.getX();
					// An upward drag of more than 300 px from the touch-down point opens the
					// detail panel. Shorter drags are passed on.
					if (swipeStartY - diff > 300) {
						toggleDetailPanel(true);
					} else {
						eventHandled = false;
					}
					break;
				default:
					break;
				}
				return eventHandled;
			}
		});
	}

	private void toggleCollect() {
		ImageView img = (ImageView) findViewById(R.id.collect_station_img);
		Intent i = getIntent();
		int id = i.getIntExtra("id", 0);
		DatabaseHelper mDB = DatabaseHelper.getInstance(this);
		String cancel = getString(R.string.collect_cancel);
		String success = getString(R.string.collect_success);
		if (isCollected) {
			// The flag and the icon change only when the database call reports success. A failure
			// leaves both unchanged and shows no message.
			boolean res = mDB.deleteStation(id);
			if (res) {
				isCollected = false;
				// 0 is Toast.LENGTH_SHORT.
				Toast.makeText(this, cancel, 0).show();
				img.setImageResource(R.mipmap.icon_cancel_collect);
			}
		} else {
			// The saved record is built from the launching intent's extras, not from the server
			// response. Names or an image URL missing from the intent are stored as they arrive.
			int isVip = i.getIntExtra("isVip", 0);
			int isVisiable = i.getIntExtra("isVisiable", 0);
			String englishName = i.getStringExtra("englishName");
			String simplifiedName = i.getStringExtra("simplifiedName");
			String imgUrl = i.getStringExtra("imgUrl");
			StationBean tmp = new StationBean();
			tmp.setId(id);
			tmp.setEnglishName(englishName);
			tmp.setSimplifiedName(simplifiedName);
			tmp.setIsVisiable(isVisiable);
			tmp.setImgUrl(imgUrl);
			boolean ip;
			// Only an isVip extra of exactly 1 marks the station as VIP.
			if (isVip == 1) {
				ip = true;
			} else {
				ip = false;
			}
			tmp.setVip(ip);
			boolean res = mDB.addStation(tmp);
			if (res) {
				Toast.makeText(this, success, 0).show();
				isCollected = true;
				img.setImageResource(R.mipmap.icon_success_collect);
			}
		}
	}


}
