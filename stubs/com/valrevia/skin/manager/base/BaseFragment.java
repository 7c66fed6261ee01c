// Stand-in for the skin loader's base fragment (Android-Skin-Loader, repackaged): just an androidx Fragment.
package com.valrevia.skin.manager.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
