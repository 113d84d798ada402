package com.jalrinor.fragment;

import com.jalrinor.baseapi.BaseFragment;

public class DealLikedFragment extends BaseFragment {
}
