/*
 * Base for fragments that inflate a layout chosen by the subclass and can listen for broadcast
 * actions while alive. onCreateView inflates getLayoutId into rootView, and onActivityCreated then
 * calls initData, so subclasses can find views in rootView there. registerActions registers one
 * inner receiver on the host activity that forwards intents to onAction, and onDestroy unregisters
 * it. registerActions needs an attached activity.
 */
package cn.lansabex.hyt_android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Created on the first registerActions call and reused after that; stays null if nothing was
     * registered, which onDestroy checks.
     */
    private ActionReceiver receiver;

    public View rootView;

    public abstract int getLayoutId();

    protected abstract void initData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already inflated when initData is called.
        initData();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    protected void onAction(Context context, Intent intent) {
    }


    protected final void registerActions(String[] actions) {
        // A null array registers nothing and leaves receiver as it was.
        if (actions == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        if (receiver == null) {
            receiver = new ActionReceiver();
        }
        getActivity().registerReceiver(receiver, filter);
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored, so onAction always gets a non-null action.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            onAction(context, intent);
        }
    }
}
