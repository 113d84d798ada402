/*
 * Shows the FAQ layout; the screen makes no server calls and holds no state.
 */
package com.jalrinor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrinor.R;
import com.jalrinor.baseapi.BaseFragment;

public class FAQ extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.faq, container, false);
	}
}
