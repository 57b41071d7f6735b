/*
 * Static lookup tables map numeric media ids to display names, genre lists, colors and icon
 * resources, filled once by the static initializer. Categories, genres, regions and sources each
 * have their own id space. Every name lookup falls back to "其他" and every icon lookup to
 * media_icon_default when an id has no entry. Each String overload parses its key with
 * Integer.parseInt and forwards to the Integer one.
 */
package com.solraren.media;

import com.solraren.phone.R;

import java.util.HashMap;
import java.util.Map;

public class MediaCategories {
	/**
	 * Category ids 1 to 14, the key space also used by genreIdsByCategory and genreColors.
	 */
	static private Map<Integer, String> categoryNames = new HashMap<Integer, String>();
	/**
	 * Genre ids 1 to 50. The per-category lists also hold ids above 50 with no entry here, e.g.
	 * sports ids 58 to 61, for which genreName returns the fallback.
	 */
	static private Map<Integer, String> genreNames = new HashMap<Integer, String>();
	static private Map<Integer, Integer> genreColors = new HashMap<Integer, Integer>();
	static private Map<Integer, String> regionNames = new HashMap<Integer, String>();
	/**
	 * Source ids 1 to 25 key both sourceNames and sourceIcons; 11, 15 and 16 share one generic
	 * icon, and 17 and 20 use the default.
	 */
	static private Map<Integer, String> sourceNames = new HashMap<Integer, String>();
	static private Map<Integer, Integer> sourceIcons = new HashMap<Integer, Integer>();
	/**
	 * Genre ids offered per category, in listing order; an id may sit in several lists, e.g. 33
	 * appears in movieGenreIds, tvGenreIds and cartoonGenreIds.
	 */
	static private Integer[] movieGenreIds=new Integer[]{1,10,30,7,44,31,48,33,16,39,4,23,12,20,54};
	static private Integer[] tvGenreIds=new Integer[]{10,33,44,7,31,8,16,4,24,23,1,64,54};
	static private Integer[] cartoonGenreIds=new Integer[]{47,19,46,27,25,13,5,33,9,22,37,40,56,2,35,36,48,78};
	static private Integer[] showGenreIds=new Integer[]{41,38,49,3,14,15,53,17,18,52,42,21,43,29,51,12,77};
	static private Integer[] musicGenreIds=new Integer[]{28,6,55,50,32,26,11,45,57};
	static private Integer[] sportsGenreIds=new Integer[]{58,59,60,61};
	static private Integer[] educationGenreIds=new Integer[]{65,66,67,68,69,23};
	static private Integer[] documentaryGenreIds=new Integer[]{70,4,71,72,73,74,75,76};
	//各分类下可选的类型id
	static private Map<Integer,Integer[]> genreIdsByCategory=new HashMap<Integer, Integer[]>();
	/**
	 * The region ids (keys of regionNames) in listing order, with 20 "其它" last.
	 */
	static private Integer[] allCategoryIds=new Integer[]{
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 20
	};
	static {
		categoryNames.put(1, "电影");
		categoryNames.put(2, "电视剧");
		categoryNames.put(3, "卡通");
		categoryNames.put(4, "综艺");
		categoryNames.put(5, "纪录片");
		categoryNames.put(6, "新闻");
		categoryNames.put(7, "娱乐");
		categoryNames.put(8, "音乐");
		categoryNames.put(9, "财经");
		categoryNames.put(10, "体育");
		categoryNames.put(11, "教育");
		categoryNames.put(12, "直播");
		categoryNames.put(13, "应用商店");
		categoryNames.put(14, "互联网");		
		
		genreNames.put(1, "动作");
		genreNames.put(2, "真人");
		genreNames.put(3, "浙江卫视");
		genreNames.put(4, "战争");
		genreNames.put(5, "益智");
		genreNames.put(6, "摇滚");
		genreNames.put(7, "惊悚");
		genreNames.put(8, "警匪");
		genreNames.put(9, "校园");
		genreNames.put(10, "喜剧");
		genreNames.put(11, "舞曲");
		genreNames.put(12, "特约");
		genreNames.put(13, "推理");
		genreNames.put(14, "天津卫视");
		genreNames.put(15, "台湾综艺");
		genreNames.put(16, "生活");
		genreNames.put(17, "深圳卫视");
		genreNames.put(18, "山东卫视");
		genreNames.put(19, "热血");
		genreNames.put(20, "艺术");
		genreNames.put(21, "青海卫视");
		genreNames.put(22, "亲子");
		genreNames.put(23, "其他");
		genreNames.put(24, "偶像");
		genreNames.put(25, "魔幻");
		genreNames.put(26, "民族");
		genreNames.put(27, "美少女");
		genreNames.put(28, "流行");
		genreNames.put(29, "辽宁卫视");
		genreNames.put(30, "恐怖");
		genreNames.put(31, "科幻");
		genreNames.put(32, "爵士");
		genreNames.put(33, "剧情");
		genreNames.put(34, "剧场版");
		genreNames.put(35, "竞技");
		genreNames.put(36, "经典");
		genreNames.put(37, "教育");
		genreNames.put(38, "江苏卫视");
		genreNames.put(39, "纪录");
		genreNames.put(40, "机战");
		genreNames.put(41, "湖南卫视");
		genreNames.put(42, "湖北卫视");
		genreNames.put(43, "黑龙江卫视");
		genreNames.put(44, "古装");
		genreNames.put(45, "古典");
		genreNames.put(46, "格斗");
		genreNames.put(47, "搞笑");
		genreNames.put(48, "动画");
		genreNames.put(49, "东方卫视");
		genreNames.put(50, "电子");
				
		// Colors are Android ARGB ints with full alpha, keyed by the category ids of the side menu;
		// colorOf gives every other id opaque grey.
		genreColors.put(1, 0xFF70A94A);
		genreColors.put(2, 0xFF54C79C);
		genreColors.put(3, 0xFFA893D6);
		genreColors.put(4, 0xFFBE5B22);
		genreColors.put(5, 0xFFFE4B4E);
		genreColors.put(8, 0xFF558EC5);
		genreColors.put(10, 0xFFC6539E);
		genreColors.put(11, 0xFFC4A854);
		
		regionNames.put(1, "大陆");
		regionNames.put(2, "港台");
		regionNames.put(3, "日韩");
		regionNames.put(4, "美国");
		regionNames.put(5, "法国");
		regionNames.put(6, "英国");
		regionNames.put(7, "印度");
		regionNames.put(8, "意大利");
		regionNames.put(9, "俄罗斯");
		regionNames.put(10, "泰国");
		regionNames.put(11, "澳大利亚");
		regionNames.put(12, "德国");
		regionNames.put(13, "巴西");
		regionNames.put(14, "保加利亚");
		regionNames.put(15, "西班牙");
		regionNames.put(16, "南非");
		regionNames.put(17, "丹麦");
		regionNames.put(18, "新西兰");
		regionNames.put(19, "加拿大");
		regionNames.put(20, "其它");
		regionNames.put(21, "欧美");
		regionNames.put(22, "新加坡");
		
		// Only categories 1, 2, 3, 4, 5, 8, 10 and 11 get a list, the same keys genreColors holds;
		// genreIds returns null for any other.
		genreIdsByCategory.put(1, movieGenreIds);
		genreIdsByCategory.put(2, tvGenreIds);
		genreIdsByCategory.put(3, cartoonGenreIds);
		genreIdsByCategory.put(4, showGenreIds);
		genreIdsByCategory.put(8, musicGenreIds);
		genreIdsByCategory.put(10, sportsGenreIds);
		genreIdsByCategory.put(11, educationGenreIds);
		genreIdsByCategory.put(5, documentaryGenreIds);
		
		sourceNames.put(1, "优酷");
		sourceNames.put(2, "乐视");
		sourceNames.put(3, "腾讯");
		sourceNames.put(4, "搜狐");
		sourceNames.put(5, "土豆");
		sourceNames.put(6, "凤凰");
		sourceNames.put(7, "新浪");
		sourceNames.put(8, "奇艺");
		sourceNames.put(9, "电影网");
		sourceNames.put(10, "CNTV");
		sourceNames.put(11, "其他");
		sourceNames.put(12, "PPS");
		sourceNames.put(13, "风行");
		sourceNames.put(14, "PPTV");
		sourceNames.put(15, "移动");
		sourceNames.put(16, "视讯");
		sourceNames.put(17, "官方");
		sourceNames.put(18, "华数");
		sourceNames.put(19, "音悦台");
		sourceNames.put(20, "61");
		sourceNames.put(21, "ku6");
		sourceNames.put(22, "56");
		sourceNames.put(23, "爆米花");
		sourceNames.put(24, "爱拍");
		sourceNames.put(25, "天翼");
		
		sourceIcons.put(1, R.drawable.media_icon_youku);
		sourceIcons.put(2, R.drawable.media_icon_letv);
		sourceIcons.put(3, R.drawable.media_icon_qq);
		sourceIcons.put(4, R.drawable.media_icon_souhu);
		sourceIcons.put(5, R.drawable.media_icon_tudou);
		sourceIcons.put(6, R.drawable.media_icon_fenghuang);
		sourceIcons.put(7, R.drawable.media_icon_xinlang);
		sourceIcons.put(8, R.drawable.media_icon_qiyi);
		sourceIcons.put(9, R.drawable.media_icon_dianying);
		sourceIcons.put(10, R.drawable.media_icon_cntv);
		sourceIcons.put(11, R.drawable.media_icon_other);
		sourceIcons.put(12, R.drawable.media_icon_pps);
		sourceIcons.put(13, R.drawable.media_icon_fengxing);
		sourceIcons.put(14, R.drawable.media_icon_pptv);
		sourceIcons.put(15, R.drawable.media_icon_other);
		sourceIcons.put(16, R.drawable.media_icon_other);
		sourceIcons.put(17, R.drawable.media_icon_default);
		sourceIcons.put(18, R.drawable.media_icon_huashu);
		sourceIcons.put(19, R.drawable.media_icon_yinyue);
		sourceIcons.put(20, R.drawable.media_icon_default);
		sourceIcons.put(21, R.drawable.media_icon_ku6);
		sourceIcons.put(22, R.drawable.media_icon_56);
		sourceIcons.put(23, R.drawable.media_icon_baomihua);
		sourceIcons.put(24, R.drawable.media_icon_aipai);
		sourceIcons.put(25, R.drawable.media_icon_tianyi);
	}
	
	/**
	 * A null key finds no HashMap entry, so null and 99 both give the fallback.
	 */
	static public String categoryName(Integer key) {
		String name=categoryNames.get(key);
		return name==null?"其他":name;
	}
	
	/**
	 * The key must be a decimal integer string; null or "abc" makes parseInt throw
	 * NumberFormatException.
	 */
	static public String categoryName(String key) {
		return categoryName(Integer.parseInt(key));
	}
	
	/**
	 * Returns the shared static array itself, so a caller writing into it changes the order for
	 * every later caller.
	 */
	static public Integer[] regionIds() {
		return allCategoryIds;
	}
	
	/**
	 * Same parse rule as categoryName(String): a null key throws instead of giving the default
	 * grey.
	 */
	static public int colorOf(String key) {
		return colorOf(Integer.parseInt(key));
	}
	
	static public String genreName(Integer key) {
		String name=genreNames.get(key);
		return name==null?"其他":name;
	}
	
	/**
	 * Unlike categoryName(String), a null key gives the fallback; any other key must parse as an
	 * integer.
	 */
	static public String regionName(String key) {
		return key==null?"其他":regionName(Integer.parseInt(key));
	}

	/**
	 * Returns the shared array, or null for a category without a list, such as 6.
	 */
	static public Integer[] genreIds(Integer key) {
		return genreIdsByCategory.get(key);
	}

	/**
	 * Keyed by category id, e.g. 8 gives 0xFF558EC5.
	 */
	static public int colorOf(Integer key) {
		Integer c=genreColors.get(key);
		return c==null?0xFF505050:c;
	}
	
	/**
	 * A null key gives the fallback without parsing; a non-numeric key throws.
	 */
	static public String sourceName(String key) {
		return key==null?"其他":sourceName(Integer.parseInt(key));
	}

	/**
	 * A null key gives the default icon without parsing.
	 */
	static public Integer iconId(String key) {
		return key==null?R.drawable.media_icon_default:iconId(Integer.parseInt(key));
	}
	
	/**
	 * An unknown id yields "其他", which is a different string from region 20's "其它".
	 */
	static public String regionName(Integer key) {
		String name = regionNames.get(key);
		return name==null?"其他":name;
	}
	
	static public String sourceName(Integer key) {
		String name = sourceNames.get(key);
		return name ==null ? "其他":name;
	}
	
	/**
	 * Values are resource ids from the generated R class; unknown or null keys give
	 * media_icon_default.
	 */
	static public Integer iconId(Integer key) {
		Integer iconId = sourceIcons.get(key);
		return iconId==null?R.drawable.media_icon_default:iconId;
	}
}
