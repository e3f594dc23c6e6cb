/*
 * Shows the fixed permission layout and nothing else. It keeps its host activity, which must
 * implement PermissionHost, from onAttach until onDetach, and reads two optional string arguments
 * under the keys param1 and param2.
 */
package com.soldator.wechatclear.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soldator.wechatclear.R;

public class PermissionFragment extends Fragment {
    private PermissionHost interactionListener;
    private String firstArg;
    private String secondArg;

    public PermissionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement PermissionHost makes attaching throw, so the
        // fragment can only live in such an activity.
        if (context instanceof PermissionHost) {
            interactionListener = (PermissionHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two arguments are read only when getArguments() is non-null.
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host here keeps the fragment from holding the detached activity.
        interactionListener = null;
    }


    public interface PermissionHost {
    }

}
