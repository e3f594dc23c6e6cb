package com.soldator.wechatclear.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.d_2;

import com.soldator.wechatclear.R;

/**
 * Static permission screen; it only inflates its layout and checks that its host implements
 * PermissionHost.
 */
public class PermissionFragment extends d_2 {
    private PermissionHost interactionListener;
    private String firstArg;
    private String secondArg;

    public PermissionFragment() {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission, container, false);
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // Attaching to a context that is not a PermissionHost throws.
        if (context instanceof PermissionHost) {
            interactionListener = (PermissionHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // The two arguments are read only when m() is non-null.
        if (m() != null) {
            firstArg = m().getString("param1");
            secondArg = m().getString("param2");
        }
    }

    @Override
    public void h() {
        super.h();
        interactionListener = null;
    }


    public interface PermissionHost {
    }

}
