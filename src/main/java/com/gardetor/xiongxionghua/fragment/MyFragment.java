/*
 * Account tab that shows the user's avatar and name above a list of services. onCreateView parses
 * the launch params, builds a list adapter backed by serviceItems, fills the header, shows the
 * cached services and registers an account Handler. New lists are requested when the tab becomes
 * visible, or when it resumes while visible. Account messages reload either the services or the
 * header. Every list update replaces serviceItems and then calls refreshList, and onDestroy
 * unregisters the handler. Tapping a row launches its service, requesting login first when the
 * service requires it.
 */
package com.gardetor.xiongxionghua.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.my.MineInfoActivity;
import com.gardetor.xiongxionghua.my.ServiceTabCache;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.service.AccountManager;
import com.quavafen.carlife.ServiceLauncher;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.debug.DebugConfig;
import com.quavafen.statistics.ClickTracker;

import java.util.ArrayList;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView avatarView;
    private TextView nameView;

    private Handler accountHandler;
    /**
     * Replaced as a whole by each cache callback and never edited in place. It is null until the
     * first callback, so the adapter reports zero rows until then.
     */
    private ArrayList<ServiceItemInfo> serviceItems;

    /**
     * Circular avatar with the same placeholder for loading, failure and an empty URL. iconOptions
     * below also caches in memory because list rows rebind often.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.e1)
            .showImageOnFail(R.drawable.e1)
            .showImageForEmptyUri(R.drawable.e1)
            .displayer(new CircleBitmapDisplayer())
            .build();
    private DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.ev)
            .showImageOnFail(R.drawable.ev)
            .showImageForEmptyUri(R.drawable.ev)
            .build();

    /**
     * Stores the service and index under the BaseFragment keys, so that BaseFragment.onCreate
     * restores them.
     */
    public static MyFragment newInstance(ServiceItemInfo service, int index) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BaseFragment.EXTRA_SERVICE, service);
        bundle.putInt(BaseFragment.EXTRA_POSITION, index);
        MyFragment fragment = new MyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bd, container, false);
        // Sets tabName before any later bindServiceItem call compares against it.
        parseLaunchParams();
        view.findViewById(R.id.user_layout).setOnClickListener(this);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.name);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindHolder((ServiceViewHolder) holder, position);
            }

            @Override
            public int getItemCount() {
                return serviceItems != null ? serviceItems.size() : 0;
            }

            public ServiceViewHolder createHolder(ViewGroup parent, int viewType) {
                return new ServiceViewHolder(getActivity().getLayoutInflater().inflate(R.layout.bn, parent, false));
            }

            public void bindHolder(ServiceViewHolder holder, int position) {
                holder.bind(serviceItems.get(position));
                // Only the last row hides its underline. bind sets the underline VISIBLE again
                // first, so a recycled holder that was last before gets it back.
                if (position == getItemCount() - 1) {
                    holder.hideUnderline();
                }
            }
        });
        // Header text and avatar are filled before the list is populated.
        refreshUserInfo();

        // Shows cached services at once. refreshServices later requests newer lists.
        ServiceTabCache.getInstance().loadCachedPage(new ServiceTabCache.ServiceTabCallback() {
            @Override
            public void onLoaded(ArrayList<ServiceItemInfo> serviceItems) {
                MyFragment.this.serviceItems = serviceItems;
                refreshList();
            }

            @Override
            public void onError(String error) {
            }
        });

        //增加debug信息
        if (DebugConfig.isDebug()) {
            // Assumes the inflated root is a ViewGroup, so the debug entry can be added into it.
            DebugConfig.showDebugEntry((ViewGroup) view, getContext());
        }

        // Registered after the views exist, because the handler's messages update them.
        registerAccountListener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called by the pager when this tab is shown. onResume covers returning to the activity
        // while the tab is already visible.
        if (isVisibleToUser) {
            refreshServices();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            refreshServices();
        }
    }

    // 重新拉取服务列表
    private void refreshServices() {
        // Each successful response replaces the whole list. Errors keep the current list.
        ServiceTabCache.getInstance().requestServices(new ServiceTabCache.ServiceTabCallback() {
            @Override
            public void onLoaded(ArrayList<ServiceItemInfo> serviceItems) {
                MyFragment.this.serviceItems = serviceItems;
                refreshList();
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void registerAccountListener() {
        // Created on the main thread, so account messages are handled on it. 11001 reloads
        // services and 11024 refreshes the header. The handler of an earlier view is replaced.
        AccountManager.getInstance().unregisterHandler(accountHandler);
        accountHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 11001: {
                        refreshServices();
                        break;
                    }
                    case 11024: {
                        refreshUserInfo();
                        break;
                    }
                }
            }
        };
        AccountManager manager = AccountManager.getInstance();
        // The same handler is registered under two keys so that both message codes above reach it.
        manager.registerHandler(1, accountHandler);
        manager.registerHandler(9, accountHandler);
    }

    private void refreshUserInfo() {
        // Account messages can arrive when the fragment is not added, and then the header is left
        // untouched.
        if (!isAdded()) {
            return;
        }
        UserInfo info = AccountManager.getInstance().getUserInfo();
        // A null user shows the default avatar and a login prompt instead of a nickname.
        if (info != null) {
            ImageLoader.getInstance().displayImage(info.getAvatarUrl(), avatarView, avatarOptions);
            nameView.setText(info.getNickName());
        } else {
            avatarView.setImageResource(R.drawable.e0);
            nameView.setText("点击登录");
        }
        // Rows are rebound as well, because the account state changes what a row tap does.
        refreshList();
    }

    private void refreshList() {
        // Guards list callbacks that arrive after the fragment has been removed.
        if (isAdded()) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager manager = AccountManager.getInstance();
        // Unregistered so that AccountManager no longer holds this fragment's handler, which
        // refers to the fragment.
        manager.unregisterHandler(accountHandler);
        accountHandler = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_layout:
                UserInfo info = AccountManager.getInstance().getUserInfo();
                // A logged-in user opens the profile screen and the click is tracked. Otherwise a
                // silent login is started and nothing is tracked.
                if (info != null) {
                    openMineInfo();
                    ClickTracker.track(getContext(), "mine_info_click");
                } else {
                    AccountManager.getInstance().startLoginSilently();
                }
                break;
        }
    }

    private void openMineInfo() {
        startActivity(new Intent(getActivity(), MineInfoActivity.class));
    }

    private class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ServiceItemInfo item;
        private ImageView icon;
        private TextView title;
        private View underline;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            underline = itemView.findViewById(R.id.underline);
        }

        public void bind(ServiceItemInfo item) {
            this.item = item;
            // The listener is set on every bind, so a recycled holder handles taps for the item it
            // currently shows.
            itemView.setOnClickListener(this);
            if (item != null) {
                ImageLoader.getInstance().displayImage(item.getIcon(), icon, iconOptions);
                title.setText(item.getSummary());
                underline.setVisibility(View.VISIBLE);
            }
        }

        public void hideUnderline() {
            if (underline != null) {
                underline.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (item != null) {
                boolean isLaunch = true;
                // For a service that requires login while the user is logged out, the launch moves
                // into the requireLogin callback, and isLaunch stops the immediate launch.
                if (item.getMustLogin()) {
                    AccountManager manager = AccountManager.getInstance();
                    if (!manager.isLoggedIn()) {
                        manager.requireLogin(new AccountManager.AccountListener() {
                            @Override
                            public void onAccountAttach() {
                                ServiceLauncher.launch(item, itemView.getContext());
                            }
                        });
                        isLaunch = false;
                    }
                }
                if (isLaunch) {
                    ServiceLauncher.launch(item, itemView.getContext());
                }
                // Tracked with the row position whether the service launched at once or is waiting
                // for login.
                ClickTracker.track(getContext(), "mine_list_click", getAdapterPosition());
            }
        }
    }
}
