/*
 * Shared support-library Fragment base for these screens, with no members.
 */
package com.midaza.ui.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
	
}
