/*
 * Runs user search for the search screen. It holds the search conditions, sends search, greet and
 * abilities requests through SearchApi, and turns each response into calls on SouyuanView. The
 * last successful UsersP is kept as usersResult. The adapter reads it, and loadMore passes it back
 * with the next request; ads from each response are spliced into its user list as ADV entries.
 * Greet requests record the tapped view by uid in pendingViews so the response can be matched back
 * to it, and onStart drops those records.
 */
package com.app.souyuan;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.app.activity.base.BasePresenter;
import com.app.controller.AppServices;
import com.app.controller.ResponseCallback;
import com.app.controller.SearchApi;
import com.app.model.AppSession;
import com.app.model.bean.SearchB;
import com.app.model.protocol.AbilitiesB;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UsersP;
import com.app.model.protocol.bean.AdvBaseInfo;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.ui.UiView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * search user controller
 */
public class SouyuanPresenter extends BasePresenter {

    private SearchApi api = null;
    private UsersP usersResult = null;

    private SouyuanView view = null;
    private ResponseCallback<UsersP> usersCallback = null;
    private ResponseCallback<GreetP> greetCallback = null;
    private ResponseCallback<AbilitiesB> abilitiesCallback=null;
    private SearchB searchParams = null;
    private boolean loading = false;

    /**
     * searchOnline picks the online-only request in requestUsers. canSearchOnline caches the
     * permission reported by search and abilities responses.
     */
    private boolean searchOnline = false;
    private boolean canSearchOnline=false;

    private HashMap<String, View> pendingViews = null;

    public SouyuanPresenter(SouyuanView souyuanView) {
        view = souyuanView;
        initUsersCallback();
        initAbilitiesCallback();
        api = AppServices.getSearchApi();
        // init search conditions
        searchParams = new SearchB();
        // These extra fields are requested with every search; the adapter's hobby label reads
        // interests.
        searchParams.setFields("interests,followed,education");
        // The no-argument Handler binds to the constructing thread's Looper, so the presenter must
        // be built on a thread that has one. Message 0, sent by loadMore, stops the loading
        // indicator after the current call returns.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    souyuanView.onLoadingStopped();
                }
            };
        };

    }
    
    public SouyuanView getSearchView(){
    	return view;
    }

    @Override
    public void onStart() {
        // Views recorded for unanswered greets are dropped whenever the screen starts. A greet
        // response arriving later then finds no view.
        clearPendingViews();
    }

    public UsersP getUsers() {
        return usersResult;
    }

    // -------------------------- search user list --------------------------------------------//

    private void initGreetCallback() {
        // The callback is built lazily on the first greet and reused for every later greet.
        if (greetCallback == null) {
            greetCallback = new ResponseCallback<GreetP>() {
                @Override
                public void onResponse(GreetP obj) {
                	
                    if (obj == null) {
                        if (isNetworkAvailable())
                            view.onRequestFail("");
                        else
                            view.netUnable();
                    } else {
                        // The view is taken out of pendingViews whatever the outcome, so each
                        // response uses up its request's entry.
                        View pendingView = removePendingView(obj.getUid());
                        // With the ErrorNone code, the first maxGreetRetries (3) responses show
                        // the reason as a warning and later ones as a plain message.
                        // greetRetryCount is not reset anywhere in this class. Any other code
                        // passes the reason, uid and pending view to handleReasonClick.
                        if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
                            if (greetRetryCount < maxGreetRetries) {
                                greetRetryCount++;
                                view.showWarning(obj.getError_reason());
                            } else
                                view.showMessage(obj.getError_reason());

                        } else {
                            view.handleReasonClick(obj.getError_reason(), obj.getUid(), pendingView);
                        }
                    }
                }
            };
        }
    }
    /**
     * init user search request callback
     */
    private void initUsersCallback() {
        usersCallback = new ResponseCallback<UsersP>() {
            @Override
            public void onResponse(UsersP obj) {
                // With no response, a lost connection reports interrupted loading if nothing has
                // loaded yet. If a result already exists, it only reports that the network is
                // unavailable.
                if (obj == null) {
                    if (isNetworkAvailable())
                        view.onDataFail("");
                    else if (usersResult == null)
                        view.onLoadingInterrupted();
                    else
                        view.netUnable();
                } else if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
                    // The whole response replaces usersResult, and it is what the adapter and
                    // loadMore read next.
                    usersResult = obj;
                    if (usersResult.getList() == null || usersResult.getList().size() == 0)
                        view.showNoData();
                    // This callback only switches canSearchOnline on: once true, it stays true
                    // here, and only the abilities response can set it back to false.
                    if (!canSearchOnline){
                        canSearchOnline=usersResult.isCan_search_online();
                    }

                    // Ads are merged only when the config allows them and both lists are present.
                    // userCount is read before any insert, so ad positions are judged against the
                    // server's user count.
                    if (AppSession.getInstance().getConfig().showAds 
                    		&& obj.getMedia_list() != null 
                    		&& obj.getList() != null) {
                        // 广告对象
                        int size = obj.getMedia_list().size();
                        int userCount = obj.getList().size();
                        List<AdvBaseInfo> ads = obj.getMedia_list();
                        // Sorting by ascending position_index makes the +i shift below correct.
                        // Collections.sort reorders the response's own media list.
                        Collections.sort(ads, new Comparator<AdvBaseInfo>() {
                            @Override
                            public int compare(AdvBaseInfo lhs, AdvBaseInfo rhs) {
                                return Integer.valueOf(lhs.getPosition_index()).compareTo(
                                        Integer.valueOf(rhs.getPosition_index()));
                            }
                        }); 
                        
                        for (int i = 0; i < size; i++) {
                            AdvBaseInfo adv = ads.get(i);                           
                            UserSimpleB b = new UserSimpleB();
                            b.infoType = UserSimpleB.SearchInfoType.ADV;
                            b.setImage_url(adv.getImage_url());
                            b.setAction_type(adv.getAction_type());
                            b.setUrl(adv.getUrl());
                            // Each earlier insert shifts later ones by one, hence +i. For example,
                            // indexes 2 and 5 land at 2 and 6. An index equal to the number of users
                            // is appended, and a larger index is skipped.
                            if(adv.getPosition_index() < userCount){
                            	  usersResult.getList().add(adv.getPosition_index()+i, b);
                            }else if(adv.getPosition_index() == userCount){
                            	  usersResult.getList().add(b);
                            }
                        }
                        
                        
                    }

                    view.getDataSuccess();
                } else {
                    view.onDataFail(obj.getError_reason());
                }
            }
        };
    }

    /**
     * if greet target
     * 
     * @param uid target uid
     * @return if greet target
     */
    public boolean isGreeted(String uid) {
        return api.isGreeted(uid);
    }

    /**
     * greet target
     * 
     * @param uid target uid
     * @param greetView The Button of the view
     */
    public void greet(String uid, View greetView) {
        // A later greet for the same uid replaces the earlier view, so a response is matched to
        // the latest tap.
        initGreetCallback();

        if (pendingViews == null)
            pendingViews = new HashMap<String, View>();
        pendingViews.put(uid, greetView);
        api.greet(uid, "search", greetCallback);
    }

    private Handler handler;
    private final int maxGreetRetries=3;
    private int greetRetryCount=0;

    /** load more user */
    public void loadMore() {
        // On the last page no request is sent, and the Handler message stops the loading
        // indicator. Otherwise usersResult goes with the request; before the first result this is
        // null, as in refresh.
        if (usersResult != null && usersResult.getCurrent_page() == usersResult.getTotal_pages()) {
            view.showNoData();
            handler.sendEmptyMessage(0);
        } else {
            requestUsers(usersResult);
        }
    }

    /** refresh user */
    public void refresh() {
        // The progress view appears only while nothing has loaded yet. The request differs from
        // loadMore's only in passing null instead of usersResult.
        if (usersResult == null)
            view.showProgress();
        requestUsers(null);
    }

    /**
     * save age range of search conditions
     * 
     * @param age age soyuan format is "<int1,int2>" "<int1-int2>" "int"
     */
    public void setAgeRange(String age) {
        // For example, "<20-30>" gives minimum 20 and maximum 30. A single "25" gives minimum 25
        // and maximum 0, because parseRange leaves a missing number at 0.
        int[] range = parseRange(age);
        searchParams.setMinAge(range[0]);
        searchParams.setMaxAge(range[1]);
    }

    /**
     * save height range of search conditions
     * 
     * @param height height import format is "<int1,int2>" "<int1-int2>" "int"
     */
    public void setHeightRange(String height) {
        int[] range = parseRange(height);
        // The two values are swapped when the text does not start with the first number and they
        // are in descending order: "<165" becomes a maximum, while "160-170" and "<160-170>" keep
        // 160 as the minimum.
        if (!height.startsWith(Integer.toString(range[0])) && range[0] > range[1]) {
            int temp = range[0];
            range[0] = range[1];
            range[1] = temp;
        }
        // A single "170" gives 170 and 0. The text starts with 170, so nothing is swapped and the
        // maximum stays 0.
        searchParams.setMinHeight(range[0]);
        searchParams.setMaxHeight(range[1]);
    }

    /**
     * save income of search conditions
     * 
     * @param incomeCode income code
     */
    public void setMinIncome(int incomeCode) {
        searchParams.setMinIncome(incomeCode);
    }

    /**
     * save province of search conditions
     * 
     * @param province
     */
    public void setProvince(String province) {
        searchParams.setProvince(province);
    }

    private void requestUsers(UsersP obj) {
        view.onRequestStart();
        // The online-only search is not passed searchParams, so the conditions set above do not go
        // with it.
        if (!searchOnline)
            api.searchUsers(obj, searchParams, usersCallback);
        else
            api.searchOnlineUsers(obj, usersCallback);
    }

    /**
     * set whether search online users
     * 
     * @param f whether search online users,true :only search online users,false: search
     *        all
     */
    public void setSearchOnline(boolean f) {
        searchOnline = f;
    }

    /**
     * @param strRange text need to parse,format: "<int1,int2>" or "<int1-int2>" or
     *        "int"
     */
    private int[] parseRange(String strRange) {
        // Collects at most the first two runs of digits. Signs and separators are ignored, so "-5"
        // reads as 5. Unfilled slots stay 0, so text without digits gives [0,0]. A run too large
        // for int makes parseInt throw NumberFormatException.
        int[] range = new int[2];
        Pattern p = Pattern.compile("(\\d+)");
        Matcher m = p.matcher(strRange);
        int i = 0;
        while (i < 2 && m.find()) {
            range[i] = Integer.parseInt(m.group());
            i++;
        }
        return range;
    }

    private View removePendingView(String uid) {
        // pendingViews exists by now because greet creates it before it first passes greetCallback
        // to the API. A uid with no record returns null.
        return pendingViews.remove(uid);
    }

    /**
     * clear pending views
     */
    public void clearPendingViews() {
        // Before the first greet there is no map, so there is nothing to clear.
        if (pendingViews != null)
            pendingViews.clear();
    }

    /**
     * open user detail page
     * 
     * @param uid id
     */
    public void openUserDetail(String uid) {
        view.onUid(uid);
    }

    @Override
    public UiView getIView() {
        return view;
    }

    public boolean canSearchOnlineNow(){
        return canSearchOnline;
    }
    
    public void initAbilitiesCallback(){
        abilitiesCallback=new ResponseCallback<AbilitiesB>() {
            @Override
            public void onResponse(AbilitiesB obj) {
                // Only a response that checkResponse accepts is handled. Unlike the search
                // callback, this one can set canSearchOnline to false, and then the VIP dialog is
                // shown.
                if (checkResponse(obj, false)){
                    if (obj.getError()==BaseProtocol.Error.ErrorNone.getValue()){
                        canSearchOnline=obj.isCan_search_online();
                        if (canSearchOnline)
                            view.getAbilitiesSuccess();
                        else
                            view.showVipDialog();
                    }else
                        view.showFailReason(obj.getError_reason());
                }
            }
        };
    }
    
    public void loadAbilities(){
        // load user abilities
        api.getAbilities(abilitiesCallback);
    }
    
    public void openAd(UserSimpleB ad) {
        String type = ad.getAction_type();
        String url = ad.getUrl();
        if (ad != null && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
            // The action type is compared with the ADType constants: BROWSER goes to openBrowser,
            // EMBED to openWebView, and DOWN to the download manager. Any other type, or an empty
            // type or URL, does nothing.
            if (AdvBaseInfo.ADType.BROWSER.equeal(type)) {
                getAppController().getFunctionRouter().openBrowser(ad.getUrl());
            } else if (AdvBaseInfo.ADType.EMBED.equeal(type)) {
                getAppController().getFunctionRouter().openWebView(ad.getUrl());
            } else if (AdvBaseInfo.ADType.DOWN.equeal(type)) {
                AppServices.getDownloadManager().download(ad.getUrl());
            }
        }
    }

}
