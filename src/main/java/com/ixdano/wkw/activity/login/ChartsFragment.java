/*
 * Shows reading statistics for books and apps as a list of items under a header that holds a
 * two-way switch and a column chart, plus a popup line chart for whichever column the user taps.
 * The data is the CountMarksThirdEO held by the application template. Its datas are per-period
 * groups of entries, one column each. Its objectses are the listed items, tagged with otype 1 for
 * books or 4 for apps. Switch clicks, view creation and resume call generateData, which posts an
 * EventBus MessageEvent; onEventMainThread receives it, filters the items, swaps the list adapter
 * and rebuilds the column chart through generateDefaultData.
 */
package com.ixdano.wkw.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseFragment;
import com.ixdano.wkw.activity.book.BookInfoActivity;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.App;
import com.ixdano.wkw.model.CountMarksEO;
import com.ixdano.wkw.model.CountMarksThirdEO;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.RoundAngleImageView;
import com.ixdano.wkw.utils.mywidget.SwitchButton;
import com.ixdano.wkw.utils.mywidget.SwitchButtonClickListener;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Every data read goes through getApplicationData.applicationTemplate.getCountMarksThirdEO()
 * rather than the cached countMarksThirdEO field, so each builder sees whatever object the
 * template holds at the moment it runs.
 */
public class ChartsFragment extends BaseFragment implements ApplicationDataController {


    /**
     * Chart option flags. Only hasAxes and hasAxesNames are read by generateDefaultData, and
     * toggleLabels reads hasLabels to force hasLabelForSelected off.
     */
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLabels = true;
    private boolean hasLabelForSelected = false;
    /**
     * Static, like switchButton and headView, so each onCreateView of any instance replaces the
     * shared reference that every chart builder draws into.
     */
    private static ColumnChartView chartBottom;// bottom column chart
    private ColumnChartView chart;// top column chart
    private LineChartView chartTop;// top line chart
    /**
     * Column data built by generateDefaultData for chartBottom; columnData holds the set built by
     * generateColumnData.
     */
    private ColumnChartData data;
    private ColumnChartData columnData;
    /**
     * Line data for the popup chart, rebuilt on each column tap by generateLineData or
     * generateInitialLineData.
     */
    private LineChartData lineData;
    /**
     * dataType codes read by generateData. YEAR_DATA and MONTH_DATA post the year or month refresh
     * event, BOOK_DATA and APP_DATA post the chart response event with 2 or 3, and DEFAULT_DATA
     * falls into the book case.
     */
    private static final int BOOK_DATA = 3;
    private static final int APP_DATA = 4;
    private static final int DEFAULT_DATA = 0;
    /**
     * Fetched in onResume only to decide whether any statistics exist before requesting data.
     */
    private CountMarksThirdEO countMarksThirdEO;
    private static final int YEAR_DATA = 1;
    private static final int MONTH_DATA = 2;
    /**
     * Screen size in pixels, refreshed in onCreateView and showAllSubject; the header and the
     * popup both take the full width and half of this height.
     */
    private int height;
    private int width;
    /**
     * Last chosen period ("year" or "month") and source ("book" or "app"), written by the menu and
     * switch handlers and in onCreateView.
     */
    private String nowTime;
    private String nowData;
    private static SwitchButton switchButton;
    /**
     * Created on the first column tap and reused afterwards, so chartTop stays bound to the line
     * chart inside this one popup.
     */
    private PopupWindow mPopupwindow;
    private ListView columnListView;
    private static View headView;
    private LinearLayout linearLayout;
    /**
     * Set by switch clicks and onResume; until then it stays DEFAULT_DATA, which generateData
     * treats as book data.
     */
    private int dataType = DEFAULT_DATA;
    private List<CountMarksEO> list;
    /**
     * Source currently charted, 1 for books or 4 for apps, set by onEventMainThread. It starts at
     * 0, which makes generateDefaultData and generateLineData produce no columns or points and
     * leaves onResume's dataType unchanged.
     */
    private int otype;
    /**
     * Items of the current source after filtering by otype; replaced on each handled event and
     * checked by onResume to decide on the empty view.
     */
    private List<CountMarksThirdEO.Objects> objectses = new ArrayList<>();
    /**
     * Remembered period, so switching between books and apps (event data 2 or 3) keeps the year or
     * month labels chosen last.
     */
    private String isyear = "year";
    /**
     * True when the last handled event found no items; the switch handlers read it right after
     * posting to decide whether to show the notice dialog.
     */
    private boolean isEmpty = false;


    /**
     * Takes no arguments; all of the fragment's state comes from the application template and from
     * events.
     */
    public static ChartsFragment newInstance() {
        ChartsFragment chartsFragment = new ChartsFragment();
        return chartsFragment;
    }

    /**
     * Builds the list with the chart header and wires the switch. Registering with EventBus here
     * has to come before toggleLabels, because its generateData posts the first event and that
     * event would otherwise reach no handler in this fragment.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.fragment_charts_column_list, container, false);
        // Empty-state view, hidden until an event or onResume finds no items.
        linearLayout = (LinearLayout) rootView.findViewById(R.id.column_emptyView);
        linearLayout.setVisibility(View.INVISIBLE);
        columnListView = (ListView) rootView.findViewById(R.id.column_listview);
        //getdefaultDisplay
        DisplayMetrics dm = new DisplayMetrics();
        // Screen metrics size the header below: full width and half the height, e.g. a 1080x1920
        // screen gives a 1080x960 header.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
        // Starts with an empty adapter so the header can show before any event supplies items.
        List<CountMarksThirdEO.Objects> list = new ArrayList<>();
        ChartsFragmentListAdapter adpater = new ChartsFragmentListAdapter(getActivity(), list);
        // ListView expects AbsListView.LayoutParams on its header, which is why the size is set
        // with that class rather than the generic ViewGroup params.
        headView = this.getLayoutInflater(savedInstanceState).inflate(R.layout.headview_chart, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height / 2);
        headView.setLayoutParams(params);
        switchButton = (SwitchButton) headView.findViewById(R.id.SwitchButton);
        chartBottom = (ColumnChartView) headView.findViewById(R.id.ColumnChartView);
        chartBottom.setOnValueTouchListener(new ValueTouchListener());
        // The left side selects apps and the right side selects books. The click runs on the main
        // thread, so greenrobot EventBus delivers onEventMainThread inside post and isEmpty
        // already reflects this selection when checked. When it is empty, the dialog's confirm
        // button calls reSetStatus on the switch and dismisses the dialog.
        switchButton.onClickListener(new SwitchButtonClickListener() {
            @Override
            public void onLeftClickListener() {
                dataType = APP_DATA;
                generateData();
                nowData = "app";
                if (isEmpty) {
                    DialogUtil.showMessage(getMyActivity(), "提示", "暂无APP统计信息！", "确认", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switchButton.reSetStatus();
                            DialogUtil.getmDialog().dismiss();
                        }
                    }, null);
                }

            }

            @Override
            public void onRightClickListener() {
                dataType = BOOK_DATA;
                generateData();
                nowData = "book";
                if (isEmpty) {
                    DialogUtil.showMessage(getMyActivity(), "提示", "暂无图书统计信息！", "确认", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            switchButton.reSetStatus();
                            DialogUtil.getmDialog().dismiss();
                        }
                    }, null);
                }

            }
        });
        // The header is added before the first adapter is set. onEventMainThread later removes it
        // and re-adds it only when there are items, so the chart disappears together with the list
        // when the data is empty.
        columnListView.addHeaderView(headView);
        columnListView.setAdapter(adpater);
        adpater.notifyDataSetChanged();
        // Turns value selection off and posts the first request. With dataType still DEFAULT_DATA,
        // this asks for book data; the two assignments after it record the initial source and
        // period.
        toggleLabels();
        nowData = "book";
        nowTime = "year";

        return rootView;
    }

    /**
     * Returns a new list holding only the book items (otype 1) in their original order; getData
     * does the same for any otype.
     */
    public List<CountMarksThirdEO.Objects> getDatas(List<CountMarksThirdEO.Objects> objectses) {
        List<CountMarksThirdEO.Objects> object = new ArrayList<>();
        for (int i = 0; i < objectses.size(); i++) {
            if (objectses.get(i).otype == 1) {
                object.add(objectses.get(i));
            }
        }
        return object;

    }

    /**
     * Re-requests data on every resume, mapping the otype left by the last handled event back to a
     * dataType so the same source is shown again. If the template holds no statistics, or the
     * synchronous event handling leaves objectses empty, the chart header is removed and the empty
     * view shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        countMarksThirdEO = getApplicationData.applicationTemplate.getCountMarksThirdEO();
        if (countMarksThirdEO != null) {
            if (otype == 1) {
                dataType = BOOK_DATA;

            } else if (otype == 4) {
                dataType = APP_DATA;
            }

            generateData();
            if (objectses.size() == 0) {
                linearLayout.setVisibility(View.VISIBLE);
                columnListView.removeHeaderView(headView);
            }
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            columnListView.removeHeaderView(headView);
        }


    }

    /**
     * Opens the popup line chart for one column. color is the tapped column's colour, range 1
     * plots real points while 0 shows the empty chart, and position is the column index into
     * datas. The PopupWindow is focusable, full width and half the screen height, and is shown
     * with top-right gravity and offsets taken from the list's on-screen position.
     */
    public void showAllSubject(int color, float range, int position) {
        if (mPopupwindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_column_chart, null);
            chartTop = (LineChartView) view.findViewById(R.id.chart_top);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
            width = dm.widthPixels;
            mPopupwindow = new PopupWindow(view, width, height / 2, true);
            mPopupwindow.setAnimationStyle(R.style.PopupAnimation);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
            mPopupwindow.setBackgroundDrawable(dw);
            mPopupwindow.setClippingEnabled(true);
        }
        int[] location = new int[2];
        columnListView.getLocationOnScreen(location);
        // Gravity.TOP and Gravity.RIGHT share no bits, so adding them gives the same value as
        // OR-ing them.
        mPopupwindow.showAtLocation(columnListView, Gravity.TOP + Gravity.RIGHT, location[0], location[1]);
        generateLineData(color, range, position);


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_column_chart, menu);

    }

    /**
     * action_book asks for a year refresh and action_app for a month refresh through
     * generateYearData and generateMonthData, then consumes the click; any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_book) {
            generateYearData();
            nowTime = "year";
            return true;
        } else if (id == R.id.action_app) {
            generateMonthData();
            nowTime = "month";
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 年度统计
     */
    private void generateYearData() {
        // Carries the period name as the event's data.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESH_CHART, "year"));

    }

    /**
     * 本月统计
     */
    private void generateMonthData() {
        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESH_CHART, "month"));
    }

    /**
     * 图书统计
     */
    private void generateBookData() {
        // Data 2 makes onEventMainThread show book items with the remembered period;
        // generateAppData's 3 does the same for apps.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_RESPONESE_CHART, 2));

    }

    /**
     * app统计
     */
    private void generateAppData() {
        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_RESPONESE_CHART, 3));

    }

    /**
     * 默认数据
     */
    private void generateDefaultData(String time) {
        // Builds one column per period in datas. Each column's single value counts the period's
        // entries whose btype equals otype: a month whose entries have btype 1, 4, 1 gives 2 when
        // otype is 1 and 1 when otype is 4. A period with null datas gets 0.
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        List<AxisValue> axises = new ArrayList<>();
        int numSubcolumns = 1;
        int numColumns = 0;
        int i;
        // The book and app branches differ only in the btype they count; an otype other than 1 or
        // 4 leaves both columns and axis labels empty.
        if (otype == 1) {
            // count ends equal to datas.size().
            int count = 0;
            for (i = 0; i < getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.size(); i++) {
                count++;
            }
            numColumns = count;

            for (i = 0; i < getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.size(); ++i) {
                values = new ArrayList<>();
                for (int j = 0; j < numSubcolumns; ++j) {
                    if (getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(i).datas != null) {
                        int num = 0;
                        for (int z = 0; z < getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(i).datas.size(); z++) {
                            if (getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(i).datas.get(z).btype == 1) {
                                num++;
                            }
                        }
                        // Colours cycle through ChartUtils.COLORS by column index, and
                        // onValueSelected passes the tapped value's colour on to the popup line.
                        values.add(new SubcolumnValue(num, ChartUtils.COLORS[i % ChartUtils.COLORS.length]));
                    } else {
                        values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
                    }
                }
                // Axis labels are 1-based: index 0 becomes 1月 for year and 第1周 for month, and any
                // other time string leaves the column without an axis label.
                if ("year".equals(time)) {
                    axises.add(new AxisValue(i).setLabel((i + 1) + "月"));
                } else if ("month".equals(time)) {
                    axises.add(new AxisValue(i).setLabel("第" + (i + 1) + "周"));
                }
                Column column = new Column(values);
                column.setHasLabels(true);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);

            }
        } else if (otype == 4) {
            int count = 0;
            for (i = 0; i < getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.size(); i++) {
                count++;
            }
            numColumns = count;

            for (i = 0; i < getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.size(); ++i) {
                values = new ArrayList<>();
                for (int j = 0; j < numSubcolumns; ++j) {
                    if (getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(i).datas != null) {
                        int num = 0;
                        for (int z = 0; z < getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(i).datas.size(); z++) {
                            if (getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(i).datas.get(z).btype == 4) {
                                num++;
                            }
                        }
                        values.add(new SubcolumnValue(num, ChartUtils.COLORS[i % ChartUtils.COLORS.length]));
                    } else {
                        values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
                    }
                }
                if ("year".equals(time)) {
                    axises.add(new AxisValue(i).setLabel((i + 1) + "月"));
                } else if ("month".equals(time)) {
                    axises.add(new AxisValue(i).setLabel("第" + (i + 1) + "周"));
                }
                Column column = new Column(values);
                column.setHasLabels(true);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);

            }
        }


        data = new ColumnChartData(columns);

        // hasAxes is initialised true and never reassigned in this class, so the named axes are
        // attached on every call.
        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            axisX.setValues(axises);
            if (hasAxesNames) {
                if ("year".equals(time)) {
                    axisX.setName("当年第几月");
                    axisY.setName("阅读数量");
                } else if ("month".equals(time)) {
                    axisX.setName("本月第几周");
                    axisY.setName("阅读数量");
                }

            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }
        chartBottom.setColumnChartData(data);
        chartBottom.setInteractive(true);
        chartBottom.setZoomType(ZoomType.HORIZONTAL);
        chartBottom.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        // numColumns / 6 is integer division, so 12 monthly columns give a zoom level of 2 while 4
        // or 5 weekly columns give 0.
        chartBottom.setZoomLevel(0, 0, numColumns / 6);
        chartBottom.setZoomEnabled(true);
        chartBottom.setVisibility(View.VISIBLE);
        chartBottom.setMaxZoom((float) 1);
        chartBottom.invalidate();
    }

    /**
     * 统计入口数据
     */
    private void generateData() {
        // Every branch ends in an EventBus post. The chart and list change only when a subscriber
        // handles it; for BOOK_DATA, APP_DATA and the default case, that subscriber is
        // onEventMainThread in this fragment.
        switch (dataType) {
            case YEAR_DATA:
                generateYearData();
                break;
            case MONTH_DATA:
                generateMonthData();
                break;
            case BOOK_DATA:
                generateBookData();
                break;
            case APP_DATA:
                generateAppData();
                break;
            default:
                generateBookData();
                break;
        }
    }

    /**
     * With hasLabels true, value selection on chartBottom is switched off before the current
     * dataType is requested.
     */
    private void toggleLabels() {
        if (hasLabels) {

            hasLabelForSelected = false;

            chartBottom.setValueSelectionEnabled(hasLabelForSelected);
        }
        generateData();
    }

    /**
     * Empty state of the popup chart. numValues is 0, so the loop adds no lines or axis labels,
     * leaving only the named axes and a fixed viewport from x 0 to 6 and y 0 to 110. Viewport
     * calculation is turned off so that this viewport stays in place.
     */
    private void generateInitialLineData() {
        int numValues = 0;
        List<Line> lines = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        List<PointValue> values = new ArrayList<>();
        for (int i = 0; i < numValues; ++i) {
            values.add(new PointValue(i, (float) 0));
            axisValues.add(new AxisValue(i).setLabel("第" + (i + 1) + "本"));
            Line line = new Line(values);
            line.setColor(ChartUtils.COLOR_GREEN).setCubic(true);
            line.setHasLabels(true);
            line.setHasLabelsOnlyForSelected(false);
            lines.add(line);

        }
        lineData = new LineChartData(lines);
        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        axisY.setName("阅读时间/分");
        axisX.setName("本周阅读图书第几本");
        axisX.setValues(axisValues);
        // The bottom axis set here is replaced two lines later by axisX, which carries both the
        // name and the values.
        lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        lineData.setAxisYLeft(axisY);
        lineData.setAxisXBottom(axisX);
        chartTop.setLineChartData(lineData);
        chartTop.setViewportCalculationEnabled(false);

        Viewport v = new Viewport(0, 110, 6, 0);
        chartTop.setMaximumViewport(v);
        chartTop.setCurrentViewport(v);
    }

    /**
     * Column builder that counts every entry in a period regardless of btype, labels columns
     * 本月第N周, and enables selection while disabling zoom. The second setAxisYLeft replaces the
     * first, so the Y axis keeps the name but not the two-character label limit.
     */
    private void generateColumnData() {
        int numSubcolumns = 1;
        int numColumns = getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.size();
        List<AxisValue> axisValues = new ArrayList<>();
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        for (int i = 0; i < numColumns; ++i) { //柱子列的个数

            values = new ArrayList<>();
            for (int j = 0; j < numSubcolumns; ++j) { //子柱子列的个数
                if (getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(i).datas != null) {
                    values.add(new SubcolumnValue(getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(i).datas.size(), ChartUtils.pickColor()));
                } else {
                    values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
                }
            }
            axisValues.add(new AxisValue(i).setLabel("本月第" + (i + 1) + "周"));
            columns.add(new Column(values).setHasLabelsOnlyForSelected(true));
        }
        columnData = new ColumnChartData(columns);
        columnData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        columnData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(2));

        Axis axisY = new Axis().setHasLines(true);
        axisY.setName("阅读数量/本");
        columnData.setAxisYLeft(axisY);
        chartBottom.setColumnChartData(columnData);
        chartBottom.setValueSelectionEnabled(true);
        chartBottom.setInteractive(true);
        chartBottom.setZoomType(ZoomType.HORIZONTAL);
        chartBottom.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chartBottom.setZoomLevel(0, 0, numColumns / 6);
        chartBottom.setZoomEnabled(false);
        chartBottom.setVisibility(View.VISIBLE);

    }

    /**
     * Plots one point per entry in period position whose btype matches otype; y is spent divided
     * by 60 in integer arithmetic and x is the running match count. For example, matching spent
     * values 150, 600 and 59 give points (0,2), (1,10) and (2,0) with max 10, so the viewport
     * spans x 0 to 3 and y 0 to 20.
     */
    private void generateLineData(int color, float range, int position) {
        // Cancel last animation if not finished.
        chartTop.cancelDataAnimation();
        List<Line> lines = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        List<PointValue> values = new ArrayList<>();
        float max = 0;
        int numValues = 0;
        // number of matching entries, used as the x position of each point
        int count = 0;
        Line line;
        // range is tested first, so range 0 shows the empty chart without reading the period list;
        // a period with null datas also gets the empty chart.
        if (range == 0 || getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(position).datas == null) {
            generateInitialLineData();
        } else if (range == 1) {
            float time = 0;
            if (otype == 1) {
                numValues = getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(position).datas.size();
                for (int i = 0; i < numValues; i++) {
                    if (getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(position).datas.get(i).btype == 1) {
                        time = getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(position).datas.get(i).spent.intValue() / 60;
                        if (max < time) {
                            max = time;
                        }
                        values.add(new PointValue(count, getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(position).datas.get(i).spent.intValue() / 60));
                        axisValues.add(new AxisValue(count).setLabel("第" + (count + 1) + "本"));
                        count++;
                    }
                }
            } else if (otype == 4) {
                numValues = getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(position).datas.size();
                for (int i = 0; i < numValues; i++) {
                    if (getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(position).datas.get(i).btype == 4) {
                        time = getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(position).datas.get(i).spent.intValue() / 60;
                        if (max < time) {
                            max = time;
                        }
                        values.add(new PointValue(count, getApplicationData.applicationTemplate.getCountMarksThirdEO().datas.get(position).datas.get(i).spent.intValue() / 60));
                        axisValues.add(new AxisValue(count).setLabel("第" + (count + 1) + "本"));
                        count++;
                    }
                }
            }
            line = new Line(values);
            line.setColor(color).setCubic(true);
            lines.add(line);


            lineData = new LineChartData(lines);
            Axis axisY = new Axis().setHasLines(true);
            axisY.setName("阅读时间/分");
            lineData.setAxisYLeft(axisY);
            lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
            chartTop.setLineChartData(lineData);
            chartTop.setViewportCalculationEnabled(false);
            // Viewport calculation is off, so these explicit bounds are what the chart shows.
            // Every bound of the copy taken from getMaximumViewport is overwritten.
            Viewport v = new Viewport(chartTop.getMaximumViewport());
            v.bottom = 0;
            v.top = 10 + max;
            v.left = 0;
            v.right = count;
            chartTop.setMaximumViewport(v);
            chartTop.setCurrentViewport(v);
            chartTop.startDataAnimation(300);
        }

    }

    /**
     * Pairs with the register in onCreateView. greenrobot EventBus rejects registering the same
     * subscriber twice, so a recreated view can register again only after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passes range 1, so a tapped column opens the popup with that period's points. The column
     * index works as the period index because generateDefaultData builds one column per entry of
     * datas, in order.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            showAllSubject(value.getColor(), 1, columnIndex);
        }

        @Override
        public void onValueDeselected() {
        }

    }

    /**
     * Filters items by otype into a new list, keeping their order; an empty input gives an empty
     * list.
     */
    private List<CountMarksThirdEO.Objects> getData(List<CountMarksThirdEO.Objects> objectses, int otype) {
        List<CountMarksThirdEO.Objects> object = new ArrayList<>();
        for (int i = 0; i < objectses.size(); i++) {
            if (objectses.get(i).otype == otype) {
                object.add(objectses.get(i));
            }
        }
        return object;
    }

    /**
     * Named for greenrobot EventBus's main-thread delivery, so it runs on the UI thread and runs
     * inline when the post itself comes from that thread.
     */
    public void onEventMainThread(MessageEvent event) {
        // Only 1015 events are handled here; the 1014 events from generateYearData and
        // generateMonthData do not pass through this method. Data 0, 1 and 2 select book objects
        // (otype 1), and 3 selects app objects (otype 4). Events are ignored while
        // getCountMarksThirdEO() is null.
        if (event.messageid == MessageEvent.MESSAGE_RESPONESE_CHART && getApplicationData.applicationTemplate.getCountMarksThirdEO() != null) {
            if (event.data.equals(2)) {
                objectses = getData(getApplicationData.applicationTemplate.getCountMarksThirdEO().objectses, 1);
            } else if (event.data.equals(3)) {
                objectses = getData(getApplicationData.applicationTemplate.getCountMarksThirdEO().objectses, 4);
            } else if (event.data.equals(0)) {
                objectses = getData(getApplicationData.applicationTemplate.getCountMarksThirdEO().objectses, 1);
            } else if (event.data.equals(1)) {
                objectses = getData(getApplicationData.applicationTemplate.getCountMarksThirdEO().objectses, 1);
            }
            // This adapter is built before the size check but used only when there are items. An
            // empty result installs a separate empty adapter and sets isEmpty for the switch
            // handlers.
            ChartsFragmentListAdapter adapter = new ChartsFragmentListAdapter(getActivity(), objectses);
            // The header is detached before the adapter swap and reattached only in the non-empty
            // branch, so it is never added twice and stays hidden while the list is empty.
            columnListView.removeHeaderView(headView);
            if (objectses.size() == 0) {
                isEmpty = true;
                linearLayout.setVisibility(View.VISIBLE);
                List<CountMarksThirdEO.Objects> list = new ArrayList<>();
                ChartsFragmentListAdapter adapter1 = new ChartsFragmentListAdapter(getMyActivity(), list);
                columnListView.setAdapter(adapter1);
            } else {
                isEmpty = false;
                linearLayout.setVisibility(View.GONE);
                columnListView.setAdapter(adapter);
                // adapter.otype selects the row layout (2 for book rows, 3 for app rows) and otype
                // selects the btype counted by generateDefaultData. Data 0 and 1 also store their
                // period in isyear, while 2 and 3 reuse the stored one.
                if (event.data.equals(0)) {
                    adapter.otype = 2;
                    otype = 1;
                    generateDefaultData("year");
                    isyear = "year";
                    adapter.notifyDataSetChanged();
                } else if (event.data.equals(1)) {
                    adapter.otype = 2;
                    otype = 1;
                    generateDefaultData("month");
                    isyear = "month";
                    adapter.notifyDataSetChanged();
                } else if (event.data.equals(2)) {
                    adapter.otype = 2;
                    otype = 1;
                    generateDefaultData(isyear);
                    adapter.notifyDataSetChanged();
                } else if (event.data.equals(3)) {
                    adapter.otype = 3;
                    otype = 4;
                    generateDefaultData(isyear);
                    adapter.notifyDataSetChanged();
                }
                columnListView.addHeaderView(headView);
            }
        }
    }

    /**
     * Each recycled row owns one of these; getView calls setPosition on every bind, so a tap opens
     * the row's current item, with bid carrying that item's oid.
     */
    class OnClick implements View.OnClickListener {
        int position;
        long bid;
        List<CountMarksThirdEO.Objects> list;

        public void setPosition(int position, long bid, List<CountMarksThirdEO.Objects> list) {
            this.position = position;
            this.bid = bid;
            this.list = list;

        }

        @Override
        public void onClick(View view) {
            // Books open by id with detail "1" and an empty isbn. Apps are passed as a Parcelable
            // App copied field by field from the item, including both icon fields. Both cases add
            // otype, while any other otype starts the activity with no extras.
            Intent intent = new Intent(getActivity(), BookInfoActivity.class);
            if (list.get(position).otype == 1) {
                intent.putExtra("detail", "1");
                intent.putExtra("isbn", "");
                intent.putExtra("bookid", bid);
                intent.putExtra("otype", list.get(position).otype);
            } else if (list.get(position).otype == 4) {
                Bundle bundle = new Bundle();
                App app = new App();
                app.otype = list.get(position).otype;
                app.oid = list.get(position).oid;
                app.oid_str = list.get(position).oid_str;
                app.oname = list.get(position).oname;
                app.small_icon = list.get(position).app.small_icon;
                app.large_icon = list.get(position).app.large_icon;
                bundle.putParcelable("app", app);
                intent.putExtras(bundle);
                intent.putExtra("otype", list.get(position).otype);
            }

            getActivity().startActivity(intent);
        }
    }

    /**
     * Its otype field is set by onEventMainThread before notifyDataSetChanged and selects book
     * rows (2) or app rows (3). It is 0 until then, which falls to the default case and fills no
     * row.
     */
    private class ChartsFragmentListAdapter extends BaseAdapter {
        private Context context;
        private List<CountMarksThirdEO.Objects> list;
        private int otype;

        public ChartsFragmentListAdapter(Context context, List<CountMarksThirdEO.Objects> list) {
            this.context = context;
            this.list = list;
        }


        /**
         * A null or empty list counts as 0 rows.
         */
        @Override
        public int getCount() {
            int size = 0;
            if (list != null && list.size() > 0) {
                size = list.size();
            }
            return size;
        }

        /**
         * Returns the position itself, not the list item; getView reads row data straight from
         * list.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Inflates a row and caches a ViewHolder only when no recycled view is given; recycled
         * rows reuse the tag. The cover image and the round app icon share the holder's OnClick,
         * and only the one matching the mode is made visible.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            String strTime = null;
            if (convertView == null) {
                LayoutInflater inflater;
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.fragment_column_list_item, null);
                holder.listener = new OnClick();
                holder.title = (TextView) convertView.findViewById(R.id.tv_search_item_title);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_search_icon);
                holder.image.setOnClickListener(holder.listener);
                holder.time = (TextView) convertView.findViewById(R.id.tv_search_item_author);
                holder.indiactorView = (LinearLayout) convertView.findViewById(R.id.chartView);
                holder.indexView = (TextView) convertView.findViewById(R.id.indexView);
                holder.rivApp = (RoundAngleImageView) convertView.findViewById(R.id.app_imageView);
                holder.rivApp.setOnClickListener(holder.listener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            switch (otype) {
                case 2:
                    holder.rivApp.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                    // onEventMainThread filters items to otype 1 whenever it sets this mode, so
                    // every row in book mode passes this check.
                    if (list.get(position).otype == 1) {
                        if (list != null && list.size() > 0) {
                            holder.listener.setPosition(position, list.get(position).oid, list);
                            holder.title.setText(list.get(position).oname);
                            ImageLoader.getInstance().displayImage(list.get(position).book.medium_image, holder.image, ApplicationTemplate.getBookImageDisplayImageOptions());
                            // spent is in seconds and becomes whole minutes, then hours and
                            // minutes. 3900 gives 65 minutes and 1小时5分钟, 3600 gives 1小时, 1500
                            // gives 25分钟, and anything under 60 seconds gives 0 minutes, which the
                            // first branch shows as 0小时.
                            int times = list.get(position).spent / 60;
                            if (times % 60 == 0) {
                                strTime = "阅读时间: " + times / 60 + "小时";
                            } else {
                                if (times / 60 > 0) {
                                    strTime = "阅读时间: " + times / 60 + "小时" + times % 60 + "分钟";
                                } else {
                                    strTime = "阅读时间: " + times % 60 + "分钟";
                                }

                            }


                        }
                        holder.time.setText(strTime);
                        // The index label is 1-based, so position 0 shows 1.
                        holder.indexView.setText("#已阅读图书列表－" + (position + 1));
                    }
                    break;
                case 3:
                    holder.rivApp.setVisibility(View.VISIBLE);
                    holder.image.setVisibility(View.GONE);
                    // onEventMainThread filters items to otype 4 whenever it sets this mode; the
                    // time text follows the same seconds-to-hours-and-minutes rule as book rows.
                    if (list.get(position).otype == 4) {
                        if (list != null && list.size() > 0) {
                            holder.listener.setPosition(position, list.get(position).oid, list);
                            holder.title.setText(list.get(position).oname);
                            ImageLoader.getInstance().displayImage(list.get(position).app.getSmall_icon(), holder.rivApp, ApplicationTemplate.getAppImageDisplayImageOptions());
                            int times = list.get(position).spent / 60;
                            if (times % 60 == 0) {
                                strTime = "使用时间: " + times / 60 + "小时";
                            } else {
                                if (times / 60 > 0) {
                                    strTime = "使用时间: " + times / 60 + "小时" + times % 60 + "分钟";
                                } else {
                                    strTime = "使用时间: " + times % 60 + "分钟";
                                }
                            }

                        }
                        holder.time.setText(strTime);
                        holder.indexView.setText("#已使用APP列表－" + (position + 1));
                    }
                    break;
                default:
                    break;

            }

            return convertView;
        }
    }

    /**
     * Row views cached on each row's tag by getView, together with the OnClick bound to that row.
     */
    public class ViewHolder {
        TextView title;
        ImageView image;
        TextView time;
        RoundAngleImageView rivApp;
        LineChartView chart_top;
        ColumnChartView chart_bottom;
        LinearLayout indiactorView;
        TextView indexView;
        OnClick listener;
    }
}
