/*
 * Shows one country's map built from scaled image pieces, puts station markers on it, and lists
 * the country's regional stations fetched from a server. onCreate picks the China or UK piece
 * tables by the "id" extra and fits them to the height left after the title bar and bottom bar. It
 * adds one PieceOfMapView per piece to the map canvas, then requests station data, whose response
 * fills the list adapter, adds blinking markers and opens the list. Pinch and drag callbacks reach
 * every canvas child only once the request has ended. Picking a region on the map through the
 * handler, or in the list, starts ProvinceActivity.
 */
package com.zalroto.power;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.base.LXApplication;
import com.zalroto.config.ApiUrls;
import com.zalroto.power.adapter.RegionListAdapter;
import com.zalroto.power.bean.ViewState;
import com.zalroto.tools.FadeAnimations;
import com.zalroto.tools.LanguageUtils;
import com.zalroto.tools.ScreenUtils;
import com.zalroto.widget.ChangeFontTextView;
import com.zalroto.widget.MapCanvasLayout;
import com.zalroto.widget.PieceOfMapView;
import com.zalroto.widget.RiseNumberTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryPowerStationActivity extends BaseActivity implements
		View.OnClickListener, ScaleListener {

	/**
	 * Holds every map piece and marker; onScale and onTranslate cast each child to PieceOfMapView,
	 * so only such views may be added here.
	 */
	private MapCanvasLayout mapCanvas;
	/**
	 * These three are set by addMapPieces and reused by addPositionPoints, so markers share the
	 * pieces' coordinate space only if addMapPieces has run first.
	 */
	private boolean isVerticalLayout;
	private float mapOffset;
	private float mapScale;
	private ListView stationList;
	private RegionListAdapter stationAdapter;
	/**
	 * Becomes true when the station request ends in success, a parse error or a network failure;
	 * until then gestures are ignored.
	 */
	private boolean isDataLoaded;

	/**
	 * A message with what > 0 carries a region id to open; what == 0 carries a PieceOfMapView in
	 * obj to add to the canvas, with arg1 == 1 also starting a 200 ms fade loop; negative values
	 * do nothing.
	 */
	private Handler pieceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what > 0) {
				openProvince(msg.what);
			} else if (msg.what == 0) {
				PieceOfMapView pieceView = (PieceOfMapView) msg.obj;
				mapCanvas.addView(pieceView);
				if (msg.arg1 == 1) {
					FadeAnimations.startFadeLoop(pieceView, 200);
				}
			}
		}
	};

	/**
	 * Parallel to chinaProvinceNames and to the coordinate arrays built in onCreate; index 0
	 * belongs to the base map, so openProvince searches from index 1 and id 1 resolves to
	 * "beijing".
	 */
	private int[] chinaProvinceIds = new int[] { 1, 13, 1, 4, 14, 21, 20, 28,
			23, 24, 5, 10, 17, 18, 19, 11, 15, 9, 8, 32, 30, 26, 16, 3, 6, 27,
			22, 7, 2, 31, 29, 25, 12 };
	private String[] chinaProvinceNames = { "map_bottom_china", "anhui",
			"beijing", "chongqing", "fujian", "gansu", "guangdong", "guangxi",
			"guizhou", "hainan", "hebei", "heilongjiang", "henan", "hubei",
			"hunan", "jiangsu", "jiangxi", "jilin", "liaoning", "neimengguo",
			"ningxia", "qinghai", "shandong", "shanghai", "shanxi", "shanxi0",
			"sichuan", "taiwang", "tianjin", "xinjiang", "xizang", "yunnan",
			"zhejiang" };

	/**
	 * Same layout as the China tables: index 0 is the base map, regions start at index 1.
	 */
	private int[] ukRegionIds = { 2, 36, 37, 38, 35 };
	private String[] ukRegionNames = new String[] { "map_bottom_uk",
			"n_ireland", "scotland", "welsh", "england" };

	/**
	 * Adds a non-touchable "point_star" marker per position, scaled and shifted the same way as
	 * the map pieces. The casts need Double values in each map, as loadStationData stores them.
	 */
	private void addPositionPoints(List<Map<String, Object>> pointList) {
		Intent intent = getIntent();
		int countryId = intent.getIntExtra("id", 0);

		double positionX, positionY;

		List<ViewState> viewStateLis = new ArrayList<ViewState>();

		for (int i = 0; i < pointList.size(); i++) {
			Map<String, Object> station = pointList.get(i);
			positionX = (Double) station.get("positionX") / 1.0;
			positionY = (Double) station.get("positionY") / 1.0;

			Matrix pointMatrix = new Matrix();
			pointMatrix.setScale(mapScale, mapScale);

			// The ViewState gets truncated int coordinates, while the translation below uses the
			// full double values.
			ViewState state = new ViewState(i, "point_star", (int) positionX,
					(int) positionY);
			state.setTouchable(false);
			state.setScale(mapScale);

			// Example: with mapScale 0.5, a point at (400, 300) moves to (200, 150), and a
			// vertical layout then adds mapOffset to the 150.
			float transX = (float) (mapScale * positionX);
			float transY = (float) (mapScale * positionY);
			if (isVerticalLayout) {
				transY += mapOffset;
				state.setTranslateX(transX);
				state.setTranslateY(transY);
			} else {
				transX += mapOffset;
				state.setTranslateX(transX);
				state.setTranslateY(transY);
			}

			// The cast gives 0, 1 or 2, so each marker's fade starts after 0, 500 or 1000 ms and
			// the markers do not blink in step.
			int inteval = (int) (Math.random() * 3) * 500;
			pointMatrix.postTranslate(transX, transY);
			state.setMatrix(pointMatrix);
			state.setSelected(true);
			viewStateLis.add(state);

			PieceOfMapView pieceView = new PieceOfMapView(this, state, true,
					pointMatrix, pieceHandler);
			// This is the same view already held in mapCanvas.
			MapCanvasLayout mCanvas = findViewById(R.id.inner_frg_power_station);
			mCanvas.addView(pieceView);
			FadeAnimations.startFadeLoop(pieceView, inteval);
		}
	}

	/**
	 * All arrays are indexed together, so they must have the same length. Entry 0 is the base map:
	 * its name takes no prefix and it is not touchable.
	 */
	private void addMapPieces(String[] imgNames, int[] xCoordinates,
			int[] yCoordinates, String prifix, float[] mapFit, int[] ids) {
		// Registers for scale and translate callbacks before any piece is added.
		mapCanvas.setMapActionCallBack(this);

		// mapFit holds the orientation flag, the offset and the scale
		isVerticalLayout = mapFit[0] == 0;
		// With mapFit[0] == 0 the offset is added to Y, otherwise to X.
		mapOffset = mapFit[1];

		mapScale = mapFit[2];
		List<ViewState> viewStateList = new ArrayList<ViewState>();

		// From index 1 each name gets the prefix, so "anhui" with "map_china_" becomes
		// "map_china_anhui".
		for (int i = 0; i < imgNames.length; i++) {
			String imgName = null;
			if (i == 0) {
				imgName = imgNames[i];
			} else {
				imgName = prifix + imgNames[i];
			}
			ViewState state = new ViewState(ids[i], imgName, xCoordinates[i],
					yCoordinates[i]);
			state.setScale(mapScale);
			if (i == 0) {
				state.setTouchable(false);
			} else {
				state.setTouchable(true);
			}

			// Example: with scale 0.5, offset 40 and a vertical layout, a piece at (681, 438) ends
			// at (340.5, 259).
			float transX = xCoordinates[i];
			float transY = yCoordinates[i];
			transX *= mapScale;
			transY *= mapScale;

			if (isVerticalLayout) {
				transY += mapOffset;
				state.setTranslateX(transX);
				state.setTranslateY(transY);
			} else {
				transX += mapOffset;
				state.setTranslateX(transX);
				state.setTranslateY(transY);
			}

			// Scaling is set first and the translation is post-applied, so the offset itself is
			// not scaled.
			Matrix fromMatrix = new Matrix();
			fromMatrix.setScale(mapScale, mapScale);
			fromMatrix.postTranslate(transX, transY);
			state.setMatrix(fromMatrix);

			viewStateList.add(state);

			// For country id 2 the base image at index 0 gets a ViewState but no view; only the
			// region pieces are drawn.
			int powerId = getIntent().getIntExtra("id", 0);
			if (powerId == 2 && i == 0) {

			} else {
				PieceOfMapView pieceView = new PieceOfMapView(this, state, true,
						fromMatrix, pieceHandler);
				mapCanvas.addView(pieceView);
			}
		}
	}

	/**
	 * Fetches the country's stations by appending the id to the URL, then fills the list and adds
	 * markers from the response. Any exception while parsing shows the no-result view, and both
	 * outcomes set isDataLoaded.
	 */
	private void loadStationData(int countryId) {
		FinalHttp stationHttp = new FinalHttp();
		String regionStationUrl = ApiUrls.countryStationUrl + countryId;
		stationHttp.get(regionStationUrl,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						CountryPowerStationActivity.this.showLoading();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						try {
							JSONObject jsonObject = new JSONObject(t);
							int stationStatus = jsonObject.getInt("status");
							// List data and position data are handled separately, so a nonzero
							// status skips only the list and markers can still be drawn.
							if (stationStatus == 0) {
								String stationData = jsonObject
										.getString("stationData");
								JSONArray jsonArray = new JSONArray(stationData);

								List<Map<String, Object>> stationList = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < jsonArray.length(); i++) {
									Map<String, Object> power = new HashMap<String, Object>();
									JSONObject countryJson = jsonArray
											.getJSONObject(i);

									int provinceId = countryJson
											.getInt("provinceId");
									int countryId = countryJson
											.getInt("countryId");
									double co2 = countryJson
											.getDouble("reductionCO2");
									double tree = countryJson
											.getDouble("addPlantTree");
									double coal = countryJson
											.getDouble("reductionCoal");
									String countryName = countryJson
											.getString("countryName");
									String enCountryName = countryJson
											.getString("countryEnglishName");

									String enProvinceName = countryJson
											.getString("provinceEnglishName");
									String provinceName = countryJson
											.getString("provinceName");

									power.put("provinceId", provinceId);
									power.put("countryId", countryId);
									power.put("reductionCO2", co2);
									power.put("addPlantTree", tree);
									power.put("reductionCoal", coal);
									power.put("countryName", countryName);
									power.put("countryEnglishName",
											enCountryName);
									power.put("provinceEnglishName",
											enProvinceName);
									power.put("provinceName", provinceName);

									stationList.add(power);
								}

								stationAdapter.setItems(stationList);
								stationAdapter.notifyDataSetChanged();

								adjustListLayout();
							}

							// This read is inside the same try, so a missing "positionStatus"
							// shows the no-result view even after the list was filled.
							int positionStatus = jsonObject
									.getInt("positionStatus");
							if (positionStatus == 0) {
								String positionData = jsonObject
										.getString("positionData");
								// An empty positionData string means no markers are added.
								if (!"".equals(positionData)) {
									JSONArray positionArray = new JSONArray(
											positionData);
									List<Map<String, Object>> pointList = new ArrayList<Map<String, Object>>();
									for (int j = 0; j < positionArray.length(); j++) {
										Map<String, Object> position = new HashMap<String, Object>();
										JSONObject positionJson = positionArray
												.getJSONObject(j);

										double positionX = positionJson
												.getDouble("positionX");
										double positionY = positionJson
												.getDouble("positionY");

										position.put("positionX", positionX);
										position.put("positionY", positionY);

										pointList.add(position);
									}

									addPositionPoints(pointList);
								}
							}

							// Opens the list through the same click handler the user triggers;
							// hideLoading is reached only if nothing above threw.
							findViewById(R.id.frg_btn_list).performClick();
							CountryPowerStationActivity.this.hideLoading();
						} catch (Exception e) {
							CountryPowerStationActivity.this.showNoResult();
						} finally {
							// Runs whether parsing succeeded or not, so gestures are unlocked in
							// either case.
							isDataLoaded = true;
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						CountryPowerStationActivity.this.showNoResult();
						isDataLoaded = true;
					}

				});
	}

	/**
	 * Looks the region up in the adapter and shows a toast if it is absent, for example before
	 * data has arrived. Otherwise it searches the id tables from index 1 for the map image name
	 * and falls back to the bare prefix when no id matches. Example: id 13 matches China index 1
	 * and gives "map_china_anhui".
	 */
	private void openProvince(int id) {
		Map<String, Object> station = stationAdapter.findItemById(id);
		if (station == null) {
			Toast toast = Toast.makeText(this,
					getString(R.string.main_station_dlg), Toast.LENGTH_SHORT);
			toast.show();
		} else {
			int countryId = getIntent().getIntExtra("id", 0);
			Intent intent = new Intent(this, ProvinceActivity.class);
			intent.putExtra("provinceId", id);
			intent.putExtra("countryId", countryId);

			boolean isChinese = LanguageUtils.isChinese(this);
			final String provinceName = isChinese ? station.get("provinceName")
					.toString() : station.get("provinceEnglishName").toString();

			if (countryId == 1) {
				String mapName = "map_china_";
				for (int i = 1; i < chinaProvinceIds.length; i++) {
					if (id == chinaProvinceIds[i]) {
						mapName = "map_china_" + chinaProvinceNames[i];
						break;
					}
				}
				intent.putExtra("mapName", mapName);
			} else {
				String mapName = "map_uk_";
				for (int i = 1; i < ukRegionNames.length; i++) {
					if (id == ukRegionIds[i]) {
						mapName = "map_uk_" + ukRegionNames[i];
						break;
					}
				}
				intent.putExtra("mapName", mapName);
			}

			// The co2, tree and coal values passed on are this activity's own incoming totals, not
			// the per-region values held in the station map.
			Intent prevIntent = this.getIntent();
			double co2 = prevIntent.getDoubleExtra("co2", 0);
			double tree = prevIntent.getDoubleExtra("tree", 0);
			double coal = prevIntent.getDoubleExtra("coal", 0);

			intent.putExtra("name", provinceName);
			intent.putExtra("co2", co2);
			intent.putExtra("tree", tree);
			intent.putExtra("coal", coal);

			this.startActivity(intent);
		}
	}

	/**
	 * The adapter starts empty and is filled later by loadStationData. Item clicks pass getItemId
	 * as the region id, so it must match the ids findItemById looks up.
	 */
	private void initViews() {
		findViewById(R.id.btn_back_country).setOnClickListener(this);
		findViewById(R.id.hd_back_btn).setOnClickListener(this);
		findViewById(R.id.frg_btn_list).setOnClickListener(this);
		findViewById(R.id.frg_close_list).setOnClickListener(this);

		Intent intent = getIntent();
		String countryName = intent.getStringExtra("name");
		ChangeFontTextView titleText = findViewById(R.id.country_power_station_title);
		titleText.setText(countryName);

		stationAdapter = new RegionListAdapter(
				new ArrayList<Map<String, Object>>(), this);
		stationAdapter.setListType(1);
		stationList = findViewById(R.id.frg_country_list);
		stationList.setAdapter(stationAdapter);
		stationAdapter.notifyDataSetChanged();
		stationList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						int stationId = (int) stationAdapter.getItemId(position);
						openProvince(stationId);
					}

				});
	}

	private void playListAnimation() {
		Animation ani = AnimationUtils
				.loadAnimation(this, R.anim.list_anim);
		LayoutAnimationController lAnimationController = new LayoutAnimationController(
				ani);
		// Each row starts its animation 0.2 of the animation's duration after the previous row, in
		// list order.
		lAnimationController.setDelay(0.2f);
		lAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
		stationList.setLayoutAnimation(lAnimationController);
	}

	/**
	 * The title bar is measured with an unspecified spec because in onCreate it has not been laid
	 * out yet. Example: a stored height of 1920, a 150 px title and a 180 px bottom bar leave
	 * 1590.
	 */
	private int computeMapHeight() {
		LinearLayout titleLayout = findViewById(R.id.country_power_station_title_bar);
		int spec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		titleLayout.measure(spec, spec);
		int titleHeight = titleLayout.getMeasuredHeight();

		LXApplication app = (LXApplication) this.getApplicationContext();
		int deviceHeight = app.getHeight();
		int bottomBarHeight = ScreenUtils.dp2px(this, 60);
		int mapHeight = deviceHeight - titleHeight - bottomBarHeight;

		return mapHeight;
	}

	/**
	 * Each counter rises to an intent extra, defaulting to 0 when the extra is missing.
	 */
	private void showImpactNumbers() {
		Intent prevIntent = getIntent();
		double co2 = prevIntent.getDoubleExtra("co2", 0.0D);
		double tree = prevIntent.getDoubleExtra("tree", 0.0D);
		double coal = prevIntent.getDoubleExtra("coal", 0.0D);

		RiseNumberTextView co2Text = this
				.findViewById(R.id.frg_co2_num);
		RiseNumberTextView coalText = this
				.findViewById(R.id.frg_coal_num);
		RiseNumberTextView treeText = this
				.findViewById(R.id.frg_trees_num);

		co2Text.setTargetNumber(co2);
		treeText.setTargetNumber(tree);
		coalText.setTargetNumber(coal);

		co2Text.startRise();// 开始动画
		treeText.startRise();// 开始动画
		coalText.startRise();// 开始动画
	}

	/**
	 * Every child is scaled by the same factor, so pieces and markers stay aligned.
	 */
	@Override
	public void onScale(float factor) {
		if (isDataLoaded) {
			for (int i = 0; i < mapCanvas.getChildCount(); i++) {
				PieceOfMapView map = (PieceOfMapView) mapCanvas.getChildAt(i);
				map.scale(factor);
			}
		}
	}

	/**
	 * Every child moves by the same delta for the same reason.
	 */
	@Override
	public void onTranslate(float dx, float dy) {
		if (isDataLoaded) {

			for (int i = 0; i < mapCanvas.getChildCount(); i++) {
				PieceOfMapView map = (PieceOfMapView) mapCanvas.getChildAt(i);
				map.translate(dx, dy);
			}
		}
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

	/**
	 * Sizes the list to its rows, capped in height by the space between the list button and the
	 * bottom layout, less twice the button height and 10 dp, and capped in width at half the
	 * screen. Example: three 100 px rows with 2 px dividers give 304, used when the cap is larger.
	 * With no rows the sum is not positive, so the cap is used.
	 */
	public void adjustListLayout() {
		LinearLayout bottomLayout = findViewById(R.id.frg_bottom_layout);

		int bottomTop = bottomLayout.getTop();
		int maxListHeight = bottomTop
				- findViewById(R.id.frg_btn_list).getTop()
				- findViewById(R.id.frg_btn_list).getHeight() * 2
				- ScreenUtils.dp2px(this, 10);

		int sumHeight = 0;
		int maxWidth = 0;
		for (int i = 0; i < stationAdapter.getCount(); i++) {
			View view = stationAdapter.getView(i, null, stationList);
			// Zero for both specs means UNSPECIFIED, so each row reports its natural size.
			view.measure(0, 0);
			if (maxWidth < view.getMeasuredWidth()) {
				maxWidth = view.getMeasuredWidth();
			}
			sumHeight += view.getMeasuredHeight();
		}

		sumHeight += stationList.getDividerHeight() * (stationList.getCount() - 1);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stationList
				.getLayoutParams();
		if (sumHeight > 0 && maxListHeight > sumHeight) {
			layoutParams.height = sumHeight;
		} else {
			layoutParams.height = maxListHeight;
		}

		LXApplication app = (LXApplication) this.getApplicationContext();
		int deviceWidth = app.getWidth();
		if (maxWidth > deviceWidth / 2) {
			maxWidth = deviceWidth / 2;
		}
		layoutParams.width = maxWidth;
		stationList.setLayoutParams(layoutParams);

		// The close bar gets the list's width so the two line up.
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
				maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout closeLayout = findViewById(R.id.frg_close_list);
		closeLayout.setLayoutParams(closeParams);
	}

	/**
	 * Both back buttons finish the activity. Opening the list hides its button as INVISIBLE,
	 * keeping its space; closing hides the list and the close bar as GONE and shows the button
	 * again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_country:
			this.finish();
			break;
		case R.id.frg_btn_list:
			v.setVisibility(View.INVISIBLE);

			stationList.setVisibility(View.VISIBLE);
			findViewById(R.id.frg_close_list).setVisibility(View.VISIBLE);
			findViewById(R.id.frg_power_list_layout).setVisibility(View.VISIBLE);

			playListAnimation();
			break;
		case R.id.frg_close_list:
			stationList.setVisibility(View.GONE);
			v.setVisibility(View.GONE);

			findViewById(R.id.frg_btn_list).setVisibility(View.VISIBLE);
			break;
		case R.id.hd_back_btn:
			this.finish();
			break;
		}
	}

	/**
	 * Order matters here: mapCanvas must be set before addMapPieces, and initViews must create the
	 * adapter before the station request's callback uses it. For an id other than 1 or 2 no pieces
	 * are added, but data is still requested.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_power_station);

		super.initLoadingViews();
		mapCanvas = this
				.findViewById(R.id.inner_frg_power_station);

		initViews();
		showImpactNumbers();

		Intent intent = getIntent();
		int powerId = intent.getIntExtra("id", 0);
		float[] mapFit;
		int[] ldata;
		int[] tdata;
		int mapHeight = computeMapHeight();
		LXApplication app = (LXApplication) this.getApplicationContext();
		int deviceWidth = app.getWidth();
		if (powerId == 1) {
			mapFit = ScreenUtils.computeMapFit(R.mipmap.map_bottom_china, this,
					mapHeight, deviceWidth);
			ldata = new int[] { 0, 681, 689, 523, 697, 310, 595, 510, 495, 577,
					657, 785, 606, 574, 580, 705, 659, 792, 746, 389, 507, 263,
					679, 780, 604, 527, 393, 765, 709, 0, 81, 396, 732 };
			tdata = new int[] { 0, 438, 305, 486, 560, 266, 611, 596, 543, 706,
					271, 0, 404, 466, 526, 429, 527, 186, 252, 8, 341, 344,
					365, 492, 312, 337, 445, 615, 322, 116, 401, 542, 506 };

			addMapPieces(chinaProvinceNames, ldata, tdata, "map_china_",
					mapFit, chinaProvinceIds);
		} else if (powerId == 2) {
			mapFit = ScreenUtils.computeMapFit(R.mipmap.map_bottom_uk, this,
					mapHeight, deviceWidth);
			ldata = new int[] { 0, 150, 210, 292, 257 };
			tdata = new int[] { 0, 319, 0, 494, 277 };

			addMapPieces(ukRegionNames, ldata, tdata, "map_uk_",
					mapFit, ukRegionIds);
		}

		loadStationData(powerId);

		// This call runs with the empty adapter; loadStationData calls it again once rows exist.
		CountryPowerStationActivity.this.adjustListLayout();
	}
}
