/*
 * Shows the user's liked cats, read from TinyDB under "likes", with a placeholder view when there
 * are none. The list is rebuilt when the view is created and again on every resume, so likes saved
 * from the swipe screen appear when the user returns.
 */
package io.brarerel.catifyme.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.brarerel.catifyme.Adapters.LikesAdapter;
import io.brarerel.catifyme.R;
import io.brarerel.catifyme.Utils.TinyDB;

import java.util.List;

public class LikesFragment extends Fragment {
    private static final String TAG = "LikesFragment";

    private Context mContext;

    View view;
    RecyclerView recList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because onCreateView and refreshList need a context and run after onCreate.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_likes, container, false);

        recList = (RecyclerView) view.findViewById(R.id.cardList);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        refreshList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Builds a fresh adapter from the stored list on each call rather than updating the old one.
     * Both onCreateView and onResume call it, so the first display loads the list twice. It needs
     * recList and view, so it can only run after onCreateView.
     */
    public void refreshList() {
        List<String> urlList = new TinyDB(mContext).getListString("likes");
        LikesAdapter adapter = new LikesAdapter(mContext, urlList);
        recList.setAdapter(adapter);

        if(urlList.size() == 0) {
            view.findViewById(R.id.noLikesView).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.noLikesView).setVisibility(View.GONE);
        }

        Log.i(TAG, "refreshList, Size: " + urlList.size());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
}
