/*
 * Pages through a fixed list of guide views and, through ToHome, ends the guide: setGuided writes
 * isFirstIn=false and a ver string to the first_pref preferences, then goHome starts
 * HomeFramentActivity and finishes the current activity. The pager callbacks add and remove the
 * supplied views in the ViewPager directly. A private init path creates the bookshelf database
 * file when it is missing, inserts three sort columns, and logs how long this took.
 */
package com.renroro.app.reader.dataAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.OrmDaoUtil;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;

import java.io.File;
import java.util.List;

/**
 * 第一次进入应用加载的页面的Adapter
 */
public class ViewPagerAdapter extends PagerAdapter {

    // 数据集
    private List<View> views;

    private Activity activity;

    /**
     * Name of the preferences file that setGuided writes the isFirstIn flag and the ver value
     * into.
     */
    private final static String SHAREDPREFERENCES_NAME = "first_pref";

    public ViewPagerAdapter(List<View> views, Activity activity) {
        super();
        this.views = views;
        this.activity = activity;
    }

    /**
     * 数据库文件不存在时创建数据库
     */
    private void creatSQLiteDb() {
        // The database is created only when its file is absent, so an existing bookshelf file is
        // left alone; OrmDaoUtil's onCreate is then run against the newly opened handle.
        if (!new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH).exists()) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);
            new OrmDaoUtil(activity).onCreate(db);
            db.close();
            db.close();
        }
    }

    /**
     * 进入主页
     */
    private void goHome() {
        // 跳转----------------------->
        Intent intent = new Intent(activity, HomeFramentActivity.class);
        // finish() follows startActivity, so this activity leaves the back stack and Back from the
        // home screen does not return to the guide.
        activity.startActivity(intent);
        activity.finish();

    }

    /**
     * Creates the database first and only then inserts the sort columns, since the inserts need
     * the database to exist.
     */
    private void init() {
        long t = CommonUtil.startTimePoint();
        // -----------------------------------
        // 1、创建DB
        creatSQLiteDb();
        // 2、初始化数据(排序)
        initBookShelfSort();

        // The elapsed time is the difference between two startTimePoint readings, logged under the
        // wzq tag.
        long DD = CommonUtil.startTimePoint() - t;
        LogUtil.e("wzq", "DD:" + String.valueOf(DD));
    }

    /**
     * 初始化书架的排序方式
     */
    private void initBookShelfSort() {
        // 添加排序方式
        DaoColumn columnDAO = new DaoColumn(activity, BookSortColumn.class);
        // 全部书籍 0
        BookSortColumn bookSort1 = new BookSortColumn();
        // Three fixed columns get the string ids "0", "1" and "2", with display names taken from
        // string resources.
        bookSort1.setSort_id("0");
        bookSort1.setSort_name(activity.getString(R.string.all));
        // 在线书籍 1
        BookSortColumn bookSort2 = new BookSortColumn();
        bookSort2.setSort_id("1");
        bookSort2.setSort_name(activity.getString(R.string.online));
        // 未分类书籍 2
        BookSortColumn bookSort3 = new BookSortColumn();
        bookSort3.setSort_id("2");
        bookSort3.setSort_name(activity.getString(R.string.unsort));
        // 插入分栏表中
        columnDAO.insert(bookSort1);
        columnDAO.insert(bookSort2);
        columnDAO.insert(bookSort3);

    }

    /**
     * Writes the guided flag first, then navigates home and finishes this activity.
     */
    public void ToHome() {
        // 设置已经引导
        LogUtil.e("reader", "ToHomeing");
        setGuided();
        goHome();
    }

    /**
     * Removes the view at that position from the ViewPager, undoing what instantiateItem added.
     */
    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {

        ((ViewPager) arg0).removeView(views.get(arg1));
    }

    @Override
    public void finishUpdate(View arg0) {

    }

    @Override
    public int getCount() {

        // A null view list gives zero pages instead of throwing.
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
        arg0.setClickable(false);
        ((ViewPager) arg0).addView(views.get(arg1), 0);
        if (arg1 == views.size() - 1) {

        }

        // The page view itself is returned as the key for this position.
        return views.get(arg1);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {

        // No state is saved, so restoreState has nothing to restore and pages are rebuilt from
        // views.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }

    /**
     * 向SharedPreferences中写入已经引导的标志
     */
    public void setGuided() {
        // MODE_PRIVATE limits the file to this app, and commit writes synchronously, so the flag
        // is stored before ToHome calls goHome.
        SharedPreferences preferences = activity.getSharedPreferences(SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putBoolean("isFirstIn", false);
        editor.putString("ver", CommonUtil.getCverInfo(activity));
        // 提交修改
        editor.commit();

    }

}
