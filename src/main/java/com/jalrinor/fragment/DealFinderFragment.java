package com.jalrinor.fragment;

import com.jalrinor.baseapi.BaseFragment;

public class DealFinderFragment extends BaseFragment {

	public static boolean isSearch = false;
}
