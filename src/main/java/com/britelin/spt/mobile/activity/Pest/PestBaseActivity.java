/*
 * Abstract base activity that makes its subclasses implement the interaction listeners of both
 * pest fragments.
 */
package com.britelin.spt.mobile.activity.Pest;

import com.britelin.spt.mobile.base.BaseActivity;

public abstract class PestBaseActivity extends BaseActivity implements PestTaskFragment.OnFragmentInteractionListener, PestLoadFragment.OnFragmentInteractionListener {
}
