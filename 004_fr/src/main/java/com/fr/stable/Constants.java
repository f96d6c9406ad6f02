/*
 * Shared int, byte, short, Object and String constants grouped by topic: line styles, axis
 * positions and tick marks, background image fill modes, display types, language codes, length
 * units and resolutions, and string keys. Different groups reuse the same numbers, so a value only
 * has meaning within the group it came from. The unit block derives all of its conversion factors
 * from one base integer by integer division.
 */
package com.fr.stable;

public interface Constants {

	/**
	 *  ---------------------单元格、格子常量定义开始-------------------------------
	 **/
	//rpt格式预定义的线条风格
	public static final int LINE_NONE = 0;				// none
	/**
	 * Codes 1 to 16 follow LINE_NONE with no gaps, and nothing in this interface maps them to
	 * other values, so stored style numbers must keep exactly these values.
	 */
	public static final int LINE_THIN = 1;				// thin
	public static final int LINE_MEDIUM = 2;			// medium
	public static final int LINE_DASH = 3;				// dashed
	public static final int LINE_HAIR = 4;				// hair
	public static final int LINE_THICK = 5;				// thick
	public static final int LINE_DOUBLE = 6;			// double
	public static final int LINE_DOT = 7;				// dotted
	public static final int LINE_MEDIUM_DASH = 8;		// medium dashed
	public static final int LINE_DASH_DOT = 9;			// dash dot
	public static final int LINE_MEDIUM_DASH_DOT = 10;	// medium dash dot
	public static final int LINE_DASH_DOT_DOT = 11;		// dash dot dot
	public static final int LINE_MEDIUM_DASH_DOT_DOT = 12;	// medium dash dot dot
	public static final int LINE_SLANTED_DASH_DOT = 13;	// slanted dash dot
	/**
	 * LINE_HAIR2 has the same description as LINE_HAIR but a different code, 14 against 4, so the
	 * two never compare equal.
	 */
	public static final int LINE_HAIR2 = 14;			// hair
	public static final int LINE_DOUBLE_DOT = 15;			// double dot
	public static final int LINE_LARGE = 16;			// large

	/**
	 * The chart arrow styles start at 21, which leaves 17 to 20 unassigned in this interface.
	 */
	public static final int LINE_CHART_THIN_ARROW = 21;	// chart thin arrow
	public static final int LINE_CHART_MED_ARROW = 22;	// chart medium arrow
	public static final int LINE_CHART_THICK_ARROW = 23;// chart thick arrow
	
	/**
	 *  ---------------------单元格、格子常量定义结束-------------------------------
	 **/
	

	public final static byte NOT_INIT = 0;
	public final static byte INITED = 1;
	public final static String SOFT_LOCK_NAME = "System";
	

	/**
	 * ---------------------坐标轴坐标常量定义开始-------------------------------
	 */
	
	public final static int CENTER = 0;
	public final static int TOP = 1;
	public final static int LEFT = 2;
	public final static int BOTTOM = 3;
	public final static int RIGHT = 4;
	/**
	 * RIGHT_TOP is 8 because 5 to 7 are taken by INSIDE, OUTSIDE and AXISINSIDE below; this keeps
	 * the positions and those placement values distinct within one range.
	 */
	public final static int RIGHT_TOP = 8;
	
	public final static int INSIDE = 5;	//表格坐标轴 刻度及标签的位置
	public final static int OUTSIDE = 6;	//表格坐标轴 刻度及标签的位置
	public final static int AXISINSIDE = 7;	//表格坐标轴 刻度及标签的位置
	//可选的坐标轴位置：TOP, LEFT, RIGHT, BOTTOM
	public final static Integer[] AXIS_POSITION = {new Integer(1),new Integer(2),new Integer(4),new Integer(3)};

	/**
	 * Tick mark kinds 0 to 3 overlap the position numbers above, so a tick value cannot be told
	 * apart from a position by its number alone.
	 */
	public final static int TICK_MARK_NONE = 0;
	public final static int TICK_MARK_INSIDE = 1;
	public final static int TICK_MARK_OUTSIDE = 2;
	public final static int TICK_MARK_CROSS = 3;

	/**
	 * ---------------------坐标轴坐标常量定义结束-------------------------------
	 */
	

	/**
	 *  ---------------------单元格、格子常量定义开始-------------------------------
	 **/
	
    /**
	 * 格子背景图片的填充常量定义开始
	 */
    public final static byte GENERAL = 5;
    public final static byte DISTRIBUTED = 6;
    public final static byte INNER = 7;
    public final static byte OUTER = 8;
    /**
     * IMAGE_DEFAULT is 3, between IMAGE_EXTEND at 2 and IMAGE_ADJUST at 4, and GENERAL to OUTER
     * continue at 5 to 8, so all nine fill codes are distinct.
     */
    public final static byte IMAGE_DEFAULT = 3;

    public final static byte IMAGE_TILED = 0;
    public final static byte IMAGE_CENTER = 1;
    public final static byte IMAGE_EXTEND = 2;
    public final static byte IMAGE_ADJUST = 4;
    /**
	 * 格子背景图片的填充常量定义结束
	 */
    
    //公式显示类型/文本显示类型
    /**
	 * 格子内容显示类型
	 */
    public final static int TYPE_IMAGE = 6;
    public final static int TYPE_FORMULA = 7;
    public final static int TYPE_CURRENT = 10;
	public final static int TYPE_INTEGER_CO = 17;
    /**
     * DISPLAY_TYPES holds 17 and then 7; TYPE_IMAGE and TYPE_CURRENT are not in it.
     */
    public final static int[] DISPLAY_TYPES = new int[]{TYPE_INTEGER_CO, TYPE_FORMULA};
    
    public final static byte TOP_TO_BOTTOM = 0;
	public final static byte LEFT_TO_RIGHT = 1;
	/**
	 * These byte values 0 to 2 form their own group apart from the int positions, even though NONE
	 * and LEFT are both 2.
	 */
	public final static byte NONE = 2;
    
    /**
	 *  ---------------------单元格、格子常量定义结束-------------------------------
	 **/

	public static final int LANGUAGE_SIMPLIFIED_CHINESE = 1;
	public static final int LANGUAGE_ENGLISH = 2;
	public static final int LANGUAGE_JAPANESE = 3;
	public static final int LANGUAGE_TRADITIONAL_CHINESE = 4;

	/**
	 * 标记用的占位对象
	 */
	public static final Object INIT_NULL = new Object();
	/**
	 * INIT_NULL and INIT_NOT_NULL are plain Object instances that are only useful by identity:
	 * Object.equals compares references, so each one matches only itself.
	 */
	public static final Object INIT_NOT_NULL = new Object();

	/** 长度单位，毫米*/
	public final static short UNIT_MM = 0;
	/** 长度单位，厘米*/
	public final static short UNIT_CM = 1;
	/** 长度单位，英寸*/
	public final static short UNIT_INCH = 2;
	/** 长度单位，磅*/
	public final static short UNIT_PT = 3;
	
	
    /**
     * Every factor below comes from this base by integer division, and each division is exact:
     * FU_PER_INCH is 3657600, per point 50800 (hundred form 508), per centimetre 1440000 (14400),
     * per millimetre 144000 (1440), and per old pixel 38100 (381).
     */
    public final static int HUNDRED_FU_PER_INCH = 36576;
    public final static int FU_PER_INCH = HUNDRED_FU_PER_INCH*100;

    public final static int HUNDRED_FU_PER_PT = HUNDRED_FU_PER_INCH/72;
    public final static int FU_PER_PT = FU_PER_INCH/72;

    public final static int HUNDRED_FU_PER_CM = HUNDRED_FU_PER_INCH*100/254;
    /**
     * FU_PER_CM multiplies before it divides, so the intermediate 3657600*100 = 365760000 has to
     * fit in an int; it is well below 2147483647.
     */
    public final static int FU_PER_CM = FU_PER_INCH*100/254;

    public final static int HUNDRED_FU_PER_MM = HUNDRED_FU_PER_CM/10;
    public final static int FU_PER_MM = FU_PER_CM/10;
    
    /** 旧的像素单位*/
    public final static int HUNDRED_FU_PER_OLD_PIX = HUNDRED_FU_PER_INCH/96;
    public final static int FU_PER_OLD_PIX = FU_PER_INCH/96;
    
    
    
    /**
     * Print and export use 72, and web writing and screen use 96, the same divisors used for the
     * point and old pixel factors above.
     */
    public final static int DEFAULT_PRINT_AND_EXPORT_RESOLUTION = 72;
    public final static int DEFAULT_WEBWRITE_AND_SCREEN_RESOLUTION = 96;
    public final static int DEFAULT_FONT_PAINT_RESOLUTION = 72;
    

	public static final int FR_PAINT_RESOLUTION = 96;
	/**
	 * NULL is the int marker -1 and is unrelated to Java null.
	 */
	public final static int NULL = -1;
	String __LOCALE__ = "__locale__";
	String __FR_LOCALE__ ="fr_locale";
	String FR_USERNAME = "fr_username";
	String FR_PASSWORD = "fr_password";
	String FR_USERID = "fr_userid";
	String REMEMBER = "fr_remember";
	String ORIGINAL_URL = "originalURL";
	
	/**
	 * ARG_0 to ARG_7 are the decimal strings "0" to "7".
	 */
	String ARG_0 = "0";
	String ARG_1 = "1";
	String ARG_2 = "2";
	String ARG_3 = "3";
	String ARG_4 = "4";
	String ARG_5 = "5";
	String ARG_6 = "6";
	String ARG_7 = "7";

	/**
	 * 公共ApplicationMap键值
	 *
	 */
	public final static class P {
		/**
		 * 用户名
		 */
		public final static String PRIVILEGE_USERNAME = "fr_username";

		/**
		 * 权限
		 */
		public final static String PRIVILEGE_AUTHORITY = "fr_authority";

		/**
		 * 部门 + 岗位
		 */
		public final static String PRIVILEGE_DEPARTMETN_AND_POST = "fr_userposition";

		/**
		 * 是否为超级管理员
		 */
		public final static String PRIVILEGE_ISROOT = "fr_isroot";

		/**
		 * 外部插件定义的权限
		 */
		public final static String PRIVILEGE_OUTER_AUTHORITY = "fr_free_authority";

		/**
		 * 认证码
		 */
		public final static String PRIVILEGE_AUTHENCATION_KEY = "fr_authentication_key";
		
		/**
		 * 当前调用的权限加载器
		 */
		public final static String FR_CURRENT_PRIVILEGE_LOADER = "fr_current_privilege_loader";
	}

	/**
	 * 在页面上转换后的对应地址
	 */
	public final static class PF {
		/**
		 * 数字签名相关配置
		 */
		public final static String FR_DIGITALSIGNATURE_INFO = "fr_dsigninfo";
		/**
		 * 数字签名,前端获取当前服务器时间
		 */
		public final static String FR_DIGITALSIGNATURE_CURRENT_TIME = "fr_dscurrenttime";

		/**
		 * 传递一个配置, 不检查表单录入时恢复的跳转信息.
		 */
		public final static String FR_NO_CHECK_HYPERLINK_ATTRIBUTE = "fr_nocheck_hyperlinkinfo";

		/**
		 * 将原模板表单地址传递给新表单，用于构建表单关联关系
		 */
		public final static String TEMPLATE_ORIGINAL_URL = "fr_template_originalUrl";
	}

}
