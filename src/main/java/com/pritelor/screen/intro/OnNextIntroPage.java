/*
 * Bus event asking the intro pages to advance; skip tells a skip apart from a normal advance.
 */
package com.pritelor.screen.intro;

class OnNextIntroPage
{
    final boolean skip;

    OnNextIntroPage(boolean skip)
    {
        this.skip = skip;
    }
}
