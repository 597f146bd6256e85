/*
 * Shows one page of a three-page introduction, choosing its layout, header typefaces and
 * background from a page number. The int constructor stores the given index plus one, so index 0
 * becomes page 1. onSaveInstanceState saves that number and onCreateView reads it back after
 * recreation. Any page number other than 1 or 2, including the 0 left by the no-argument
 * constructor, gets the third layout and background.
 */
package com.priraro.newton.mobile.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priraro.newton.R;
import com.priraro.newton.common.utils.TypefaceFactory;
import com.priraro.newton.mobile.ui.activity.IntroductionActivity;

@SuppressLint("ValidFragment")
public class IntroductionFragment extends Fragment{

    private int pageNumber;

    public IntroductionFragment(int pageNumber){
        this.pageNumber = pageNumber + 1;
    }

    public IntroductionFragment(){
        //public default constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A restored value replaces the constructor's value, because a fragment recreated by the
        // framework goes through the no-argument constructor and would otherwise hold 0.
        if(savedInstanceState != null){
            pageNumber = savedInstanceState.getInt("page", 0);
        }
        View fragmentView = inflater.inflate(getLayoutId(), container, false);
        setupTexts(fragmentView);
        loadBackground(fragmentView);
        return fragmentView;
    }

    /**
     * Setups header texts typeface;
     */
    private void setupTexts(View view){
        if(pageNumber == 1){
            ((TextView)view.findViewById(R.id.tv_intro_t11)).setTypeface(TypefaceFactory.getEcoMiloSerifReg(getActivity()));
        } else if(pageNumber == 2){
            ((TextView)view.findViewById(R.id.tv_intro_t21)).setTypeface(TypefaceFactory.getEcoSansLightIta(getActivity()));
            ((TextView)view.findViewById(R.id.tv_intro_t22)).setTypeface(TypefaceFactory.getEcoMiloSerifReg(getActivity()));
        } else if(pageNumber == 3){
            ((TextView)view.findViewById(R.id.tv_intro_t31)).setTypeface(TypefaceFactory.getEcoSansLightIta(getActivity()));
            ((TextView)view.findViewById(R.id.tv_intro_t32)).setTypeface(TypefaceFactory.getEcoMiloSerifReg(getActivity()));
            // Only the third page wires the continue button. The click is forwarded to the host,
            // which must be an IntroductionActivity or the cast fails.
            view.findViewById(R.id.intro_continue_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IntroductionActivity)getActivity()).onContinueClicked();
                }
            });
        }
    }

    /**
     * Load background by bg resId in view.
     */
    private void loadBackground(View view){
        // Any exception from finding the view or starting the load is printed, and the background
        // is left unset.
        try {
            int id = getBackgroundResId();
            ImageView bg = (ImageView)view.findViewById(R.id.intro_bg);
            // The id is boxed to Integer so that Glide loads it as a drawable resource id.
            Glide.with(getActivity()).load(Integer.valueOf(id)).into(bg);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private int getLayoutId() {
        int layoutId;
        switch (pageNumber){
            case 1: layoutId = R.layout.introduction_page_01;   break;
            case 2: layoutId = R.layout.introduction_page_02;   break;
            default:
                layoutId = R.layout.introduction_page_03;
        }
        return layoutId;
    }

    /**
     * Returns background resources ID for this page.
     */
    public int getBackgroundResId(){
        int backgroundResId;
        switch (pageNumber){
            case 1: backgroundResId = R.drawable.bg_welcome_01;   break;
            case 2: backgroundResId = R.drawable.bg_welcome_02;   break;
            default:
                backgroundResId = R.drawable.bg_welcome_03;
        }
        return backgroundResId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same "page" key that onCreateView reads back.
        outState.putInt("page", pageNumber);
        super.onSaveInstanceState(outState);
    }
}
