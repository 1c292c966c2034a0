/*
 * Shows one page of an intro sequence: an image and a message chosen by a page index. newInstance
 * stores the index in the arguments under "type", onCreate reads it back into position, and
 * onCreateView binds the two views before updateContent fills them. That order matters, because
 * updateContent uses both position and the bound views.
 */
package com.belrovo.mydoctor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrovo.mydoctor.R;

public class IntroFragment extends Fragment {

    private int position;
    private ImageView imageView;
    private TextView textView;

    /**
     * Passing the index through the arguments bundle, not a field, keeps it when the system
     * recreates the fragment.
     */
    public static IntroFragment newInstance(int position) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("type", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps positions 0 to 5 to matching drawable and string ids; for example, 2 gives intro_3 for
     * both. The image is loaded through Glide using the resource id boxed as an Integer.
     */
    private void updateContent(){
        int drawable = 0;
        int message = 0;
        switch (position) {
            case 0:
                drawable = R.drawable.intro_1;
                message = R.string.intro_1;
                break;
            case 1:
                drawable = R.drawable.intro_2;
                message = R.string.intro_2;
                break;
            case 2:
                drawable = R.drawable.intro_3;
                message = R.string.intro_3;
                break;
            case 3:
                drawable = R.drawable.intro_4;
                message = R.string.intro_4;
                break;
            case 4:
                drawable = R.drawable.intro_5;
                message = R.string.intro_5;
                break;
            case 5:
                drawable = R.drawable.intro_6;
                message = R.string.intro_6;
                break;
        }

        textView.setText(message);
        Glide.with(getActivity()).load(Integer.valueOf(drawable)).into(imageView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, position keeps its default of 0, which shows the first page.
        if (getArguments() != null) {
            position = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_intro, container, false);

        imageView = (ImageView) mainView.findViewById(R.id.imageViewInstruccion);
        textView = (TextView) mainView.findViewById(R.id.textView);

        updateContent();
        return mainView;
    }

}
