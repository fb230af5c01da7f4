/*
 * Makes every fragment call refreshLanguage each time it resumes; the default does nothing, so
 * subclasses override it.
 */
package com.zalroto.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{

    @Override
    public void onResume() {
        super.onResume();
        refreshLanguage();
    }

    /**
     * Re-reads the texts in the current language; runs each time the fragment resumes.
     */
    public void refreshLanguage() {
    }
}
