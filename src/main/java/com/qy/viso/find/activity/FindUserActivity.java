/*
 * Screen for looking up a user by the text typed into a search field, showing the server's matches
 * in a list or an empty placeholder. onCreate inflates the layout, wires the views in initViews,
 * then toggles the soft keyboard. Pressing the keyboard's search action sends the non-empty input
 * to searchUser. Its response callback switches between the empty view and the list with its
 * divider, and clearing the field switches back to the empty view. The button with id searchbtn
 * runs no search; it hides the keyboard and closes the screen.
 */
package com.qy.viso.find.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.http.SearchResultResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.find.adapter.SearchResultAdapter;

import java.util.HashMap;

import app.util.AppUtils;

public class FindUserActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private ListView resultList;
    private SearchResultAdapter resultAdapter;
    private EditText inputEditText;
    private RelativeLayout emptyView;
    private TextView searchButton;
    private View dividerView;

    // 切换软键盘的显示状态
    private void hideKeyboard() {
        // Both branches toggle with SHOW_FORCED, so each call flips the soft keyboard's current
        // visibility. onCreate calls it once.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     * The activity itself is registered as both the editor-action listener and the click listener.
     */
    public void initViews() {
        this.searchButton = (TextView) findViewById(R.id.searchbtn);
        this.inputEditText = (EditText) findViewById(R.id.input);
        this.inputEditText.setOnEditorActionListener(this);
        this.resultList = (ListView) findViewById(R.id.search_list);
        this.emptyView = (RelativeLayout) findViewById(R.id.search_null);
        this.dividerView = findViewById(R.id.view);
        this.searchButton.setOnClickListener(this);
        this.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the cleared case is handled. Typing new text does not bring the list back;
                // the list stays as the last response left it until another search completes.
                if (FindUserActivity.this.inputEditText.getText().toString().length() < 1) {
                    FindUserActivity.this.emptyView.setVisibility(View.VISIBLE);
                    FindUserActivity.this.resultList.setVisibility(View.GONE);
                    FindUserActivity.this.dividerView.setVisibility(View.GONE);
                }
            }
        });
        // Focus is requested so that typed text goes into this field from the start.
        this.inputEditText.requestFocus();
    }

    public void searchUser(String search) {
        // 关键词
        HashMap params = AppUtils.getCommonParams();
        // The typed text is sent as "numid", added to the common parameters from AppUtils.
        params.put("numid", search);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/user/search"), new RequestParams(params), new BaseJsonHandler(SearchResultResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse data) {
                // The keyboard is hidden on every successful response, before the result code is
                // checked.
                AppUtils.setSoftInputVisible(false, FindUserActivity.this, inputEditText);
                // A result of 1 means success. Any other code shows the empty view and the
                // server's own message as a toast.
                if (data.getResult() == 1) {
                    // 设置数据适配器
                    SearchResultResponse searchResponse = (SearchResultResponse) data;
                    // A null data list counts as no match, but any non-null list is shown, even an
                    // empty one. A new adapter is built for each search instead of updating the
                    // old one.
                    if (searchResponse.getData() != null) {
                        emptyView.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                        resultAdapter = new SearchResultAdapter(FindUserActivity.this, searchResponse.getData());
                        resultList.setAdapter(resultAdapter);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        resultList.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    AppUtils.showToast(data.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On a network failure only a toast appears, and the views keep whatever state
                // they had.
                AppUtils.showToastRes(R.string.fail_to_net);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Despite its id, this button only hides the keyboard and closes the activity.
            case R.id.searchbtn:
                AppUtils.setSoftInputVisible(false, this, inputEditText);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_layout);
        initViews();
        hideKeyboard();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action with non-empty text starts a request; pressing search on an empty
        // field does nothing. Returning true consumes every editor action, including non-search
        // ones, so their default handling never runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextUtils.isEmpty(v.getText().toString())) {
                searchUser(v.getText().toString());
            }
        }
        return true;
    }
}
