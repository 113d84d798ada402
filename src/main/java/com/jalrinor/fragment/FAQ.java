package com.jalrinor.fragment;

import com.jalrinor.baseapi.BaseFragment;

public class FAQ extends BaseFragment {
}
