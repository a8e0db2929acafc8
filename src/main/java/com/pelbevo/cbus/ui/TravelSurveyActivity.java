/*
 * Collects a travel survey and sends it through NetApi.examineNeed. The user picks an origin and a
 * destination, each through three cascading spinners filled from AreaCheck, then a travel period
 * (morning, evening or both) with matching time pickers, then a travel mode. Selection listeners
 * store the chosen names in the h_ and g_ string fields, and the radio listeners store the codes
 * wayType and tipWay. submitData later reads all of these as shared state. initView must run
 * before initData, because initData and the spinner loaders use the views it binds. TraveOnClick
 * checks that the needed times are set and then calls submitData, which rejects an equal origin
 * and destination; on server success it shows the result and closes the screen.
 */
package com.pelbevo.cbus.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.SpinnerAdapter;
import com.pelbevo.cbus.db.AreaCheck;
import com.pelbevo.cbus.entity.CityAreaEntity;
import com.pelbevo.cbus.entity.StateMackEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.Tools;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.List;

import org.json.JSONException;

/**
 * Description:出行调查
 */
public class TravelSurveyActivity extends BaseActivity {
    private static final String TAG = "TravelSurveyActivity";
    /**
     * Ids passed to showDialog and matched in onCreateDialog. Each must stay distinct, because the
     * activity keeps one dialog per id.
     */
    private static final int DATA_START_ID = 1;// 出发时间对话框
    private static final int DATA_END_ID = 2;// 返回时间对话框

    private Spinner h_areaSpinner;
    private Spinner h_roadSpinner;
    private Spinner h_streetSpinner;

    private Spinner g_areaSpinner;
    private Spinner g_roadSpinner;
    private Spinner g_streetSpinner;

    private ImageButton h_imageBtn1, h_imageBtn2, h_imageBtn3;
    private ImageButton g_imageBtn1, g_imageBtn2, g_imageBtn3;

    private EditText homeAddress, workAddress;

    private Button travelBtn;
    private RadioButton lineTypeM, lineTypeN, lineTypeMN;

    /**
     * Travel period code sent as wayType: 1 is morning only, 2 is evening only, 3 is both, as set
     * by LineTypeCheckedListener. It starts at 3, so both times are required until another period
     * is checked.
     */
    private String wayType = "3";
    /**
     * Travel mode code sent as tripWay, 1 to 4 from the four mode radio buttons. It stays 2 if
     * none of them reports a check.
     */
    private String tipWay = "2";

    private LinearLayout lineTotalLinear;

    private LinearLayout morningLinear;
    private LinearLayout nightLinear;

    private TextView startTimepicker;
    private TextView endTimepicker;

    private RadioButton check1, check2, check3, check4;
    /**
     * Names of the entries chosen in the origin (h_) and destination (g_) spinners. Each stays
     * null until its spinner reports a selection.
     */
    private String h_area;
    private String h_road;
    private String h_street;
    private String g_area;
    private String g_road;
    private String g_street;
    /**
     * Most recently loaded area list. Every spinner loader overwrites it, so it only holds the
     * result of the last load.
     */
    private List<CityAreaEntity> list;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_layout,true);
        setTitle("出行调查");
        // initView binds every view field first. initData and the spinner loaders use those
        // fields, so swapping these two calls would leave them working on null views.
        initView();
        initData();
    }

    public void initData() {
        // Copies the origin area spinner's pressed state onto its icon button. Returning false
        // leaves the touch unconsumed, so the spinner still opens its own dropdown.
        h_areaSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (h_areaSpinner.isPressed()) {
                    h_imageBtn1.setPressed(true);
                }
                return false;
            }
        });

        // Loading the area lists starts the cascade: a selection in each area spinner loads that
        // area's road and street lists.
        inith_areaSpinner();// 出发地
        initg_areaSpinner();// 目的地
    }

    public void initView() {
        // 出发地
        h_areaSpinner = (Spinner) findViewById(R.id.home_spprovince);
        h_roadSpinner = (Spinner) findViewById(R.id.home_spcity);
        h_streetSpinner = (Spinner) findViewById(R.id.home_sparea);
        // 目的地
        g_areaSpinner = (Spinner) findViewById(R.id.work_spprovince);
        g_roadSpinner = (Spinner) findViewById(R.id.work_spcity);
        g_streetSpinner = (Spinner) findViewById(R.id.work_sparea);


        h_imageBtn1 = (ImageButton) findViewById(R.id.home_spprovince_imagebutton);
        // Each icon button gets its own ImageButtonOnClick. The listener tells them apart by view
        // id, so these ids must match its cases.
        h_imageBtn1.setOnClickListener(new ImageButtonOnClick());
        h_imageBtn2 = (ImageButton) findViewById(R.id.home_spcity_imagebutton);
        h_imageBtn2.setOnClickListener(new ImageButtonOnClick());
        h_imageBtn3 = (ImageButton) findViewById(R.id.home_sparea_imagebutton);
        h_imageBtn3.setOnClickListener(new ImageButtonOnClick());

        g_imageBtn1 = (ImageButton) findViewById(R.id.work_spprovince_imagebutton);
        g_imageBtn1.setOnClickListener(new ImageButtonOnClick());
        g_imageBtn2 = (ImageButton) findViewById(R.id.work_spcity_imagebutton);
        g_imageBtn2.setOnClickListener(new ImageButtonOnClick());
        g_imageBtn3 = (ImageButton) findViewById(R.id.work_sparea_imagebutton);
        g_imageBtn3.setOnClickListener(new ImageButtonOnClick());
        // 当选中其他地址时，出现地址输入框
        homeAddress = (EditText) findViewById(R.id.other_home_address);
        workAddress = (EditText) findViewById(R.id.other_work_address);
        // 出行时段：早、晚或早晚
        lineTypeM = (RadioButton) findViewById(R.id.line_type1);
        // All three period buttons use one listener type, which sets wayType and shows or hides
        // the morning and evening panels.
        lineTypeM.setOnCheckedChangeListener(new LineTypeCheckedListener());
        lineTypeN = (RadioButton) findViewById(R.id.line_type2);
        lineTypeN.setOnCheckedChangeListener(new LineTypeCheckedListener());
        lineTypeMN = (RadioButton) findViewById(R.id.line_type3);
        lineTypeMN.setOnCheckedChangeListener(new LineTypeCheckedListener());

        lineTotalLinear = (LinearLayout) findViewById(R.id.line_type_linear);

        morningLinear = (LinearLayout) findViewById(R.id.morning_id);
        nightLinear = (LinearLayout) findViewById(R.id.night_id);

        startTimepicker = (TextView) findViewById(R.id.travel_start_time);
        // The time fields open a picker on touch rather than on click; ShowClickListener picks the
        // dialog by view id.
        startTimepicker.setOnTouchListener(new ShowClickListener());
        endTimepicker = (TextView) findViewById(R.id.travel_end_time);
        endTimepicker.setOnTouchListener(new ShowClickListener());


        // 出行工具
        check1 = (RadioButton) findViewById(R.id.checkBox1);
        // Each mode button reports through CheckedChangeListener, which maps its id to a tipWay
        // code.
        check1.setOnCheckedChangeListener(new CheckedChangeListener());
        check2 = (RadioButton) findViewById(R.id.checkBox2);
        check2.setOnCheckedChangeListener(new CheckedChangeListener());
        check3 = (RadioButton) findViewById(R.id.checkBox3);
        check3.setOnCheckedChangeListener(new CheckedChangeListener());
        check4 = (RadioButton) findViewById(R.id.checkBox4);
        check4.setOnCheckedChangeListener(new CheckedChangeListener());


        travelBtn = (Button) findViewById(R.id.travel_btn);
        travelBtn.setOnClickListener(new TraveOnClick());
    }

    // 判断出发地和目的地是否相同（同区同路，或输入的地址相同）
    private boolean isSameOfStartEnd() {
        // Compares area plus road only; the street is ignored. With both typed addresses empty,
        // each side's area and road are joined and compared, so "A"+"B" against "A"+"B" gives
        // true. With both typed, the typed texts decide. With only one typed, the result stays
        // false.
        boolean isTrue = false;
        StringBuilder homeArea = new StringBuilder();
        StringBuilder workArea = new StringBuilder();
        homeArea.append(h_area).append(h_road);
        workArea.append(g_area).append(g_road);

        String homeaddr = homeAddress.getText().toString();
        String workaddr = workAddress.getText().toString();
        if (TextUtils.isEmpty(homeaddr) && TextUtils.isEmpty(workaddr)) {
            isTrue = homeArea.toString().equals(workArea.toString());
        } else {
            if (!TextUtils.isEmpty(homeaddr) && !TextUtils.isEmpty(workaddr)) {
                isTrue = homeaddr.equals(workaddr);
            }
        }
        return isTrue;
    }

    public void submitData() {
        // A same-place result only shows a toast: nothing is sent and the screen stays open.
        if (isSameOfStartEnd()) {
            Toast.makeText(getApplicationContext(), "选择的距离太近了哦.", Toast.LENGTH_SHORT).show();
        } else {
            // Twelve key/value pairs in a fixed order. The typed address fields are sent even when
            // hidden, with whatever text they hold. The time fields are sent as their displayed
            // text, which TraveOnClick checks only for the periods that wayType requires.
            String[][] params = {
                    {"homeArea", h_area},
                    {"homeRoad", h_road},
                    {"homeStreet", h_street},
                    {"workArea", g_area},
                    {"workRoad", g_road},
                    {"workStreet", g_street},
                    {"wayType", wayType},
                    {"morningTime", startTimepicker.getText().toString()},
                    {"nightTime", endTimepicker.getText().toString()},
                    {"tripWay", tipWay},
                    {"homeAddress", homeAddress.getText().toString()},
                    {"workAddress", workAddress.getText().toString()},};
            // Logs the full parameter set before the request goes out.
            LogBus.i(TAG, "examineNeed@params = " + Tools.arrayToString(params));
            NetApi.examineNeed(this, params, new NetResponseListener(this, false) {

                @Override
                protected void onSuccess(NetResponseResult response) {
                    // The body is parsed as a status entity. Its result description is shown, then
                    // the activity closes through the overridden finish, which adds the exit
                    // animation.
                    String json = response.getJsonStr();
                    StateMackEntity entity = null;
                    try {
                        entity = ParseJSON.state(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(TravelSurveyActivity.this, entity.getResultDes(), Toast.LENGTH_SHORT).show();
                    TravelSurveyActivity.this.finish();
                }

                @Override
                protected void onFailure(Throwable error, String content) {
                    // Shows the failure text only when it is non-empty, then lets the base
                    // listener run its own failure handling.
                    if (null != content && !content.equals("")) {
                        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                    }
                    super.onFailure(error, content);
                }
            });

        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Reached through showDialog. The activity creates each dialog once per id and reuses it,
        // so the 7:30 and 18:00 start values apply only the first time, and later openings keep
        // the picker's last state.
        Dialog d;
        switch (id) {
            case DATA_START_ID:
                TimePickerDialog.OnTimeSetListener listenerstart = new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Writes the chosen time zero-padded inside a grey font span.
                        // getText().toString() later gives just the "HH:mm" text; for example, 7
                        // and 5 become "07:05".
                        startTimepicker.setText(Html.fromHtml("<font color=#99a6ac>" + changeString(hourOfDay, minute) + "</font>"));
                    }
                };
                // Wrapping the context in the pickerdialog style themes the dialog. The final true
                // argument selects a 24-hour clock.
                Context contextStart = new ContextThemeWrapper(TravelSurveyActivity.this, R.style.pickerdialog);
                d = new TimePickerDialog(contextStart, listenerstart, 7,30, true);
                break;
            case DATA_END_ID:
                TimePickerDialog.OnTimeSetListener listenerend = new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        endTimepicker.setText(Html.fromHtml("<font color=#99a6ac>" + changeString(hourOfDay, minute) + "</font>"));
                    }
                };
                Context contextEnd = new ContextThemeWrapper(TravelSurveyActivity.this, R.style.pickerdialog);
                d = new TimePickerDialog(contextEnd, listenerend, 18,0, true);
                break;
            default:
                // Ids other than the two time dialogs go to the base activity's handling.
                d = super.onCreateDialog(id);
                break;
        }

        return d;
    }

    /**
     * Pads each part with a leading zero only when it is below 10, so 9 and 0 give "09:00", and 18
     * and 30 give "18:30". The pickers pass hours 0 to 23 and minutes 0 to 59.
     */
    public String changeString(int hour, int min) {
        String sh = "";
        if (hour < 10) {
            sh = "0" + hour;
        } else {
            sh = hour + "";
        }

        String sm = "";
        if (min < 10) {
            sm = "0" + min;
        } else {
            sm = min + "";
        }
        return sh + ":" + sm;
    }

    public void initg_areaSpinner() {
        // Destination areas come from the same top-level selectParent list as the origin. A
        // selection then cascades through SpinnerOnSelectedListenerg1.
        AreaCheck check = new AreaCheck(this);
        list = check.selectParent();

        SpinnerAdapter myAdapter = new SpinnerAdapter(this, list);
        g_areaSpinner.setAdapter(myAdapter);
        g_areaSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListenerg1());

    }

    /**
     * Loads the children of the given parent code into the destination road spinner. The new
     * adapter replaces the old entries, but g_road keeps its old name until the spinner reports a
     * new selection.
     */
    public void initg_roadSpinner(String pcode) {
        AreaCheck check = new AreaCheck(this);
        list = check.selectChild(pcode);

        SpinnerAdapter myAdapter = new SpinnerAdapter(this, list);
        g_roadSpinner.setAdapter(myAdapter);
        g_roadSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListenerg2());
    }

    /**
     * Called from an area selection and from a road selection, with different parent codes.
     * Whichever call runs last decides the street list shown.
     */
    public void initg_streetSpinner(String pcode) {
        AreaCheck check = new AreaCheck(this);
        list = check.selectChild(pcode);

        SpinnerAdapter myAdapter = new SpinnerAdapter(this, list);
        g_streetSpinner.setAdapter(myAdapter);
        g_streetSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListenerg3());
    }

    public void inith_areaSpinner() {
        AreaCheck check = new AreaCheck(this);
        // Top-level origin areas; a selection here goes to SpinnerOnSelectedListener1, which loads
        // the lower levels.
        list = check.selectParent();
        for (int i = 0; i < list.size(); i++) {

        }

        SpinnerAdapter myAdapter = new SpinnerAdapter(this, list);
        h_areaSpinner.setAdapter(myAdapter);
        h_areaSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener1());

    }

    public void inith_roadSpinner(String pcode) {
        AreaCheck check = new AreaCheck(this);
        list = check.selectChild(pcode);

        SpinnerAdapter myAdapter = new SpinnerAdapter(this, list);
        h_roadSpinner.setAdapter(myAdapter);
        h_roadSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener2());
    }

    public void inith_streetSpinner(String pcode) {
        AreaCheck check = new AreaCheck(this);
        // The parent code is either an area's or a road's, depending on which listener called
        // this.
        list = check.selectChild(pcode);

        SpinnerAdapter myAdapter = new SpinnerAdapter(this, list);
        h_streetSpinner.setAdapter(myAdapter);
        h_streetSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener3());
    }


    // 选择出发地

    class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener {

        /**
         * An area choice stores its name and reloads both lower levels from the area's pcode. The
         * street list therefore first shows the area's own children, until a road selection
         * reloads it from the road's pcode.
         */
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            h_area = ((CityAreaEntity) adapterView.getItemAtPosition(position)).getName();
            String pcode = ((CityAreaEntity) adapterView.getItemAtPosition(position)).getPcode();
            inith_roadSpinner(pcode);
            inith_streetSpinner(pcode);
        }

        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    class SpinnerOnSelectedListener2 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            h_road = ((CityAreaEntity) adapterView.getItemAtPosition(position)).getName();
            // The road "其他" shows the free-text origin address, and any other road hides it. The
            // street listener applies the same rule, so the field ends up as set by whichever of
            // the two selections was handled last.
            if (h_road.equals("其他")) {
                homeAddress.setVisibility(View.VISIBLE);
            } else {
                homeAddress.setVisibility(View.GONE);
            }
            String pcode = ((CityAreaEntity) adapterView.getItemAtPosition(position)).getPcode();
            inith_streetSpinner(pcode);
        }

        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    class SpinnerOnSelectedListener3 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Street names only go into the request; isSameOfStartEnd does not compare them.
            h_street = ((CityAreaEntity) adapterView.getItemAtPosition(position)).getName();
            if (h_street.equals("其他")) {// 选中其他，出现输入框
                homeAddress.setVisibility(View.VISIBLE);
            } else {// 否则，关闭输入框
                homeAddress.setVisibility(View.GONE);
            }
        }

        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    // 选择目的地
    class SpinnerOnSelectedListenerg1 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Destination counterpart of the origin area listener: stores g_area and reloads both
            // destination lower levels from this pcode.
            g_area = ((CityAreaEntity) adapterView.getItemAtPosition(position)).getName();
            String pcode = ((CityAreaEntity) adapterView.getItemAtPosition(position)).getPcode();
            initg_roadSpinner(pcode);
            initg_streetSpinner(pcode);
        }

        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    class SpinnerOnSelectedListenerg2 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            g_road = ((CityAreaEntity) adapterView.getItemAtPosition(position)).getName();
            // The road "其他" shows the free-text destination address. The destination street
            // listener can change it again afterwards.
            if (g_road.equals("其他")) {
                workAddress.setVisibility(View.VISIBLE);
            } else {
                workAddress.setVisibility(View.GONE);
            }
            String pcode = ((CityAreaEntity) adapterView.getItemAtPosition(position)).getPcode();
            initg_streetSpinner(pcode);
        }

        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    class SpinnerOnSelectedListenerg3 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            g_street = ((CityAreaEntity) adapterView.getItemAtPosition(position)).getName();
            // Same rule as the road: "其他" shows the destination address field, and anything else
            // hides it.
            if (g_street.equals("其他")) {
                workAddress.setVisibility(View.VISIBLE);
            } else {
                workAddress.setVisibility(View.GONE);
            }
        }

        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    // 时间选择事件
    private class ShowClickListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Runs on every touch event, such as press and release, so one tap can call showDialog
            // more than once. The managed dialog for the id is shown again rather than created
            // anew.
            switch (v.getId()) {
                case R.id.travel_start_time:
                    // TYPE_NULL keeps a soft keyboard from opening for the time field.
                    startTimepicker.setInputType(InputType.TYPE_NULL);
                    showDialog(DATA_START_ID);
                    break;
                case R.id.travel_end_time:
                    endTimepicker.setInputType(InputType.TYPE_NULL);
                    showDialog(DATA_END_ID);
                    break;
            }
            // Returning false leaves the event unconsumed for the view's own handling.
            return false;
        }
    }

    // 开始调查
    private class TraveOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String startTimeString = startTimepicker.getText().toString();
            String endTimeString = endTimepicker.getText().toString();
            LogBus.i(TAG, "startTimepicker =" + startTimeString);
            // Checks only the times the chosen period needs, treating a field that still reads
            // "编辑" as unset. wayType 1 needs the start time, 2 needs the end time, and 3 needs
            // both. For example, wayType 3 with start "07:30" and end "编辑" shows the toast and
            // does not submit.
            if (wayType.equals("1") && "编辑".equals(startTimeString)) {
                Toast.makeText(getApplicationContext(), "请选择出行时间", Toast.LENGTH_SHORT).show();
            } else if (wayType.equals("2") && "编辑".equals(endTimeString)) {
                Toast.makeText(getApplicationContext(), "请选择出行时间", Toast.LENGTH_SHORT).show();
            } else if (wayType.equals("3")) {
                if ("编辑".equals(endTimeString) ||"编辑".equals(startTimeString)) {
                    Toast.makeText(getApplicationContext(), "请选择出行时间", Toast.LENGTH_SHORT).show();
                } else {
                    submitData();
                }
            } else {
                // Any other wayType value submits without a time check.
                submitData();
            }

        }
    }

    // 出行工具的选择
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.checkBox1:
                    // Only a check sets a code. Uncheck events are ignored, so tipWay follows the
                    // button most recently checked.
                    if (isChecked) {
                        tipWay = "1";
                    }
                    break;
                case R.id.checkBox2:
                    if (isChecked) {
                        tipWay = "2";
                    }
                    break;
                case R.id.checkBox3:
                    if (isChecked) {
                        tipWay = "3";
                    }
                    break;
                case R.id.checkBox4:
                    if (isChecked) {
                        tipWay = "4";
                    }
                    break;
            }
        }

    }

    // 出行方式的选择
    private class LineTypeCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.line_type1:
                    if (isChecked) {
                        wayType = "1";
                        // The morning panel shows for periods 1 and 3, and the evening panel for 2
                        // and 3. invalidate asks the container to redraw after the change.
                        morningLinear.setVisibility(View.VISIBLE);
                        nightLinear.setVisibility(View.GONE);
                        lineTotalLinear.invalidate();
                    }
                    break;
                case R.id.line_type2:
                    if (isChecked) {
                        wayType = "2";
                        morningLinear.setVisibility(View.GONE);
                        nightLinear.setVisibility(View.VISIBLE);
                        lineTotalLinear.invalidate();
                    }
                    break;
                case R.id.line_type3:
                    if (isChecked) {
                        wayType = "3";
                        morningLinear.setVisibility(View.VISIBLE);
                        nightLinear.setVisibility(View.VISIBLE);
                        lineTotalLinear.invalidate();
                    }
                    break;
            }
        }

    }

    // 行政选择中的快捷选择图标
    private class ImageButtonOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any exception from opening a dropdown is printed, and the tap is otherwise ignored.
            try {
                switch (v.getId()) {
                    case R.id.home_spprovince_imagebutton:// 下拉列表中的第一个按钮
                        // Marking the spinner pressed and calling performClick opens its dropdown
                        // as if the spinner itself were tapped.
                        h_areaSpinner.setPressed(true);
                        h_areaSpinner.performClick();
                        break;
                    case R.id.home_spcity_imagebutton:// 下拉列表中的第二个按钮
                        h_roadSpinner.setPressed(true);
                        h_roadSpinner.performClick();
                        break;
                    case R.id.home_sparea_imagebutton:// 下拉列表中的第三个按钮
                        h_streetSpinner.setPressed(true);
                        h_streetSpinner.performClick();
                        break;
                    case R.id.work_spprovince_imagebutton:
                        g_areaSpinner.setPressed(true);
                        g_areaSpinner.performClick();
                        break;
                    case R.id.work_spcity_imagebutton:
                        g_roadSpinner.setPressed(true);
                        g_roadSpinner.performClick();
                        break;
                    case R.id.work_sparea_imagebutton:
                        g_streetSpinner.setPressed(true);
                        g_streetSpinner.performClick();
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void finish() {
        // The transition is set right after super.finish, so every close that goes through finish,
        // including the one after a successful submit, uses the slide_alpha_in and slide_alpha_out
        // animations.
        super.finish();
        overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
    }

}
