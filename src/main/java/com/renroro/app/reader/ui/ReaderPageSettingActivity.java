/*
 * Reader settings screen that stores four options in the private "ReaderSetting"
 * SharedPreferences: page-turn mode, screen-off timeout, volume-key paging and touch paging.
 * initViews binds the widgets first, and only then does initDatas load the saved values, falling
 * back to the default fields. Each option group has one handler per button. A handler sets its
 * field, paints its own button as selected and the others as normal, and commits the value at
 * once. initDatas selects the saved choice by performing a click on its button, so that handler
 * paints and commits it.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;

public class ReaderPageSettingActivity extends BaseReadActivity implements View.OnClickListener {

    ImageButton ibBack,ibSearch;
    Button btnTurnPage,btnEasy,btnUpDown,btnNothing;
    Button btnTimeSys,btnTimeFive,btnTimeThirty,btnTimeForever,btnAudioTurn,btnScreenTurn;
    RelativeLayout rlFont;//布局元素

    TextView tvTitleInfo;//标题

    /**
     * Assigned in initDatas before any performClick, because every handler commits through it.
     */
    SharedPreferences readerSetting = null;
    /**
     * initDatas maps 2, 3 and 4 to btnEasy, btnUpDown and btnNothing; every other value, 1
     * included, maps to btnTurnPage.
     */
    int pageTurnModel;
    /**
     * initDatas maps 5, 30 and 120 to their buttons; every other value, 0 included, maps to
     * btnTimeSys.
     */
    int screenOffType;
    boolean audioKeyEnable;
    boolean touchPageDown;

    //默认数据
    int defaultPageTurnModel = 2;
    /**
     * This default of 5 matches btnTimeFive, so a first launch shows that button selected.
     */
    int defaultScreenOffTime = 5;
    boolean defaultAudioKeyEnable = true;
    boolean defaultTouchPageDown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readpage_setting);
        initViews();
        initDatas();

    }

    //初始化布局元素
    private void initViews() {
        btnTurnPage = (Button)findViewById(R.id.btnTurnPage);
        btnEasy = (Button)findViewById(R.id.btnEasy);
        btnUpDown = (Button)findViewById(R.id.btnUpDown);
        btnNothing = (Button)findViewById(R.id.btnNothing);
        btnTimeSys = (Button)findViewById(R.id.btnTimeSys);
        btnTimeFive = (Button)findViewById(R.id.btnTimeFive);
        btnTimeThirty = (Button)findViewById(R.id.btnTimeThirty);
        btnTimeForever = (Button)findViewById(R.id.btnTimeForever);
        btnAudioTurn = (Button)findViewById(R.id.btnAudioTurn);
        btnScreenTurn = (Button)findViewById(R.id.btnScreenTurn);
        rlFont = (RelativeLayout)findViewById(R.id.rlFont);

        tvTitleInfo = (TextView)findViewById(R.id.tvTitleInfo);

        ibBack = (ImageButton)findViewById(R.id.ibBack);
        ibSearch = (ImageButton)findViewById(R.id.ibSearch);
        ibSearch.setVisibility(View.GONE);

        tvTitleInfo.setText("更多设置");

        ibBack.setOnClickListener(this);
        tvTitleInfo.setOnClickListener(this);

    }
    //初始化数据
    private void initDatas() {
        readerSetting = getSharedPreferences("ReaderSetting", Context.MODE_PRIVATE);
        pageTurnModel = readerSetting.getInt("pageTurnModel", defaultPageTurnModel);
        screenOffType = readerSetting.getInt("screenOffType", defaultScreenOffTime);
        audioKeyEnable = readerSetting.getBoolean("audioKeyEnable", defaultAudioKeyEnable);
        touchPageDown = readerSetting.getBoolean("touchPageDown", defaultTouchPageDown);


        // A saved value outside 2 to 4, such as 7, falls to the last branch. If btnTurnPage's
        // click reaches turnPage, 1 is written back in its place.
        if(pageTurnModel == 2){
            btnEasy.performClick();
        } else if(pageTurnModel == 3){
            btnUpDown.performClick();
        } else if(pageTurnModel == 4){
            btnNothing.performClick();
        } else {
            btnTurnPage.performClick();
        }

        // Likewise, an unlisted value such as 10 selects btnTimeSys, and timeSys would overwrite
        // it with 0.
        if(screenOffType == 5){
            btnTimeFive.performClick();
        } else if(screenOffType == 30){
            btnTimeThirty.performClick();
        } else if(screenOffType == 120){
            btnTimeForever.performClick();
        } else {
            btnTimeSys.performClick();
        }

        // The toggles are painted directly instead of clicked, because their handlers flip the
        // value, so a click here would invert the saved choice.
        if(audioKeyEnable){
            changeButtonOn(btnAudioTurn);
        } else {
            changeButtonOff(btnAudioTurn);
        }

        if(touchPageDown){
            changeButtonOn(btnScreenTurn);
        } else {
            changeButtonOff(btnScreenTurn);
        }


    }

    //翻页方式
    public void turnPage(View v) {
        // commit() writes synchronously, so the new mode is stored before this handler returns.
        pageTurnModel = 1;
        changeButtonPres(btnTurnPage);
        changeButtonNor(btnEasy,btnUpDown,btnNothing);
        readerSetting.edit().putInt("pageTurnModel", pageTurnModel).commit();
    }
    public void easy(View v) {
        pageTurnModel = 2;
        changeButtonPres(btnEasy);
        changeButtonNor(btnTurnPage,btnUpDown,btnNothing);
        readerSetting.edit().putInt("pageTurnModel", pageTurnModel).commit();
    }
    public void upDown(View v) {
        pageTurnModel = 3;
        changeButtonPres(btnUpDown);
        changeButtonNor(btnEasy,btnTurnPage,btnNothing);
        // The literal 3 is the same value just assigned to pageTurnModel.
        readerSetting.edit().putInt("pageTurnModel", 3).commit();
    }
    public void nothing(View v) {
        pageTurnModel = 4;
        changeButtonPres(btnNothing);
        changeButtonNor(btnEasy, btnUpDown, btnTurnPage);
        readerSetting.edit().putInt("pageTurnModel", 4).commit();
    }


    //自动关屏
    public void timeSys(View v) {
        // 0 is stored here, and initDatas maps it back to btnTimeSys.
        screenOffType = 0;
        changeButtonPres(btnTimeSys);
        changeButtonNor(btnTimeFive,btnTimeThirty,btnTimeForever);
        readerSetting.edit().putInt("screenOffType", screenOffType).commit();
    }
    public void timeFive(View v) {
        screenOffType = 5;
        changeButtonPres(btnTimeFive);
        changeButtonNor(btnTimeSys,btnTimeThirty,btnTimeForever);
        readerSetting.edit().putInt("screenOffType", screenOffType).commit();
    }
    public void timeThirty(View v) {
        screenOffType = 30;
        changeButtonPres(btnTimeThirty);
        changeButtonNor(btnTimeFive,btnTimeSys,btnTimeForever);
        readerSetting.edit().putInt("screenOffType", screenOffType).commit();
    }
    public void timeForever(View v) {
        // The stored value is 120, the value initDatas checks for to select btnTimeForever.
        screenOffType = 120;
        changeButtonPres(btnTimeForever);
        changeButtonNor(btnTimeFive,btnTimeThirty,btnTimeSys);
        readerSetting.edit().putInt("screenOffType", screenOffType).commit();
    }

    // 音量键翻页
    public void audioTurn(View v) {
        // Flips the flag, repaints the switch to match and commits the new value.
        audioKeyEnable = !audioKeyEnable;
        if(audioKeyEnable){
            changeButtonOn(btnAudioTurn);
        } else {
            changeButtonOff(btnAudioTurn);
        }
        readerSetting.edit().putBoolean("audioKeyEnable", audioKeyEnable).commit();
    }

    // 触屏翻页
    public void screenTurn(View v) {
        // Same toggle pattern as audioTurn, under the "touchPageDown" key.
        touchPageDown = !touchPageDown;
        if(touchPageDown){
            changeButtonOn(btnScreenTurn);
        } else {
            changeButtonOff(btnScreenTurn);
        }
        readerSetting.edit().putBoolean("touchPageDown", touchPageDown).commit();
    }



    // 字体大小
    public void font(View v) {
        // Opens the font list with a slide-in animation; overridePendingTransition must follow
        // startActivity to apply to it.
        Intent intent = new Intent(getApplicationContext(),
                FontListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
    }


    //按钮变成按下状态
    public void changeButtonPres(Button... buttons){
        for(Button button :  buttons){
            button.setBackgroundColor(getResources().getColor(
                    R.color.colorB1CDAC));
            button.setTextColor(getResources().getColor(android.R.color.white));
        }
    }
    //按钮未按下时状态
    public void changeButtonNor(Button... buttons){
        for(Button button :  buttons){
            button.setBackgroundColor(getResources().getColor(
                    android.R.color.white));
            button.setTextColor(getResources().getColor(
                    R.color.color7E7E7E));
        }
    }

    //开关按钮关闭、打开状态
    public void changeButtonOff(Button btn){
        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off));
    }
    public void changeButtonOn(Button btn){
        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_on));
    }

    /**
     * The back key uses the same finish and reverse slide animation as the back button and title
     * taps in onClick.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
            case R.id.tvTitleInfo:
                finish();
                overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
                break;

            default:
                break;
        }
    }





}
