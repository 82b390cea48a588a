/*
 * Inflates the fragment_rebate layout for the rebate tab and adds no behaviour.
 */
package cn.elvatia.weilanye.tab;

import android.app.Fragment;

import cn.elvatia.weilanye.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_rebate)
public class RebateFragment extends Fragment {
}
