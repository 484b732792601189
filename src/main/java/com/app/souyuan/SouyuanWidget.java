/*
 * Drives a search screen with four spinner filters (province, age, height, income), a
 * pull-to-refresh result list and an online-search button. Spinner picks push criteria into the
 * presenter and then reload the first page through the adapter. Pulling down reloads the first
 * page and pulling up loads the next. Results come back through the view callbacks, which end the
 * pull indicator, hide the progress bar where needed and forward to the host view given in
 * setWidgetView. The presenter and host view are used without null checks, so getPresenter and
 * setWidgetView must run before any listener or callback fires.
 */
package com.app.souyuan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.activity.base.BasePresenter;
import com.app.res.R;
import com.app.ui.BaseWidget;
import com.app.ui.UiView;
import com.app.util.LogUtil;
import com.app.widget.DialogManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Acts both as the presenter's view and as the click listener for the condition layout and the
 * search icon.
 */
public class SouyuanWidget extends BaseWidget implements
        View.OnClickListener, SouyuanView {

	private Spinner provinceSpinner = null;
	private Spinner ageSpinner = null;
	private Spinner heightSpinner = null;
	private Spinner incomeSpinner = null;
	private PullToRefreshListView resultList = null;
	private ProgressBar progressBar = null;
	/**
	 * Host view that nearly every callback forwards to; it is null until setWidgetView runs.
	 */
	private SouyuanDataView dataView = null;
	private SouyuanPresenter presenter = null;
	private SouyuanAdapter adapter = null;
	/**
	 * Set to true the first time any spinner leaves position 0, and nothing here sets it back.
	 * After that, choosing position 0 also reloads the list.
	 */
	private boolean filterChosen = false;
	/**
	 * One label slot per filter, indexed province 0, age 1, height 2, income 3; an empty string
	 * marks a cleared slot.
	 */
	private String[] selectedFilters;
	private String placeholderTextA = "\ufffd\ufffd\ufffd\ufffd\ufffd\u866b\ufffd\u53e5\ufffd\ufffd\u6d93\ufffd";
	private String placeholderTextB = "\ufffd\ufffd\ufffd\u6fc2\u51b2\ufffd\ufffd";
	private View totalLayout;
	private int screenWidth;
	private int screenHeight;
	private View topView;
	private View conditionLayout;
	private TextView searchIcon;

	public SouyuanWidget(Context context) {
		super(context);
	}

	public SouyuanWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SouyuanWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.souyuan_widget);
		conditionLayout = findViewById(R.id.layout_condition);
		topView = findViewById(R.id.view_top);

		searchIcon = (TextView) findViewById(R.id.iv_search_online);
		// province, age, height and income
		selectedFilters = new String[4];
		provinceSpinner = (Spinner) findViewById(R.id.spn_souyuan_province);
		String[] provinceOptions = getContext().getResources()
				.getStringArray(R.array.souyuan_search_province);
		SpinnerArrayAdapter provinceAdapter = new SpinnerArrayAdapter(getContext(),
				android.R.layout.simple_spinner_item, provinceOptions);
		provinceSpinner.setAdapter(provinceAdapter);

		ageSpinner = (Spinner) findViewById(R.id.spn_souyuan_age);
		String[] ageOptions = getContext().getResources()
				.getStringArray(R.array.souyuan_search_age);
		SpinnerArrayAdapter ageAdapter = new SpinnerArrayAdapter(getContext(),
				android.R.layout.simple_spinner_item, ageOptions);
		ageSpinner.setAdapter(ageAdapter);

		heightSpinner = (Spinner) findViewById(R.id.spn_souyuan_height);
		String[] heightOptions = getContext().getResources()
				.getStringArray(R.array.souyuan_search_height);
		SpinnerArrayAdapter heightAdapter = new SpinnerArrayAdapter(getContext(),
				android.R.layout.simple_spinner_item, heightOptions);
		heightSpinner.setAdapter(heightAdapter);

		incomeSpinner = (Spinner) findViewById(R.id.spn_souyuan_income);
		String[] incomeOptions = getContext().getResources()
				.getStringArray(R.array.souyuan_search_income);
		SpinnerArrayAdapter incomeAdapter = new SpinnerArrayAdapter(getContext(),
				android.R.layout.simple_spinner_item, incomeOptions);
		incomeSpinner.setAdapter(incomeAdapter);

		progressBar = (ProgressBar) findViewById(R.id.pgb_wait);
		resultList = (PullToRefreshListView) findViewById(R.id.prl_souyuan);
		// BOTH enables pull-down and pull-up gestures, which the refresh listener maps to
		// first-page and next-page loads.
		resultList.setMode(PullToRefreshBase.Mode.BOTH);
		resultList.setShowIndicator(false);

		// The adapter gets the presenter as the field holds it at this point, plus the list's
		// inner ListView; all page loads below go through the adapter.
		adapter = new SouyuanAdapter(getContext(), presenter,
				resultList.getRefreshableView());
		resultList.setAdapter(adapter);
		totalLayout = findViewById(R.id.layout_total);
		resultList.scrollBy(0, 20);
	}

	@Override
	public void setWidgetView(UiView iview) {
		// The cast throws ClassCastException if the host does not implement SouyuanDataView.
		this.dataView = (SouyuanDataView) iview;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always returning false leaves every touch to the child views, so the spinners and the
		// list handle their own gestures.
		return false;
	}

	@Override
	protected void initData() {
		// The first page is requested as soon as data setup runs, before the user picks any
		// filter.
		adapter.loadFirstPage();
	}

	@Override
	protected void bindListeners() {
		searchIcon.setOnClickListener(this);
		conditionLayout.setOnClickListener(this);
		// A Spinner reports its initial selection once laid out. That lands on position 0, which
		// clears the slot without loading; later, position 0 reloads once a filter has been chosen.
		ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (ageSpinner.getSelectedItemPosition() == 0) {
					presenter.setAgeRange("");
					selectedFilters[1] = "";
					if (filterChosen)
						applyFilters();
				} else {
					String rangeString = ageSpinner.getSelectedItem()
							.toString();
					filterChosen = true;
					// The age filter sends the spinner's label text, unlike province, which sends
					// its position.
					presenter.setAgeRange(rangeString);
					if (selectedFilters[1] == null
							|| !selectedFilters[1].equals(rangeString))
						selectedFilters[1] = ageSpinner.getSelectedItem()
								.toString();
					// Any non-zero pick reloads, even when it matches the previous value.
					applyFilters();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		heightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (heightSpinner.getSelectedItemPosition() == 0) {
					presenter.setHeightRange("");
					selectedFilters[2] = "";
					if (filterChosen)
						applyFilters();
				} else {
					String rangeString = heightSpinner.getSelectedItem()
							.toString();
					filterChosen = true;
					// Height, like age, passes the label text itself to the presenter.
					presenter.setHeightRange(rangeString);
					if (selectedFilters[2] == null
							|| !selectedFilters[2].equals(rangeString))
						selectedFilters[2] = heightSpinner.getSelectedItem()
								.toString();
					applyFilters();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		incomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Like the others, it reloads at position 0 only after some filter was chosen.
				// Nothing in this class resets filterChosen to false.
				if (incomeSpinner.getSelectedItemPosition() > 0) {
					// A non-zero income pick counts as choosing a filter, which the block below
					// then applies.
					filterChosen = true;
				} else {
					// At position 0 before any filter was chosen, only the slot is cleared and the
					// presenter is left as it was.
					selectedFilters[3] = "";
				}
				// the income filter is only applied once any filter has been chosen
				if (filterChosen) {
					String incomeString = incomeSpinner.getSelectedItem()
							.toString();
					// Income goes to the presenter as the position number, so picking the third
					// entry sends 2, and position 0 sends 0.
					presenter.setMinIncome(incomeSpinner
							.getSelectedItemPosition());
					if (selectedFilters[3] == null
							|| !selectedFilters[3].equals(incomeString))
						selectedFilters[3] = getString(R.string.souyuan_income)
								+ incomeSpinner.getSelectedItem().toString();
					applyFilters();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (provinceSpinner.getSelectedItemPosition() == 0) {
					presenter.setProvince("");
					selectedFilters[0] = "";
					if (filterChosen)
						applyFilters();
				} else {

					filterChosen = true;
					String provinceString = provinceSpinner.getSelectedItem()
							.toString();
					// Province goes to the presenter as its position in string form: the fourth
					// entry sends "3", while the label text only goes into the slot.
					presenter.setProvince(Integer.toString(provinceSpinner
							.getSelectedItemPosition()));
					if (selectedFilters[0] == null
							|| !selectedFilters[0].equals(provinceString))
						selectedFilters[0] = provinceSpinner.getSelectedItem()
								.toString();
					applyFilters();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		resultList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down always restarts from the first page with the presenter's
						// current criteria.
						adapter.loadFirstPage();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-up asks the adapter for the page after those already loaded.
						adapter.loadNextPage();
					}
				});
	}

	/**
	 * Each filter change comes here: online-only search is switched off before the reload, so
	 * spinner results are plain searches.
	 */
	private void applyFilters() {
		// joins the chosen filters; the text is currently not shown anywhere
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < selectedFilters.length; i++) {
			if (selectedFilters[i] != null && !selectedFilters[i].equals(""))
				buf.append(selectedFilters[i]);
		}
		presenter.setSearchOnline(false);
		refreshState();
		adapter.loadFirstPage();
	}

	@Override
	public BasePresenter getPresenter() {
		// Created lazily once and then reused, so the spinner listeners and the adapter share one
		// presenter.
		if (presenter == null) {
			presenter = new SouyuanPresenter(this);
		}
		return presenter;
	}

	@Override
	public void onLoadingStopped() {
		// Stopped and interrupted loads hide the progress bar and close the pull indicator before
		// forwarding.
		hideProgress();
		resultList.onRefreshComplete();
		dataView.onLoadingStopped();
	}

	@Override
	public void onLoadingInterrupted() {
		hideProgress();
		resultList.onRefreshComplete();
		dataView.onLoadingInterrupted();
	}

	@Override
	public void onRequestStart() {
		dataView.onRequestStart();
	}

	@Override
	public void onDataFail(String reason) {
		resultList.onRefreshComplete();
		// A reason containing "VIP" shows the VIP dialog and turns online search off instead of
		// reaching the host. A null reason throws NullPointerException here.
		if (reason.contains("VIP")) {
			DialogManager.getInstance().showVipDialog(getContext());
			presenter.setSearchOnline(false);
		} else
			dataView.onDataFail(reason);
		if (LogUtil.DEBUG) {
			Log.d("XX","getDataFail:()");
		}
		refreshState();
		hideProgress();
	}

	@Override
	public void getDataSuccess() {
		resultList.onRefreshComplete();
		// The adapter refreshes before the host is told, so the host sees the updated rows.
		adapter.refresh();
		dataView.getDataSuccess();
		if (LogUtil.DEBUG) {
			Log.d("XX","getDataSuccess:changVipState()");
		}
		refreshState();
		hideProgress();
	}

	@Override
	public void showMessage(String msg) {
		dataView.showMessage(msg);
	}

	@Override
	public void showFailReason(String failReason) {
		dataView.showFailReason(failReason);
	}

	@Override
	public void showWarning(String msg) {
		dataView.showWarning(msg);
	}

	@Override
	public void onUid(String uid) {
		dataView.onUid(uid);
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleReasonClick(String failReason, String vagueUid,
			View reasonTextView) {
		// Only the reason reaches the host; the uid and the clicked view are ignored.
		dataView.showFailReason(failReason);
	}

	@Override
	public void onRequestFail(String errorMessage) {
		// Request-level callbacks only close the pull indicator; they leave the progress bar as it
		// is.
		resultList.onRefreshComplete();
		dataView.onRequestFail(errorMessage);
	}

	@Override
	public void netUnable() {
		resultList.onRefreshComplete();
		dataView.netUnable();
	}

	@Override
	public void onRequestFinish() {
		resultList.onRefreshComplete();
		dataView.onRequestFinish();
	}

	public void refreshFromStart() {
		resultList.setRefreshing();
	}

	@Override
	public void showNoData() {
		// An empty result reaches the host as a data failure with the no-data text, without the
		// VIP check in onDataFail.
		dataView.onDataFail(getContext().getString(
				R.string.souyuan_no_data));
	}

	@Override
	public void onConditionClick() {
		dataView.onConditionClick();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_condition) {
			onConditionClick();
		} else if (v.getId() == R.id.iv_search_online) {
			search();
		}
	}

	public void search() {
		// When the presenter allows online search now, it is enabled and the list reloads at once.
		// Otherwise abilities are loaded first, and getAbilitiesSuccess later enables online
		// search and reloads.
		if (presenter.canSearchOnlineNow()) {
			presenter.setSearchOnline(true);
			adapter.loadFirstPage();
		} else {
			presenter.loadAbilities();
		}
	}

	private void refreshState() {
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The size is taken only when focus is gained, so both getters return 0 until the window
		// first has focus.
		if (hasFocus) {
			screenWidth = this.getWidth();
			screenHeight = this.getHeight();
		}
	}

	@Override
	public void onAdapterDataChanged() {
		if (LogUtil.DEBUG) {
			Log.d("XX","onAapterDataChanged:changVipState()");
		}
		refreshState();
	}

	@Override
	public void showVipDialog() {
		DialogManager.getInstance().showVipDialog(getContext());
	}

	@Override
	public void getAbilitiesSuccess() {
		// Ends the two-step path begun in search(): once abilities arrive, online search is
		// switched on and results restart from page one.
		presenter.setSearchOnline(true);
		adapter.loadFirstPage();
	}

}
