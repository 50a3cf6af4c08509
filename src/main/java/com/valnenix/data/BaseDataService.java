/*
 * Wraps each HTTP endpoint of a shop-and-community backend in one static method that returns the
 * parsed JSON reply. Every method follows the same path: it builds a fresh list of NameValuePairEx
 * parameters, turns int arguments into decimal text, appends an endpoint path to Define.BASEURL
 * and hands both to HttpClientUtils.requestByPost, returning that JSONObject unchanged. No method
 * keeps or changes shared state, and the class imposes no call order of its own. Only
 * getAppNewsList signs its request with an MD5 of its arguments and the keys from Define. Two
 * methods attach image files; the rest send plain strings.
 */
package com.valnenix.data;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.net.HttpClientUtils;
import com.valnenix.utils.net.NameValuePairEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 基础服务类
 */
public class BaseDataService {
    private final static String TAG = "BaseDataService";

    /**
     * 获取APP新闻列表
     */
    public static JSONObject getAppNewsList(int count, int page, String type, String column) throws NetConnectionException, JSONException {
        // Builds the one signed request in this class: count, page, type, key, sign and an encoded
        // column are added in that order, then posted. NetConnectionException and JSONException
        // are not caught here and reach the caller as they are.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        // The ints go out as plain decimal text, so page 3 becomes "3". new
        // Integer(...).toString() yields the same text as the count + "" form used by the other
        // methods.
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "count", new Integer(count).toString()));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "page", new Integer(page).toString()));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
        // key is sent as its own parameter below. skey is used only inside the hash and is never
        // added to the parameter list.
        String key = Define.key;
        String skey = Define.skey;
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
        // The hashed text is type, count, page, key and skey joined with no separator, in that
        // order. For type "news", count 10 and page 1 it starts "news101", followed by the two
        // keys. column is not part of it, and reordering these parts changes every sign value this
        // request carries.
        String sign = SystemUtil.Md5(type + count + page + key + skey);
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
        // Starts empty, so if encoding throws, the catch below leaves column sent as an empty
        // value rather than stopping the request.
        String columnRes = "";
        try {
            // URLEncoder uses form encoding, which writes a space as '+' and a literal '+' as
            // "%2B". The final replace turns the '+' marks back into spaces, so "a b+c" becomes "a
            // b%2Bc". A null column makes encode throw NullPointerException, which this catch does
            // not handle.
            columnRes = URLEncoder.encode(column, "utf-8").replace("*", "*").replace("~", "~").replace("+", " ");
        } catch (UnsupportedEncodingException e) {
            // Only the stack trace is printed and nothing is rethrown, so control falls through
            // and the request is still sent.
            e.printStackTrace();
        }
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "column",
                columnRes));
        // Unlike every other endpoint here, this path is not under index.php/Service. It carries
        // fileType=json in the URL's own query string, while the parameter list is passed
        // separately to requestByPost.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "getAppNewsList.html?fileType=json", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 个人用户注册
     *
     * @param loginName           登录名（注册手机号码）
     * @param name                会员昵称
     * @param pwd                 会员密码
     * @param secpwd              会员安全密码
     * @param provinceId          省级id
     * @param cityId              市级id
     * @param valCode             短信验证码（服务器核对）
     * @return 登陆信息
     */
    public static JSONObject gr_register(String loginName, String name, String pwd, String secpwd,
                                         int provinceId, int cityId, String valCode) throws NetConnectionException, JSONException {
        // Posts the seven registration fields under the exact names the endpoint reads, with the
        // int province and city ids as decimal text. The String arguments go to NameValuePairEx as
        // they are. A null is therefore not turned into the text "null", as happens in methods
        // that append + "".
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "loginName", loginName));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "name", name));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "secpwd", secpwd));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "provinceId", provinceId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId + ""));
        // Parameter names are case-sensitive text, so this stays "ValCode" with a capital V even
        // though the Java argument is valCode. gr_setPwd uses the same spelling.
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ValCode", valCode));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_register?", nameValuePairs);// 请求数据

        return jsonobj;
    }

    /**
     * 获取会员信息
     *
     * @param id 会员id
     */
    public static JSONObject gr_getUser(int id) throws NetConnectionException, JSONException {
        // Sends only the member id as decimal text. A zero or negative id is posted as is, since
        // nothing on this side checks it.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_getUser", nameValuePairs);// 请求数据

        return jsonobj;
    }

    /**
     * 首页接口
     */
    public static JSONObject getIndexList() throws NetConnectionException, JSONException {
        // An empty list is still passed, so the request carries no parameters and the reply
        // depends on the endpoint alone. getMainColumnList, gr_adlist, gr_provinceAllList,
        // gr_provinceList, getPrizeList, get_banner, isEnablePreferentiaItem and
        // getSearhKeyWordList are sent the same way, differing only in path.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/getIndexList", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 优惠券列表接口
     */
    public static JSONObject getCouponsList(int memberkey) throws NetConnectionException, JSONException {
        // The member is identified by the int memberkey alone. getNotice, getGift, getMyWallet,
        // getMyWarehouseInfo, gr_getDefaultDevAddr and getNoticeTimerList send the same single
        // parameter to their own paths.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/getCouponsList", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 公告接口
     */
    public static JSONObject getNotice(int memberkey) throws NetConnectionException, JSONException {
        // Same memberkey-only request as getCouponsList, but under the System controller. The
        // trailing '?' is kept as part of the URL string given to requestByPost.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/System/getNotice?", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 公告详细接口
     */
    public static JSONObject getNoticeDetail(int noticekey) throws NetConnectionException, JSONException {
        // Sends one noticekey as decimal text, with the same trailing '?' form as getNotice.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "noticekey", noticekey + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/System/getNoticeDetail?", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 获取主要栏目列表
     */
    public static JSONObject getMainColumnList() throws NetConnectionException, JSONException {
        // Takes no arguments and sends an empty list. Its path sits under the News controller,
        // like getSubColumnList, addPost and the post list methods.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/News/getMainColumnList", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 获取次要栏目列表
     */
    public static JSONObject getSubColumnList(int maincolumkey) throws NetConnectionException, JSONException {
        // The parameter name is spelled "maincolumkey"; addPost, getTopPostList and getPostList
        // send it under the same spelling.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "maincolumkey", maincolumkey + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/News/getSubColumnList", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 新增动态
     */
    public static JSONObject addPost(int memberkey, String title, String content, int maincolumkey, int subcolumkey,
                                     List list) throws NetConnectionException, JSONException {
        // Sends five text fields and then one file part per entry of list. title and content go
        // through + "", so a null becomes the text "null", while the three int keys are always
        // decimal text.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "title", title + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "maincolumkey", maincolumkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "subcolumkey", subcolumkey + ""));
        // Each element must be a Map holding a "path" entry. A non-Map element throws
        // ClassCastException, and a missing path throws NullPointerException at toString(), both
        // before any request is made. Parts are named by index with TYPE_FILE, so two pictures go
        // out as Img0 and Img1. An empty list sends the post with no image parts.
        for (int i = 0; i < list.size(); i++) {
            Map map = (Map) list.get(i);
            String file = map.get("path").toString();
            nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img" + i, file));
        }
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/News/addPost", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 获取动态置顶信息
     */
    public static JSONObject getTopPostList(int maincolumkey, int subcolumkey, int pageNum, int pageSize) throws NetConnectionException, JSONException {
        // Sends the same four parameters in the same order as getPostList; only the endpoint path
        // differs. pageNum and pageSize are posted as given, so whether the first page is 0 or 1
        // is settled between the caller and the endpoint.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "maincolumkey", maincolumkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "subcolumkey", subcolumkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/News/getTopPostList", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 获取动态信息
     */
    public static JSONObject getPostList(int maincolumkey, int subcolumkey, int pageNum, int pageSize) throws NetConnectionException, JSONException {
        // No offset is computed here. getPostList(m, s, 2, 20) simply sends pageNum "2" and
        // pageSize "20" alongside the two column keys.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "maincolumkey", maincolumkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "subcolumkey", subcolumkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/News/getPostList", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 获取动态详情
     */
    public static JSONObject getPostDetail(int postkey) throws NetConnectionException, JSONException {
        // Sends the single postkey; getPostComment and addPostComment use the same field name for
        // the post they refer to.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "postkey", postkey + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/News/getPostDetail", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 获取动态评论
     */
    public static JSONObject getPostComment(int postkey, int pageNum, int pageSize) throws NetConnectionException, JSONException {
        // Pairs postkey with paging, which is passed through unchanged, the same way as in
        // getPostList.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "postkey", postkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/News/getPostComment", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 新增动态评论
     */
    public static JSONObject addPostComment(int memberkey, int postkey, String content) throws NetConnectionException, JSONException {
        // memberkey and postkey are ints and go out as decimal text, while content + "" turns a
        // null comment into the text "null".
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "postkey", postkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/News/addPostComment", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 获取广告栏列表
     */
    public static JSONObject gr_adlist() throws NetConnectionException, JSONException {
        // Parameterless request under the Main controller. See getIndexList for how an empty list
        // is sent.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_adlist", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 获取省级城市区
     */
    public static JSONObject gr_provinceAllList() throws NetConnectionException, JSONException {
        // Sends no parameters. It differs from gr_provinceList only in the endpoint path it
        // appends.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_provinceAllList", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 发送手机验证码，提交短信验证码
     */
    public static JSONObject sendMessageValCode(String Phone)
            throws NetConnectionException, JSONException {
        // Sends only the phone number, under the capitalised name "Phone". Phone + "" sends the
        // text "null" for a null number instead of failing on this side.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Phone", Phone + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/System/sendMessageValCode", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 找回密码验证码验证
     */
    public static JSONObject sendFindPwdMessageValCode(String Phone)
            throws NetConnectionException, JSONException {
        // Builds the identical one-field body as sendMessageValCode; only the System endpoint name
        // differs, so the two must not be swapped.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Phone", Phone + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/System/sendFindPwdMessageValCode", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 找回密码
     */
    public static JSONObject gr_setPwd(String loginName, String valCode, String newPwd) throws NetConnectionException, JSONException {
        // loginName and valCode pass through as they are, while newPwd goes through + "". Of the
        // three, only a null new password becomes the text "null".
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "loginName", loginName));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ValCode", valCode));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "newPwd", newPwd + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_setPwd", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 登录接口
     */
    public static JSONObject gr_login(String loginName, String pwd) throws NetConnectionException, JSONException {
        // Both fields go through + "", so null arguments are sent as the text "null". The password
        // is passed on exactly as the caller supplies it.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "loginName", loginName + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_login", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 第三方平台登录接口
     */
    public static JSONObject platformlogin(String Platform, String Uid, String Name, String headimgurl)
            throws NetConnectionException, JSONException {
        // Sends four text fields whose names mix case: Platform, Uid and Name capitalised,
        // headimgurl in lower case. Names are matched as exact text, and each null argument
        // becomes "null".
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Platform", Platform + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Uid", Uid + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Name", Name + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "headimgurl", headimgurl + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/platformlogin", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 设置头像
     */
    public static JSONObject gr_seticon(int id, List list)
            throws NetConnectionException, JSONException {
        // Same file loop as addPost. The member id goes first, then each map's "path" as Img0,
        // Img1 and so on. With an empty list only the id is sent, and the same ClassCastException
        // and NullPointerException cases apply.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();


        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));

        for (int i = 0; i < list.size(); i++) {
            Map map = (Map) list.get(i);
            String file = map.get("path").toString();
            nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img" + i, file));
        }
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_seticon?", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 修改信息
     */
    public static JSONObject gr_changeinfo(int id, String name, int provinceId, int cityId)
            throws NetConnectionException, JSONException {
        // name is passed unchanged rather than through + "", so a null name reaches
        // NameValuePairEx as null. The int ids go out as decimal text.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "name", name));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "provinceId", provinceId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_changeinfo?", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 修改登录密码
     */
    public static JSONObject gr_changePwd(int id, String pwd, String newPwd)
            throws NetConnectionException, JSONException {
        // Sends id with pwd and newPwd exactly as given. gr_changeSecPwd builds the identical
        // three-field list, so only the path decides which of the two endpoints handles the
        // change.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "newPwd", newPwd));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_changePwd?", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 修改安全密码
     */
    public static JSONObject gr_changeSecPwd(int id, String pwd, String newPwd)
            throws NetConnectionException, JSONException {
        // Same three field names and order as gr_changePwd; only the Member endpoint path differs.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "newPwd", newPwd));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_changeSecPwd?", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 意见反馈 接口
     */
    public static JSONObject feedback(int memberkey, String content)
            throws NetConnectionException, JSONException {
        // content is sent raw, with no + "", so a null reaches NameValuePairEx unchanged.
        // memberkey is sent as decimal text.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/System/feedback?", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 获取省级列表
     */
    public static JSONObject gr_provinceList() throws NetConnectionException, JSONException {
        // Parameterless, like gr_provinceAllList; the two differ only by endpoint path.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_provinceList", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 获取默认配送地址
     */
    public static JSONObject gr_getDefaultDevAddr(int memberkey) throws NetConnectionException, JSONException {
        // Identifies the member by memberkey, while gr_getDevAddr below identifies it by a field
        // named "id".
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_getDefaultDevAddr", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 新增/修改配送地址信息
     */
    public static JSONObject gr_addDevAddr(int id, int province, int city, int area, String detailAddr,
                                           String recipients, String phone) throws NetConnectionException, JSONException {
        // The same seven-field list is sent for both the add and modify cases named in the
        // Javadoc; nothing on this side chooses between them. The three area ids are ints sent as
        // decimal text, and the three address strings go through + "", so a null becomes "null".
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "province", province + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "city", city + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "area", area + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "detailAddr", detailAddr + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "recipients", recipients + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "phone", phone + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_addDevAddr", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 获取配送地址列表
     */
    public static JSONObject gr_getDevAddr(int id) throws NetConnectionException, JSONException {
        // Uses the field name "id", not "memberkey" as in gr_getDefaultDevAddr, so the two calls
        // are not interchangeable.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_getDevAddr", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 删除配送地址
     */
    public static JSONObject gr_delDevAddr(int devaddrkey) throws NetConnectionException, JSONException {
        // Sends the single devaddrkey as decimal text.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "devaddrkey", devaddrkey + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Member/gr_delDevAddr", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 获取礼品信息
     */
    public static JSONObject getGift(int memberkey) throws NetConnectionException, JSONException {
        // Memberkey-only request, built the same way as getCouponsList.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/getGift", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 获取幸运抽奖信息
     */
    public static JSONObject getPrizeList() throws NetConnectionException, JSONException {
        // Parameterless; see getIndexList.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/getPrizeList", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 添加区域合伙人信息
     */
    public static JSONObject addAreaAgent(int memberkey, int type, int provinceId, int cityId, String content)
            throws NetConnectionException, JSONException {
        // Sends five fields in order. type is an int code sent as decimal text, and its meaning is
        // not defined in this class. content goes through + "", so a null becomes "null".
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "provinceId", provinceId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/addAreaAgent", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 首页轮播图获取
     */
    public static JSONObject get_banner() throws NetConnectionException, JSONException {
        // The Java name get_banner posts to the getBanner path, so a text search for one name will
        // not find the other.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/getBanner", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 获取优惠商品列表
     */
    public static JSONObject getPreferentiaItemList(int type, int pageNum, int pageSize)
            throws NetConnectionException, JSONException {
        // Adds an int type before the paging pair. All three are sent as decimal text, with no
        // range check.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/getPreferentiaItemList", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 首页是否有优惠商品返回
     */
    public static JSONObject isEnablePreferentiaItem() throws NetConnectionException, JSONException {
        // The reply is returned as the whole JSONObject. No boolean is extracted here, so the
        // caller reads the flag from the object itself.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/isEnablePreferentiaItem", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 一元抢购->商品详情
     */
    public static JSONObject gr_goodDetail_yiyuanqianggou(int id) throws NetConnectionException, JSONException {
        // Sends the same single "id" field as gr_goodDetail; only the endpoint path differs.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_goodDetail_yiyuanqianggou", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * 分类页面接口
     */
    public static JSONObject gr_homecatlist(int shopType) throws NetConnectionException, JSONException {
        // Sends the one int shopType as decimal text. gr_allGoodsList sends a field of the same
        // name.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "shopType", shopType + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_homecatlist", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 子类菜单json
     */
    public static JSONObject gr_subcatList(int itemcategorykey) throws NetConnectionException, JSONException {
        // Sends the single itemcategorykey. gr_allGoodsList uses the same field name for its first
        // filter.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "itemcategorykey", itemcategorykey + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_subcatList", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 商品列表json
     */
    public static JSONObject gr_allGoodsList(int itemcategorykey, int subitemcategorykey, int shopType, int orderType, String keyWord,
                                             int shopkey, int pageNum, int pageSize) throws NetConnectionException, JSONException {
        // Sends all eight filters every time, in declaration order. No filter can be left out
        // here: an unused one still goes out as its int value, and a null keyWord is sent as the
        // text "null". For example, page 1 of 10 with no keyword sends keyWord "null", pageNum "1"
        // and pageSize "10".
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "itemcategorykey", itemcategorykey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "subitemcategorykey", subitemcategorykey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "shopType", shopType + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderType", orderType + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "keyWord", keyWord + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "shopkey", shopkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_allGoodsList", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 商品详情json
     */
    public static JSONObject gr_goodDetail(int id) throws NetConnectionException, JSONException {
        // Single "id" request; compare gr_goodDetail_yiyuanqianggou, which sends the same field to
        // a different path.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_goodDetail", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 搜索热门关键字json
     */
    public static JSONObject getSearhKeyWordList() throws NetConnectionException, JSONException {
        // Parameterless, with the path spelled getSearhKeyWordList exactly as the Java name.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/getSearhKeyWordList", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 收藏商品
     */
    public static JSONObject gr_addFavor(int goodId, int userId)
            throws NetConnectionException, JSONException {
        // Sends goodId then userId. gr_cancleFavor and gr_existFavor send the identical two-field
        // list, so the endpoint path alone selects between add, cancel and check.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "goodId", goodId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_addFavor", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * 取消收藏商品
     */
    public static JSONObject gr_cancleFavor(int goodId, int userId)
            throws NetConnectionException, JSONException {
        // Same two fields as gr_addFavor, posted to the gr_cancleFavor path as spelled.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "goodId", goodId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_cancleFavor", nameValuePairs);// 请求数据

        return jsonobj;
    }

    /**
     * 判断商品是否已被收藏
     */
    public static JSONObject gr_existFavor(int goodId, int userId)
            throws NetConnectionException, JSONException {
        // The answer comes back inside the JSONObject rather than as a Java boolean; the caller
        // reads it from the reply.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "goodId", goodId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_existFavor", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * 显示收藏的商品
     */
    public static JSONObject gr_favorList(int userId, int pageNum, int pageSize)
            throws NetConnectionException, JSONException {
        // Takes userId rather than memberkey, followed by the paging pair passed through
        // unchanged.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_favorList", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * 商品详情界面获取评论
     */
    public static JSONObject gr_goodComment(int id, int pageNum, int pageSize) throws NetConnectionException, JSONException {
        // Here "id" names the good whose comments are paged; the paging pair follows it unchanged.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/gr_goodComment", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * 店铺id对应的店铺简介json
     */
    public static JSONObject getShopDetail(int shopkey) throws NetConnectionException, JSONException {
        // Sends the single shopkey. gr_allGoodsList sends the same field name as one of its
        // filters.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "shopkey", shopkey + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/getShopDetail", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 获取购物车中的信息
     */
    public static JSONObject gr_cartList(int id, int pageNum, int pageSize)
            throws NetConnectionException, JSONException {
        // Here "id" is sent with the paging pair to the ShopCar controller; the other cart methods
        // also use "id" as their first field.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/ShopCar/gr_cartList", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * 添加商品到购物车
     */
    public static JSONObject gr_addCart(int id, int goodId, int num, String cartPrice)
            throws NetConnectionException, JSONException {
        // num is an int, while cartPrice is a String passed through + "". The price text, such as
        // "19.90", is therefore exactly what the caller builds, and a null becomes "null".
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "goodId", goodId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "num", num + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cartPrice", cartPrice + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/ShopCar/gr_addCart", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * json获取购物车中的商品总数
     */
    public static JSONObject gr_cartItemNum(int id)
            throws NetConnectionException, JSONException {
        // Sends only "id". The count comes back inside the JSONObject, not as an int.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/ShopCar/gr_cartItemNum", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * json清空购物车
     */
    public static JSONObject gr_emptyCart(int id)
            throws NetConnectionException, JSONException {
        // Single "id" request to the gr_emptyCart path, which keeps its trailing '?'.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/ShopCar/gr_emptyCart?", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * json删除购物车中的商品
     */
    public static JSONObject gr_deleteCart(int ids)
            throws NetConnectionException, JSONException {
        // The Java name gr_deleteCart posts to the gr_delCart path. Its one int argument is sent
        // under the plural name "ids", so this signature carries exactly one id per call.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ids", ids + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/ShopCar/gr_delCart?", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * json改变购物车中的商品数量
     */
    public static JSONObject gr_modiCart(String id, String num)
            throws NetConnectionException, JSONException {
        // Both arguments are Strings, so id and num reach the request as whatever text the caller
        // gives, with nulls sent as "null". This differs from the int ids used by the other cart
        // methods.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "num", num + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/ShopCar/gr_modiCart?", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * json 生成订单
     */
    public static JSONObject order_genOrder(int grUserId, int orderType, int orderPaymentTypeName,
                                            int genType, String amount, String reallyPay, String itemIds, int goodsId,
                                            String quantity, int provinceId, int ctId, int areaId, String recipients,
                                            String phone, String detailAddr, String remark, int couponskey, int specificationskey1, int specificationskey2, int specificationskey3) throws NetConnectionException, JSONException {
        // Sends twenty fields in declaration order. amount, reallyPay, itemIds and quantity are
        // Strings the caller formats; the ids, type codes, couponskey and the three specification
        // keys are ints sent as decimal text. Nothing is computed or checked here, so reallyPay is
        // never derived from amount or couponskey on this side.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "grUserId", grUserId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderType", orderType + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderPaymentTypeName", orderPaymentTypeName + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "genType", genType + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "amount", amount + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "reallyPay", reallyPay + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "itemIds", itemIds + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "goodsId", goodsId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "quantity", quantity + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "provinceId", provinceId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ctId", ctId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "areaId", areaId + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "recipients", recipients + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "phone", phone + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "detailAddr", detailAddr + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "remark", remark + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "couponskey", couponskey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "specificationskey1", specificationskey1 + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "specificationskey2", specificationskey2 + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "specificationskey3", specificationskey3 + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Order/order_genOrder", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * json 订单列表
     */
    public static JSONObject gr_orderList(int memberkey, int type, int pageNum, int pageSize)
            throws NetConnectionException, JSONException {
        // Adds an int type filter before the paging pair; its values are not defined in this
        // class.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Order/gr_orderList", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * json 订单详情
     */
    public static JSONObject order_detail(int memberorderkey)
            throws NetConnectionException, JSONException {
        // Sends the single memberorderkey. order_recvgoods and order_cancel post the same
        // one-field list to their own paths.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberorderkey", memberorderkey + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Order/order_detail", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * json 完成支付
     */
    public static JSONObject order_complete(String orderNum, int orderPaymentTypeName)
            throws NetConnectionException, JSONException {
        // Sends the order number as text and the payment type as an int. rechargeComplete sends
        // the same two kinds of value under the names orderNum and payType.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderPaymentTypeName", orderPaymentTypeName + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Order/order_complete", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * json 确认收取货物
     */
    public static JSONObject order_recvgoods(int memberorderkey)
            throws NetConnectionException, JSONException {
        // Same single memberorderkey list as order_detail; only the path differs.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberorderkey", memberorderkey + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Order/order_recvgoods", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * json 取消订单
     */
    public static JSONObject order_cancel(int memberorderkey)
            throws NetConnectionException, JSONException {
        // Same single memberorderkey list as order_detail and order_recvgoods; the path alone
        // selects cancellation.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberorderkey", memberorderkey + ""));

        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Order/order_cancel", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * json 申请退款
     */
    public static JSONObject order_reqrefund(int memberorderkey, String content) throws NetConnectionException, JSONException {
        // Sends memberorderkey with a content text, and a null content becomes "null".
        // order_reqexchange builds the identical list, so only the path tells the two requests
        // apart.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberorderkey", memberorderkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Order/order_reqrefund", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * json 申请换货
     */
    public static JSONObject order_reqexchange(int memberorderkey, String content) throws NetConnectionException, JSONException {
        // Identical body to order_reqrefund, posted to the order_reqexchange path.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberorderkey", memberorderkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Order/order_reqexchange", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * json 订单评价
     */
    public static JSONObject order_comment(int memberorderkey, int memberkey, String comment)
            throws NetConnectionException, JSONException {
        // The text goes under "comment" here, not "content" as in order_reqrefund and
        // addPostComment. Field names are matched as exact text, so the name must stay as it is.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberorderkey", memberorderkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "comment", comment + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Order/order_comment", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 我的钱包信息主页接口
     */
    public static JSONObject getMyWallet(int memberkey) throws NetConnectionException, JSONException {
        // Memberkey-only request under the Trading controller.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Trading/getMyWallet", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 我的仓储信息主页接口
     */
    public static JSONObject getMyWarehouseInfo(int memberkey) throws NetConnectionException, JSONException {
        // Same memberkey-only shape as getMyWallet, under the Trading controller.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Trading/getMyWarehouseInfo", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 充值获取支付流水号接口
     */
    public static JSONObject getRechargeOrderNum(int memberkey, String price) throws NetConnectionException, JSONException {
        // price is a String passed through + "", so its text format is the caller's. The order
        // number needed by rechargeComplete comes back inside this reply.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "price", price + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Order/getRechargeOrderNum", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 充值完成接口
     */
    public static JSONObject rechargeComplete(String orderNum, int payType) throws NetConnectionException, JSONException {
        // Sends orderNum as text and payType as an int. Note the name payType, where
        // order_complete uses orderPaymentTypeName.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "payType", payType + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Order/rechargeComplete", nameValuePairs);// 请求数据
        return jsonobj;
    }

    /**
     * 获取好友列表（分页）
     */
    public static JSONObject getFriendList(int memberkey, int pageNum, int pageSize)
            throws NetConnectionException, JSONException {
        // Sends memberkey with the paging pair; getFriendReqList sends the same three fields to a
        // different path.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Friend/getFriendList?", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * 搜索会员列表
     */
    public static JSONObject searchMemberList(String name, int pageNum, int pageSize)
            throws NetConnectionException, JSONException {
        // A null name goes through + "" and is sent as the text "null". The paging pair is passed
        // through unchanged.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "name", name + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Friend/searchMemberList?", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * 添加好友
     */
    public static JSONObject addFriend(int memberkey, int friendmemberkey)
            throws NetConnectionException, JSONException {
        // Sends both member keys as decimal text; nothing here checks whether they are equal.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "friendmemberkey", friendmemberkey + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Friend/addFriend?", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * 获取加好友请求列表
     */
    public static JSONObject getFriendReqList(int memberkey, int pageNum, int pageSize)
            throws NetConnectionException, JSONException {
        // Same three-field body as getFriendList, posted to the getFriendReqList path.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Friend/getFriendReqList?", nameValuePairs);// 请求数据

        return jsonobj;
    }


    /**
     * 处理加好友请求
     */
    public static JSONObject exeFriendReq(int friendreqkey, int res)
            throws NetConnectionException, JSONException {
        // res is an int sent as decimal text. The values it may take are not defined in this
        // class.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "friendreqkey", friendreqkey + ""));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "res", res + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Friend/exeFriendReq?", nameValuePairs);// 请求数据
        return jsonobj;
    }


    /**
     * 轮询公告接口
     */
    public static JSONObject getNoticeTimerList(int memberkey)
            throws NetConnectionException, JSONException {
        // Memberkey-only request, built like getNotice but sent to the Main controller path.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey + ""));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
                + "index.php/Service/Main/getNoticeTimerList?", nameValuePairs);// 请求数据

        return jsonobj;
    }

    public static JSONObject getAppDownloadList(String string) {
        return null;
    }
}
