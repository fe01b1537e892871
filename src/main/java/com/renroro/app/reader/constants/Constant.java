/*
 * Shared values for the reader app. They cover file names and charsets for chapter storage, string
 * keys for user account data, and reader settings such as font sizes, menu types and page-turn
 * modes. They also hold the help-page FAQ text, the tab labels and classes for the home and store
 * screens, and short page codes. Several static members are not final: the bookshelf sort list and
 * index, isDownBack, position, the tab arrays and the CC_ codes. They act as global state that any
 * class can read or overwrite.
 */
package com.renroro.app.reader.constants;

import com.renroro.app.reader.ui.BaseWebViewActivity;
import com.renroro.app.reader.ui.BookPersonalfActivity;
import com.renroro.app.reader.ui.BookShelfActivity;
import com.renroro.app.reader.ui.BookStoreActivity;
import com.renroro.app.reader.ui.SearchBookActivity;

import java.util.ArrayList;

public class Constant {
	public final static String CHAPTER_FILENAME = "bookinfo.txt";
	public final static String CHAPTER_ALL_FILENAME = "bookinfoall.txt";
	/**
	 * Chapter files use UTF-8, while CONTENT_CHARTSET below is GBK, so content and chapter text
	 * are decoded with different charsets.
	 */
	public final static String CHAPTER_CHARTSET = "UTF-8";// UTF-8,GBK
	public final static String CHAR_QM = "?";
	public final static String CHAR_AND = "&";
	/**
	 * 内容字符集
	 */
	public final static String CONTENT_CHARTSET = "GBK";
	/**
	 * 本地小说章节字符集
	 */
	public final static String LOCAL_CHAPTER_CHARSET="UTF-8";
	/**
	 * 在线小说章节字符集
	 */
	public final static String ONLINE_CHAPTER_CHARSET="UTF-8";
	public final static String DB_BOOKCOLUMN_BAK_FILE = "db_bookcolumn_bak.txt";// 小说分类备份文件
	public final static String USER_IMAGE_PATH = "user_image_path";// 用户头像地址
	public static final String NICKNAME="nickname";//用户名
	public static final String USER_CURRENCY="user_currency";//用户当前余额
	/**
	 * These are only key strings. Changing the text of one means values saved under the old text
	 * are no longer found by that key.
	 */
	public static final String USER_KEY="user_key";
	public static final String USER_TYPE="user_type";
	public static final String USER_ID="user_id";
	public static final String USER_PHONENUMBER="user_phoneNumber";
	public static final String USER_NAME="user_name";
	//充值btack中的maincurrency表示用户的余额
	public static final String USER_MAIN_CURRENCY="maincurrency";
	//充值btack中的subcurrency表示自动扣费钱中的赠送金额
	public static final String USER_SUB_CURRENCY="subcurrency";
	/** 书架的排序类型 */
    public static ArrayList<String> bookshelfSortList = new ArrayList<String>();
    /** 当前排序类型的index */
    public static int bookshelfSortIndex = 0;

	public static final class ReaderSettingConstatns {
		
		
		public static final int PRE_LOAD_CHAPTER_NUM = 8;
		
		//  控制屏幕休眠
	    public static final int SCREEN_OFF_TIMEOUT = 10 * 1000 * 60;
	    
		/**
		 * There are nine font sizes, stored as strings in ascending order, so valid indexes run
		 * from 0 ("22") to 8 ("48").
		 */
		public static final String[] fontArr = { "22", "24", "26", "28",
				"32", "36", "40","44", "48" };

		/** 基础设置_上菜单类型标识 */
		public static final int MENU_TYPE_BASE_TOP = 1;

		/** 基础设置_下菜单类型标识 */
		public static final int MENU_TYPE_BASE_BOTTOM = 2;
		
		/** 章节跳转_下菜单类型标识 */
		public static final int MENU_TYPE_JUMP_BOTTOM = 3;
		
		/** 字号/背景_下菜单类型标识 */
		public static final int MENU_TYPE_FONT_BG_BOTTOM = 4;

		/**
		 * The three page-turn modes are the distinct values 1, 2 and 3.
		 */
		public static final int PAGE_TURN_REAL = 1;

		public static final int PAGE_TURN_EASY = 2;

		public static final int PAGE_TURN_UP_DOWN = 3;
		
		/** 是否是从阅读界面下来*/
		public static  boolean isDownBack=false;
		
		/**
		 * The starting value of -1 lies below every valid array index.
		 */
		public static int position = -1;

	}

	/**
	 * NORMAL_QA and NORMAL_AS are parallel arrays of 13 entries each. The answer at index i
	 * belongs to the question at index i, so adding or removing an item in one array requires the
	 * same change in the other.
	 */
	public static final String[] NORMAL_QA = {
			"逐浪小说看书是否要收费？如何扣费？",
			"什么是限免？",
			"如何获得书豆？",
			"如何充值？",
			"手机充值时，验证码怎么获得？",
			"为什么我收不到验证码？",
			"充值未到账怎么办？",
			"为什么手机充值书豆的时候提示“充值失败”？",
			"你们可以帮我充书豆吗？",
			"看完一本书需要多少钱？",
			"如何修改密码？",
			"如何绑定手机号？",
			"如果更换了手机如何重新登录原来的账号？"
	};
	public static final String[] NORMAL_AS = {
			"逐浪小说所有图书都来自正版授权。书城图书分为收费，免费，限免三种。收费书有按本收费和按章收费两种。按本收费一次性支付单本书所需书豆即可。按章收费用户可以选择单章购买，或批量章节购买。",
			"限免图书分为限时免费和限次免费。限免图书只能在线观看，无法下载到本地。请随时关注书城活动。",
			"（1）充值可获得书豆 （2）书城活动（如签到、任务等），免费领取书豆",
			"进入个人中心，选择充值方式。充值分为短信充值和支付宝银行卡充值两种形式。短信充值1元=50书豆，其他充值方式1元=100书豆。",
			"验证码会以短信的形式，有系统自动发送到您的手机上，请查看您的短信收件箱。",
			"我们的验证码下发很快，请您检查一下您是否输入了您的手机号，手机号码是否正确，以及您的网络是否通畅，或者是否设置了拒绝接收陌生人短信。如上述情况均不存在，但依旧收不到验证码，您可以稍后再试，或者先使用支付宝/银行卡充值。",
			"因为充值渠道的不同，可能造成充值到账延迟的情况，请您耐心等待一会。如果长时间充值未到账，请您联系客服。请您致电或者发短信至客服电话，告知您的书友号，充值方式，充值时间及充值金额，如经技术人员查明书豆确实未到账，客服人员会补给您相应的书豆。",
			"请您先确定您是否输入了正确的手机号码以及验证码，如果您操作正确，但还是收到这个提示的话，可能是手机运营商暂时停止了您所在地区的手机充值服务，您可以等待一段时间之后再试，或者先使用支付宝/银行卡充值。",
			"抱歉，充值需要您自己来操作，我们这边不提供代充业务。",
			"每本书的定价不一样，您可以在书目首页下方点击“下载”，然后在跳转后的页面中选择“全选”，页面下方显示的书豆数就是该本书的价钱。",
			"进入个人中心，点击个人信息一栏，选择修改密码。为了您的账号安全，强烈建议您修改密码。",
			"进入个人中心，点击个人信息一栏，选择绑定手机，输入手机号码，即可绑定。",
			"进入个人中心，点击个人信息一栏，选择切换账号，输入账号密码即可。为了您方便登录原先的账号，强烈建议您修改密码，同时绑定手机号。"
	};
	
	/**
	 * Labels and activity classes line up by index: 书架 maps to BookShelfActivity, 书城 to
	 * BookStoreActivity and 个人 to BookPersonalfActivity.
	 */
	public static final class HomeTabConValue{
		public static String[] mTextviewArray={"书架","书城","个人"};
		@SuppressWarnings("unchecked")
		public static Class[] mTabClassArray={BookShelfActivity.class,BookStoreActivity.class,BookPersonalfActivity.class};
	}
	
	public static final class BookStoreTabConValue{
		public static String[] mTextviewArray={"首页","榜单","特价","分类","搜索"};
		@SuppressWarnings("unchecked")
		public static Class[] mTabClassArray={BaseWebViewActivity.class,BaseWebViewActivity.class,BaseWebViewActivity.class,BaseWebViewActivity.class,SearchBookActivity.class};
		/**
		 * There are two colours for the tab underline.
		 */
		public static String[] mTabLineColorArray={"#0F0F0F","#3DC5DD"};
	}

	/**
	 * Each short code identifies the screen named in its trailing comment. Unlike the other
	 * constants these are not final, so any code can change them for the whole app.
	 */
	public static String CC_BOOK_SHELF = "bjsj "; // 书架
	public static String CC_BOOK_STORE_INDEX = "scsy"; // 书城首页
	public static String CC_SEARCH_PAGE = "bjsj"; // 搜索页
	public static String CC_SEARCH_RESULT_PAGE = "ssyb"; // 搜索结果页
	public static String CC_CHANNEL_MAN = "nsya"; // 小说男生性别页
	public static String CC_CHANNEL_WOMAN = "nsyb"; // 小说女生性别页
	public static String CC_CHANNEL_PUBLISH = "cbya"; // 出版物性别页
	public static String CC_SPECIAL_PRICE = "tjya"; // 特价
	public static String CC_RANK_MAN = "npha"; // 榜单男生性别页
	public static String CC_RANK_WOMAN = "nphb"; // 榜单女生性别页
	public static String CC_RANK_OVER = "wpya"; // 榜单完结
	public static String CC_SPECIAL_PAGE = "ztya"; // 专题页
	public static String CC_LABEL_PAGE = "bqys"; // 标签页

}
