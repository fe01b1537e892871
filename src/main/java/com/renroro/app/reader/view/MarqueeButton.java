/*
 * Draws one message at a time from a list as text that slides from right to left across the view,
 * and opens the page that the tapped message points to. The caller sets the list and the start
 * index, then calls initText to put the current message into the view, then init to measure it and
 * set the start and end bounds, then startScroll. While scrolling, each onDraw moves the text 0.5
 * units and invalidates the view. Once the text has fully left on the left side, onDraw advances
 * the index, wrapping to zero, and repeats initText and init.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.model.bean.MessageBean;
import com.renroro.app.reader.ui.AboutActivity;
import com.renroro.app.reader.ui.BaseWebViewActivity;
import com.renroro.app.reader.ui.BindPhonedActivity;
import com.renroro.app.reader.ui.BookLoginActivity;
import com.renroro.app.reader.ui.BookPersonalfActivity;
import com.renroro.app.reader.ui.BookRegActivity;
import com.renroro.app.reader.ui.BookUserEditActivity;
import com.renroro.app.reader.ui.BookUserNicknameEditActivity;
import com.renroro.app.reader.ui.FeedbackActivity;
import com.renroro.app.reader.ui.ForgotPasswordActivity;
import com.renroro.app.reader.ui.HomeActivity;
import com.renroro.app.reader.ui.UpdatePasswordActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.util.ArrayList;

/**
 * 
 * 跑马灯效果的控件
 *
 */
public class MarqueeButton extends TextView implements View.OnClickListener
{
    public static final String TAG = MarqueeButton.class.getSimpleName();

    /**
     * Kept so that onDraw can call init again with the same window manager each time it moves to
     * the next message.
     */
    WindowManager mWindowManager;

    // 是否第一次滚动
    boolean isFirst = true;

    private float textLength = 0f;// 文本长度

    /**
     * Taken from the view, or from the display width when the view has not been laid out yet and
     * reports zero.
     */
    private float viewWidth = 0f;

    /**
     * onDraw draws at temp_view_plus_text_length minus this value, so it starts at textLength and
     * grows by 0.5 each frame.
     */
    private float step = 0f;// 文本的横坐标

    private float y = 0f;// 文本的纵坐标

    /**
     * With step equal to textLength, the text starts at this value minus textLength, which is
     * viewWidth for most messages or half of it for the first.
     */
    private float temp_view_plus_text_length = 0.0f;// 用于计算的临时变量

    /**
     * Once step passes this bound, the drawn x is below minus textLength, so the whole string has
     * left the view.
     */
    private float temp_view_plus_two_text_length = 0.0f;// 用于计算的临时变量

    public boolean isStarting = false;// 是否开始滚动

    private Paint paint = null;// 绘图样式

    private String text = "";// 文本内容

    // 消息内容
    private ArrayList<MessageBean> mdata;

    private Context mContext;

    // 内容索引
    private int index;

    /**
     * Read only in init's first-message branch, so it stays zero until init runs with index 0 for
     * the first time.
     */
    private int bookshelf_message_height_y;

    /**
     * Each constructor makes the view its own click listener, so a tap toggles scrolling until
     * initText replaces that listener.
     */
    public MarqueeButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
        this.mContext = context;
    }

    /**
     * 在代码中用 new MarqueeButton(context) 创建时调用的构造函数
     * 
     * @param context
     */
    public MarqueeButton(Context context)
    {
        super(context);
        initView();
        this.mContext = context;
    }

    public MarqueeButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
        this.mContext = context;
    }

    private void initView()
    {
        setOnClickListener(this);
    }

    public int getIndex()
    {
        return index;
    }

    public ArrayList<MessageBean> getMdata()
    {
        return mdata;
    }

    // 初始化一些数据
    public void init(WindowManager windowManager)
    {
        this.mWindowManager = windowManager;

        paint = getPaint();
        paint.setColor(Color.parseColor("#ab9e92"));
        text = getText().toString();
        // 得到绘制text的宽
        textLength = paint.measureText(text);

        viewWidth = getWidth();
        if (viewWidth == 0)
        {
            if (windowManager != null)
            {
                Display display = windowManager.getDefaultDisplay();
                viewWidth = display.getWidth();
            }
        }

        // 第一个滚动的消息要和第二个保持一个相隔的距离
        if (index == 0 && isFirst)
        {
            // The first message at index 0 starts in mid view. With viewWidth 400 and textLength
            // 100, the bounds are 300 and 400, so x runs from 200 down past -100 over 600 frames.
            bookshelf_message_height_y = (int) this.getResources()
                    .getDimension(R.dimen.bookshelf_message_height_y);
            isFirst = false;
            step = textLength;
            temp_view_plus_text_length = textLength + viewWidth / 2;

            temp_view_plus_two_text_length = viewWidth / 2 + textLength * 2;
        }
        else
        {
            // Later messages start at the right edge. With viewWidth 400 and textLength 100, the
            // bounds are 500 and 600, so x runs from 400 past -100 over 1000 frames.
            step = textLength;
            temp_view_plus_text_length = viewWidth + textLength;

            temp_view_plus_two_text_length = viewWidth + textLength * 2;
        }

        // Baseline for drawText: text size plus top padding plus the resource offset.
        y = getTextSize() + getPaddingTop() + bookshelf_message_height_y;

    }

    public void initText()
    {
        // Needs mdata set and index in range. This replaces the click listener set in initView, so
        // taps stop toggling scrolling.
        this.setText(mdata.get(index).content);
        // 文本添加点击事件
        this.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Reads index at tap time, so the tap acts on whichever message is showing then.
                paxMessage(mdata.get(index));
            }
        });
    }

    @Override
    public boolean isFocused()
    {
        // Reports focus at all times, whatever the real focus state is.
        return true;
    }

    public void onClick(View v)
    {
        if (isStarting)
            stopScroll();
        else
            startScroll();
    }

    public void onDraw(Canvas canvas)
    {
        if (paint != null)
        {
            // x is temp_view_plus_text_length minus step, so the text moves left as step grows.
            canvas.drawText(text, temp_view_plus_text_length - step, y, paint);
            if (isStarting)
            {
                step += 0.5;// 这里是滚动的关键，步子越大，移动速度越快，相反步子越小速度也慢
                // Past the end bound, step resets and the next message is loaded, wrapping to
                // index 0 after the last one.
                if (step > temp_view_plus_two_text_length)
                {
                    step = textLength;
                    index++;
                    if (index > mdata.size() - 1)
                    {
                        index = 0;
                    }
                    // initText must run before init, so that init measures the new text and not
                    // the old.
                    initText();
                    init(mWindowManager);
                }
                // Invalidating from onDraw keeps frames coming while isStarting is true;
                // stopScroll ends the chain.
                invalidate();// 重新绘制
            }
        }
    }

    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect)
    {
        // A loss of focus is not passed on, so the superclass only ever sees focus being gained.
        if (focused)
        {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    public void onWindowFocusChanged(boolean focused)
    {
        // As with onFocusChanged, only a gain of window focus reaches the superclass.
        if (focused)
        {
            super.onWindowFocusChanged(focused);
        }
    }

    public void paxMessage(MessageBean mb)
    {
        // A message with no url does nothing when tapped.
        if (mb == null || TextUtils.isEmpty(mb.url))
        {
            return;
        }

        // A url that CommonUtil accepts opens in the web view activity, with extras that mark it
        // as coming from a notification.
        if (CommonUtil.getInstance().isUrl(mb.url))
        {
            // 跳转网络的
            Intent intent = new Intent(mContext, BaseWebViewActivity.class);
            intent.putExtra("baseUrl", mb.url);
            // 通知栏消息标识
            intent.putExtra("fromNotify", true);
            intent.putExtra("notifyParam", "1");
            mContext.startActivity(intent);
        }
        else
        {
            // Any other value is a dash-separated code: for example, "1-2" opens About and "2-3"
            // opens the password change page.
            String param = mb.url;
            try
            {
                String[] tmp = param.split("-");
                if ("1".equals(tmp[0]))
                {
                    // 跳转本地页面
                    Intent mIntent = null;
                    // Kind 1 opens a standalone local activity chosen by the number after the
                    // dash.
                    int locale_code = Integer.valueOf(tmp[1]);
                    switch (locale_code)
                    {
                        case 1:
                            // 意见反馈
                            mIntent = new Intent(mContext,
                                    FeedbackActivity.class);
                            break;
                        case 2:
                            // 关于
                            mIntent = new Intent(mContext, AboutActivity.class);
                            break;
                        case 3:
                            // 重置密码
                            mIntent = new Intent(mContext,
                                    ForgotPasswordActivity.class);
                            break;
                    }
                    mContext.startActivity(mIntent);
                }
                else if ("2".equals(tmp[0]))
                {
                    // Kind 2 first switches the home tab host to its third tab, then loads a child
                    // page of the personal area there.
                    int kind = Integer.valueOf(tmp[1]);
                    // 跳转本地账户页面
                    new BusinessUtil(mContext);
                    HomeActivity.m_tabHost.setCurrentTab(2);
                    // 进入账户详情
                    switch (kind)
                    {
                        case 1:
                            // Number 1 goes to the login page when signed out, otherwise to user
                            // editing.
                            if (!BusinessUtil.isLogin(mContext))
                            {
                                // 转到登陆页
                                BookPersonalfActivity.loadChild(
                                        BookLoginActivity.class, mContext, null);
                            }
                            else
                            {
                                // 编辑页
                                BookPersonalfActivity.loadChild(
                                        BookUserEditActivity.class, mContext,
                                        null);
                            }
                            break;
                        case 5:
                            // 转到登陆页
                            BookPersonalfActivity.backType = 1;
                            BookPersonalfActivity.loadChild(
                                    BookLoginActivity.class, mContext, null);
                            break;
                        case 3:
                            // 更改密码
                            BookPersonalfActivity.loadChild(
                                    UpdatePasswordActivity.class, mContext,
                                    null);
                            break;
                        case 4:
                            // 绑定(手机号)
                            String user_id = StorageUtils.getUserLoginInfo(
                                    mContext, "user_id");
                            String user_name = StorageUtils.getUserLoginInfo(
                                    mContext, "user_name");

                            if (!BusinessUtil.isLogin(mContext))
                            {
                                // 转到登陆页
                                BookPersonalfActivity.backType = 1;
                                BookPersonalfActivity.loadChild(
                                        BookLoginActivity.class, mContext, null);
                            }
                            else if (user_name.equalsIgnoreCase(user_id))
                            {
                                // 注册页
                                BookPersonalfActivity.loadChild(
                                        BookRegActivity.class, mContext,
                                        null);
                            }
                            else
                            {
                                // 绑定页
                                BookPersonalfActivity.loadChild(
                                        BindPhonedActivity.class, mContext,
                                        null);
                            }
                            break;
                        case 2:
                            // 修改用户名
                            BookPersonalfActivity.loadChild(
                                    BookUserNicknameEditActivity.class, mContext,
                                    null);
                            break;
                    }
                }
            }
            catch (Exception e)
            {

            }

        }

    }

    /**
     * Set this before initText and init. Index 0 starts at mid view only on the first init.
     */
    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * The list that onDraw cycles through. It must be set and non-empty before initText is called
     * or scrolling reaches the end of a message.
     */
    public void setMdata(ArrayList<MessageBean> mdata)
    {
        this.mdata = mdata;
    }

    // 开始滚动
    public void startScroll()
    {
        // onDraw draws nothing until init has set the paint, so init must come first.
        isStarting = true;
        invalidate();
    }

    // 停止滚动
    public void stopScroll()
    {
        // Redraws once more, leaving the text where it stopped.
        isStarting = false;
        invalidate();
    }
}
