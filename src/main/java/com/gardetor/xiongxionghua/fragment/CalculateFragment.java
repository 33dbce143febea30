/*
 * Form screen with a title bar and two sets of input rows, switched by showSalaryFields and
 * showAmountOnly. Two check boxes act as a single choice that sets mInputAmount to 3500 or 4800.
 * onCreateView inflates the layout and calls initViews, which looks up every view and wires the
 * listeners, so the show methods only work after the view exists. newInstance stores two strings
 * in the arguments, and onCreate reads them back into param1 and param2. notifyUriSelected
 * forwards a Uri to uriListener while one is set, and onDetach clears the listener.
 */
package com.gardetor.xiongxionghua.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.quavafen.view.component.WebActionBar;

public class CalculateFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private OnUriSelectedListener uriListener;

    private TextView mProductName;
    private EditText mSalary;
    private EditText mSocialSecurity;
    private CheckBox typeOneBox;
    private CheckBox typeTwoBox;
    private EditText mInputAmountView;

    private RelativeLayout rlSalary;
    private RelativeLayout rlSocialSecurity;
    private RelativeLayout rlSecurityType;
    private RelativeLayout rlInputAmountType;

    private TextView mCommit;

    private boolean status;
    /**
     * Starts at 3500 to match the first box, which initViews checks by default.
     */
    private int mInputAmount = 3500;

    public CalculateFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CalculateFragment.
     */
    public static CalculateFragment newInstance(String param1, String param2) {
        CalculateFragment fragment = new CalculateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The values go through the arguments Bundle because the framework restores arguments when
        // it recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is built with the public constructor and no arguments, both params
        // stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.b_, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        WebActionBar webActionBar = (WebActionBar) view.findViewById(R.id.tool_bar);
        webActionBar.setTitle(getString(R.string.dt));
        webActionBar.applyPlainTitleStyle();

        rlSalary = (RelativeLayout) view.findViewById(R.id.rl_salary);
        rlSocialSecurity = (RelativeLayout) view.findViewById(R.id.rl_social);
        rlSecurityType = (RelativeLayout) view.findViewById(R.id.rl_type);
        rlInputAmountType = (RelativeLayout) view.findViewById(R.id.rl_input_amount);
        mProductName = (TextView) view.findViewById(R.id.tv_select_product);
        mSalary = (EditText) view.findViewById(R.id.et_salary);
        mSocialSecurity = (EditText) view.findViewById(R.id.et_social);
        mInputAmountView = (EditText) view.findViewById(R.id.et_input_amount);

        typeOneBox = (CheckBox) view.findViewById(R.id.cb_one);
        typeTwoBox = (CheckBox) view.findViewById(R.id.cb_two);

        // The first box starts checked, matching the initial mInputAmount of 3500.
        typeOneBox.setChecked(true);

        mCommit = (TextView) view.findViewById(R.id.tv_commit);

        mProductName.setOnClickListener(this);
        mCommit.setOnClickListener(this);

        // A CheckBox toggles itself before its click listener runs. Forcing the states here keeps
        // exactly one box checked, so tapping the already checked box re-checks it instead of
        // leaving neither box checked.
        typeOneBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeOneBox.setChecked(true);
                typeTwoBox.setChecked(false);
                mInputAmount = 3500;
            }
        });

        // Mirror of the first handler: it checks only the second box and sets 4800.
        typeTwoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeOneBox.setChecked(false);
                typeTwoBox.setChecked(true);
                mInputAmount = 4800;
            }
        });
    }

    /**
     * 显示薪资组件，隐藏贷款金额组件
     */
    public void showSalaryFields() {
        // Shows the salary, social security and type rows and hides the amount row. Calling this
        // before onCreateView throws a NullPointerException because the row fields are still null.
        rlSalary.setVisibility(View.VISIBLE);
        rlSocialSecurity.setVisibility(View.VISIBLE);
        rlSecurityType.setVisibility(View.VISIBLE);
        rlInputAmountType.setVisibility(View.GONE);
    }

    /**
     * 只显示贷款金额组件
     */
    public void showAmountOnly() {
        // Exact inverse of showSalaryFields, with the same requirement that the view has been
        // created.
        rlSalary.setVisibility(View.GONE);
        rlSocialSecurity.setVisibility(View.GONE);
        rlSecurityType.setVisibility(View.GONE);
        rlInputAmountType.setVisibility(View.VISIBLE);
    }

    /**
     * 验证薪资输入框的合法性
     */
    private boolean validateInputs() {
        // 薪资输入不为空但社保输入为空
        if (!mSalary.getText().toString().isEmpty() && mSocialSecurity.getText().toString().isEmpty()) {

        }
        return false;
    }

    public void notifyUriSelected(Uri uri) {
        // Does nothing when no listener is set, including after onDetach.
        if (uriListener != null) {
            uriListener.onUriSelected(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no Uri is forwarded to a host the fragment is no longer attached to.
        uriListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_product:

                break;
            case R.id.tv_commit:


                break;
        }
    }

    /**
     * Uri选择回调
     */
    public interface OnUriSelectedListener {
        /**
         * Receives the Uri passed to notifyUriSelected.
         */
        void onUriSelected(Uri uri);
    }
}
